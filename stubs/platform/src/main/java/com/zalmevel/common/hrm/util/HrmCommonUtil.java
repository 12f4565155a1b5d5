// Stands in for the host platform.
package com.zalmevel.common.hrm.util;

import com.zalmevel.teams.domain.user.EmployeeTable;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import org.springframework.stereotype.Component;

/**
 * Stand-in for the host platform: employee look-up by id (the host's employee table).
 */
@Component
public class HrmCommonUtil {

    public SimpleEmployee getSimpleEmployee(Long id) {
        return EmployeeTable.get(id);
    }
}
