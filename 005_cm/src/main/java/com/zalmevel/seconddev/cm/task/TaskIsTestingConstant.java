/*
 * Integer codes for whether an issue under acceptance needs testing, with getName mapping each
 * code to a fixed Chinese label.
 */
package com.zalmevel.seconddev.cm.task;

/**
 * 验收中问题是否需要测试常量类
 */
public class TaskIsTestingConstant {

    /**
     * The codes run without gaps from 1 to 6.
     */
    public static final int PROBLEM_TEST = 1;
    public static final int PROBLEM_NOT_REPRO_TEST = 2;
    public static final int NEW_DEMAND_TEST = 3;
    public static final int REBUILD_TEST = 4;
    public static final int NO_TEST = 5;
    public static final int MEASURE_TEST_WORKLOAD = 6;

    /**
     * 名称返回
     */
    public static String getName(int type, int language) {
        // The language argument has no effect on the result. A code outside 1–6, such as 0 or 7,
        // returns an empty string.
        String name = "";

        switch (type) {
            case PROBLEM_TEST:
                name = "问题可以重现，需要测试";
                break;
            case PROBLEM_NOT_REPRO_TEST:
                name = "问题不可重现，需要测试";
                break;
            case NEW_DEMAND_TEST:
                name = "新需求测试";
                break;
            case REBUILD_TEST:
                name = "更新编译";
                break;
            case NO_TEST:
                name = "不需要测试";
                break;
            case MEASURE_TEST_WORKLOAD:
                name = "计量测试工作量";
                break;
            default:
                break;
        }

        return name;
    }
}
