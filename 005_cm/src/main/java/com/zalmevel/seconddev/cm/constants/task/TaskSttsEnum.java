/*
 * Defines task statuses keyed by an int code, each paired with a long second identifier and a
 * label. getE10Val converts a code through the private get, and getByE10Val converts back by
 * comparing identifiers with ==, which is exact for primitive long. Both scans walk values() in
 * declaration order and take the first match.
 */
package com.zalmevel.seconddev.cm.constants.task;

import java.util.Arrays;
import java.util.Optional;

/**
 * @Description 任务-任务状态
 */
public enum TaskSttsEnum {

    NEW(10, 841153719843979265L, "新建"),
    CODING(20, 841153969161797633L, "编码中"),
    SUBMIT_TESTING(30, 841154020533633025L, "提交测试"),
    /**
     * CODE_REVIEW and MODIFY_OTHER_VERSION both store -1, so getByE10Val(-1) returns CODE_REVIEW,
     * the one declared earlier.
     */
    CODE_REVIEW(35, -1L, "代码审查"),
    TESTING(40, 841154093573242881L, "测试中"),
    TESTING_BACK(50, 841154196635680768L, "测试退回"),
    WAIT_PACKAGE(60, 841154132202782721L, "待打包"),
    WAITING(70, 841154063575580672L, "等待中"),
    /**
     * TRACK shares WAITING's identifier, so getByE10Val for that value yields WAITING and never
     * TRACK.
     */
    TRACK(80, 841154063575580672L, "跟踪"),
    MODIFY_OTHER_VERSION(90, -1L, "修改其他版本"),
    DISCARDED(100, 841154226843058177L, "废弃"),
    CLOSED(110, 841153719843979264L, "已关闭");

    private int e9Val;
    private long e10Val;
    private String desc;

    TaskSttsEnum(int e9Val, long e10Val, String desc) {
        this.e9Val = e9Val;
        this.e10Val = e10Val;
        this.desc = desc;
    }

    public int getE9Val() {
        return e9Val;
    }

    public long getE10Val() {
        return e10Val;
    }

    public String getDesc() {
        return desc;
    }

    private static TaskSttsEnum get(int stts) {
        Optional<TaskSttsEnum> first = Arrays.stream(TaskSttsEnum.values()).filter(item -> item.getE9Val() == stts).findFirst();
        if (first.isPresent()) {
            return first.get();
        } else {
            return null;
        }
    }

    /**
     * Returns a boxed Long, and an unknown code gives 0 rather than null: getE10Val(45) is 0,
     * while getE10Val(40) is 841154093573242881.
     */
    public static Long getE10Val(int stts) {
        TaskSttsEnum taskSttsEnum = get(stts);
        if (taskSttsEnum == null) {
            return 0l;
        } else {
            return taskSttsEnum.getE10Val();
        }
    }

    /**
     * Returns null when no constant carries the identifier, so callers must check the result
     * before switching on it or dereferencing it.
     */
    public static TaskSttsEnum getByE10Val(long e10Val) {
        Optional<TaskSttsEnum> first = Arrays.stream(TaskSttsEnum.values()).filter(item -> item.getE10Val() == e10Val).findFirst();
        if (first.isPresent()) {
            return first.get();
        } else {
            return null;
        }
    }
}
