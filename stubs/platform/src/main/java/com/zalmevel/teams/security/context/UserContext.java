// Stands in for the host platform.
package com.zalmevel.teams.security.context;

import com.zalmevel.teams.domain.user.EmployeeTable;
import com.zalmevel.teams.security.user.User;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/** The current user: the employee row whose id the setting host.user-id names. */
@Component
public class UserContext {

    private static Long currentEmployeeId;

    public UserContext(@Value("${host.user-id}") Long userId) {
        currentEmployeeId = userId;
    }

    /** Read from the employee table on each call, so it follows the row's changes. */
    @SuppressWarnings("unchecked")
    public static <T extends User> T getCurrentUser() {
        return (T) EmployeeTable.get(currentEmployeeId);
    }

    public static Long getCurrentEmployeeId() {
        return currentEmployeeId;
    }
}
