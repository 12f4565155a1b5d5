// Stands in for the host platform.
package com.zalmevel.em.msg.api.rest;

import com.alibaba.fastjson.JSON;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.em.msg.api.dto.MsgEntity;
import com.zalmevel.em.msg.api.vo.ImUserVo;
import com.zalmevel.em.msg.api.vo.MsgDataInfoVo;
import com.zalmevel.host.HostContext;
import org.springframework.stereotype.Service;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the host platform: sends IM messages. A message is recorded in the host table
 * {@code im_message}, its receiving users and groups in {@code im_message_receiver}; the answer is
 * the message's id. A message without sender, tenant, content (text) or card, or receivers of its
 * target type, is refused.
 */
@Service
public class AssembleMsgRest {

    public WeaResult<Long> sendMultiMsg(MsgDataInfoVo message) {
        String refused = refusal(message);
        if (refused != null) {
            return WeaResult.fail(refused);
        }
        MsgEntity card = message.getMsgEntity();
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("sender_id", message.getEmployeeId());
        row.put("tenant_key", message.getTenantKey());
        row.put("type", message.getType());
        row.put("target_type", message.getTargetType());
        row.put("content", message.getMsgContent());
        row.put("entity_module", card == null ? null : card.getMe());
        row.put("entity_type", card == null ? null : card.getEtype());
        row.put("entity_id", card == null ? null : card.getId());
        row.put("entity_name", card == null ? null : card.getNm());
        row.put("entity_ups", card == null || card.getUps() == null ? null : JSON.toJSONString(card.getUps()));
        row.put("at_targets", message.getAtTargetList() == null ? null : JSON.toJSONString(message.getAtTargetList()));
        row.put("create_time", new Date());
        long id = HostContext.insert("im_message", row);
        String sql = "insert into im_message_receiver (message_id, receiver_type, cid, receiver_id) values (?, ?, ?, ?)";
        if (message.getUsers() != null) {
            for (ImUserVo user : message.getUsers()) {
                HostContext.jdbc().update(sql, id, "user", user.getCid(), user.getUid());
            }
        }
        if ("2".equals(message.getTargetType())) {
            for (String group : message.getGroups()) {
                HostContext.jdbc().update(sql, id, "group", null, group);
            }
        }
        return WeaResult.success(id);
    }

    private static String refusal(MsgDataInfoVo message) {
        if (message.getEmployeeId() == null || message.getTenantKey() == null || message.getTenantKey().isEmpty()) {
            return "no sender or tenant";
        }
        if ("1".equals(message.getType()) ? isBlank(message.getMsgContent())
                : "8".equals(message.getType()) ? message.getMsgEntity() == null : true) {
            return "no content of type " + message.getType();
        }
        if ("1".equals(message.getTargetType()) ? message.getUsers() == null || message.getUsers().isEmpty()
                : "2".equals(message.getTargetType()) ? message.getGroups() == null || message.getGroups().isEmpty() : true) {
            return "no receiver of target type " + message.getTargetType();
        }
        return null;
    }

    private static boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }
}
