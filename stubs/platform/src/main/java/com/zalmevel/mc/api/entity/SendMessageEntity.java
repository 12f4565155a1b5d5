// Stands in for the host platform.
package com.zalmevel.mc.api.entity;

import lombok.Data;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the host platform: a system message to send: module and event (as enums or as
 * ids), sender, receivers, channels, text or template parameters, and the object it is about.
 */
@Data
public class SendMessageEntity {

    private MessageModule module;

    private Integer moduleId;

    private MessageEvent event;

    private Integer eventId;

    private UserEntity sender;

    private List<UserEntity> receivers;

    private Set<MessageChannelEnum> channels;

    private String text;

    private Map<String, String> dynamicParams;

    private Entity entity;

    private String optType;
}
