// Stands in for the host platform.
package com.zalmevel.mc.api.entity;

/**
 * Stand-in for the host platform: the module that sends a message, with its code and the module
 * name of its IM cards.
 */
public enum MessageModule {
    WORK_FLOW(1, "workflow"),
    DOCUMENT(113, "document"),
    EBUILDER(156, "ebuilder"),
    CUSTOMER_SERVICE(20, "customerService"),
    SYSTEM_REMIND(30, "systemRemind");

    private final int code;

    private final String yqModule;

    MessageModule(int code, String yqModule) {
        this.code = code;
        this.yqModule = yqModule;
    }

    public int getCode() {
        return code;
    }

    public String getYqModule() {
        return yqModule;
    }
}
