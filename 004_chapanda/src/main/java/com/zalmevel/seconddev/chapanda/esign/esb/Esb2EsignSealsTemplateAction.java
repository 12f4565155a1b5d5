/*
 * Answers an ESB call by reading "templateId" from the params and wrapping it in a one-key JSON
 * body. It gets a signature for that exact body string from Esb2EsignUtil, then posts the body and
 * signature through the same utility. The raw response text is returned under "msg" together with
 * code 200.
 */
package com.zalmevel.seconddev.chapanda.esign.esb;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.esb.api.rpc.EsbServerlessRpcRemoteInterface;
import com.zalmevel.seconddev.chapanda.esign.util.Esb2EsignUtil;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 查询e签宝印章模板
 */
@Service("Esb2EsignSealsTemplateAction")
public class Esb2EsignSealsTemplateAction implements EsbServerlessRpcRemoteInterface {

    private static final Logger log = LoggerFactory.getLogger(Esb2EsignSealsTemplateAction.class);

    @Autowired
    Esb2EsignUtil esb2EsignUtil;


    /**
     * ESB调用入口
     *
     * @param params 前端传入参数信息
     * @return WeaResult
     * @see com.zalmevel.esb.api.rpc.EsbServerlessRpcRemoteInterface#execute(java.util.Map)
     */
    @Override
    public WeaResult<Map<String, Object>> execute(Map<String, Object> params) {
        log.error("Esb2EsignSealsTemplateAction start");
        //获取e-builder传过来的参数
        String templateId = (String) params.get("templateId");

        log.error("templateId:" + templateId);
        // The cast throws ClassCastException if the caller sent a non-string templateId. A missing
        // key arrives here as null and is still put into the request body.
        String msg = queryEsignSeals(templateId);
        log.error("msg:" + msg);

        Map<String, Object> actionMap = new HashMap<>();
        // The code is 200 whatever the remote reply contains, so callers must read msg to tell a
        // successful lookup from an error reply.
        actionMap.put("code", 200);
        actionMap.put("msg", msg);

        return WeaResult.success(actionMap);
    }

    public String queryEsignSeals(String templateId) {
        JSONObject dataObject = new JSONObject();
        dataObject.put("templateId", templateId);
        // The signature is derived from this string, and the same string instance is posted below,
        // so both calls see identical bytes. Serializing the object a second time for either call
        // could change the text and break the match.
        String bodyData = dataObject.toJSONString();
        log.error("bodyData:" + bodyData);

        String xTimevaleSignature = esb2EsignUtil.encryptionHmacSHA256(bodyData);
        log.error("xTimevaleSignature:" + xTimevaleSignature);
        String msg = esb2EsignUtil.doPostEsignSealsTemplate(bodyData, xTimevaleSignature);
        log.error("msg:" + msg);

        return msg;
    }

    public static void main(String[] args) {
        Esb2EsignSealsTemplateAction esb2EsignQuerySealsAction = new Esb2EsignSealsTemplateAction();
        esb2EsignQuerySealsAction.queryEsignSeals("JMHT-ZXSJ");
    }
}
