/*
 * Holds one entry from FieldUtil: the property name, the column's fieldName and its description.
 */
package com.zalmevel.seconddev.cm.vo;

import lombok.Data;

/**
 * 字段取自调用方
 */
@Data
public class FieldInfoVO {

    private String desc;

    private String fieldName;

    private String propName;
}
