/*
 * Converts a standardization-degree code ("0" to "5", or "99") into its second identifier, using a
 * private linear lookup and a public wrapper that turns a miss into null.
 */
package com.zalmevel.seconddev.cm.constants.task;

import java.util.Arrays;
import java.util.Optional;

/**
 * @Description E9开发中标准化程度
 */
public enum TaskDevStandardEnum {
    /**
     * E9开发中标准化程度
     */
    DEV_STANDARD_0("0", "841479755154341890", "0"),
    DEV_STANDARD_1("1", "841479755154341891", "1"),
    DEV_STANDARD_2("2", "841479755154341892", "2"),
    DEV_STANDARD_3("3", "841479755154341893", "3"),
    DEV_STANDARD_4("4", "841479755154341894", "4"),
    DEV_STANDARD_5("5", "841479755154341895", "5"),
    /**
     * The catch-all row has its own code "99"; any other unlisted code, such as "6", is not routed
     * here and yields null from getE10Val.
     */
    DEV_STANDARD_DEFAULT("99", "841418487508000775", "99");

    private String e9Val;
    private String e10Val;
    private String desc;

    TaskDevStandardEnum(String e9Val, String e10Val, String desc) {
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

    private static TaskDevStandardEnum get(String type) {
        Optional<TaskDevStandardEnum> first = Arrays.stream(TaskDevStandardEnum.values()).filter(item -> item.getE9Val().equals(type)).findFirst();
        if (first.isPresent()) {
            return first.get();
        } else {
            return null;
        }
    }

    /**
     * For example, "3" matches DEV_STANDARD_3 and returns "841479755154341893", while null or "7"
     * returns null because no constant's code equals it.
     */
    public static String getE10Val(String type) {
        TaskDevStandardEnum taskDevStandardEnum = get(type);
        if (taskDevStandardEnum == null) {
            return null;
        } else {
            return taskDevStandardEnum.getE10Val();
        }
    }
}
