// Stands in for the host platform.
package com.zalmevel.common.hrm.service;

import com.zalmevel.common.hrm.domain.organization.HrmEmpRelationCondition;
import com.zalmevel.common.hrm.domain.organization.style.HrmEmpRelationType;
import com.zalmevel.common.hrm.entity.employee.HrmEmpLink;
import com.zalmevel.teams.domain.user.EmployeeTable;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

/**
 * Stand-in for the host platform: employees and their relations, read from the host's employee table
 * (live rows: delete_type 0; a given tenant key limits the rows to that tenant).
 */
@Service
public class HrmCommonEmployeeService {

    private static final String LIVE = " delete_type = 0 and (? is null or ? = '' or tenant_key = ?)";

    private final JdbcTemplate jdbc;

    public HrmCommonEmployeeService(JdbcTemplate jdbc) {
        this.jdbc = jdbc;
    }

    public SimpleEmployee getEmployeeById(Long id, String tenantKey) {
        return EmployeeTable.get(id);
    }

    public List<Long> getEmpIdsByJobNum(String jobNum, String tenantKey) {
        return jdbc.queryForList("select id from employee where job_num = ? and" + LIVE + " order by id",
                Long.class, jobNum, tenantKey, tenantKey, tenantKey);
    }

    public List<Long> getEmpByDeptId(String tenantKey, long departmentId) {
        return jdbc.queryForList("select id from employee where department = ? and" + LIVE + " order by id",
                Long.class, departmentId, tenantKey, tenantKey, tenantKey);
    }

    public List<Long> getEmployeeIdsByTenantDepts(List<Long> departmentIds, String tenantKey) {
        List<Long> ids = new ArrayList<>();
        for (Long departmentId : departmentIds) {
            ids.addAll(getEmpByDeptId(tenantKey, departmentId));
        }
        return ids;
    }

    /** The employees with these ids, ordered by name in GBK order (pinyin for common characters). */
    public List<SimpleEmployee> getByIdsOrderByGBK(List<Long> ids) {
        Charset gbk = Charset.forName("GBK");
        List<SimpleEmployee> employees = new ArrayList<>();
        for (Long id : ids) {
            SimpleEmployee employee = EmployeeTable.get(id);
            if (employee != null) {
                employees.add(employee);
            }
        }
        employees.sort(Comparator.comparing(e -> Objects.toString(e.getName(), "").getBytes(gbk), HrmCommonEmployeeService::compareBytes));
        return employees;
    }

    /** Everyone below the employee in the superior chain, nearest first. */
    public List<SimpleEmployee> getAllSubordinates(Long employeeId, String tenantKey) {
        List<SimpleEmployee> result = new ArrayList<>();
        List<Long> level = new ArrayList<>();
        level.add(employeeId);
        List<Long> seen = new ArrayList<>(level);
        while (!level.isEmpty()) {
            List<Long> next = new ArrayList<>();
            for (Long superior : level) {
                for (Long id : jdbc.queryForList("select id from employee where superior = ? and" + LIVE + " order by id",
                        Long.class, superior, tenantKey, tenantKey, tenantKey)) {
                    if (!seen.contains(id)) {
                        seen.add(id);
                        next.add(id);
                        result.add(EmployeeTable.get(id));
                    }
                }
            }
            level = next;
        }
        return result;
    }

    /** For direct_superior: a link from each employee to its superior, where it has one. */
    public List<HrmEmpLink> queryEmpRelationIdsByCondition(HrmEmpRelationCondition condition) {
        List<HrmEmpLink> links = new ArrayList<>();
        if (condition.getRelationType() == HrmEmpRelationType.direct_superior && condition.getIds() != null) {
            for (Long id : condition.getIds()) {
                for (Long superior : jdbc.queryForList("select superior from employee where id = ? and superior is not null",
                        Long.class, id)) {
                    links.add(new HrmEmpLink(id, superior));
                }
            }
        }
        return links;
    }

    private static int compareBytes(byte[] a, byte[] b) {
        for (int i = 0; i < Math.min(a.length, b.length); i++) {
            int diff = (a[i] & 0xff) - (b[i] & 0xff);
            if (diff != 0) {
                return diff;
            }
        }
        return a.length - b.length;
    }
}
