/*
 * Exposes POST /sapi/secondev/cbd/hrm/convStaffCode. It hands the whole JSON body to
 * ConvertStaffCodeService.convStaffCode and wraps the map that comes back in a success WeaResult.
 * The handler is marked with WeaPermission publicPermission.
 */
package com.zalmevel.seconddev.chapanda.cost.controller;

import com.zalmevel.common.authority.annotation.WeaPermission;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.seconddev.chapanda.cost.service.ConvertStaffCodeService;
import com.zalmevel.seconddev.chapanda.beisen.util.CommonUtils;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 工号转换为员工id
 */
@RestController
@RequestMapping("/sapi/secondev/cbd/hrm")
public class ConvertStaffCodeController {
    private final Logger log = LoggerFactory.getLogger(ConvertStaffCodeController.class);
    @Autowired
    ConvertStaffCodeService convertStaffCodeService;
    @Autowired
    CommonUtils CommonUtils;

    /**
     * 查询员工id
     */
    @WeaPermission(publicPermission = true)
    @PostMapping("/convStaffCode")
    public WeaResult<Object> convStaffCode(@RequestBody Map<String, Object> params){
        // The body is passed on unchanged. Which keys are read, and what a missing staff code
        // gives, is decided by the service implementation.
        Map<String, Object> recordMap =convertStaffCodeService.convStaffCode(params);
        return WeaResult.success(recordMap);
    }
}
