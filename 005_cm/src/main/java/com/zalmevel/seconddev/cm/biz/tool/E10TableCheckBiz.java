/*
 * Counts each trimmed column name of a JSON array of field definitions.
 */
package com.zalmevel.seconddev.cm.biz.tool;

import com.alibaba.fastjson.JSON;
import com.zalmevel.seconddev.cm.entity.tool.DbField;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * E10 表字典的检查
 */
public class E10TableCheckBiz {

    /** 字段定义（DbField 的 JSON 数组）中每个列名出现的次数；空定义得空表 */
    public static Map<String, Integer> getColumnCountMap(String fieldInfo) {
        Map<String, Integer> countMap = new HashMap<>();
        if (StringUtils.isBlank(fieldInfo)) {
            return countMap;
        }
        for (DbField dbField : JSON.parseArray(fieldInfo, DbField.class)) {
            // Names are trimmed before counting, so "id", " id" and "name" give {id=2, name=1}; a
            // null column name trims to null and is counted under the null key.
            countMap.merge(StringUtils.trim(dbField.getColumn_name()), 1, Integer::sum);
        }
        return countMap;
    }
}
