/*
 * Integer codes for task priority, from 1 (lowest) to 5 (most urgent), with getName returning an
 * English label for each.
 */
package com.zalmevel.seconddev.cm.task;

/**
 * 任务紧急重要程度常量类
 */
public class TaskPriorityConstant {

    /**
     * The values rise with urgency, so a larger number means higher priority.
     */
    public static final int LOW = 1;
    public static final int MEDIUM = 2;
    public static final int HIGH = 3;
    public static final int VERY_HIGH = 4;
    public static final int URGENT = 5;

    /**
     * 名称返回
     */
    public static String getName(int type, int language) {
        // Each label starts with its own number, so 4 gives "4-Very High". The language argument
        // is ignored, and codes outside 1–5, such as 0 or 6, return "".
        String name = "";

        switch (type) {
            case LOW:
                name = "1-Low";
                break;
            case MEDIUM:
                name = "2-Medium";
                break;
            case HIGH:
                name = "3-High";
                break;
            case VERY_HIGH:
                name = "4-Very High";
                break;
            case URGENT:
                name = "5-Urgent";
                break;
            default:
                break;
        }

        return name;
    }
}
