// Stands in for the host platform.
package com.zalmevel.common.base.enumeration.result;

/**
 * Stand-in for the host platform: the codes of a failed web result.
 */
public enum WeaResultCodeEnum {
    ERROR(500, "error");

    private final int code;

    private final String msg;

    WeaResultCodeEnum(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
