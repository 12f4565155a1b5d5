/*
 * Holds the four ways a problem was found, keyed by the codes "10" to "40". getE10Val maps each
 * code to its second identifier by delegating to a private search over values().
 */
package com.zalmevel.seconddev.cm.constants.task;

import java.util.Arrays;
import java.util.Optional;

/**
 * @Description 发现类型
 */
public enum TaskDiscoverTypeEnum {
    /**
     * Each constant is (first code, second identifier, label). Only the first code is searched, so
     * the label and second identifier serve as output only.
     */
    CUSTOMER("10", "841433421176397828", "客户发现"),
    OTHER_MODULE("20", "841433421176397829", "其他模块引起"),
    BEFOREHAND("30", "841433421176397830", "事先发现"),
    NEW_FUN_CAUSE("40", "841433421176397831", "新功能引起");

    private String e9Val;
    private String e10Val;
    private String desc;

    TaskDiscoverTypeEnum(String e9Val, String e10Val, String desc) {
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

    private static TaskDiscoverTypeEnum get(String type) {
        Optional<TaskDiscoverTypeEnum> first = Arrays.stream(TaskDiscoverTypeEnum.values()).filter(item -> item.getE9Val().equals(type)).findFirst();
        if (first.isPresent()) {
            return first.get();
        } else {
            return null;
        }
    }

    /**
     * An unmatched or null code gives null, not an exception; for example, "20" returns
     * "841433421176397829" and "50" returns null.
     */
    public static String getE10Val(String type) {
        TaskDiscoverTypeEnum tasktypeEnum = get(type);
        if (tasktypeEnum == null) {
            return null;
        } else {
            return tasktypeEnum.getE10Val();
        }
    }
}
