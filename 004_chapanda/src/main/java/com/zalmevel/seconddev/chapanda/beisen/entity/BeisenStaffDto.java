/*
 * Lombok @Data generates accessors, equals, hashCode and toString for these package-private
 * fields, so one staff record travels as plain values.
 */
package com.zalmevel.seconddev.chapanda.beisen.entity;

import lombok.Data;

/**
 * A staff member of the HR service with their department and position; dates are yyyy-MM-dd.
 */
@Data
public class BeisenStaffDto {
    int userId;
    String tenantId;
    String originalId;
    String staffCode;
    String name;
    String englishName;
    String email;
    String mobile;
    String sex;
    String birthday;
    String idCardType;
    String nativePlace;
    String origin;
    String graduateFrom;
    String graduateDate;
    String major;
    String beganWorkDate;
    String employedDate;
    String departmentId;
    String departmentName;
    String jobCode;
    String positionName;
    String positionCategory;
    String lineManagerId;
    String staffStatus;
    String userStatus;
    String userType;
    String isDelete;
    /**
     * The nested objects stay null unless set, and nothing here keeps them in step with the flat
     * departmentId, departmentName, jobCode and positionName fields.
     */
    BeisenStaffDepartmentDto beisenStaffDepartmentDto;
    BeisenStaffPositionDto beisenStaffPositionDto;
}
