// Stands in for the host platform.
package com.zalmevel.common.hrm.remote;

import com.zalmevel.teams.domain.user.EmployeeTable;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import org.springframework.stereotype.Service;

/**
 * Stand-in for the host platform: the HR module's remote employee look-up (the host's employee table).
 */
@Service
public class HrmRemoteEmployeeService {

    public SimpleEmployee get(Long id) {
        return EmployeeTable.get(id);
    }
}
