/*
 * Maps a delay-count code stored as a string to a second string identifier, and keeps a display
 * label beside each pair. Callers use the public static getE10Val, which runs the private linear
 * get lookup over values() and unwraps its result.
 */
package com.zalmevel.seconddev.cm.constants.task;

import java.util.Arrays;
import java.util.Optional;

/**
 * @Description 任务-E9开发中任务延期次数
 */
public enum TaskDevDelayTimesEnum {
    /**
     * E9开发中任务延期次数
     */
    DEV_DELAY_0("0", "841479755154341896", "0"),
    DEV_DELAY_1("1", "841479755154341897", "1"),
    DEV_DELAY_2("2", "841479755154341898", "2"),
    DEV_DELAY_3("3", "841835451536392193", "3"),
    DEV_DELAY_4("4", "841835451536392194", "4"),
    DEV_DELAY_5("5", "841835451536392195", "5"),
    /**
     * The fallback entry is keyed by its label text rather than a digit, so a count such as "6"
     * finds no entry and getE10Val returns null instead of this row's identifier.
     */
    DEV_DELAY_DEFAULT("其他", "841835451536392196", "其他");

    private String e9Val;
    private String e10Val;
    private String desc;

    TaskDevDelayTimesEnum(String e9Val, String e10Val, String desc) {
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

    private static TaskDevDelayTimesEnum get(String type) {
        Optional<TaskDevDelayTimesEnum> first = Arrays.stream(TaskDevDelayTimesEnum.values()).filter(item -> item.getE9Val().equals(type)).findFirst();
        if (first.isPresent()) {
            return first.get();
        } else {
            return null;
        }
    }

    public static String getE10Val(String type) {
        TaskDevDelayTimesEnum tasktypeEnum = get(type);
        if (tasktypeEnum == null) {
            return null;
        } else {
            return tasktypeEnum.getE10Val();
        }
    }
}
