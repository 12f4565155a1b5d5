// Stands in for the host platform.
package com.zalmevel.authority.api.rest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

/** Role members, kept in the host's auth_role_member table. */
@Service
public class RemoteAuthorityRoleService {

    @Autowired
    private JdbcTemplate jdbc;

    /** Adds the employee to the role (save true) or takes them out of it (save false). */
    public void saveOrDelRoleUser(String tenantKey, Long roleId, Long employeeId, boolean save) {
        jdbc.update("delete from auth_role_member where tenant_key = ? and role_id = ? and employee_id = ?", tenantKey, roleId, employeeId);
        if (save) {
            jdbc.update("insert into auth_role_member (tenant_key, role_id, employee_id) values (?, ?, ?)", tenantKey, roleId, employeeId);
        }
    }
}
