// Stands in for the host platform.
package com.zalmevel.host;

import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.core.env.Environment;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.simple.SimpleJdbcInsert;
import org.springframework.stereotype.Component;

import java.util.List;
import java.util.Map;

/**
 * Stand-in for the host platform: hands the running context to the platform's static helpers
 * (tenant context, settings utilities), and reads the current user: the {@code employee} row whose
 * id the setting {@code host.user-id} names.
 */
@Component
public class HostContext implements ApplicationContextAware {

    private static ApplicationContext context;

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) {
        context = applicationContext;
    }

    public static ApplicationContext context() {
        return context;
    }

    public static Environment environment() {
        return context.getEnvironment();
    }

    public static JdbcTemplate jdbc() {
        return context.getBean(JdbcTemplate.class);
    }

    /** Writes a row into a host table and answers the id that the table generated for it. */
    public static long insert(String table, Map<String, Object> row) {
        return new SimpleJdbcInsert(jdbc()).withTableName(table).usingColumns(row.keySet().toArray(new String[0]))
                .usingGeneratedKeyColumns("id").executeAndReturnKey(row).longValue();
    }

    /** The current user's employee row, or null when the setting names no row. */
    public static Map<String, Object> currentEmployee() {
        String id = environment().getProperty("host.user-id");
        if (id == null || id.trim().isEmpty()) {
            return null;
        }
        List<Map<String, Object>> rows = jdbc().queryForList("select * from employee where id = ?", Long.valueOf(id.trim()));
        return rows.isEmpty() ? null : rows.get(0);
    }
}
