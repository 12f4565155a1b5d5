/*
 * Holds search filters as plain strings; Lombok @Data generates getters, setters, equals, hashCode
 * and toString.
 */
package com.zalmevel.seconddev.customerservice.email.entity;

import lombok.Data;

/**
 * 查询条件
 */
@Data
public class QueryCondition {

    private String customId;

    private String grouper;

    private String subCompanyId;

    /**
     * 责任人
     */
    private String managerId;

    /**
     * 起草状态查询条件
     */
    private String used;

    /**
     * Dates stay strings, and no format is checked here.
     */
    private String startDate;

    private String endDate;

    private String hasCsSender;

    private String employeeId;

}
