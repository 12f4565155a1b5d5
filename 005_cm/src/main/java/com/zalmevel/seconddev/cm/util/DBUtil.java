package com.zalmevel.seconddev.cm.util;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * SQL 参数工具
 */
public class DBUtil {

    /**
     * 将逗号分隔的 id 串逐个（去空白、跳过空项）加入参数列表，供 in (?,?...) 使用
     */
    public static void transListIn(String ids, List params) {
        // A null ids adds nothing. Empty pieces between commas are dropped and blank ones skipped,
        // so "1,, ,2" adds "1" and "2".
        for (String id : StringUtils.split(StringUtils.defaultString(ids), ',')) {
            if (StringUtils.isNotBlank(id)) {
                params.add(id.trim());
            }
        }
    }
}
