/*
 * Lombok data holder for one log entry of an E10 script operation, with one text field for each
 * database kind plus the file, type, operation and user.
 */
package com.zalmevel.seconddev.cm.entity.tool;

import lombok.Data;

/**
 * 字段取自调用方
 */
@Data
public class E10SqlLog {

    private String dm;

    private String mysql;

    private String oracle;

    private String sqlserver;

    private String st;

    private String aboutqc;

    private String createdate;

    private String dbtype;

    private String filename;

    private String filetype;

    private String jc;

    private String note;

    private String operatetype;

    private String pg;

    private String rel_filename;

    private String systemid;

    private String systemname;

    private String userid;
}
