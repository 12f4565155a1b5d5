/*
 * Handles an ESB remote call that turns a Chinese action label in "type" into a VM operation name.
 * The operation is written back into params, and params with the calling employee go to
 * AutoPackService.vmExecute on a new thread. execute returns status true at once without waiting.
 * The thread later puts the service's JSON result under "msg" in that same map.
 */
package com.zalmevel.seconddev.cm.action;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zalmevel.esb.api.rpc.EsbRpcRemoteInterface;
import com.zalmevel.seconddev.cm.rpcutil.HrmCommonRpcUtil;
import com.zalmevel.seconddev.cm.service.AutoPackService;
import com.zalmevel.seconddev.cm.util.Util;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("esbRpcRemoteImpl_autoPackOperation")
public class AutoPackOperation implements EsbRpcRemoteInterface {

    @Autowired
    AutoPackService autoPackService;
    @Autowired
    HrmCommonRpcUtil hrmCommonRpcUtil;

    private static final Logger log = LoggerFactory.getLogger(AutoPackOperation.class);

    @Override
    public Map<String, Object> execute(Map<String, Object> params) {

        log.error("接受的参数信息 => {}", JSON.toJSONString(params));
        String userid = Util.null2String(params.get("userid"));
        // The employee lookup sits outside the try, so its failure propagates out of execute
        // instead of producing status false.
        SimpleEmployee currentUser = hrmCommonRpcUtil.getSimpleEmployee(userid);

        HashMap<String, Object> res = new HashMap<>();
        res.put("status", true);
        try {
            String type = Util.null2String(params.get("type"));

            // The four labels map to startVM, stopVM, startResin and stopResin. Any other value,
            // including an empty one, falls back to getStartLog.
            switch (type) {
                case "开机":
                    // The caller's own params map is modified and then handed to the service.
                    params.put("operation", "startVM");
                    break;
                case "关机":
                    params.put("operation", "stopVM");
                    break;
                case "启服务":
                    params.put("operation", "startResin");
                    break;
                case "停服务":
                    params.put("operation", "stopResin");
                    break;
                default:
                    params.put("operation", "getStartLog");
                    break;
            }
            // The thread is started and not joined, so the map is returned before vmExecute
            // finishes.
            new Thread(new Runnable() {
                @Override
                public void run() {

                    JSONObject jsonObject = null;
                    try {
                        log.error("params:{}", JSON.toJSONString(params));
                        jsonObject = autoPackService.vmExecute(params, currentUser);
                    } catch (Exception e) {
                        log.error(":{}", e);
                    }
                    res.put("msg", jsonObject);
                }
            }).start();
            return res;

        } catch (Exception e) {
            log.error("===e:{}", e);
            res.put("status", false);
            res.put("message", e.getMessage());
        }
        return res;

    }
}
