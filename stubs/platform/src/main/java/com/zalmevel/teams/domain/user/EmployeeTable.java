// Stands in for the host platform.
package com.zalmevel.teams.domain.user;

import com.zalmevel.teams.api.user.UserStatus;
import com.zalmevel.teams.domain.department.SimpleDepartment;
import java.util.List;
import java.util.Map;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

/**
 * Reads employees from the host's employee table and their departments from the department
 * table, for the contexts and services of the stand-in.
 */
@Component
public class EmployeeTable {

    private static JdbcTemplate jdbc;

    public EmployeeTable(JdbcTemplate jdbcTemplate) {
        jdbc = jdbcTemplate;
    }

    /** The employee with this id, or null when no row has it. */
    public static SimpleEmployee get(Long id) {
        return get(id, true);
    }

    private static SimpleEmployee get(Long id, boolean withSuperior) {
        if (id == null) {
            return null;
        }
        List<Map<String, Object>> rows = jdbc.queryForList("select * from employee where id = ?", id);
        if (rows.isEmpty()) {
            return null;
        }
        Map<String, Object> row = rows.get(0);
        SimpleEmployee employee = new SimpleEmployee();
        employee.setId(id);
        employee.setUsername((String) row.get("username"));
        employee.setName((String) row.get("name"));
        employee.setLoginid((String) row.get("loginid"));
        employee.setEmail((String) row.get("email"));
        employee.setMobile((String) row.get("mobile"));
        employee.setTelephone((String) row.get("telephone"));
        employee.setJobNum((String) row.get("job_num"));
        employee.setStatus(row.get("status") == null ? null : UserStatus.valueOf((String) row.get("status")));
        employee.setPersonnelStatus((String) row.get("personnel_status"));
        employee.setSecLevel(row.get("sec_level") == null ? 0 : ((Number) row.get("sec_level")).intValue());
        employee.setHiredate((java.util.Date) row.get("hiredate"));
        employee.setPositionId(toLong(row.get("position")));
        employee.setSuperiorId(toLong(row.get("superior")));
        employee.setTenantKey((String) row.get("tenant_key"));
        if (row.get("avatar") != null) {
            Avatar avatar = new Avatar();
            avatar.setUrl((String) row.get("avatar"));
            employee.setAvatar(avatar);
        }
        employee.setDepartment(department(toLong(row.get("department"))));
        if (withSuperior) {
            employee.setSuperior(get(employee.getSuperiorId(), false));
        }
        return employee;
    }

    /** The department with this id, or null when no row has it. */
    public static SimpleDepartment department(Long id) {
        if (id == null) {
            return null;
        }
        List<Map<String, Object>> rows = jdbc.queryForList("select id, name, code, subcompanyid from department where id = ?", id);
        if (rows.isEmpty()) {
            return null;
        }
        SimpleDepartment department = new SimpleDepartment();
        department.setId(id);
        department.setName((String) rows.get(0).get("name"));
        department.setCode((String) rows.get(0).get("code"));
        department.setSubCompanyId(toLong(rows.get(0).get("subcompanyid")));
        return department;
    }

    static Long toLong(Object value) {
        return value == null ? null : ((Number) value).longValue();
    }
}
