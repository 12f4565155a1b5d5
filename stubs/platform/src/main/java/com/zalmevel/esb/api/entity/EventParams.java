// Stands in for the host platform.
package com.zalmevel.esb.api.entity;

import lombok.Data;

import java.util.Map;

/**
 * Stand-in for the host platform: the event that triggers an ESB flow: the flow's id and the
 * parameters handed to it.
 */
@Data
public class EventParams {

    private Long esbFlowId;

    private Map<String, Object> customParams;
}
