/*
 * Accepts a VM or service operation request and replies at once with a status message chosen by
 * the operation, asking the caller to check again later. The whole parameter map is then
 * forwarded, along with the current user, to CMUtil.sendPost on a background thread.
 */
package com.zalmevel.seconddev.cm.controller;

import com.alibaba.fastjson.JSON;
import com.zalmevel.common.authority.annotation.WeaPermission;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.seconddev.cm.util.CMUtil;
import com.zalmevel.seconddev.cm.util.Util;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.context.UserContext;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/secondev/cm/customerVmController")
@WeaPermission(publicPermission = true)
public class CustomerVmController {
    @Autowired
    private CMUtil cmUtil;

    private final Logger logger = LoggerFactory.getLogger(CustomerVmController.class);

    @PostMapping(value = "/cusVMOperation")
    public WeaResult CusVMOperation(@RequestParam Map<String, Object> paramMap) {
        logger.info("request:{}", JSON.toJSONString(paramMap));
        // The user is read on the request thread and handed to the background task.
        SimpleEmployee user = (SimpleEmployee) UserContext.getCurrentUser();
        // The switch below only picks the reply message; the operation value itself is forwarded
        // unchanged inside paramMap.
        String operation = Util.null2String(paramMap.get("operation"));
        String message=null;
        switch (operation){
            case "startVM":
                message="开机中";
                break;
            case "stopVM":
                message="关机中";
                break;
            case "startResin":
                message="启动服务中";
                break;
            case "stopResin":
                message="停止服务中";
                break;
            case "buildEMobile":
                message="编译中";
                break;
            default:
                break;
        }
        // The map is tagged with from=ZS, and the user-agent entry is removed before forwarding.
        // sendPost therefore gets the request parameters minus that one key, plus the source tag.
        paramMap.put("from", "ZS");
        paramMap.remove("request_header_user_agent");
        // sendPost runs on a new thread, so neither its outcome nor any exception it throws
        // reaches this reply.
        new Thread(() -> {
            cmUtil.sendPost(paramMap,user);
        }).start();
        return WeaResult.success(message+",请30秒钟后查看状态！");
    }
}
