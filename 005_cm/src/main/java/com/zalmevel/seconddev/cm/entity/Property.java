/*
 * Holds one name and value pair; Lombok generates its accessors, equals and hashCode.
 */
package com.zalmevel.seconddev.cm.entity;

import lombok.Data;

/**
 * 字段取自调用方
 */
@Data
public class Property {

    private String name;

    private String value;
}
