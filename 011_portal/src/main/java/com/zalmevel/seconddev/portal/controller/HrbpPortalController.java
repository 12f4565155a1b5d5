/*
 * Serves three HRBP portal reads under /api/secondev/portal/hrbp: to-dos, employee data and
 * today's overview. Each is a GET that passes all query parameters as a map to HrbpPortalService
 * and returns its WeaResult as is.
 */
package com.zalmevel.seconddev.portal.controller;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.seconddev.portal.service.HrbpPortalService;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * HRBP 门户
 */
@RestController
@RequestMapping("/api/secondev/portal/hrbp")
public class HrbpPortalController {

    @Autowired
    private HrbpPortalService hrbpPortalService;

    @GetMapping("/getToDo")
    public WeaResult<Map<String, Object>> getToDo(@RequestParam Map<String, String> params) {
        // No parameter is required here; missing ones reach the service as absent map keys.
        return hrbpPortalService.getToDo(params);
    }

    @GetMapping("/getEmployeeData")
    public WeaResult<Map<String, Object>> getEmployeeData(@RequestParam Map<String, String> params) {
        return hrbpPortalService.getEmployeeData(params);
    }

    @GetMapping("/getTodayOverview")
    public WeaResult<Map<String, Object>> getTodayOverview(@RequestParam Map<String, String> params) {
        return hrbpPortalService.getTodayOverview(params);
    }
}
