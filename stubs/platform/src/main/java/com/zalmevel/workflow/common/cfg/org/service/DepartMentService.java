// Stands in for the host platform: departments and their sub-departments, read from the host's
// department table.
package com.zalmevel.workflow.common.cfg.org.service;

import com.zalmevel.workflow.common.entity.org.WeaDepartMent;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@Service
public class DepartMentService {

    @Autowired
    private JdbcTemplate jdbcTemplate;

    /** The department with this id, or null when no live row has it. */
    public WeaDepartMent getDepartMentById(Long id) {
        List<Map<String, Object>> rows = jdbcTemplate.queryForList(
                "select id, name from department where id = ? and delete_type = 0", id);
        return rows.isEmpty() ? null : toDepartMent(rows.get(0));
    }

    /** Every department below this one, at any depth (the department itself is not in it). */
    public List<WeaDepartMent> getBeLongDeps(Long id) {
        List<WeaDepartMent> result = new ArrayList<>();
        collect(id, null, true, result);
        return result;
    }

    /**
     * The ids of every department below this one in the tenant, at any depth; canceled ones
     * (status other than 1) only when asked for.
     */
    public List<Long> getBeLongDeps(Long id, String tenantKey, boolean withCanceled) {
        List<WeaDepartMent> departments = new ArrayList<>();
        collect(id, tenantKey, withCanceled, departments);
        List<Long> ids = new ArrayList<>();
        for (WeaDepartMent department : departments) {
            ids.add(department.getDepartMentId());
        }
        return ids;
    }

    private void collect(Long parent, String tenantKey, boolean withCanceled, List<WeaDepartMent> result) {
        String sql = "select id, name from department where parent = ? and delete_type = 0"
                + (withCanceled ? "" : " and status = 1");
        List<Map<String, Object>> rows = tenantKey == null
                ? jdbcTemplate.queryForList(sql, parent)
                : jdbcTemplate.queryForList(sql + " and tenant_key = ?", parent, tenantKey);
        for (Map<String, Object> row : rows) {
            WeaDepartMent department = toDepartMent(row);
            result.add(department);
            collect(department.getDepartMentId(), tenantKey, withCanceled, result);
        }
    }

    private static WeaDepartMent toDepartMent(Map<String, Object> row) {
        WeaDepartMent department = new WeaDepartMent();
        department.setDepartMentId(((Number) row.get("id")).longValue());
        department.setDepartMentName((String) row.get("name"));
        return department;
    }
}
