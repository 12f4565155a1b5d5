// Stands in for the host platform: turns employees into workflow users and back.
package com.zalmevel.workflow.common.util;

import com.zalmevel.teams.domain.user.EmployeeTable;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.context.UserContext;
import com.zalmevel.workflow.common.entity.org.WeaUser;

public class OrgUtil {

    /** The workflow user of the employee with this id, or null when no employee row has it. */
    public static WeaUser getUser(long employeeId) {
        return transSimpleEmployee2WeaUser(EmployeeTable.get(employeeId));
    }

    /** The workflow user of the current user. */
    public static WeaUser getCurrentUser() {
        return getUser(UserContext.getCurrentEmployeeId());
    }

    public static SimpleEmployee getSimpleEmployeeById(long employeeId) {
        return EmployeeTable.get(employeeId);
    }

    public static WeaUser transSimpleEmployee2WeaUser(SimpleEmployee employee) {
        if (employee == null) {
            return null;
        }
        WeaUser user = new WeaUser();
        user.setUserId(employee.getId());
        user.setUserName(employee.getName());
        return user;
    }

    public static SimpleEmployee transWeaUser2Employee(WeaUser user) {
        return user == null ? null : EmployeeTable.get(user.getUserId());
    }
}
