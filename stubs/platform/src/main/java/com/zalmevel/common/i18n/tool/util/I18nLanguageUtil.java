// Stands in for the host platform.
package com.zalmevel.common.i18n.tool.util;

import org.springframework.jdbc.core.JdbcTemplate;

import java.util.List;

/**
 * Stand-in for the host platform: the language of an employee (table i18n_user_language; 7, Chinese,
 * where the employee chose none).
 */
public class I18nLanguageUtil {

    public static final int DEFAULT_LANGUAGE = 7;

    public static int getLangId(Long employeeId) {
        List<Integer> rows = I18nContextUtil.getBean(JdbcTemplate.class)
                .queryForList("select language_id from i18n_user_language where employee_id = ?", Integer.class, employeeId);
        return rows.isEmpty() || rows.get(0) == null ? DEFAULT_LANGUAGE : rows.get(0);
    }
}
