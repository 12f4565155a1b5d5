/*
 * Lombok data holder for one customer script record, with one text field for each database kind
 * next to the file name, type and status.
 */
package com.zalmevel.seconddev.cm.entity.tool;

import lombok.Data;

/**
 * 字段取自调用方
 */
@Data
public class CustomerSqlRecord {

    private String aboutqc;

    private String createdate;

    private String creater;

    private String creater_bak;

    private String customerName;

    private String customerSql;

    private String dbtype;

    private String dm;

    private String filename;

    /**
     * Holds a two-character code such as "01", which CustomerSqlFileTypeConstant.getName turns
     * into a display name.
     */
    private String filetype;

    private String gs;

    private String jc;

    private String mysql;

    private String oracle;

    private String pg;

    private String rel_customer;

    private String sqlserver;

    private String st;

    private String systemid;

    private String id;

    private String status;
}
