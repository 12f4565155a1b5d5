// Stands in for the host platform.
package com.zalmevel.common.hrm.manage;

import com.zalmevel.common.hrm.cache.HrmDepartmentComInfo;
import com.zalmevel.common.hrm.cache.HrmEmployeeComInfo;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Component;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the host platform: reads the HR table caches (departments, employees) from the host's
 * department and employee tables.
 */
@Component
public class HrmComInfoCacheHandler {

    private final NamedParameterJdbcTemplate jdbc;

    public HrmComInfoCacheHandler(JdbcTemplate jdbcTemplate) {
        this.jdbc = new NamedParameterJdbcTemplate(jdbcTemplate);
    }

    /** The rows with these ids of the table that the cache type stands for. */
    public <T> List<T> getCacheList(Class<T> type, Collection<Long> ids) {
        if (ids == null || ids.isEmpty()) {
            return new ArrayList<>();
        }
        String table;
        if (type == HrmDepartmentComInfo.class) {
            table = "department";
        } else if (type == HrmEmployeeComInfo.class) {
            table = "employee";
        } else {
            throw new IllegalArgumentException("no table cache for " + type.getName());
        }
        return jdbc.query("select * from " + table + " where id in (:ids)",
                Collections.singletonMap("ids", ids), new BeanPropertyRowMapper<>(type));
    }
}
