/*
 * Creates a seal-use application for the economic compensation case through an ESB serverless RPC
 * call. execute passes requestid, requestname, fileid and jobNum straight to the injected util's
 * applySealRequest without checking them. A returned status other than "0" is treated as failure,
 * carrying the map's data text. Otherwise the result fields are copied under lower-case keys
 * together with the caller's requestid.
 */
package com.zalmevel.seconddev.chapanda.qunjie.esb;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.esb.api.rpc.EsbServerlessRpcRemoteInterface;
import com.zalmevel.seconddev.chapanda.qunjie.util.Esb2QunjieEconomicCompensationUtil;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * @description 经济补偿 创建用印申请接口
 */
@Service("Esb2QunjieEconomicCompensationAction")
public class Esb2QunjieEconomicCompensationAction implements EsbServerlessRpcRemoteInterface {

    private static final Logger log = LoggerFactory.getLogger(Esb2QunjieEconomicCompensationAction.class);

    @Autowired
    Esb2QunjieEconomicCompensationUtil esb2QunjieEconomicCompensationUtil;

    @Override
    public WeaResult<Map<String, Object>> execute(Map<String, Object> params) {
        // The key here is "requestname" in lower case, unlike the "requestName" key read by the
        // create action.
        String requestName = (String) params.get("requestname");
        String requestid=(String) params.get("requestid");
        log.error("requestid:{}",requestid);
        log.error("requestName:{}", requestName);
        // Unlike the other parameters, jobNum goes through String.valueOf, so a missing value
        // reaches the util as the text "null" rather than null.
        String jobNum=String.valueOf(params.get("jobNum"));
        String fileids=(String) params.get("fileid");
        log.error("fileids:{}", fileids);
        Map<String,Object> dataMap = esb2QunjieEconomicCompensationUtil.applySealRequest(requestid,requestName,fileids,jobNum);
        String status = String.valueOf(dataMap.get("status"));
        // A missing status becomes "null" and so also takes this failure branch, and the message
        // is whatever dataMap holds under data.
        if(!"0".equals(status)){
            String data = String.valueOf(dataMap.get("data"));
            return WeaResult.fail(500, data);
        }
        String applyId =String.valueOf(dataMap.get("applyId"));
        String workflowBaseId =String.valueOf(dataMap.get("workflowBaseId"));
        String formId =String.valueOf(dataMap.get("formId"));
        String applyNo =String.valueOf(dataMap.get("applyNo"));
        String safeCode =String.valueOf(dataMap.get("safeCode"));
        String vrCode =String.valueOf(dataMap.get("vrCode"));
        if(StringUtils.isBlank(applyId)){
            return WeaResult.fail(500, "用印申请流程创建失败");
        }
        Map<String, Object> actionMap = new HashMap<String, Object>();
        actionMap.put("code", 200);
        actionMap.put("msg", "申请成功");
        actionMap.put("applyid", applyId);
        actionMap.put("workflowbaseid", workflowBaseId);
        actionMap.put("formid", formId);
        actionMap.put("applyno", applyNo);
        actionMap.put("safecode", safeCode);
        actionMap.put("vrcode", vrCode);
        actionMap.put("status", status);
        // requestid is copied from the input parameters, not from dataMap.
        actionMap.put("requestid", requestid);
        return WeaResult.success(actionMap);
    }
}
