// Stands in for the host platform.
package com.zalmevel.em.msg.api.entity;

import lombok.Data;

/**
 * Stand-in for the host platform: the IM server's answer: success, its JSON data, or a message.
 */
@Data
public class Response {

    private boolean success;

    private String data;

    private ActionMsg actionMsg;

    /** The message of a failed call. */
    @Data
    public static class ActionMsg {

        private String message;
    }

    public static Response ok(String data) {
        Response response = new Response();
        response.success = true;
        response.data = data;
        return response;
    }

    public static Response failed(String message) {
        Response response = new Response();
        response.actionMsg = new ActionMsg();
        response.actionMsg.setMessage(message);
        return response;
    }
}
