// Stands in for the host platform.
package com.zalmevel.em.msg.api.dto;

import com.zalmevel.mc.api.entity.MessageModule;
import lombok.Data;

import java.util.Map;

/**
 * Stand-in for the host platform: the card of an IM message: the module and entity type it opens,
 * the entity's id and name, and its extra parameters.
 */
@Data
public class MsgEntity {

    private String id;

    private String nm;

    private String me;

    private String etype;

    private Map<String, String> ups;

    /** The card of a workflow request. */
    public MsgEntity getWorkflowEntity(String requestId, String requestName) {
        MsgEntity entity = new MsgEntity();
        entity.setId(requestId);
        entity.setNm(requestName);
        entity.setMe(MessageModule.WORK_FLOW.getYqModule());
        entity.setEtype(String.valueOf(MessageModule.WORK_FLOW.getCode()));
        return entity;
    }
}
