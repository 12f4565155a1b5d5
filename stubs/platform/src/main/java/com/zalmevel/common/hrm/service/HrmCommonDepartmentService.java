// Stands in for the host platform.
package com.zalmevel.common.hrm.service;

import com.zalmevel.teams.domain.department.SimpleDepartment;
import com.zalmevel.teams.domain.user.EmployeeTable;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the host platform: the department tree, read from the host's department table
 * (parent names the department above; status 1 is in use, any other value cancelled).
 */
@Service
public class HrmCommonDepartmentService {

    private final JdbcTemplate jdbc;

    public HrmCommonDepartmentService(JdbcTemplate jdbc) {
        this.jdbc = jdbc;
    }

    /** The ids of every department below this one, nearest first (cancelled ones too). */
    public List<Long> getAllChild(String tenantKey, Long departmentId) {
        return children(departmentId, true);
    }

    /** Every department below this one, nearest first; cancelled ones only when asked for. */
    public List<SimpleDepartment> getChildDepartment(String tenantKey, Long departmentId, boolean containsCancel) {
        List<SimpleDepartment> result = new ArrayList<>();
        for (Long id : children(departmentId, containsCancel)) {
            result.add(EmployeeTable.department(id));
        }
        return result;
    }

    /** The ids of the departments above this one, nearest first. */
    public List<Long> getAllParent(String tenantKey, Long departmentId) {
        List<Long> parents = new ArrayList<>();
        Long current = departmentId;
        while (true) {
            List<Long> rows = jdbc.queryForList("select parent from department where id = ? and parent is not null and parent <> 0",
                    Long.class, current);
            if (rows.isEmpty() || parents.contains(rows.get(0)) || rows.get(0).equals(departmentId)) {
                return parents;
            }
            current = rows.get(0);
            parents.add(current);
        }
    }

    private List<Long> children(Long departmentId, boolean containsCancel) {
        List<Long> result = new ArrayList<>();
        List<Long> level = new ArrayList<>();
        level.add(departmentId);
        while (!level.isEmpty()) {
            List<Long> next = new ArrayList<>();
            for (Long parent : level) {
                for (Long id : jdbc.queryForList("select id from department where parent = ? and delete_type = 0"
                        + (containsCancel ? "" : " and status = 1") + " order by id", Long.class, parent)) {
                    if (!result.contains(id) && !id.equals(departmentId)) {
                        result.add(id);
                        next.add(id);
                    }
                }
            }
            level = next;
        }
        return result;
    }
}
