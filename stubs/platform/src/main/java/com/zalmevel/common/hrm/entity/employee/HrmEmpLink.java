// Stands in for the host platform.
package com.zalmevel.common.hrm.entity.employee;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * Stand-in for the host platform: a relation between an employee (id) and a related one (pid).
 */
@Data
@AllArgsConstructor
public class HrmEmpLink {

    private Long id;

    private Long pid;
}
