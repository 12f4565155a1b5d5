// Stands in for the host platform.
package com.zalmevel.common.hrm.dao;

import com.zalmevel.teams.domain.user.EmployeeTable;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import org.springframework.stereotype.Repository;

/**
 * Stand-in for the host platform: the employee rows (the host's employee table).
 */
@Repository
public class HrmCommonEmployeeDao {

    public SimpleEmployee getById(Long id) {
        return EmployeeTable.get(id);
    }
}
