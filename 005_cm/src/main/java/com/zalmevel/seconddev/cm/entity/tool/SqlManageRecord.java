/*
 * Lombok data holder for one managed script record, with one text field for each database kind
 * next to the file name, type, status and creator fields.
 */
package com.zalmevel.seconddev.cm.entity.tool;

import lombok.Data;

/**
 * 字段取自调用方
 */
@Data
public class SqlManageRecord {

    private String aboutqc;

    private String creater;

    private String dbtype;

    private String dm;

    private String filename;

    private String filetype;

    private String gs;

    private String id;

    private String jc;

    private String mysql;

    private String note;

    private String oracle;

    private String pg;

    private String sqlserver;

    private String st;

    private String systemid;

    private String createdate;

    private String status;

    private String creater_bak;
}
