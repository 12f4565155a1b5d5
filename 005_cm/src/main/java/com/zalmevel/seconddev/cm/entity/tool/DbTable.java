/*
 * Lombok data holder for one table dictionary row; fieldInfo holds the JSON array whose elements
 * map to DbField, and dbIndexInfo holds the index data as text.
 */
package com.zalmevel.seconddev.cm.entity.tool;

import lombok.Data;

/**
 * 字段取自调用方
 */
@Data
public class DbTable {

    private String dbIndexInfo;

    private String db_name;

    private String fieldInfo;

    /**
     * This is boxed, so it can be null, unlike isCommonConfig, which defaults to 0.
     */
    private Long id;

    private int isCommonConfig;

    private String name;

    private String charger;

    private String cname;

    private String description;

    private String micro_server;

    private String operate_date;

    private String operator;

    private String primary_key;

    private String release_version;

    private String sys_module;

    private String tableType;

    private String version;

    private String uuid;

    private String status;
}
