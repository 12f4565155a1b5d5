package com.zalmevel.seconddev.cm.util;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * SQL 参数工具
 */
public class DBUtil {

    /**
     * 将逗号分隔的 id 串逐个加入参数列表（供 in (?,?...) 使用），返回对应的占位符串
     */
    public static String transListIn(String ids, List params) {
        StringBuilder holders = new StringBuilder();
        for (String id : StringUtils.split(StringUtils.defaultString(ids), ',')) {
            if (StringUtils.isBlank(id)) {
                continue;
            }
            params.add(id.trim());
            holders.append(holders.length() == 0 ? "?" : ",?");
        }
        return holders.toString();
    }
}
