// Stands in for the host platform.
package com.zalmevel.common.i18n.label;

import com.zalmevel.common.i18n.tool.util.I18nContextUtil;
import com.zalmevel.common.i18n.tool.util.I18nLanguageUtil;
import com.zalmevel.teams.security.context.UserContext;
import org.springframework.jdbc.core.JdbcTemplate;

import java.util.List;

/**
 * Stand-in for the host platform: the text of a label in a language (table i18n_label), or the given
 * default text where the label has none.
 */
public class SystemEnv {

    /** The label in the current user's language. */
    public static String getHtmlLabelName(long labelId, String defaultLabel) {
        return getHtmlLabelName(labelId, I18nLanguageUtil.getLangId(UserContext.getCurrentEmployeeId()), null, defaultLabel);
    }

    public static String getHtmlLabelName(long labelId, int languageId, String tenantKey, String defaultLabel) {
        List<String> rows = I18nContextUtil.getBean(JdbcTemplate.class).queryForList(
                "select label_name from i18n_label where label_id = ? and language_id = ?", String.class, labelId, languageId);
        return rows.isEmpty() || rows.get(0) == null ? defaultLabel : rows.get(0);
    }
}
