/*
 * Starts an environment operation for a request id through E10Service on a new thread and replies
 * success at once.
 */
package com.zalmevel.seconddev.cm.controller;

import com.zalmevel.common.authority.annotation.WeaPermission;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.seconddev.cm.service.E10Service;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/secondev/cm/e10")
@WeaPermission(publicPermission = true)
public class E10Controller {
    private final Logger logger = LoggerFactory.getLogger(E10Controller.class);

    @Autowired
    E10Service e10Service;
    @GetMapping(value = "/EnvOperation")
    public WeaResult EnvOperation(String operation ,String requestid){
        try{
            // The operation and request id are logged at error level.
            logger.error("operation:{},requestid:{}",operation,requestid);
            // The catch below sees only failures in starting the thread; errors inside
            // EnvOperation occur on the new thread and are never returned to the caller.
            new Thread(() -> {
                e10Service.EnvOperation(operation,requestid);
            }).start();
            return WeaResult.success("成功");
        }catch(Exception e){
            logger.error("{}",e);
            return WeaResult.fail(e.getMessage());
        }
    }

}
