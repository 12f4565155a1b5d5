// Stands in for the host platform.
package com.zalmevel.em.msg.api.vo;

import com.zalmevel.em.msg.api.dto.AtTarget;
import com.zalmevel.em.msg.api.dto.MsgEntity;
import lombok.Data;

import java.util.List;

/**
 * Stand-in for the host platform: an IM message: sender, tenant, type ("1" text, "8" card),
 * target type ("1" users, "2" groups), content or card, receivers and mentions.
 */
@Data
public class MsgDataInfoVo {

    private Long employeeId;

    private String tenantKey;

    private String type;

    private String targetType;

    private String msgContent;

    private MsgEntity msgEntity;

    private List<ImUserVo> users;

    private List<String> groups;

    private List<AtTarget> atTargetList;
}
