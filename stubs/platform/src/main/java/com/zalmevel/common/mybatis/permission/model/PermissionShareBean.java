// Stands in for the host platform.
package com.zalmevel.common.mybatis.permission.model;

import lombok.Data;

/**
 * Stand-in for the host platform: a share of a record: who (target type and id) gets which permission.
 */
@Data
public class PermissionShareBean {

    private String tenantKey;

    private Long sourceOriginId;

    private int permissionType;

    private int targetType;

    private Long targetId;
}
