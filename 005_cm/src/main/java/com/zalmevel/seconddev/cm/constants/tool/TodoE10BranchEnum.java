package com.zalmevel.seconddev.cm.constants.tool;

import java.util.Arrays;

/**
 * E10 代码分支：枚举名即分支名，other 表示另填的分支
 */
public enum TodoE10BranchEnum {
    develop(1), weaRelease(2), other(3);

    private int code;

    TodoE10BranchEnum(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public static TodoE10BranchEnum getByCode(int code) {
        return Arrays.stream(values()).filter(item -> item.getCode() == code).findFirst().orElse(null);
    }
}
