/*
 * Wraps the platform data-set service so callers can run SQL and read the results as plain maps.
 * Each executor builds an ExecuteSqlEntity with Base64-encoded SQL, a group id and a SourceType,
 * then calls the service. getDataSourceList turns a result map into a list of rows with
 * lower-cased keys. getSqlList and getSqlMap chain parameter wrapping, execution and row
 * extraction. The metadata helpers pass query objects straight through, and getMysqlPagedSql only
 * builds SQL text.
 */
package com.zalmevel.seconddev.chapanda.beisen.util;

import cn.hutool.core.codec.Base64;
import cn.hutool.core.collection.CollectionUtil;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.ebuilder.datasource.api.entity.ExecuteSqlEntity;
import com.zalmevel.ebuilder.datasource.api.entity.SqlParamEntity;
import com.zalmevel.ebuilder.datasource.api.enums.SourceType;
import com.zalmevel.ebuilder.datasource.api.enums.SqlParamType;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.DynamicParamDto;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.FieldQuery;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.GroupQuery;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.TableQuery;
import com.zalmevel.ebuilder.datasource.api.service.DataSetService;
import com.zalmevel.ebuilder.datasource.api.service.impl.EbFormDataService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class DatabaseUtils {

    private static final Logger log = LoggerFactory.getLogger(DatabaseUtils.class);

    /**
     * All SQL execution, paging and metadata calls below go through this service.
     */
    @Autowired
    private DataSetService dataSetService;

    @Autowired
    private EbFormDataService dataService;

    /**
     * 执行sql
     *
     * @param entity
     * @return
     */
    public Map<String, Object> executeSql(ExecuteSqlEntity entity) {
        // Only a status that uppercases to FAIL throws. Every other result is returned unchanged,
        // so callers read status, count and records themselves, usually through getDataSourceList.
        Map<String, Object> map = dataSetService.executeSql(entity);
        if ("FAIL".equals(CommonUtils.null2String(map.get("status")).toUpperCase(Locale.ROOT))) {
            log.error("sql执行失败=>{}", JSONObject.toJSONString(map));
            throw new RuntimeException("sql执行异常");
        }
        return map;
    }

    /**
     * 执行sql
     *
     * @param entity
     * @return
     */
    public Map<String, Object> executeSql(ExecuteSqlEntity entity, int pageNo, int pageSize) {
        // The page settings are written onto the caller's entity, so reusing one entity for
        // several pages overwrites them. This overload calls executeForQuery instead of
        // executeSql.
        entity.setPageNo(pageNo);
        entity.setPageSize(pageSize);
        Map<String, Object> map = dataSetService.executeForQuery(entity);
        if ("FAIL".equals(CommonUtils.null2String(map.get("status")).toUpperCase(Locale.ROOT))) {
            log.error("sql执行失败=>{}", JSONObject.toJSONString(map));
            throw new RuntimeException("sql执行异常");
        }
        return map;
    }

    /**
     * sql参数实体包装类
     *
     * @return
     */
    public ExecuteSqlEntity getExecuteSqlEntity(String sql, String groupId) {
        log.error("sql=>{}", sql);
        ExecuteSqlEntity executeSqlEntity = new ExecuteSqlEntity();
        // The SQL travels Base64-encoded, as in every builder in this class. The source type is
        // fixed to LOGIC and the group key to "0", while the executors below take the source type
        // by name.
        executeSqlEntity.setSql(base64(sql));
        executeSqlEntity.setGroupId(groupId);
        executeSqlEntity.setSourceType(SourceType.LOGIC);
        executeSqlEntity.setGroupKey("0");
        return executeSqlEntity;
    }

    /**
     * sql Base64编码
     *
     * @param sql
     * @return
     */
    public String base64(String sql) {
        return Base64.encode(sql);
    }

    /**
     * 组装array结果
     *
     * @param map
     * @return
     */
    public List<Map<String, Object>> getDataSourceList(Map<String, Object> map) {
        List<Map<String, Object>> entity = new ArrayList<>();
        // Records are read only when status is OK in any letter case and count is above zero;
        // otherwise the empty list flows on. keyToLowerCase iterates the list, so records must be
        // a non-null list whenever count is positive.
        if ("OK".equals(CommonUtils.null2String(map.get("status")).toUpperCase(Locale.ROOT)) && map.get("count") != null
                && CommonUtils.getIntValue(map.get("count")) > 0) {
            entity = (List<Map<String, Object>>) map.get("records");
        }
        return keyToLowerCase(entity);
    }

    /**
     * 组装对象结果
     *
     * @param map
     * @return
     */
    public Map<String, Object> getOneDataSource(Map<String, Object> map) {
        List<Map<String, Object>> entity = getDataSourceList(map);
        // Returns the first lower-cased row, or a new empty map when there are no rows, so callers
        // never get null.
        return CollectionUtil.isNotEmpty(entity) ? entity.get(0) : new HashMap<>();
    }

    /**
     * 将列表中每个map的key转为小写
     *
     * @param orgMapList
     * @return
     */
    public List<Map<String, Object>> keyToLowerCase(List<Map<String, Object>> orgMapList) {

        List<Map<String, Object>> resultList = new ArrayList<>();

        // 遍历过程中将map中的键都转为小写
        for (Map<String, Object> stringObjectMap : orgMapList) {
            // Each row becomes a new map, and the input list and its maps are left as they were.
            resultList.add(keyToLowerCase(stringObjectMap));
        }

        return resultList;
    }

    /**
     * 将map的key转为小写
     *
     * @param orgMap
     * @return
     */
    public Map<String, Object> keyToLowerCase(Map<String, Object> orgMap) {

        // A fresh HashMap is returned in every case. Column order is therefore not kept, and null
        // or empty input yields an empty map.
        Map<String, Object> resultMap = new HashMap<>();

        if (orgMap != null && !orgMap.isEmpty()) {
            // 获取到map的键值对的entrySet
            Set<Map.Entry<String, Object>> entrySet = orgMap.entrySet();

            // 遍历过程中将map中的键都转为小写
            for (Iterator<Map.Entry<String, Object>> entryIterator = entrySet.iterator(); entryIterator.hasNext(); ) {
                Map.Entry<String, Object> entry = entryIterator.next();
                String key = entry.getKey();
                Object value = entry.getValue();
                // Keys that differ only by case collide, e.g. ID and id, and the one iterated last
                // wins. A null key fails here, and toLowerCase() follows the default locale.
                resultMap.put(key.toLowerCase(), value);
            }

            return resultMap;

        } else {
            return resultMap;
        }

    }

    public List<Map<String, Object>> getDataGroups(String sourceType, Boolean flag) {
        GroupQuery query = new GroupQuery();
        // SourceType.valueOf needs the exact enum constant name: an unknown name throws
        // IllegalArgumentException and null throws NullPointerException. The same holds for every
        // method below that takes sourceType.
        query.setSourceType(SourceType.valueOf(sourceType));
        query.setShowSqlDataset(flag);
        DynamicParamDto dynamicParamDto = new DynamicParamDto();
        // The user and tenant are fixed here instead of coming from the caller.
        dynamicParamDto.setUserId(Long.valueOf(10000L));
        dynamicParamDto.setTenantKey("tk");
        query.setDynamicParamDto(dynamicParamDto);
        return dataSetService.getDataGroups(query);
    }

    public Map<String, Object> getDataSets(String sourceType, String groupId, Integer pageNum, Integer pageSize) {
        TableQuery tableQuery = new TableQuery();
        tableQuery.setSourceType(SourceType.valueOf(sourceType));
        tableQuery.setGroupId(groupId);
        tableQuery.setPageNo(pageNum);
        tableQuery.setPageSize(pageSize);
        return dataSetService.getDataSetsByPage(tableQuery);
    }

    public List<Map<String, Object>> getFields(String sourceType, String sourceId, String groupId) {
        FieldQuery query = new FieldQuery();
        query.setSourceType(SourceType.valueOf(sourceType));
        query.setSourceId(sourceId);
        query.setGroupId(groupId);
        return dataSetService.getFields(query);
    }

    public Map<String, Object> execute(String sourceType, String groupId, String sql) {
        ExecuteSqlEntity executeSqlEntity = new ExecuteSqlEntity();
        executeSqlEntity.setSql(base64(sql));
        executeSqlEntity.setGroupId(groupId);
        executeSqlEntity.setSourceType(SourceType.valueOf(sourceType));
        // Unlike executeSql(entity), none of execute, executeUpdate, executeForQuery and
        // executeForUpdate checks the returned status. A failure comes back as a map for the
        // caller to handle.
        return dataSetService.executeSql(executeSqlEntity);
    }

    public Map<String, Object> executeUpdate(String sourceType, String groupId, String sql) {
        ExecuteSqlEntity executeSqlEntity = new ExecuteSqlEntity();
        executeSqlEntity.setSql(base64(sql));
        executeSqlEntity.setGroupId(groupId);
        executeSqlEntity.setSourceType(SourceType.valueOf(sourceType));
        return dataSetService.executeForUpdate(executeSqlEntity);
    }

    public Map<String, Object> executeForQuery(String sourceType, String groupId, String sql, List<SqlParamEntity> sqlparam) {
        ExecuteSqlEntity executeSqlEntity = new ExecuteSqlEntity();
        executeSqlEntity.setSql(base64(sql));
        executeSqlEntity.setGroupId(groupId);
        executeSqlEntity.setSourceType(SourceType.valueOf(sourceType));
        // Parameters are attached in list order and should line up with the placeholders in sql.
        executeSqlEntity.setParams(sqlparam);
        return dataSetService.executeSql(executeSqlEntity);
    }

    public Map<String, Object> executeForUpdate(String sourceType, String groupId, String sql, List<SqlParamEntity> sqlparam) {
        ExecuteSqlEntity executeSqlEntity = new ExecuteSqlEntity();
        executeSqlEntity.setSql(base64(sql));
        executeSqlEntity.setGroupId(groupId);
        executeSqlEntity.setSourceType(SourceType.valueOf(sourceType));
        executeSqlEntity.setParams(sqlparam);
        return dataSetService.executeForUpdate(executeSqlEntity);
    }

    /**
     * 获取分页sql
     *
     * @param sql
     * @param pageNo
     * @param pageSize
     * @return
     */
    public String getMysqlPagedSql(String sql, int pageNo, int pageSize) {
        if (pageNo <= 0)
            pageNo = 1;
        if (pageSize <= 0)
            pageSize = 20;
        int start = (pageNo - 1) * pageSize;
        int end = pageNo * pageSize;
        // Example: pageNo 3 and pageSize 20 give start 40 and end 60, appending " LIMIT 40,20".
        // pageNo 0 and pageSize -5 fall back to 1 and 20, giving " LIMIT 0,20". The offset,count
        // form is MySQL syntax, and sql must not already end in a LIMIT.
        return new StringBuffer().append(sql).append(" LIMIT " + start + "," + (end - start)).toString();
    }

    /**
     * sql参数包装
     *
     * @param list
     * @return
     */
    public List<SqlParamEntity> querySqlParamEntity(List<String> list) {
        List<SqlParamEntity> sqlparam = new ArrayList<>();
        // Every value is bound as VARCHAR in list order, so numbers arrive as strings. A null list
        // throws, and an empty one yields no parameters.
        for (String str : list) {
            SqlParamEntity sqlParamEntity = new SqlParamEntity();
            sqlParamEntity.setParamType(SqlParamType.VARCHAR);
            sqlParamEntity.setValue(str);
            sqlparam.add(sqlParamEntity);
        }
        return sqlparam;
    }

    /** 根据sql获取data list
     * @param sourceType
     * @param groupId
     * @param dataSql
     * @param paramList
     * @return
     */
    public List<Map<String, Object>> getSqlList(String sourceType, String groupId, String dataSql, List<String> paramList) {
        List<SqlParamEntity> sqlParamList = querySqlParamEntity(paramList);
        // This runs through executeForQuery, which does no FAIL check. A failed query therefore
        // yields an empty list here, just as a query with no rows does.
        Map<String, Object> result = executeForQuery(sourceType, groupId, dataSql, sqlParamList);
        return getDataSourceList(result);
    }

    /** 根据Sql获取Data Map
     * @param sourceType
     * @param groupId
     * @param dataSql
     * @param paramList
     * @return
     */
    public Map<String, Object> getSqlMap(String sourceType, String groupId, String dataSql, List<String> paramList) {
        Map<String, Object> recordMap = new HashMap<>();
        List<SqlParamEntity> sqlParamList = querySqlParamEntity(paramList);
        Map<String, Object> result = executeForQuery(sourceType, groupId, dataSql, sqlParamList);
        List<Map<String, Object>> recordList = getDataSourceList(result);
        // An empty map, not null, comes back when the query returns no rows or does not report OK.
        if(recordList.size()>0){
            recordMap = recordList.get(0);
        }
        return recordMap;
    }
}
