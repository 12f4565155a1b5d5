// Stands in for the host platform.
package com.zalmevel.esb.base.enums;

/**
 * Stand-in for the host platform: the result code of an ESB flow.
 */
public enum ResultCode {
    SUCCESS(1), FAIL(0);

    private final int value;

    ResultCode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
