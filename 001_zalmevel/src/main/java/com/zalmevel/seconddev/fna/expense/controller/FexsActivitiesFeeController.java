/*
 * Exposes two HTTP endpoints under /api/secondev/fna that pass their inputs unchanged to
 * FexsActivitiesFeeService and wrap whatever it returns in a successful WeaResult, both marked
 * publicPermission = true.
 */
package com.zalmevel.seconddev.fna.expense.controller;

import com.zalmevel.common.authority.annotation.WeaPermission;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.seconddev.fna.expense.service.FexsActivitiesFeeService;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/secondev/fna")
public class FexsActivitiesFeeController {
    @Autowired
    private FexsActivitiesFeeService service;

    /**
     * The JSON body becomes the Map handed to initPersonActivityFee, and the result is always
     * wrapped as success, so a failure surfaces only as an exception or inside the returned value.
     */
    @PostMapping("/initPersonActivityFee")
    @WeaPermission(publicPermission = true)
    public WeaResult initPersonActivityFee(@RequestBody Map<String,Object> params) {
       return WeaResult.success(service.initPersonActivityFee(params));
    }

    /**
     * The three values are bound from query parameters by name, and an absent departmentId arrives
     * as a null Long.
     */
    @GetMapping("/getTotalByDeptIdCmd")
    @WeaPermission(publicPermission = true)
    public WeaResult getTotalByDeptIdCmd(String workflowId,String hdlx,Long departmentId) {
        return WeaResult.success(service.getTotalByDeptIdCmd(workflowId,hdlx,departmentId));
    }

}
