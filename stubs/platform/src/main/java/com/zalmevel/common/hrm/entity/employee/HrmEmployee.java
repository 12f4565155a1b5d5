// Stands in for the host platform.
package com.zalmevel.common.hrm.entity.employee;

import lombok.Data;

/**
 * Stand-in for the host platform: an employee row with its HR fields.
 */
@Data
public class HrmEmployee {

    private Long id;

    private String username;

    private String jobNum;

    private Long department;

    private String outkey;

    private String tenantKey;
}
