/*
 * Lombok holder pairing an item's id with its name.
 */
package com.zalmevel.seconddev.customerservice.email.entity;

import lombok.Data;

/**
 * 多行字段的一项（如浏览框选中的一条数据）
 */
@Data
public class SubFieldDTO {
    private String id;
    private String name;
}
