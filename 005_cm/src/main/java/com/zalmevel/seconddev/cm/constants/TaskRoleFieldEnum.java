/*
 * Maps the two task role field names, dev_userids and test_userids, to one source origin id each.
 */
package com.zalmevel.seconddev.cm.constants;

import java.util.Arrays;

/**
 * 〈任务角色字段枚举〉<br>
 */
public enum TaskRoleFieldEnum {
    dev_userids(1636661070728396802L),
    test_userids(1636661111681581058L)
    ;

    private Long sourceOriginId;

    TaskRoleFieldEnum(Long sourceOriginId) {
        this.sourceOriginId = sourceOriginId;
    }

    /**
     * Delegates to valueOf, so an unknown name throws IllegalArgumentException and null throws
     * NullPointerException. Callers can check first with isRoleField, which returns false in both
     * cases.
     */
    public static TaskRoleFieldEnum getByName(String fieldName) {
        return TaskRoleFieldEnum.valueOf(fieldName);
    }

    public Long getSourceOriginId() {
        return sourceOriginId;
    }

    public static boolean isRoleField(String fieldName) {
        return Arrays.stream(TaskRoleFieldEnum.values()).filter(item -> item.name().equals(fieldName)).findFirst().isPresent();
    }
}
