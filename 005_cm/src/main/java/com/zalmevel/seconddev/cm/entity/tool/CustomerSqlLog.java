/*
 * Plain mutable holder for one row of a customer SQL log, with 21 String fields. Each field is
 * reached only through its own getter and setter, which store and return the value with no checks,
 * conversion or defaults, so a field that was never set reads back as null. The @TableRef
 * annotation pairs the class with two table names, and the class itself does no database access.
 */
package com.zalmevel.seconddev.cm.entity.tool;

import com.zalmevel.seconddev.cm.annotation.TableRef;

/**
 * Both attribute values are plain table names, and nothing in this class chooses between them.
 */
@TableRef(e9 = "TODO_TOOL_CustomerSql_Log",e10 = "uf_TODO_TOOL_CustomerSql_Log")
public class CustomerSqlLog {
    private String id;//id
    private String filename;//文件名称
    private String filetype;//文件类型
    /**
     * dbtype is free text, and nothing here ties it to the per-database fields below, so setting
     * dbtype fills none of them.
     */
    private String dbtype;//数据库类型
    private String systemid;//系统id
    private String aboutqc;//关联ticket编号
    private String rel_customer;//客户名称
    /**
     * Like oracle, mysql, dm, st, jc, gs and pg, this field holds whatever text the caller sets
     * and is independent of dbtype, so callers that need the two to agree must set both.
     */
    private String sqlserver;//SqlServer
    private String oracle;//Oracle
    private String userid;//修改人ID
    /**
     * Held as a String, not a Date, so no parsing or format check happens here, and sorting these
     * values compares text character by character.
     */
    private String createdate;//修改时间
    private String operatetype;//操作类型
    private String systemname;//系统名称
    /**
     * This field is separate from userid, and setting one never changes the other.
     */
    private String userid_bak;//备份使用
    private String mysql;//MySQL
    private String dm;//DM
    private String st;//ST
    /**
     * rel_filename is free text with no link to filename, so renaming one leaves the other
     * unchanged.
     */
    private String rel_filename;//关联原文件ID
    private String jc;//JC
    private String gs;//GS
    private String pg;//PG

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getFiletype() {
        return filetype;
    }

    public void setFiletype(String filetype) {
        this.filetype = filetype;
    }

    public String getDbtype() {
        return dbtype;
    }

    public void setDbtype(String dbtype) {
        this.dbtype = dbtype;
    }

    public String getSystemid() {
        return systemid;
    }

    public void setSystemid(String systemid) {
        this.systemid = systemid;
    }

    public String getAboutqc() {
        return aboutqc;
    }

    public void setAboutqc(String aboutqc) {
        this.aboutqc = aboutqc;
    }

    public String getSqlserver() {
        return sqlserver;
    }

    public void setSqlserver(String sqlserver) {
        this.sqlserver = sqlserver;
    }

    public String getOracle() {
        return oracle;
    }

    public void setOracle(String oracle) {
        this.oracle = oracle;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getCreatedate() {
        return createdate;
    }

    public void setCreatedate(String createdate) {
        this.createdate = createdate;
    }

    public String getOperatetype() {
        return operatetype;
    }

    public void setOperatetype(String operatetype) {
        this.operatetype = operatetype;
    }

    public String getSystemname() {
        return systemname;
    }

    public void setSystemname(String systemname) {
        this.systemname = systemname;
    }

    public String getUserid_bak() {
        return userid_bak;
    }

    public void setUserid_bak(String userid_bak) {
        this.userid_bak = userid_bak;
    }

    public String getMysql() {
        return mysql;
    }

    public void setMysql(String mysql) {
        this.mysql = mysql;
    }

    public String getDm() {
        return dm;
    }

    public void setDm(String dm) {
        this.dm = dm;
    }

    public String getRel_filename() {
        return rel_filename;
    }

    public void setRel_filename(String rel_filename) {
        this.rel_filename = rel_filename;
    }

    public String getSt() {
        return st;
    }

    public void setSt(String st) {
        this.st = st;
    }

    public String getRel_customer() {
        return rel_customer;
    }

    public void setRel_customer(String rel_customer) {
        this.rel_customer = rel_customer;
    }

    public String getJc() {
        return jc;
    }

    public void setJc(String jc) {
        this.jc = jc;
    }

    public String getGs() {
        return gs;
    }

    public void setGs(String gs) {
        this.gs = gs;
    }

    public String getPg() {
        return pg;
    }

    public void setPg(String pg) {
        this.pg = pg;
    }
}
