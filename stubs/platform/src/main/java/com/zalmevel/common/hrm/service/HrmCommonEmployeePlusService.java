// Stands in for the host platform.
package com.zalmevel.common.hrm.service;

import com.zalmevel.common.hrm.entity.employee.HrmEmployee;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

import java.util.List;

/**
 * Stand-in for the host platform: employees with their HR fields, from the host's employee table.
 */
@Service
public class HrmCommonEmployeePlusService {

    private final JdbcTemplate jdbc;

    public HrmCommonEmployeePlusService(JdbcTemplate jdbc) {
        this.jdbc = jdbc;
    }

    /** The employee with this id, or null when no row has it. */
    public Object getById(Long id) {
        List<HrmEmployee> rows = jdbc.query("select * from employee where id = ?", new BeanPropertyRowMapper<>(HrmEmployee.class), id);
        return rows.isEmpty() ? null : rows.get(0);
    }
}
