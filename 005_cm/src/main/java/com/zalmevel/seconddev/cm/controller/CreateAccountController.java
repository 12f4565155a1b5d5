/*
 * Accepts a form POST with an employee id and an account type, and passes both to
 * CreateAccountService as non-null strings. It returns the map that the service builds as a
 * success result.
 */
package com.zalmevel.seconddev.cm.controller;

import com.zalmevel.common.authority.annotation.WeaPermission;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.seconddev.cm.service.CreateAccountService;
import com.zalmevel.seconddev.cm.util.Util;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/secondev/cm/createAccount")
@WeaPermission(publicPermission=true)
public class CreateAccountController {
    private final Logger logger = LoggerFactory.getLogger(CreateAccountController.class);
    @Autowired
    CreateAccountService createAccountService;
    /**
     * 功能描述:
     * 按人员和类型创建账号
     **/
    @PostMapping("/create")
    public WeaResult create(@RequestParam Map<String,Object>  params){
        String hrmid = Util.null2String(params.get("hrmid"));
        //创建类型
        String type = Util.null2String(params.get("type"));
        logger.info("hrmid:{},type:{}",hrmid,type);
        logger.error("开通svn账号问题");
        // Nothing is validated here, so a blank hrmid or type goes straight to the service.
        // Exceptions from the service are not caught in this method.
        Map<String, Object> account = createAccountService.createAccount(hrmid, type);
        return WeaResult.success(account);
    }
}
