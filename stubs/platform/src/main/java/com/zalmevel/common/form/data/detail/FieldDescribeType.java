// Stands in for the host platform.
package com.zalmevel.common.form.data.detail;

/**
 * Stand-in for the host platform: how a number field's value is described.
 */
public enum FieldDescribeType {
    RMB("人民币");

    private final String description;

    FieldDescribeType(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
