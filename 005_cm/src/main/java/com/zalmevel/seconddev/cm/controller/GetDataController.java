/*
 * Provides two data endpoints. One checks that any supplied userid belongs to the caller and then
 * dispatches an operation code with ids to GetDataService.getData. The other passes all request
 * parameters and the current user to getHomedata and turns any exception into a failed result.
 */
package com.zalmevel.seconddev.cm.controller;

import com.alibaba.fastjson.JSON;
import com.zalmevel.common.authority.annotation.WeaPermission;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.seconddev.cm.service.GetDataService;
import com.zalmevel.seconddev.cm.util.Util;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.context.UserContext;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/secondev/cm/getData")
@WeaPermission(publicPermission = true)
public class GetDataController {
    private final Logger logger = LoggerFactory.getLogger(GetDataController.class);
    @Autowired
    GetDataService getDataService;


    @RequestMapping("/operate")
    public WeaResult getData(String operation,String commonid,String userid,String docid){
        logger.info("operation:{},commonid:{},userid:{},docid:{}",operation,commonid,userid,docid);
        SimpleEmployee user = (SimpleEmployee) UserContext.getCurrentUser();
        // A non-empty userid must equal the current employee id, and a missing user fails as well;
        // an empty userid skips the check. Example: userid "42" sent by employee 42 passes, while
        // the same value from employee 7 returns no permission.
        if (!Util.null2String(userid).isEmpty() && (user == null || !String.valueOf(user.getEmployeeId()).equals(userid))) {
            return WeaResult.fail("no permission");
        }
        // userid is converted with Util.getIntValue only after the ownership check, so the service
        // receives the numeric form of the id that was compared.
        Map<String,Object> map = getDataService.getData(operation,commonid,Util.getIntValue(userid),docid);
        logger.info("data:{}", JSON.toJSONString(map));
        return WeaResult.success(map);
    }
    @RequestMapping("/homedata")
    public WeaResult homedata(@RequestParam Map<String, Object> paramMap) {

        try {
            logger.info("paramMap:{}",paramMap);
            SimpleEmployee user = (SimpleEmployee) UserContext.getCurrentUser();
            Map<String, Object> map = getDataService.getHomedata(paramMap,user);
            return WeaResult.success(map);
        } catch (Exception e) {
           // Any exception from the service becomes a failed WeaResult carrying only its message,
           // so the caller receives a result object instead of an error response.
           return WeaResult.fail(e.getMessage());
        }
    }


}
