/*
 * Looks up the display name for a customer script type code in a fixed map that the static block
 * fills once.
 */
package com.zalmevel.seconddev.cm.constants.tool;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 客户脚本类型（uf_cm_CustomerSql_Record.filetype）及其显示名称
 */
public class CustomerSqlFileTypeConstant {

    private static final Map<String, String> NAMES = new LinkedHashMap<>();

    static {
        NAMES.put("00", "表结构脚本");
        NAMES.put("01", "数据脚本");
        NAMES.put("02", "存储过程脚本");
        NAMES.put("03", "其他脚本");
    }

    /** 未知类型为空串 */
    public static String getName(String fileType) {
        // Matching is exact on the string, so "1" instead of "01" gives the empty string.
        return NAMES.getOrDefault(fileType, "");
    }
}
