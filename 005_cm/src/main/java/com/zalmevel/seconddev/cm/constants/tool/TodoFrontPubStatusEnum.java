/*
 * Maps integer status codes to constants with Chinese labels (0 running, 1 success, 2
 * success/confirmed, -1 failure), with a lookup from code to label.
 */
package com.zalmevel.seconddev.cm.constants.tool;

import java.util.Arrays;
import java.util.Optional;

public enum TodoFrontPubStatusEnum {
    RUNNING(0, "运行中"), SUCCESED(1, "成功"), CONFIRM(2, "成功/已确认"), FAILURE(-1, "失败");

    private int code;
    private String desc;

    TodoFrontPubStatusEnum(int code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    public int getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }

    /**
     * Scans values() for the first matching code and returns its description, not the constant
     * name; for example, 2 gives "成功/已确认" and 5 gives an empty string.
     */
    public static String getName(int code) {
        Optional<TodoFrontPubStatusEnum> optional = Arrays.stream(TodoFrontPubStatusEnum.values())
                .filter(item -> item.getCode() == code).findFirst();
        if (optional.isPresent()) {
            TodoFrontPubStatusEnum todoFrontPubStatusEnum = optional.get();
            return todoFrontPubStatusEnum.getDesc();
        }
        return "";
    }

}
