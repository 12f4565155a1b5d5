/*
 * Exposes two employee portal endpoints under /api/secondev/portal/employee. Each hands its
 * request data straight to EmployeePortalService and returns the service's WeaResult unchanged.
 * The GET takes all query parameters as a map; the POST takes its JSON body as a map.
 */
package com.zalmevel.seconddev.portal.controller;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.seconddev.portal.entity.po.EmployeeBasicInfoPo;
import com.zalmevel.seconddev.portal.service.EmployeePortalService;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 员工门户
 */
@RestController
@RequestMapping("/api/secondev/portal/employee")
public class EmployeePortalController {

    /**
     * The controller's only collaborator; all logic lives in the service.
     */
    @Autowired
    private EmployeePortalService employeePortalService;

    @GetMapping("/getDurationOfEmployment")
    public WeaResult<Map<String, Object>> getDurationOfEmployment(@RequestParam Map<String, String> params) {
        // @RequestParam on a Map binds every query parameter, one value per name, so none is
        // required here.
        return employeePortalService.getDurationOfEmployment(params);
    }

    /**
     * The body names the attendance service (otherApiUrl) and the headers to send it (header).
     */
    @PostMapping("/getEmployeeInfo")
    public WeaResult<EmployeeBasicInfoPo> getEmployeeInfo(@RequestBody Map<String, Object> params) {
        // The parsed body is passed on without any check at this layer.
        return employeePortalService.getEmployeeInfo(params);
    }
}
