/*
 * Maps task development-property codes between two string identifier schemes in both directions,
 * and each constant also holds a label. getE10Val goes from the first value to the second through
 * the private get. getByE10Val goes the other way and returns the whole constant, so a caller can
 * then read getE9Val or getDesc from it.
 */
package com.zalmevel.seconddev.cm.constants.task;

import java.util.Arrays;
import java.util.Optional;

/**
 * @Description 任务-二开属性
 */
public enum TaskDevPropertyEnum {
    /**
     * 二开属性
     */
    KB_PATCH_TEST("10", "841418487508000771", "KB补丁包测试"),
    TECH_DEPT_TASK("20", "841418487508000772", "技术部任务"),
    ENHANCED_MODIFY("30", "841418487508000773", "加强性修改"),
    SUGGEST("40", "841075074716434435", "建议"),
    DEV_RECORD("50", "841075074716434436", "开发备案"),
    CUSTOMER_REBACK("60", "841418487508000774", "客户回归"),
    CUSTOMER_DEMAND("70", "841418487508000775", "客户需求"),
    BUG("80", "841418487508000776", "缺陷"),
    UPGRADE("90", "841418487508000777", "升级"),
    SUPPORT("100", "841418487508000778", "支持"),
    /**
     * Codes are decimal strings compared as text, so "0110" or "110 " does not find this entry.
     */
    E10_RESEARCH_DEVELOP("110", "844828000017399812", "E10研发"),
    CORPUS_ANNOTATION("111", "844828000017399813", "语料标注");

    private String e9Val;
    private String e10Val;
    private String desc;

    TaskDevPropertyEnum(String e9Val, String e10Val, String desc) {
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

    private static TaskDevPropertyEnum get(String type) {
        Optional<TaskDevPropertyEnum> first = Arrays.stream(TaskDevPropertyEnum.values()).filter(item -> item.getE9Val().equals(type)).findFirst();
        if (first.isPresent()) {
            return first.get();
        } else {
            return null;
        }
    }

    /**
     * For example, "80" resolves to BUG and returns "841418487508000776"; an unlisted code such as
     * "120" returns null.
     */
    public static String getE10Val(String type) {
        TaskDevPropertyEnum tasktypeEnum = get(type);
        if (tasktypeEnum == null) {
            return null;
        } else {
            return tasktypeEnum.getE10Val();
        }
    }

    /**
     * Returns null on no match. The second-value strings in this enum are all distinct, so each
     * one maps back to exactly one constant.
     */
    public static TaskDevPropertyEnum getByE10Val(String e10Val) {
        Optional<TaskDevPropertyEnum> first = Arrays.stream(TaskDevPropertyEnum.values()).filter(item -> item.getE10Val().equals(e10Val)).findFirst();
        if (first.isPresent()) {
            return first.get();
        } else {
            return null;
        }
    }
}
