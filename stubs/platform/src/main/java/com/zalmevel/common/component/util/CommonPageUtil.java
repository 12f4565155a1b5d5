// Stands in for the host platform.
package com.zalmevel.common.component.util;

import com.zalmevel.common.i18n.tool.util.I18nContextUtil;
import org.springframework.jdbc.core.JdbcTemplate;

import java.util.List;

/**
 * Stand-in for the host platform: the page size set for a list page (table common_page_size), 0 where
 * none is set.
 */
public class CommonPageUtil {

    public static long getPageSize(String pageUid) {
        List<Long> rows = I18nContextUtil.getBean(JdbcTemplate.class)
                .queryForList("select page_size from common_page_size where page_uid = ?", Long.class, pageUid);
        return rows.isEmpty() || rows.get(0) == null ? 0 : rows.get(0);
    }
}
