// Stands in for the host platform.
package com.zalmevel.mc.api.rest;

import com.alibaba.fastjson.JSON;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.host.HostContext;
import com.zalmevel.mc.api.entity.Entity;
import com.zalmevel.mc.api.entity.MessageChannelEnum;
import com.zalmevel.mc.api.entity.SendMessageEntity;
import com.zalmevel.mc.api.entity.UserEntity;
import org.springframework.stereotype.Service;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Stand-in for the host platform: the message center. A message is recorded in the host table
 * {@code mc_message}, each receiver in {@code mc_message_receiver}; the answer is the message's id.
 * A message without receivers or channels is refused.
 */
@Service
public class SystemMessageRest {

    public WeaResult<Long> sendMsg(SendMessageEntity message) {
        if (message.getReceivers() == null || message.getReceivers().isEmpty()) {
            return WeaResult.fail("no receiver");
        }
        if (message.getChannels() == null || message.getChannels().isEmpty()) {
            return WeaResult.fail("no channel");
        }
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("module", message.getModule() == null ? null : message.getModule().name());
        row.put("module_id", message.getModuleId() != null ? message.getModuleId()
                : message.getModule() == null ? null : message.getModule().getCode());
        row.put("event", message.getEvent() == null ? null : message.getEvent().name());
        row.put("event_id", message.getEventId());
        row.put("channels", message.getChannels().stream().map(MessageChannelEnum::name).sorted().collect(Collectors.joining(",")));
        UserEntity sender = message.getSender();
        row.put("sender_id", sender == null ? null : sender.getEmployeeId());
        row.put("sender_name", sender == null ? null : sender.getName());
        row.put("text", message.getText());
        row.put("dynamic_params", message.getDynamicParams() == null ? null : JSON.toJSONString(message.getDynamicParams()));
        Entity entity = message.getEntity();
        row.put("entity_id", entity == null ? null : entity.getId());
        row.put("entity_module", entity == null ? null : entity.getModule());
        row.put("entity_name", entity == null ? null : entity.getName());
        row.put("entity_url", entity == null ? null : entity.getPcUrl());
        row.put("opt_type", message.getOptType());
        row.put("create_time", new Date());
        long id = HostContext.insert("mc_message", row);
        for (UserEntity receiver : message.getReceivers()) {
            HostContext.jdbc().update("insert into mc_message_receiver (message_id, employee_id, name, phone, email, tenant_key, language)"
                            + " values (?, ?, ?, ?, ?, ?, ?)", id, receiver.getEmployeeId(), receiver.getName(),
                    receiver.getPhone(), receiver.getEmail(), receiver.getTenantKey(), receiver.getLanguage());
        }
        return WeaResult.success(id);
    }
}
