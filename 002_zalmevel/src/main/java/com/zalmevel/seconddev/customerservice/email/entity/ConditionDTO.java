/*
 * Holds one filter condition as three strings, buildable through the Lombok builder or either
 * constructor.
 */
package com.zalmevel.seconddev.customerservice.email.entity;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class ConditionDTO {
    //字段名
    private String columnName;
    //字段值
    private String value;
    //比较类型
    private String compareType;
}
