// Stands in for the host platform.
package com.zalmevel.common.hrm.costant.enums;

/**
 * Stand-in for the host platform: the HR browser types.
 */
public enum HrmBrowserTypeEnums {
    RESOURCE("resource");

    private final String description;

    HrmBrowserTypeEnums(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
