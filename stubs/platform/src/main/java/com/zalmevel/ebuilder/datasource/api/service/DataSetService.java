package com.zalmevel.ebuilder.datasource.api.service;

import com.zalmevel.ebuilder.datasource.api.entity.ExecuteSqlEntity;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the host platform: the data set service. It decodes the Base64 SQL that it is
 * handed (the service's protocol) and runs it on the one DataSource, whatever the source type
 * and group. It answers {@code status} ("OK" or "FAIL"), {@code count}, {@code records} (the rows)
 * or {@code updateCount}, and {@code msg} on failure.
 */
@Service
public class DataSetService {

    @Autowired
    private JdbcTemplate jdbcTemplate;

    public Map<String, Object> executeSql(ExecuteSqlEntity entity) {
        return run(entity, decode(entity.getSql()));
    }

    public Map<String, Object> executeForQuery(ExecuteSqlEntity entity) {
        String sql = decode(entity.getSql());
        if (entity.getPageNo() != null && entity.getPageSize() != null && entity.getPageSize() > 0) {
            int offset = Math.max(entity.getPageNo() - 1, 0) * entity.getPageSize();
            sql = "select * from (" + sql + ") paged limit " + offset + "," + entity.getPageSize();
        }
        return run(entity, sql);
    }

    public Map<String, Object> executeForUpdate(ExecuteSqlEntity entity) {
        return run(entity, decode(entity.getSql()));
    }

    private Map<String, Object> run(ExecuteSqlEntity entity, String sql) {
        Map<String, Object> result = new HashMap<>();
        try {
            Object[] args = args(entity);
            if (isQuery(sql)) {
                List<Map<String, Object>> records = new ArrayList<>(jdbcTemplate.queryForList(sql, args));
                result.put("records", records);
                result.put("count", records.size());
            } else {
                int updated = jdbcTemplate.update(sql, args);
                result.put("count", updated);
                result.put("updateCount", updated);
            }
            result.put("status", "OK");
        } catch (RuntimeException e) {
            result.put("status", "FAIL");
            result.put("msg", e.getMessage());
        }
        return result;
    }

    /** The statement's bound values, in the order of its placeholders. */
    protected Object[] args(ExecuteSqlEntity entity) {
        return new Object[0];
    }

    private static boolean isQuery(String sql) {
        String head = sql.trim().toLowerCase();
        return head.startsWith("select") || head.startsWith("with") || head.startsWith("show")
                || head.startsWith("(");
    }

    private static String decode(String sql) {
        return new String(Base64.getDecoder().decode(sql), StandardCharsets.UTF_8);
    }
}
