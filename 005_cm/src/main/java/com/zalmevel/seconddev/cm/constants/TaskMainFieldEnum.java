/*
 * Lists the main task table columns as constant names. getByName returns the matching constant or
 * null, and isMainField reports whether a name is one of them.
 */
package com.zalmevel.seconddev.cm.constants;

import java.util.Arrays;

/**
 * 〈任务主表字段枚举〉<br>
 */
public enum TaskMainFieldEnum {
    title,
    description,
    priority,
    complete_percent,
    last_modify_time,
    create_time,
    create_userid,
    stts; //状态

    public static TaskMainFieldEnum getByName(String fieldName) {
        return Arrays.stream(TaskMainFieldEnum.values()).filter(item -> item.name().equals(fieldName)).findFirst().orElse(null);
    }

    public static boolean isMainField(String fieldName) {
        return Arrays.stream(TaskMainFieldEnum.values()).filter(item -> item.name().equals(fieldName)).findFirst().isPresent();
    }
}
