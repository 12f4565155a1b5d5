/*
 * Codes a publish modification kind as 0, 1 or 2 and gives its display text; getName wraps
 * getByCode so that unknown codes show as empty.
 */
package com.zalmevel.seconddev.cm.constants.tool;

import java.util.Arrays;

/**
 * 发布修改类型：决定版本号的哪一位递增
 */
public enum TodoFrontPubModifyTypeEnum {
    bug(0, "bug修复"), demand(1, "需求"), destructive(2, "破坏性修改");

    private int code;
    private String desc;

    TodoFrontPubModifyTypeEnum(int code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    public int getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }

    public static TodoFrontPubModifyTypeEnum getByCode(int code) {
        // Any code other than 0, 1 or 2, e.g. -1, gives null.
        return Arrays.stream(values()).filter(item -> item.getCode() == code).findFirst().orElse(null);
    }

    public static String getName(int code) {
        TodoFrontPubModifyTypeEnum item = getByCode(code);
        return item == null ? "" : item.getDesc();
    }
}
