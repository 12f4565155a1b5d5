/*
 * Spring bean that runs SQL through the injected DataSetService and normalizes the result rows.
 * Callers first build an entity with getExecuteSqlEntity, which Base64-encodes the SQL and targets
 * the LOGIC source. They then run it with either executeSql overload, plain or paged; both throw
 * when the response status is FAIL. getDataSourceList and getOneDataSource then pull the records
 * out of the response map and lower-case every column name, so rows read the same whatever case
 * the database returns.
 */
package com.zalmevel.seconddev.jrkcustom.util;

import com.zalmevel.seconddev.cm.util.JrkUtil;
import cn.hutool.core.codec.Base64;
import cn.hutool.core.collection.CollectionUtil;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.ebuilder.datasource.api.entity.ExecuteSqlEntity;
import com.zalmevel.ebuilder.datasource.api.enums.SourceType;
import com.zalmevel.ebuilder.datasource.api.service.DataSetService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * @desc 数据库访问
 */
@Component
public class DatabaseUtil {
    private static final Logger log = LoggerFactory.getLogger(DatabaseUtil.class);

    @Autowired
    private DataSetService dataSetService;

    public Map<String, Object> executeSql(ExecuteSqlEntity entity) {
        Map<String, Object> map = dataSetService.executeSql(entity);
        // Only a FAIL status, in any letter case, throws, after the full response is logged as
        // JSON; any other status is returned unchanged.
        if ("FAIL".equals(JrkUtil.null2String(map.get("status")).toUpperCase(Locale.ROOT))) {
            log.error("sql执行失败=>{}", JSONObject.toJSONString(map));
            throw new RuntimeException("sql执行异常");
        }
        return map;
    }

    public Map<String, Object> executeSql(ExecuteSqlEntity entity, int pageNo, int pageSize) {
        // Writes the paging values onto the caller's entity, so a reused entity keeps them; this
        // overload calls executeForQuery instead of executeSql.
        entity.setPageNo(pageNo);
        entity.setPageSize(pageSize);
        Map<String, Object> map = dataSetService.executeForQuery(entity);
        if ("FAIL".equals(JrkUtil.null2String(map.get("status")).toUpperCase(Locale.ROOT))) {
            log.error("sql执行失败=>{}", JSONObject.toJSONString(map));
            throw new RuntimeException("sql执行异常");
        }
        return map;
    }

    public ExecuteSqlEntity getExecuteSqlEntity(String sql, String groupId) {
        // Logs the plain SQL before it is Base64-encoded.
        log.error("sql=>{}",sql);
        ExecuteSqlEntity executeSqlEntity = new ExecuteSqlEntity();
        executeSqlEntity.setSql(base64(sql));
        executeSqlEntity.setGroupId(groupId);
        // Unlike DataSetUtil, which passes EXTERNAL, this uses the LOGIC source with group key
        // "0".
        executeSqlEntity.setSourceType(SourceType.LOGIC);
        executeSqlEntity.setGroupKey("0");
        return executeSqlEntity;
    }
    public String base64(String sql) {
        return Base64.encode(sql);
    }

    public List<Map<String, Object>> getDataSourceList(Map<String, Object> map) {
        List<Map<String, Object>> entity = new ArrayList<>();
        // Same OK-and-count test as DataSetUtil, but each returned row is a new map with
        // lower-cased keys, e.g. {"TABLE_NAME": "t1"} becomes {"table_name": "t1"}.
        if ("OK".equals(JrkUtil.null2String(map.get("status")).toUpperCase(Locale.ROOT)) && map.get("count") != null && JrkUtil.getIntValue(map.get("count")) > 0) {
            entity = (List<Map<String, Object>>) map.get("records");
        }

        return keyToLowerCase(entity);
    }

    public Map<String, Object> getOneDataSource(Map<String, Object> map) {
        List<Map<String, Object>> entity = getDataSourceList(map);
        // First normalized row, or a new empty map when there are no records.
        return CollectionUtil.isNotEmpty(entity) ? entity.get(0) : new HashMap<>();
    }


    public List<Map<String,Object>> keyToLowerCase(List<Map<String, Object>> orgMapList) {
        List<Map<String,Object>> resultList = new ArrayList<>();
        for (Map<String, Object> stringObjectMap : orgMapList) {
            resultList.add(keyToLowerCase(stringObjectMap));
        }
        return resultList;
    }

    /**
     * Null or empty input gives a new empty map. Keys are lower-cased in the default locale. Keys
     * that differ only in case collapse into one entry, keeping whichever value the HashMap
     * iteration reaches last.
     */
    public Map<String, Object> keyToLowerCase(Map<String, Object> orgMap){
        Map<String, Object> resultMap = new HashMap<>();
        if(orgMap!=null&&!orgMap.isEmpty()){
            Set<Map.Entry<String, Object>> entrySet = orgMap.entrySet();
            for (Map.Entry<String, Object> entry : entrySet) {
                String key = entry.getKey();
                Object value = entry.getValue();
                resultMap.put(key.toLowerCase(), value);
            }
            return resultMap;
        }else{
            return resultMap;
        }

    }

}
