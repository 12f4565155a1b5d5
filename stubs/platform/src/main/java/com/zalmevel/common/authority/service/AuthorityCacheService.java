// Stands in for the host platform.
package com.zalmevel.common.authority.service;

import com.zalmevel.authority.api.entity.AuthRole;
import com.zalmevel.common.authority.cache.UserRoleCache;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

/**
 * Stand-in for the host platform: an employee's roles with their member level, from the host's
 * auth_role_member table.
 */
@Service
public class AuthorityCacheService {

    private final JdbcTemplate jdbc;

    public AuthorityCacheService(JdbcTemplate jdbc) {
        this.jdbc = jdbc;
    }

    public UserRoleCache getUserRoleListCache(String tenantKey, Long employeeId) {
        UserRoleCache cache = new UserRoleCache();
        jdbc.query("select role_id, member_level from auth_role_member where employee_id = ?"
                + " and (? is null or tenant_key = ?) order by role_id", rs -> {
            AuthRole role = new AuthRole();
            role.setId(rs.getLong("role_id"));
            role.setCurrentMemberLevel(rs.getInt("member_level"));
            cache.getRoleList().add(role);
        }, employeeId, tenantKey, tenantKey);
        return cache;
    }
}
