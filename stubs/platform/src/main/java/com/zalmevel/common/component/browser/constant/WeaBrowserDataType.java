// Stands in for the host platform.
package com.zalmevel.common.component.browser.constant;

/**
 * Stand-in for the host platform: how a browser's data is shaped.
 */
public enum WeaBrowserDataType {
    LIST_DATA("list");

    private final String type;

    WeaBrowserDataType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
