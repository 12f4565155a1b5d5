// Stands in for the host platform.
package com.zalmevel.common.authority.service;

import com.zalmevel.teams.security.context.UserContext;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

/**
 * Stand-in for the host platform: whether the current user holds a menu's permission set (table
 * auth_menu_permission).
 */
@Service
public class AuthorityService {

    private final JdbcTemplate jdbc;

    public AuthorityService(JdbcTemplate jdbc) {
        this.jdbc = jdbc;
    }

    public boolean checkPermissionSet(String menuCode, String permissionSetCode) {
        Integer count = jdbc.queryForObject("select count(*) from auth_menu_permission where menu_code = ?"
                        + " and permission_set_code = ? and employee_id = ?", Integer.class,
                menuCode, permissionSetCode, UserContext.getCurrentEmployeeId());
        return count != null && count > 0;
    }
}
