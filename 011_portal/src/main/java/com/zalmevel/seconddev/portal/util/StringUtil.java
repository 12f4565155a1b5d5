package com.zalmevel.seconddev.portal.util;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * 字符串工具
 */
public class StringUtil {

    /**
     * Turns a condition written as in a mapper XML file (with &amp;gt;, &amp;lt;, ...) into plain SQL.
     */
    public static String buildSqlCondition(String condition) {
        // A null condition gives null; otherwise only XML entities change.
        return StringEscapeUtils.unescapeXml(condition);
    }
}
