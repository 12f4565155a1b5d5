/*
 * Sends a single in-app IM notification through the message center on behalf of a sender. sendMail
 * packs the title, link and text into a message entity, hands it to the async message client and
 * reports success as a boolean, so failures never propagate and come back as false.
 */
package com.zalmevel.seconddev.customerservice.email.service;

import com.alibaba.fastjson.JSON;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.mc.api.async.AsyncSystemMessageRest;
import com.zalmevel.mc.api.entity.Entity;
import com.zalmevel.mc.api.entity.MessageChannelEnum;
import com.zalmevel.mc.api.entity.MessageEvent;
import com.zalmevel.mc.api.entity.MessageModule;
import com.zalmevel.mc.api.entity.SendMessageEntity;
import com.zalmevel.mc.api.entity.UserEntity;
import com.zalmevel.teams.domain.EntityType;

import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * @description: 通过消息中心发送IM消息
 */
@Service
public class MailSendServiceImpl implements MailSendService {
    private static final Logger log = LoggerFactory.getLogger(MailSendServiceImpl.class);
    @Autowired
    private AsyncSystemMessageRest messageService;
    @Override
    public boolean sendMail(UserEntity receiver, String url, UserEntity sender, String title, String content) {

        // The entity has a fixed id of "0" and the customer-service module, so the title and PC
        // link are what tell one message from another. The sender must be non-null because its
        // employee id is read below.
        Entity entity = new Entity();
        entity.setId("0");
        entity.setModule("customerService");
        entity.setName(title);
        entity.setPcUrl(url);
        entity.setCreateTime(new Date());
        entity.setCreatorId(sender.getEmployeeId());

        SendMessageEntity sendMessageEntity = new SendMessageEntity();
        sendMessageEntity.setEntity(entity);
        sendMessageEntity.setEvent(MessageEvent.CREATE);
        sendMessageEntity.setText(content);
        sendMessageEntity.setModule(MessageModule.CUSTOMER_SERVICE);
        sendMessageEntity.setSender(sender);
        // Only the IM channel is requested, so no other delivery channel is used for this message.
        sendMessageEntity.setChannels(new HashSet<>(Arrays.asList(MessageChannelEnum.IM)));
        sendMessageEntity.setOptType(EntityType.customerService.toString());
        // The receiver list always holds exactly the one receiver passed in.
        sendMessageEntity.setReceivers(Arrays.asList(receiver));

        try {
            log.info("========发送消息========");
            log.info("参数：" + JSON.toJSONString(sendMessageEntity));
            WeaResult<Long> result = messageService.sendMsg(sendMessageEntity);
            // Only a result code of exactly 200 counts as sent; any other code returns false with
            // nothing logged beyond the parameter line above.
            return result.getCode() == 200;
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            return false;
        }
    }
}
