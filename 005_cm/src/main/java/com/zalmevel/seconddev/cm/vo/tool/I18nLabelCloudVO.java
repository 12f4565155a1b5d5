/*
 * Lombok @Data gives accessors and value equality; deleteType and status are ints that read 0
 * until set, while every String field starts null.
 */
package com.zalmevel.seconddev.cm.vo.tool;

import lombok.Data;

/**
 * 字段取自调用方
 */
@Data
public class I18nLabelCloudVO {

    private String createTime;

    private String creator;

    private int deleteType;

    private String entrans;

    private String labelId;

    private String module;

    private String projectVersion;

    private String remarks;

    private String sources;

    private int status;

    private String termCn;
}
