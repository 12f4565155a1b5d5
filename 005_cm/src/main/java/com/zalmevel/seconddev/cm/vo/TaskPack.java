/*
 * Bundles text values for a caller with no logic of its own; Lombok @Data generates a getter and
 * setter for each String field plus equals, hashCode and toString, and every field is null until
 * set.
 */
package com.zalmevel.seconddev.cm.vo;

import lombok.Data;

/**
 * 字段取自调用方
 */
@Data
public class TaskPack {

    private String asVersionId;

    /**
     * Lombok names accessors after the field as written, giving getDev_property and
     * setDev_property, so renaming any snake_case field here changes its accessors.
     */
    private String dev_property;

    private String oldpackageNumber;

    private String openupdate;

    private String osVersionId;

    private String packageNumberMsg;

    private String pmId;

    private String principalId;

    private String rel_customer;

    private String rel_customer_manager_id;

    private String ssr;

    private String status;

    private String stts;

    private String upgradePath;

    private String dev_estimate_hours;

    private String dev_userids;

    private String filenames;

    private String packTaskIds;

    private String packageNumber;

    private String remark1;

    private String remark2;

    private String statusMsg;

    private String taskId;

    private String test_userids;

    private String title;

    private String updateContent;
}
