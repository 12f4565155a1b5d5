package com.zalmevel.seconddev.chapanda.beisen.entity;

import lombok.Data;

/**
 * The position of a staff member, as the HR service's staff query answers it.
 */
@Data
public class BeisenStaffPositionDto {
    /**
     * status and isDelete are kept as text, not numbers or booleans.
     */
    String id;
    String name;
    String code;
    String status;
    String isDelete;
}
