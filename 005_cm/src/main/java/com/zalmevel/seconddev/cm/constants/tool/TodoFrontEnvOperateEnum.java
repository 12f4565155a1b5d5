/*
 * Codes the two front-end environment operations as 0 and 1; getName is the form of getByCode that
 * accepts unknown codes, for use in display.
 */
package com.zalmevel.seconddev.cm.constants.tool;

import java.util.Arrays;

/**
 * 前端环境操作类型
 */
public enum TodoFrontEnvOperateEnum {
    PROJECT_PUBLISH(0, "项目发布"), JAR_PUBLISH(1, "jar发布");

    private int code;
    private String desc;

    TodoFrontEnvOperateEnum(int code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    public int getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }

    public static TodoFrontEnvOperateEnum getByCode(int code) {
        return Arrays.stream(values()).filter(item -> item.getCode() == code).findFirst().orElse(null);
    }

    public static String getName(int code) {
        TodoFrontEnvOperateEnum item = getByCode(code);
        // An unknown code such as 2 gives the empty string instead of null, so the result can be
        // concatenated without a check.
        return item == null ? "" : item.getDesc();
    }
}
