/*
 * Serves the manager portal under /api/secondev/portal/manager with nine GET endpoints. Each
 * passes all query parameters as a map to ManagerPortalService and returns its WeaResult as is.
 * getBasicPersonnelSql and getTeamMemorialDaySql answer a String next to the map-returning
 * getBasicPersonnel and getTeamMemorialDay. getEbFieldOptions answers a list of id-and-content
 * options.
 */
package com.zalmevel.seconddev.portal.controller;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.seconddev.portal.entity.component.Option;
import com.zalmevel.seconddev.portal.service.ManagerPortalService;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 经理门户
 */
@RestController
@RequestMapping("/api/secondev/portal/manager")
public class ManagerPortalController {

    /**
     * Single service behind every endpoint; the controller adds no checks or defaults.
     */
    @Autowired
    private ManagerPortalService managerPortalService;

    @GetMapping("/getMangerInfo")
    public WeaResult<Map<String, Object>> getMangerInfo(@RequestParam Map<String, String> params) {
        // @RequestParam on a Map binds every query parameter, one value per name, so none is
        // required here.
        return managerPortalService.getMangerInfo(params);
    }

    @GetMapping("/getTodayOverview")
    public WeaResult<Map<String, Object>> getTodayOverview(@RequestParam Map<String, String> params) {
        return managerPortalService.getTodayOverview(params);
    }

    @GetMapping("/getBasicPersonnel")
    public WeaResult<Map<String, Object>> getBasicPersonnel(@RequestParam Map<String, String> params) {
        return managerPortalService.getBasicPersonnel(params);
    }

    @GetMapping("/getBasicPersonnelSql")
    public WeaResult<String> getBasicPersonnelSql(@RequestParam Map<String, String> params) {
        // Answers a String rather than rows; its content is built entirely by the service.
        return managerPortalService.getBasicPersonnelSql(params);
    }

    @GetMapping("/getTeamMemorialDay")
    public WeaResult<Map<String, Object>> getTeamMemorialDay(@RequestParam Map<String, String> params) {
        return managerPortalService.getTeamMemorialDay(params);
    }

    @GetMapping("/getTeamMemorialDaySql")
    public WeaResult<String> getTeamMemorialDaySql(@RequestParam Map<String, String> params) {
        // Like getBasicPersonnelSql, this answers the service's String for the same parameters as
        // getTeamMemorialDay.
        return managerPortalService.getTeamMemorialDaySql(params);
    }

    @GetMapping("/getEducationInfo")
    public WeaResult<Map<String, Object>> getEducationInfo(@RequestParam Map<String, String> params) {
        return managerPortalService.getEducationInfo(params);
    }

    @GetMapping("/getTeamEmployee")
    public WeaResult<Map<String, Object>> getTeamEmployee(@RequestParam Map<String, String> params) {
        return managerPortalService.getTeamEmployee(params);
    }

    @GetMapping("/getEbFieldOptions")
    public WeaResult<List<Option>> getEbFieldOptions(@RequestParam Map<String, String> params) {
        // Each Option carries an id and its content, ready for a dropdown.
        return managerPortalService.getEbFieldOptions(params);
    }
}
