/*
 * Resolves display labels by label id with fallback text, either in the default context or in the
 * employee's language for a given tenant.
 */
package com.zalmevel.seconddev.page.util;

import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.common.i18n.tool.util.I18nLanguageUtil;

/**
 * 多语言操作工具类<br>
 * <p>
 *
 */
public class I18nUtil {

    @Deprecated
    public static String getI18nLabel(int labelId, String defaultLabel) {
        return SystemEnv.getHtmlLabelName(labelId, defaultLabel);
    }

    public static String getI18nLabel(String tenantKey, Long employeeId, int labelId, String defaultLabel) {
        int languageId = I18nLanguageUtil.getLangId(employeeId);
        return SystemEnv.getHtmlLabelName(labelId, languageId, tenantKey, defaultLabel);
    }

}
