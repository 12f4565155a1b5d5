/*
 * Maps the test-requirement choices, codes "1" to "6", onto second identifiers. The public
 * getE10Val calls the private get, which compares each constant's first code with String.equals in
 * declaration order and returns the first hit or null.
 */
package com.zalmevel.seconddev.cm.constants.task;

import java.util.Arrays;
import java.util.Optional;

/**
 * @Description 是否测试
 */
public enum TaskIsTestingEnum {

    /**
     * Codes are consecutive single digits. A new choice needs a code that no other constant uses,
     * or get will keep returning the earlier constant.
     */
    PROBLEM_TEST("1", "841433421176397832", "问题可以重现，需要测试"),
    PROBLEM_NOT_REPRO_TEST("2", "841433421176397833", "问题不可重现，需要测试"),
    NEW_DEMAND_TEST("3", "841433421176397834", "新需求测试"),
    REBUILD_TEST("4", "841433421176397835", "更新编译"),
    NO_TEST("5", "841433421176397836", "不需要测试"),
    MEASURE_TEST_WORKLOAD("6", "841433421176397837", "计量测试工作量");

    private String e9Val;
    private String e10Val;
    private String desc;

    TaskIsTestingEnum(String e9Val, String e10Val, String desc) {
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

    private static TaskIsTestingEnum get(String type) {
        Optional<TaskIsTestingEnum> first = Arrays.stream(TaskIsTestingEnum.values()).filter(item -> item.getE9Val().equals(type)).findFirst();
        if (first.isPresent()) {
            return first.get();
        } else {
            return null;
        }
    }

    /**
     * For example, "5" resolves to NO_TEST and returns "841433421176397836", while "7" returns
     * null.
     */
    public static String getE10Val(String type) {
        TaskIsTestingEnum taskIsTestingEnum = get(type);
        if (taskIsTestingEnum == null) {
            return null;
        } else {
            return taskIsTestingEnum.getE10Val();
        }
    }
}
