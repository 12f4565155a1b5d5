/*
 * Closes an existing seal-use application through an ESB serverless RPC call. execute requires a
 * non-blank applyId and passes it to the injected util's finshApplyRquest. A null or blank
 * returned message is treated as failure; otherwise execute returns success with that message
 * under data.
 */
package com.zalmevel.seconddev.chapanda.qunjie.esb;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.esb.api.rpc.EsbServerlessRpcRemoteInterface;
import com.zalmevel.seconddev.chapanda.qunjie.util.Esb2QunjieFinshSealApplyUtil;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * @description 关闭用印申请接口
 */
@Service("Esb2QunjieFinshSealApplyAction")
public class Esb2QunjieFinshSealApplyAction implements EsbServerlessRpcRemoteInterface {

    private static final Logger log = LoggerFactory.getLogger(Esb2QunjieFinshSealApplyAction.class);

    @Autowired
    Esb2QunjieFinshSealApplyUtil esb2QunjieFinshSealApplyUtil;

    @Override
    public WeaResult<Map<String, Object>> execute(Map<String, Object> params) {
        log.error("Esb2QunjieFinshSealApplyAction start");
        String applyId = (String) params.get("applyId");
        log.error("applyId:{}", applyId);
        // The util is never called when applyId is blank or absent.
        if(StringUtils.isBlank(applyId)){
            return WeaResult.fail(500, "用印申请流程获取失败");
        }
        String message = esb2QunjieFinshSealApplyUtil.finshApplyRquest(applyId);
        // Only the message's presence is checked, and its content is passed through as data
        // without inspection.
        if(StringUtils.isBlank(message)){
            return WeaResult.fail(500, "关闭授权失败");
        }
        Map<String, Object> actionMap = new HashMap<String, Object>();
        actionMap.put("code", 200);
        actionMap.put("msg", "关闭授权成功");
        actionMap.put("data", message);
        return WeaResult.success(actionMap);
    }
}
