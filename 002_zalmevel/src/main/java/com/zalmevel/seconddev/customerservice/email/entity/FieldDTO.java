/*
 * Lombok data holder; value is untyped, and fieldType comes from the ebuilder datasource FieldType
 * enum.
 */
package com.zalmevel.seconddev.customerservice.email.entity;

import com.zalmevel.ebuilder.datasource.api.enums.FieldType;

import java.util.List;

import lombok.Data;

/**
 * 表单字段及其值；多行（多选、浏览框）字段的值在specialVal
 */
@Data
public class FieldDTO {
    private String fieldId;
    private String columnName;
    private Object value;
    private List<SubFieldDTO> specialVal;
    private FieldType fieldType;
}
