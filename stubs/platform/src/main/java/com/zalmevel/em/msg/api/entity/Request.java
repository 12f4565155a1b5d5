// Stands in for the host platform.
package com.zalmevel.em.msg.api.entity;

import lombok.Data;

/**
 * Stand-in for the host platform: a call to the IM server: its path and its JSON parameters.
 */
@Data
public class Request {

    private String url;

    private String param;

    private boolean async;
}
