/*
 * Mutable record of one table-change log entry: table name, Chinese name, version, primary key,
 * database, description, module, microservice, release version and who made the change and when,
 * plus text blobs for field and index details. @Column attaches a label and sort number to the
 * fields other code lists or exports. The fields without it (id, table_id, status, charger,
 * tableType, fieldInfo, dbIndexInfo) carry no label. The three Long identifiers are written to
 * JSON as strings by Jackson, and every accessor stores or returns its value as given.
 */
package com.zalmevel.seconddev.cm.entity.tool;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import com.zalmevel.seconddev.cm.annotation.Column;
import com.zalmevel.seconddev.cm.annotation.TableRef;

import java.util.Date;

/**
 * Pairs the class with two table names, and nothing here selects between them.
 */
@TableRef(e9 = "todo_tool_table_log",e10 = "uf_todo_tool_table_log")
public class DbTableLog {
    /**
     * Jackson writes this Long as a JSON string, so an id such as 9007199254740993 reaches a
     * JavaScript client exactly as "9007199254740993" instead of as a number that double-based
     * parsing would round.
     */
    @JsonSerialize(using= ToStringSerializer.class)
    private Long id;
    /**
     * Serialized as a string the same way as id, so JSON consumers must read both identifiers as
     * text, not numbers.
     */
    @JsonSerialize(using= ToStringSerializer.class)
    private Long table_id;  //对应表名表id

    /**
     * des is the display label and sort is its position; across the annotated fields sort runs
     * from 1 to 10.
     */
    @Column(des = "表名",sort = 1)
    private String name;
    @Column(des = "中文名",sort = 2)
    private String cname;
    @Column(des = "版本",sort = 3)
    private String version;
    @Column(des = "主键",sort = 4)
    private String primary_key;
    @Column(des = "所属数据库",sort = 4)
    private String db_name;
    @Column(des = "描述",sort = 5)
    private String description;
    @Column(des = "系统模块",sort = 6)
    private String sys_module;
    private int status;
    @Column(des = "所属微服务",sort = 6)
    private String micro_server;
    @Column(des = "发布版本",sort = 7)
    private String release_version;
    /**
     * Carries both a label and the string serializer, so an exported operator id keeps full
     * precision as text.
     */
    @Column(des = "操作人",sort = 8)
    @JsonSerialize(using= ToStringSerializer.class)
    private Long operator;
    /**
     * The getter returns the same Date object the setter stored, so changing that object later
     * also changes this record.
     */
    @Column(des = "操作日期",sort = 9)
    private Date operate_date;
    private String charger;

    /**
     * Free text with no annotation, and nothing here limits it to particular values.
     */
    private String  tableType;
    /**
     * 对应字段明细
     */
    private String fieldInfo;
    /**
     * 对应字段索引
     */
    private String dbIndexInfo;

    /**
     * Stored as an int, not a boolean, so an unset entry reads 0, and nothing here restricts the
     * value to 0 or 1.
     */
    @Column(des = "是否公共配置表",sort = 10)
    private int isCommonConfig;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCname() {
        return cname;
    }

    public void setCname(String cname) {
        this.cname = cname;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getSys_module() {
        return sys_module;
    }

    public void setSys_module(String sys_module) {
        this.sys_module = sys_module;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMicro_server() {
        return micro_server;
    }

    public void setMicro_server(String micro_server) {
        this.micro_server = micro_server;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getRelease_version() {
        return release_version;
    }

    public void setRelease_version(String release_version) {
        this.release_version = release_version;
    }

    public String getFieldInfo() {
        return fieldInfo;
    }

    public void setFieldInfo(String fieldInfo) {
        this.fieldInfo = fieldInfo;
    }

    public Long getOperator() {
        return operator;
    }

    public void setOperator(Long operator) {
        this.operator = operator;
    }

    public Date getOperate_date() {
        return operate_date;
    }

    public void setOperate_date(Date operate_date) {
        this.operate_date = operate_date;
    }

    public String getPrimary_key() {
        return primary_key;
    }

    public void setPrimary_key(String primary_key) {
        this.primary_key = primary_key;
    }

    public Long getTable_id() {
        return table_id;
    }

    public void setTable_id(Long table_id) {
        this.table_id = table_id;
    }

    public String getDb_name() {
        return db_name;
    }

    public void setDb_name(String db_name) {
        this.db_name = db_name;
    }

    public String getDbIndexInfo() {
        return dbIndexInfo;
    }

    public void setDbIndexInfo(String dbIndexInfo) {
        this.dbIndexInfo = dbIndexInfo;
    }

    public String getCharger() {
        return charger;
    }

    public void setCharger(String charger) {
        this.charger = charger;
    }

    public String getTableType() {
        return tableType;
    }

    public void setTableType(String tableType) {
        this.tableType = tableType;
    }

    public int getIsCommonConfig() {
        return isCommonConfig;
    }

    public void setIsCommonConfig(int isCommonConfig) {
        this.isCommonConfig = isCommonConfig;
    }
}
