/*
 * Translates a resolution-status code ("1" to "3") into its second identifier through a private
 * scan of the constants and a public wrapper that returns null on a miss; each constant also
 * carries a display label.
 */
package com.zalmevel.seconddev.cm.constants.task;

import java.util.Arrays;
import java.util.Optional;

/**
 * @Description 任务缺陷-是否解决问题
 */
public enum TaskDevIsSolveEnum {
    /**
     * 任务缺陷-是否解决问题
     */
    DEV_IS_SOLVE_NO("1", "842214748552192002", "未解决"),
    DEV_IS_SOLVE_YES("2", "842214748552192003", "已解决"),
    DEV_IS_SOLVE_UNABLE("3", "842214748552192004", "无法解决");

    private String e9Val;
    private String e10Val;
    private String desc;

    TaskDevIsSolveEnum(String e9Val, String e10Val, String desc) {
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

    /**
     * Matching uses exact, case-sensitive String.equals on the first value, with the constant's
     * value as the receiver, so a null argument matches nothing and yields null.
     */
    private static TaskDevIsSolveEnum get(String type) {
        Optional<TaskDevIsSolveEnum> first = Arrays.stream(TaskDevIsSolveEnum.values()).filter(item -> item.getE9Val().equals(type)).findFirst();
        if (first.isPresent()) {
            return first.get();
        } else {
            return null;
        }
    }

    /**
     * Returns null for any code outside "1" to "3", for example "0" or "4", so callers must handle
     * a missing mapping.
     */
    public static String getE10Val(String type) {
        TaskDevIsSolveEnum tasktypeEnum = get(type);
        if (tasktypeEnum == null) {
            return null;
        } else {
            return tasktypeEnum.getE10Val();
        }
    }
}
