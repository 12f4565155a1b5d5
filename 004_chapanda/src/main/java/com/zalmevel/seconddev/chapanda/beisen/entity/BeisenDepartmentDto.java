package com.zalmevel.seconddev.chapanda.beisen.entity;

import lombok.Data;

/**
 * A department of the HR service, as its department query answers it.
 */
@Data
public class BeisenDepartmentDto {
    /**
     * When not set, orgId is 0, not null, unlike the text fields.
     */
    int orgId;
    String name;
    String code;
    String abbreviation;
    String originalId;
    String parentOriginalId;
    String orderId;
    String status;
    String isDelete;
}
