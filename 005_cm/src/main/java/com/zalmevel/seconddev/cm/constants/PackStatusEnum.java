/*
 * Maps the integer status of an upgrade-pack build (0, 1 or 2) to an enum constant with display
 * text; getByCode scans every constant in turn.
 */
package com.zalmevel.seconddev.cm.constants;

import java.util.Arrays;

/**
 * 升级包打包状态（uf_CE_AutoUpdateList.status）：失败的可以重新打包
 */
public enum PackStatusEnum {
    failed(0, "打包失败"), started(1, "打包中"), finished(2, "打包完成");

    private int code;
    private String description;

    PackStatusEnum(int code, String description) {
        this.code = code;
        this.description = description;
    }

    public int getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    /**
     * A code outside 0 to 2, e.g. 3, gives null, so callers must check the result before calling
     * getCode.
     */
    public static PackStatusEnum getByCode(int code) {
        return Arrays.stream(values()).filter(item -> item.getCode() == code).findFirst().orElse(null);
    }
}
