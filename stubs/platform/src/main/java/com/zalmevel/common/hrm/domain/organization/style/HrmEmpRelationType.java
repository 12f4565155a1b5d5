// Stands in for the host platform.
package com.zalmevel.common.hrm.domain.organization.style;

/**
 * Stand-in for the host platform: the kinds of relation between employees.
 */
public enum HrmEmpRelationType {
    direct_superior
}
