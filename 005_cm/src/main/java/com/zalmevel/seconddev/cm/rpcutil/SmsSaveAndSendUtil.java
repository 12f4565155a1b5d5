/*
 * Builds a system-reminder notification that carries the given text to one employee over the SMS
 * channel only, and sends it through the remote message service. sendBaseMsg builds the entity
 * with getSmsMsg and then sends it, returning the remote result. getSmsMsg can also be called on
 * its own to get the entity without sending it.
 */
package com.zalmevel.seconddev.cm.rpcutil;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.framework.rpc.annotation.RpcReference;
import com.zalmevel.mc.api.entity.MessageChannelEnum;
import com.zalmevel.mc.api.entity.MessageEvent;
import com.zalmevel.mc.api.entity.MessageModule;
import com.zalmevel.mc.api.entity.SendMessageEntity;
import com.zalmevel.mc.api.entity.UserEntity;
import com.zalmevel.mc.api.rest.SystemMessageRest;
import com.zalmevel.seconddev.cm.action.SetUpdateInfo;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class SmsSaveAndSendUtil {

    /**
     * The logger is named after SetUpdateInfo, so any entries from it appear under that class's
     * name.
     */
    private static final Logger log = LoggerFactory.getLogger(SetUpdateInfo.class);
    @RpcReference
    SystemMessageRest systemMessageRest;

    /**
     * 发送短信
     *
     * @param content
     * @param simpleEmployee
     * @return
     */
    public WeaResult<Long> sendBaseMsg(String content, SimpleEmployee simpleEmployee) {
        SendMessageEntity smg = getSmsMsg(content, simpleEmployee);
        return systemMessageRest.sendMsg(smg);
    }

    public SendMessageEntity getSmsMsg(String content, SimpleEmployee simpleEmployee){
        SendMessageEntity smg = new SendMessageEntity();
        smg.setModule(MessageModule.SYSTEM_REMIND);
        smg.setEvent(MessageEvent.NOTIFY);
        smg.setSender(UserEntity.WORK_FLOW_ROBOT);
        Map<String, String> params = new HashMap<>();
        // The text travels as the dynamic parameter keyed "content", not as a fixed body.
        params.put("content", content);
        smg.setDynamicParams(params);
        // The single receiver copies the phone, IM tenant key, id and email from the employee, and
        // the language code is fixed at 6 for every message.
        smg.setReceivers(Collections.singletonList(new UserEntity()
                .setPhone(simpleEmployee.getTelephone())
                .setTenantKey(simpleEmployee.getTenantKey4Im())
                .setEmployeeId(simpleEmployee.getEmployeeId())
                .setEmail(simpleEmployee.getEmail())
                .setLanguage(6)));
        Set<MessageChannelEnum> set = new HashSet<>();
        set.add(MessageChannelEnum.SMS); // 短信
        smg.setChannels(set);
        return smg;
    }
}
