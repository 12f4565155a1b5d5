/*
 * Sends a Feishu card built from a template to one receiver when the ESB serverless step calls it.
 * It checks that templateId, templateVersionName and receiveId are present and turns the receiver
 * into a Feishu union id. It then passes these, with the full parameter map, to the message sender
 * and returns the chat and message ids it reports.
 */
package com.zalmevel.seconddev.chapanda.feishu.esb;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.esb.api.rpc.EsbServerlessRpcRemoteInterface;
import com.zalmevel.seconddev.chapanda.feishu.util.Esb2FeishuOpenIdUtil;
import com.zalmevel.seconddev.chapanda.feishu.util.Esb2FeishuSendMessageUtil;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Title: ESB发送飞书卡片消息(ESB流程内置ServerlessAction中直接调用)
 */
@Service("Esb2FeishuSendMessageCardAction")
public class Esb2FeishuSendMessageCardAction implements EsbServerlessRpcRemoteInterface {

    private static final Logger log = LoggerFactory.getLogger(Esb2FeishuSendMessageCardAction.class);

    @Autowired
    Esb2FeishuSendMessageUtil esb2FeishuSendMessageUtil;
    @Autowired
    Esb2FeishuOpenIdUtil esb2FeishuOpenIdUtil;

    /**
     * 执行动作
     *
     * @param params ESB传过来的参数
     * @return 结果
     */
    @Override
    public WeaResult<Map<String, Object>> execute(Map<String, Object> params) {
        // Values are cast directly, so these three fields must arrive as strings or be absent; an
        // absent one is null and is rejected below.
        String templateId = (String) params.get("templateId");
        String templateVersionName = (String) params.get("templateVersionName");
        String receiveId = (String) params.get("receiveId");
        log.error("templateId:{}", templateId);
        log.error("templateVersionName:{}", templateVersionName);
        log.error("receiveId:{}", receiveId);

        // The checks run in this order and each returns a 500 failure before any Feishu lookup, so
        // the first blank field decides the failure message.
        if (StringUtils.isBlank(templateId)) {
            return WeaResult.fail(500, "templateId is null");
        }

        if (StringUtils.isBlank(templateVersionName)) {
            return WeaResult.fail(500, "templateVersionName is null");
        }

        if (StringUtils.isBlank(receiveId)) {
            return WeaResult.fail(500, "1. is null");
        }

        // The card is addressed by union id, not by the open id that the text action uses; a
        // receiver with no union id fails with 500.
        String unionId = esb2FeishuOpenIdUtil.queryFeishuUnionId(receiveId);
        if (StringUtils.isBlank(unionId)) {
            return WeaResult.fail(500, "openId is null");
        }

        // The whole params map goes to the sender along with the template fields. chat_id and
        // message_id are read back from its reply and are null when that reply lacks them.
        Map<String, Object> dataMap = esb2FeishuSendMessageUtil.senCardMessage(templateId, templateVersionName, unionId, params);
        String chat_id = (String) dataMap.get("chat_id");
        String message_id = (String) dataMap.get("message_id");

        Map<String, Object> actionMap = new HashMap<>();
        actionMap.put("code", 200);
        actionMap.put("msg", "成功");
        actionMap.put("chat_id", chat_id);
        actionMap.put("message_id", message_id);
        return WeaResult.success(actionMap);
    }

}
