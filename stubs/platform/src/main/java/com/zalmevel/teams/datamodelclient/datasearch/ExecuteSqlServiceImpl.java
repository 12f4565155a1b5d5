package com.zalmevel.teams.datamodelclient.datasearch;

import com.zalmevel.ebuilder.datasource.api.service.DataSetService;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the host platform: runs the plain SQL that it is handed on the one DataSource and
 * answers the rows under {@code data} (with {@code status} "OK"), each value as its text (the way
 * its callers read them: a count, an id or a date as a string; null stays null), or {@code status}
 * "FAIL" and {@code msg}; the databases are the ones that DataSource reaches.
 */
@Service
public class ExecuteSqlServiceImpl implements ExecuteSqlService {

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Override
    public Map<String, Object> getAllDatabases() {
        return answer("show databases");
    }

    @Override
    public Map<String, Object> executeSql(String sql) {
        return answer(DataSetService.local(sql));
    }

    private Map<String, Object> answer(String sql) {
        Map<String, Object> result = new HashMap<>();
        try {
            List<Map<String, Object>> rows = jdbcTemplate.queryForList(sql);
            rows.forEach(row -> row.replaceAll((column, value) -> text(value)));
            result.put("data", rows);
            result.put("status", "OK");
        } catch (RuntimeException e) {
            result.put("status", "FAIL");
            result.put("msg", e.getMessage());
        }
        return result;
    }

    private static String text(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof LocalDateTime) {
            value = Timestamp.valueOf((LocalDateTime) value);
        }
        if (value instanceof Timestamp) {
            return value.toString().replaceAll("\\.0$", "");
        }
        if (value instanceof BigDecimal) {
            return ((BigDecimal) value).toPlainString();
        }
        return String.valueOf(value);
    }
}
