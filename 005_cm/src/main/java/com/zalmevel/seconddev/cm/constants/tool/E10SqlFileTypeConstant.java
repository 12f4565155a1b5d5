/*
 * Lists the E10 script type codes with their display names in insertion order; getAll exposes this
 * order and getName looks codes up.
 */
package com.zalmevel.seconddev.cm.constants.tool;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * E10 脚本类型（filetype）及其显示名称。04、05、12 放在 commondb 目录下，10 为多语言脚本
 * （见 SqlManageBiz）。
 */
public class E10SqlFileTypeConstant {

    private static final Map<String, String> NAMES = new LinkedHashMap<>();

    static {
        NAMES.put("01", "表结构脚本");
        NAMES.put("02", "数据脚本");
        NAMES.put("03", "存储过程脚本");
        NAMES.put("04", "公共表结构脚本");
        NAMES.put("05", "多语言标签脚本");
        NAMES.put("10", "多语言脚本");
        NAMES.put("12", "公共数据脚本");
    }

    /** 全部类型编号，按上面的顺序 */
    public static Set<String> getAll() {
        // This is the live key set of the static map, not a copy, so a caller that removes a code
        // from it also changes getName for every other caller.
        return NAMES.keySet();
    }

    /** 未知类型为空串 */
    public static String getName(String fileType) {
        return NAMES.getOrDefault(fileType, "");
    }
}
