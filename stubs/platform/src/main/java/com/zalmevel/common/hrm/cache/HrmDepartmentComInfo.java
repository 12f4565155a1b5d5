// Stands in for the host platform.
package com.zalmevel.common.hrm.cache;

import lombok.Data;

/**
 * Stand-in for the host platform: a department row (department table) as the table cache holds it.
 */
@Data
public class HrmDepartmentComInfo {

    private Long id;

    private String name;

    private String code;

    private Long parent;

    private Long subcompanyid;
}
