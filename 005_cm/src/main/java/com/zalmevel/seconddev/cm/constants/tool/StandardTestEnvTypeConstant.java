/*
 * Maps the three test environment category codes, "1" to "3", to display names; getAllTypes gives
 * the codes in that order.
 */
package com.zalmevel.seconddev.cm.constants.tool;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * 标准测试环境的分类（hjfl）及其显示名称
 */
public class StandardTestEnvTypeConstant {

    private static final Map<String, String> NAMES = new LinkedHashMap<>();

    static {
        NAMES.put("1", "标准测试环境");
        NAMES.put("2", "灰度测试环境");
        NAMES.put("3", "临时分支环境");
    }

    public static Set<String> getAllTypes() {
        // This set is a view of the static map, so removing a code from it also changes getName.
        return NAMES.keySet();
    }

    /** 未知分类为空串 */
    public static String getName(String type) {
        return NAMES.getOrDefault(type, "");
    }
}
