package com.zalmevel.seconddev.chapanda.beisen.entity;

import lombok.Data;

/**
 * The department of a staff member, as the HR service's staff query answers it.
 */
@Data
public class BeisenStaffDepartmentDto {
    /**
     * The id is text here, while BeisenDepartmentDto keeps orgId as an int.
     */
    String id;
    String name;
    String code;
    String abbreviation;
    String originalId;
    String parentId;
    String level;
    String status;
    String isDelete;
}
