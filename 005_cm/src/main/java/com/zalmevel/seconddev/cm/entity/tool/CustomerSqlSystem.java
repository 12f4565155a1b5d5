/*
 * Lombok data holder that pairs a system name with its script path.
 */
package com.zalmevel.seconddev.cm.entity.tool;

import lombok.Data;

/**
 * 字段取自调用方
 */
@Data
public class CustomerSqlSystem {

    private String sqlpath;

    private String systemname;
}
