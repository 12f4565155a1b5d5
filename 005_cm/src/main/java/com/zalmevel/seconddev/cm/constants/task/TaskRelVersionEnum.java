/*
 * Converts a dotted version string such as "10.0" into its short form such as "10", and passes
 * unknown values through unchanged.
 */
package com.zalmevel.seconddev.cm.constants.task;

import java.util.Arrays;
import java.util.Optional;

/**
 * 关联版本映射enum
 */
public enum TaskRelVersionEnum {

    /**
     * The first field holds the dotted version and the second holds the bare major number; desc is
     * a display name.
     */
    E10("10.0", "10", "E10"),
    E9("9.0", "9", "E9"),
    E8("8.0", "8", "E8"),
    E7("7.0", "7", "E7");

    private String e9Val;
    private String e10Val;
    private String desc;

    TaskRelVersionEnum(String e9Val, String e10Val, String desc) {
        this.e9Val = e9Val;
        this.e10Val = e10Val;
        this.desc = desc;
    }

    public String getE9Val() {
        return e9Val;
    }

    public String getE10Val() {
        return e10Val;
    }

    public String getDesc() {
        return desc;
    }

    private static TaskRelVersionEnum get(String type) {
        Optional<TaskRelVersionEnum> first = Arrays.stream(TaskRelVersionEnum.values()).filter(item -> item.getE9Val().equals(type)).findFirst();
        if (first.isPresent()) {
            return first.get();
        } else {
            return null;
        }
    }

    /**
     * Unlike the sibling mappings, a miss returns the input itself: "9.0" becomes "9", but "11.0"
     * or "9" come back as given, and null stays null.
     */
    public static String getE10Val(String e9Val) {
        TaskRelVersionEnum taskRelVersionEnum = get(e9Val);
        if (taskRelVersionEnum == null) {
            return e9Val;
        } else {
            return taskRelVersionEnum.getE10Val();
        }
    }
}
