/*
 * Turns a raw data-set result map into a typed SqlResponse via a fastjson round trip.
 */
package com.zalmevel.seconddev.page.util;

import com.alibaba.fastjson.JSON;
import com.zalmevel.seconddev.page.common.SqlResponse;

import java.util.List;
import java.util.Map;

public class EntityUtil {

    public static <T>  SqlResponse<T> map2Entity(Map<String,Object> map, Class<T> clazz){

        String s = JSON.toJSONString(map);
        SqlResponse<T> sqlResponse = JSON.parseObject(s,SqlResponse.class);
        // Records are reparsed against clazz because parsing into the raw SqlResponse class cannot
        // type them as T.
        List<T> list = JSON.parseArray(JSON.toJSONString(map.get("records")),clazz);
        sqlResponse.setRecords(list);

        return sqlResponse;
    }
}
