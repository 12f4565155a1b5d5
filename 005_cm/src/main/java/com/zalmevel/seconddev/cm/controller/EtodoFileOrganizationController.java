/*
 * Exposes POST endpoints that let the signed-in user export HTML, turn HTML into a file, look up a
 * QC server directory, commit to SVN, fetch an SVN password and modify an upgrade standard. Every
 * handler follows the same path: log the request body, read the current user from UserContext,
 * pass the body (or fields taken from it) with that user to EtodoFileOrganizationService, log the
 * returned map and wrap it in WeaResult.success. No handler catches exceptions, so service
 * failures reach the framework unchanged.
 */
package com.zalmevel.seconddev.cm.controller;

import com.alibaba.fastjson.JSON;
import com.zalmevel.common.authority.annotation.WeaPermission;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.seconddev.cm.service.EtodoFileOrganizationService;
import com.zalmevel.seconddev.cm.util.Util;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.context.UserContext;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/secondev/cm/EtodoFileOrganizationOperation")
@WeaPermission(publicPermission = true)
public class EtodoFileOrganizationController {

    @Autowired
    private EtodoFileOrganizationService etodoFileOrganizationService;
    /**
     * Shared by all handlers, each of which logs its request and its result map; because toString
     * is called on every result, the service must return a non-null map.
     */
    private final Logger logger = LoggerFactory.getLogger(EtodoFileOrganizationController.class);

    /**
     * 导出html
     * @param paramMap
     * @return
     */
    @PostMapping("/htmlExport")
    public WeaResult doHtmlExport(@RequestBody Map<String,Object> paramMap) {
        logger.info("getkeyinfo1:{}",JSON.toJSONString(paramMap));
        // The cast assumes the security context holds a SimpleEmployee; if no user is bound,
        // user.getId() on the next line throws before the service is called.
        SimpleEmployee user = (SimpleEmployee) UserContext.getCurrentUser();
        logger.info("getkeyinfo2:{}", user.getId());
        // The body is serialised back to a JSON string here, so this service method receives text
        // rather than the map that svnCommit, getSvnPassword and modifyUpgradeStandard pass.
        Map<String, Object> result = etodoFileOrganizationService.doHtmlExport(JSON.toJSONString(paramMap), user);
        logger.info("getkeyinfo3:{}", result.toString());
        return WeaResult.success(result);
    }

    /**
     * 根据html获取文件
     * @param paramMap
     * @return
     */
    @PostMapping("/getFileByHtml")
    public WeaResult getFileByHtml(@RequestBody Map<String,Object> paramMap) {
        // Only these two keys are forwarded to the service, each read through Util.null2String;
        // other body entries are logged but not used.
        String htmlString = Util.null2String(paramMap.get("htmlString"));
        String customerName = Util.null2String(paramMap.get("customerName"));
        logger.info("getFileByHtml的params:{}",paramMap);
        SimpleEmployee user = (SimpleEmployee) UserContext.getCurrentUser();
        logger.info("getkeyinfo2:{}",user.getId());
        Map<String,Object> result = etodoFileOrganizationService.getFileByHtml(htmlString,customerName,user);
        logger.info("getkeyinfo3:{}",result.toString());
        return WeaResult.success(result);
    }

    /**
     * 获取qc服务器对应目录
     * @param paramMap
     * @return
     */
    @PostMapping("/getQcRootPath")
    public WeaResult getQcRootPath(@RequestBody Map<String,Object> paramMap) {
        // The customer id and QC number are the only request inputs forwarded; the service
        // combines them with the current user to resolve the directory.
        String customerid = Util.null2String(paramMap.get("customerid"));
        String qcnum = Util.null2String(paramMap.get("qcnum"));
        logger.info("getQcRootPath的params:{}",paramMap);
        SimpleEmployee user = (SimpleEmployee) UserContext.getCurrentUser();
        logger.info("getkeyinfo2:{}",user.getId());
        Map<String,Object> result = etodoFileOrganizationService.getQcRootPath(customerid,qcnum,user);
        logger.info("getkeyinfo3:{}",result.toString());
        return WeaResult.success(result);
    }


    /**
     * svnCommit
     * @param paramMap
     * @return
     */
    @PostMapping(value = "/svnCommit")
    public WeaResult svnCommit(@RequestBody Map<String, Object> paramMap) {
        logger.info("svnCommit的params:{}",paramMap);
        SimpleEmployee user = (SimpleEmployee) UserContext.getCurrentUser();
        logger.info("getkeyinfo2:{}",user.getId());
        // Unlike the handlers that pick out fields, this one hands the whole body map to the
        // service unchanged, as getSvnPassword and modifyUpgradeStandard also do.
        Map<String, Object> body = etodoFileOrganizationService.svnCommit(paramMap,user);
        logger.info("getkeyinfo3:{}", body.toString());
        return WeaResult.success(body);
    }


    /**
     * 获取svn密码
     * @param paramMap
     * @return
     */
    @PostMapping(value = "/getSvnPassword")
    public WeaResult getSvnPassword(@RequestBody Map<String, Object> paramMap) {
        logger.info("getSvnPassword的params:{}",paramMap);
        SimpleEmployee user = (SimpleEmployee) UserContext.getCurrentUser();
        logger.info("getkeyinfo2:{}",user.getId());
        Map<String,Object> map =  etodoFileOrganizationService.getSvnPassword(paramMap,user);
        logger.info("getkeyinfo3:{}", map.toString());
        return WeaResult.success(map);
    }

    /**
     * Same delegation as getSvnPassword: the whole body and the current user go to the service,
     * and its map becomes the success payload.
     */
    @PostMapping(value = "/modifyUpgradeStandard")
    public WeaResult modifyUpgradeStandard(@RequestBody Map<String, Object> paramMap) {
        logger.info("getSvnPassword的params:{}",paramMap);
        SimpleEmployee user = (SimpleEmployee) UserContext.getCurrentUser();
        logger.info("getkeyinfo2:{}",user.getId());
        Map<String,Object> map =  etodoFileOrganizationService.modifyUpgradeStandard(paramMap,user);
        logger.info("getkeyinfo3:{}", map.toString());
        return WeaResult.success(map);
    }


}
