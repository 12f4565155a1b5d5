// Stands in for the host platform.
package com.zalmevel.common.hrm.util;

import com.zalmevel.common.hrm.costant.enums.HrmBrowserTypeEnums;
import com.zalmevel.common.hrm.entity.BrowserDataDto;
import com.zalmevel.teams.domain.user.EmployeeTable;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the host platform: the shown texts of picked HR records.
 */
public class HrmBrowserDataFormat {

    /** For RESOURCE: each id that names an employee, with the employee's name. */
    public static List<BrowserDataDto> format(HrmBrowserTypeEnums type, List<Long> ids, String tenantKey) {
        List<BrowserDataDto> result = new ArrayList<>();
        for (Long id : ids) {
            SimpleEmployee employee = EmployeeTable.get(id);
            if (employee != null) {
                result.add(new BrowserDataDto(id, employee.getName()));
            }
        }
        return result;
    }
}
