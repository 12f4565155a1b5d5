/*
 * Lombok data holder for one index entry: its name, its indexed columns as text, and its type.
 */
package com.zalmevel.seconddev.cm.entity.tool;

import lombok.Data;

/**
 * 字段取自调用方
 */
@Data
public class DbIndex {

    private String index_name;

    private String index_columns;

    private String index_type;
}
