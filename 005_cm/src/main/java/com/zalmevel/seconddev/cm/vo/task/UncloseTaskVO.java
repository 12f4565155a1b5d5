/*
 * Holds nine String fields behind Lombok @Data accessors; nothing is parsed or checked, so ids and
 * user lists stay text.
 */
package com.zalmevel.seconddev.cm.vo.task;

import lombok.Data;

/**
 * 字段取自调用方
 */
@Data
public class UncloseTaskVO {

    private String devProperty;

    private String devUserids;

    private String id;

    private String relCustomer;

    private String statusId;

    private String tailnum;

    private String testUserids;

    private String title;

    private String statusName;
}
