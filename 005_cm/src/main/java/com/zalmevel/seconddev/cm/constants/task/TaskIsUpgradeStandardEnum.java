/*
 * A two-valued yes/no flag that maps "0" and "1" to second identifiers through a private scan and
 * a public wrapper that returns null for anything else.
 */
package com.zalmevel.seconddev.cm.constants.task;

import java.util.Arrays;
import java.util.Optional;

/**
 * @Description 任务-当前标准是否需要自动升级
 */
public enum TaskIsUpgradeStandardEnum {
    /**
     * 任务-当前标准是否需要自动升级
     */
    NO("0", "842222728819531777", "否"),
    /**
     * The second identifiers are not in code order: YES carries the smaller one, so neither value
     * can be derived from the other by arithmetic.
     */
    YES("1", "842222728819531776", "是");

    private String e9Val;
    private String e10Val;
    private String desc;

    TaskIsUpgradeStandardEnum(String e9Val, String e10Val, String desc) {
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

    private static TaskIsUpgradeStandardEnum get(String type) {
        Optional<TaskIsUpgradeStandardEnum> first = Arrays.stream(TaskIsUpgradeStandardEnum.values()).filter(item -> item.getE9Val().equals(type)).findFirst();
        if (first.isPresent()) {
            return first.get();
        } else {
            return null;
        }
    }

    /**
     * Only the exact strings "0" and "1" convert; "true", "Y" or null all return null.
     */
    public static String getE10Val(String type) {
        TaskIsUpgradeStandardEnum tasktypeEnum = get(type);
        if (tasktypeEnum == null) {
            return null;
        } else {
            return tasktypeEnum.getE10Val();
        }
    }
}
