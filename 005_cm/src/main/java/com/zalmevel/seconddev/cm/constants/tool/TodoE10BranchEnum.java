/*
 * Gives each E10 code branch choice an int code from 1 to 3; getByCode turns a stored code back
 * into its constant.
 */
package com.zalmevel.seconddev.cm.constants.tool;

import java.util.Arrays;

/**
 * E10 代码分支：枚举名即分支名，other 表示另填的分支
 */
public enum TodoE10BranchEnum {
    develop(1, "develop"), weaRelease(2, "weaRelease"), other(3, "其他分支");

    private int code;
    private String desc;

    TodoE10BranchEnum(int code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    public String getDesc() {
        return desc;
    }

    public int getCode() {
        return code;
    }

    public static TodoE10BranchEnum getByCode(int code) {
        // A code outside 1 to 3, including 0, gives null.
        return Arrays.stream(values()).filter(item -> item.getCode() == code).findFirst().orElse(null);
    }
}
