/*
 * Lombok data holder for one E10 script record; filetype holds a code listed in
 * E10SqlFileTypeConstant, and isET is a primitive int that defaults to 0.
 */
package com.zalmevel.seconddev.cm.entity.tool;

import lombok.Data;

/**
 * 字段取自调用方
 */
@Data
public class E10SqlRecord {

    private String aboutqc;

    private String createdate;

    private String dbtype;

    private String dm;

    private String filename;

    private String filetype;

    private int isET;

    private String jc;

    private String mysql;

    private String note;

    private String oracle;

    private String pg;

    private String sqlserver;

    private String st;

    private String systemid;

    private String creator;

    private String id;

    private String status;
}
