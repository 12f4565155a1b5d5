/*
 * Lombok data holder that links a system id and name to its sqlpath and vsspath.
 */
package com.zalmevel.seconddev.cm.entity.tool;

import lombok.Data;

/**
 * 字段取自调用方
 */
@Data
public class SqlManageSystem {

    private String id;

    private String sqlpath;

    private String systemname;

    private String vsspath;
}
