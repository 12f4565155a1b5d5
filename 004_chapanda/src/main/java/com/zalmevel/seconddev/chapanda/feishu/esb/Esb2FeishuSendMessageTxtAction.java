/*
 * Sends a plain text message to one Feishu user when the ESB serverless step calls it. It resolves
 * receiveId to an open id, fails with 500 when none is found, and otherwise sends the content. It
 * returns the chat and message ids from the sender's reply.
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
 * Title: ESB发送飞书文本消息(ESB流程内置ServerlessAction中直接调用)
 */
@Service("Esb2FeishuSendMessageTxtAction")
public class Esb2FeishuSendMessageTxtAction implements EsbServerlessRpcRemoteInterface {

    private static final Logger log = LoggerFactory.getLogger(Esb2FeishuSendMessageTxtAction.class);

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
        log.error("Esb2FeishuSendMessageTxtAction start");
        // Both values are cast directly, so they must arrive as strings or be absent; unlike the
        // card action, neither is checked for blank here.
        String content = (String) params.get("content");
        String receiveId = (String) params.get("receiveId");
        log.error("content:{}", content);
        log.error("receiveId:{}", receiveId);

        // The open id lookup is the only gate: a blank result stops the action before anything is
        // sent.
        String openId = esb2FeishuOpenIdUtil.queryFeishuOpenId(receiveId);
        if (StringUtils.isBlank(openId)) {
            return WeaResult.fail(500, "openId is null");
        }

        // The sender's reply map supplies chat_id and message_id; a key it lacks is returned as
        // null.
        Map<String, Object> dataMap = esb2FeishuSendMessageUtil.senTextMessage(content, openId);
        String chat_id = (String) dataMap.get("chat_id");
        String message_id = (String) dataMap.get("message_id");

        Map<String, Object> actionMap = new HashMap<>();
        actionMap.put("code", 200);
        // msg carries the class name rather than the success text the other actions return.
        actionMap.put("msg", "Esb2FeishuSendMessageTxtAction");
        actionMap.put("chat_id", chat_id);
        actionMap.put("message_id", message_id);
        return WeaResult.success(actionMap);
    }

}
