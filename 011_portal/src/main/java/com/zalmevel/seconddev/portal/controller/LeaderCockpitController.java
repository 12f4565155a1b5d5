/*
 * Backs the leader cockpit under /api/secondev/portal/leaderCockpit with seven GET endpoints, each
 * delegating to LeaderCockpitService with the query parameters as a map. Headcount, turnover,
 * employment status and resignation answer maps. Labor cost, attendance and full staffing answer
 * lists of PortalPO items with an id, a name and a value. Only the full staffing rate also
 * receives the request headers.
 */
package com.zalmevel.seconddev.portal.controller;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.seconddev.portal.entity.po.PortalPO;
import com.zalmevel.seconddev.portal.service.LeaderCockpitService;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 领导驾驶舱
 */
@RestController
@RequestMapping("/api/secondev/portal/leaderCockpit")
public class LeaderCockpitController {

    /**
     * Single service behind every endpoint; nothing is computed in the controller.
     */
    @Autowired
    private LeaderCockpitService leaderCockpitService;

    @GetMapping("/getOnJobNumber")
    public WeaResult<Map<String, Object>> getOnJobNumber(@RequestParam Map<String, String> params) {
        // @RequestParam on a Map binds every query parameter, one value per name, so none is
        // required here.
        return leaderCockpitService.getOnJobNumber(params);
    }

    @GetMapping("/getLaborCost")
    public WeaResult<List<PortalPO>> getLaborCost(@RequestParam Map<String, String> params) {
        // The list is handed back as the service built it, in the service's order.
        return leaderCockpitService.getLaborCost(params);
    }

    @GetMapping("/getTurnoverRate")
    public WeaResult<Map<String, Object>> getTurnoverRate(@RequestParam Map<String, String> params) {
        return leaderCockpitService.getTurnoverRate(params);
    }

    @GetMapping("/getAttendanceRate")
    public WeaResult<List<PortalPO>> getAttendanceRate(@RequestParam Map<String, String> params) {
        return leaderCockpitService.getAttendanceRate(params);
    }

    /**
     * The request's headers go first: the service reads the origin from them.
     */
    @GetMapping("/getFullStaffingRate")
    public WeaResult<List<PortalPO>> getFullStaffingRate(@RequestHeader Map<String, String> header,
                                                         @RequestParam Map<String, String> params) {
        // Both maps are passed without being read here; @RequestHeader on a Map holds one value
        // per header name.
        return leaderCockpitService.getFullStaffingRate(header, params);
    }

    @GetMapping("/getEmploymentStatus")
    public WeaResult<Map<String, Object>> getEmploymentStatus(@RequestParam Map<String, String> params) {
        return leaderCockpitService.getEmploymentStatus(params);
    }

    @GetMapping("/getResignationSituation")
    public WeaResult<Map<String, Object>> getResignationSituation(@RequestParam Map<String, String> params) {
        return leaderCockpitService.getResignationSituation(params);
    }
}
