// Stands in for the host platform.
package com.zalmevel.common.hrm.cache;

import lombok.Data;

/**
 * Stand-in for the host platform: an employee row (employee table) as the table cache holds it.
 */
@Data
public class HrmEmployeeComInfo {

    private Long id;

    private String name;

    private String jobNum;

    private Long department;
}
