// Stands in for the host platform.
package com.zalmevel.common.hrm.dao;

import org.springframework.stereotype.Repository;

/**
 * Stand-in for the host platform: the department rows; the parts only have it handed in.
 */
@Repository
public class HrmCommonDepartmentDao {
}
