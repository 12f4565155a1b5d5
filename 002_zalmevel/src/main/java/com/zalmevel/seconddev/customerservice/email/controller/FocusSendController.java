/*
 * Exposes POST endpoints under two base paths, so each handler is reachable under both prefixes.
 * Every handler delegates to EmailExtService and wraps the return value in WeaResult.success. They
 * cover sending an email, resolveImg, querying contacts and exclusions, and several SQL operations
 * driven by the request body. Every handler overrides the class-level permission with
 * publicPermission set to true. All handlers except queryCurrentThreadInfo log their input at
 * error level before delegating.
 */
package com.zalmevel.seconddev.customerservice.email.controller;

import com.alibaba.fastjson.JSON;
import com.zalmevel.common.authority.annotation.WeaPermission;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.ebuilder.datasource.api.entity.ExecuteSqlEntity;
import com.zalmevel.ebuilder.form.client.service.data.RemoteSimpleDataService;
import com.zalmevel.framework.rpc.annotation.RpcReference;
import com.zalmevel.seconddev.customerservice.email.entity.EmailDTO;
import com.zalmevel.seconddev.customerservice.email.entity.ExcludeDTO;
import com.zalmevel.seconddev.customerservice.email.entity.QueryCondition;
import com.zalmevel.seconddev.customerservice.email.service.EmailExtService;
import com.zalmevel.seconddev.customerservice.email.service.QueryUserUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = { "/api/secondev/customer/service/email/FocusSendController", "/api/customer/service" })
@WeaPermission
public class FocusSendController {

    private static final Logger log = LoggerFactory.getLogger(FocusSendController.class);

    @Autowired
    private EmailExtService emailExtService;

    @RpcReference
    private RemoteSimpleDataService remoteSimpleDataService;


    @PostMapping("/sendEmail")
    @WeaPermission(publicPermission = true)
    public WeaResult<String> sendEmail(@Validated @RequestBody EmailDTO entity) {
        // Logs the caller's employee ID and tenant key from QueryUserUtils together with the full
        // body. @Validated makes Spring check EmailDTO's constraints first, so an invalid body
        // never reaches the service.
        log.error(">>>>>>sendEmail input employeeId={},tenantKey={},  entity={}", QueryUserUtils.getEmployeeId(),
                QueryUserUtils.getTenantKey(), JSON.toJSONString(entity));
        return WeaResult.success(emailExtService.sendEmail(entity));
    }

    @PostMapping("/queryCurrentThreadInfo")
    @WeaPermission(publicPermission = true)
    public WeaResult<String> queryCurrentThreadInfo() {
        // Takes no body and returns whatever string the service reports.
        return WeaResult.success(emailExtService.queryCurrentThreadInfo());
    }

    @PostMapping("/resolveImg")
    @WeaPermission(publicPermission = true)
    public WeaResult<String> resolveImg(@RequestBody EmailDTO entity) {
        // Unlike sendEmail, this body is not @Validated, so EmailDTO's constraints are not checked
        // here.
        log.error(">>>>>>sendEmail input entity={}", JSON.toJSONString(entity));
        return WeaResult.success(emailExtService.resolveImg(entity));
    }


    @PostMapping("/queryContactList")
    @WeaPermission(publicPermission = true)
    public WeaResult<Object> queryContactList(@RequestBody QueryCondition condition) {
        log.error(">>>>>>queryContactList input condition={}", JSON.toJSONString(condition));
        // QueryCondition is handed over as received. The wrapped result is typed Object, so its
        // shape depends on the service.
        return WeaResult.success(emailExtService.queryContactList(condition));
    }

    @PostMapping("/queryExclude")
    @WeaPermission(publicPermission = true)
    public WeaResult<Object> queryExclude(@RequestBody ExcludeDTO condition) {
        log.error(">>>>>>queryContactList input condition={}", JSON.toJSONString(condition));
        // Takes an ExcludeDTO rather than a QueryCondition. Its log line uses the queryContactList
        // label, as do the SQL endpoints below.
        return WeaResult.success(emailExtService.queryExclude(condition));
    }

    @PostMapping("/querySQL")
    @WeaPermission(publicPermission = true)
    public WeaResult<Object> querySQL(@RequestBody QueryCondition condition) {
        log.error(">>>>>>queryContactList input condition={}", JSON.toJSONString(condition));
        // querySQL and executeSQL accept the same QueryCondition type and differ only in which
        // service method receives it.
        return WeaResult.success(emailExtService.querySQL(condition));
    }


    @PostMapping("/executeSQL")
    @WeaPermission(publicPermission = true)
    public WeaResult<Object> executeSQL(@RequestBody QueryCondition condition) {
        log.error(">>>>>>queryContactList input condition={}", JSON.toJSONString(condition));
        return WeaResult.success(emailExtService.executeSQL(condition));
    }

    @PostMapping("/testDataSetSQL")
    @WeaPermission(publicPermission = true)
    public WeaResult<Object> testDataSetSQL(@RequestBody ExecuteSqlEntity condition) {
        log.error(">>>>>>queryContactList input condition={}", JSON.toJSONString(condition));
        // Accepts the platform's ExecuteSqlEntity directly rather than a local DTO and passes it
        // to the service unchanged.
        return WeaResult.success(emailExtService.testDataSetSQL(condition));
    }






}
