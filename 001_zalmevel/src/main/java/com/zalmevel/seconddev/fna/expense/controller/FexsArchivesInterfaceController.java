/*
 * Serves two GET endpoints under /sapi/secondev/fna/arc that use the same order of steps: validate
 * the caller with service.check using requestId, employeeId, a timestamp and an md5 value, and
 * only when that passes fetch data for the requestId. The tenant key is taken from the tenantKey
 * request header rather than from a parameter, and it is passed to the service together with the
 * request and employee ids. Results come from the service as WeaResult objects and are returned
 * without change.
 */
package com.zalmevel.seconddev.fna.expense.controller;

import com.zalmevel.common.authority.annotation.WeaPermission;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.seconddev.fna.expense.service.FexsArchivesInterfaceService;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/sapi/secondev/fna/arc")
public class FexsArchivesInterfaceController {

    @Autowired
    private FexsArchivesInterfaceService service;

    /**
     * 获取requestId对应的表单信息
     *
     * @param request    HttpServletRequest
     * @param requestId  流程id
     * @param employeeId 登录人员id
     * @param time       时间戳
     * @param md5        MD5
     * @return 结果信息
     */
    @GetMapping("/getFormData")
    @WeaPermission(publicPermission = true)
    public WeaResult getFormData(HttpServletRequest request, @RequestParam Long requestId, @RequestParam Long employeeId,
                                 @RequestParam Long time, @RequestParam String md5) {
        // check must run before any data is read, and a failed result is returned as it is, so the
        // caller receives the validation error and no form data.
        WeaResult checkResult = service.check(requestId, employeeId, time, md5);
        if (checkResult.isFail()) {
            return checkResult;
        }
        // If the header is absent, getHeader returns null and null is passed on to the service.
        String tenantKey = request.getHeader("tenantKey");
        return service.getFormData(requestId, employeeId, tenantKey);
    }

    /**
     * 获取requestId对应的PDF映射字段
     *
     * @param request    HttpServletRequest
     * @param requestId  流程id
     * @param employeeId 登录人员id
     * @param time       时间戳
     * @param md5        MD5
     * @return 结果信息
     */
    @GetMapping("/getPdfFieldId")
    @WeaPermission(publicPermission = true)
    public WeaResult getPdfFieldId(HttpServletRequest request, @RequestParam Long requestId, @RequestParam Long employeeId,
                                   @RequestParam Long time, @RequestParam String md5) {
        // This is the same gate as in getFormData, so a request with a bad md5 or timestamp never
        // reaches getPdfFieldId.
        WeaResult checkResult = service.check(requestId, employeeId, time, md5);
        if (checkResult.isFail()) {
            return checkResult;
        }
        String tenantKey = request.getHeader("tenantKey");
        return service.getPdfFieldId(requestId, employeeId, tenantKey);
    }
}
