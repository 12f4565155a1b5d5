/*
 * Wraps the platform DataSetService for SQL and metadata access. Every SQL string is
 * Base64-encoded into an ExecuteSqlEntity before it is sent. Typical read flow: getSqlList or
 * getSqlMap turns plain strings into VARCHAR parameters, runs executeForQuery, then passes the raw
 * result map to getDataSourceList. That method keeps records only when status is OK and count is
 * positive, and it lowercases every key. Only the two executeSql overloads throw on a FAIL status;
 * the other executors return the service map as is, leaving callers to inspect it.
 */
package com.zalmevel.seconddev.chapanda.sap.util;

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
import com.zalmevel.seconddev.chapanda.beisen.util.CommonUtils;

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
     * The backend for every SQL and metadata call in this class.
     */
    @Autowired
    private DataSetService dataSetService;

    @Autowired
    private EbFormDataService dataService;

    /**
     * Status is upper-cased before comparison, so "fail" or "Fail" also throws; any other status
     * value returns the service map unchanged.
     */
    public Map<String,Object> executeSql(ExecuteSqlEntity entity) {
        Map<String, Object> map = dataSetService.executeSql(entity);
        if ("FAIL".equals(CommonUtils.null2String(map.get("status")).toUpperCase(Locale.ROOT))) {
            log.error("sql执行失败=>{}", JSONObject.toJSONString(map));
            throw new RuntimeException("sql执行异常");
        }
        return map;
    }

    /**
     * Mutates the caller's entity by setting paging on it, then sends it through executeForQuery
     * rather than executeSql; the same FAIL check applies.
     */
    public Map<String,Object> executeSql(ExecuteSqlEntity entity, int pageNo, int pageSize) {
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
     * Builds an entity for the executeSql overloads. The SQL is logged in plain text before
     * encoding, and the source type and group key are fixed, so only the SQL and group vary per
     * call.
     */
    public ExecuteSqlEntity getExecuteSqlEntity(String sql, String groupId) {
        log.error("sql=>{}",sql);
        ExecuteSqlEntity executeSqlEntity = new ExecuteSqlEntity();
        executeSqlEntity.setSql(base64(sql));
        executeSqlEntity.setGroupId(groupId);
        executeSqlEntity.setSourceType(SourceType.LOGIC);
        executeSqlEntity.setGroupKey("0");
        return executeSqlEntity;
    }

    /**
     * Every entity builder here passes SQL through this method, so the service always receives
     * Base64 text, never raw SQL.
     */
    public String base64(String sql) {
        return Base64.encode(sql);
    }


    /**
     * Returns an empty list unless status is OK (ignoring case) and count is above zero. For
     * example, status "ok" with count 2 yields the records, while count 0 yields an empty list
     * even if records exist. The records are cast unchecked, and keys are lowercased on the way
     * out.
     */
    public List<Map<String,Object>>  getDataSourceList(Map<String,Object> map) {
        List<Map<String,Object>> entity = new ArrayList<Map<String,Object>>();
        if("OK".equals(CommonUtils.null2String(map.get("status")).toUpperCase(Locale.ROOT))){
            if ( map.get("count") != null && CommonUtils.getIntValue(map.get("count"))>0 ) {
                entity = (List<Map<String,Object>>) map.get("records");
            }
        }
        return keyToLowerCase(entity);
    }

    public Map<String,Object> getOneDataSource(Map<String,Object> map) {
        List<Map<String,Object>> entity = getDataSourceList(map);
        // An empty map stands for both "no rows" and "status not OK"; callers cannot tell these
        // cases apart.
        return CollectionUtil.isNotEmpty(entity)? entity.get(0):new HashMap<String,Object>();
    }


    /**
     * 将map的中key大写转成小写
     * @param orgMapList
     * @return
     */
    public List<Map<String, Object>> keyToLowerCase(List<Map<String, Object>> orgMapList) {
        List<Map<String, Object>> resultList = new ArrayList<>();
        Iterator<Map<String, Object>> iterator = orgMapList.iterator();
        while (iterator.hasNext()) {
            Map<String, Object> stringObjectMap = iterator.next();
            resultList.add(keyToLowerCase(stringObjectMap));
        }
        return resultList;
    }


    /**
     * 将map的中key大写转成小写
     * @param orgMap
     * @return
     */
    public Map<String, Object> keyToLowerCase(Map<String, Object> orgMap) {
        Map<String, Object> resultMap = new HashMap();
        if (orgMap == null || orgMap.isEmpty()) {
            return resultMap;
        }
        Set<Map.Entry<String, Object>> entrySet = orgMap.entrySet();
        Iterator<Map.Entry<String, Object>> iterator = entrySet.iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Object> entry = iterator.next();
            String key = entry.getKey();
            Object value = entry.getValue();
            resultMap.put(key.toLowerCase(), value);
        }
        return resultMap;
    }

    public List<Map<String,Object>> getDataGroups(String sourceType, Boolean flag) {
        GroupQuery query = new GroupQuery();
        // SourceType.valueOf requires the exact constant name and throws IllegalArgumentException
        // for any other string; the same holds in every method below that takes sourceType.
        query.setSourceType(SourceType.valueOf(sourceType));
        //普通sql分组是否展示
        query.setShowSqlDataset(flag);
        DynamicParamDto dynamicParamDto = new DynamicParamDto();
        // The user and tenant in the dynamic parameters are fixed, not taken from the caller.
        dynamicParamDto.setUserId(10000L);
        dynamicParamDto.setTenantKey("tk");
        query.setDynamicParamDto(dynamicParamDto);
        return dataSetService.getDataGroups(query);
    }

    /**
     * 获取某个分组下数据集集合
     */
    public Map<String,Object> getDataSets(String sourceType, String groupId, Integer pageNum, Integer pageSize) {
        TableQuery tableQuery = new TableQuery();
        tableQuery.setSourceType(SourceType.valueOf(sourceType));
        tableQuery.setGroupId(groupId);
        //页码
        tableQuery.setPageNo(pageNum);
        //每页数量
        tableQuery.setPageSize(pageSize);
        return dataSetService.getDataSetsByPage(tableQuery);
    }

    /**
     * 获取某个数据集元数据
     */
    public List<Map<String, Object>> getFields(String sourceType, String sourceId, String groupId) {
        FieldQuery query = new FieldQuery();
        query.setSourceType(SourceType.valueOf(sourceType));
        query.setSourceId(sourceId);
        query.setGroupId(groupId);
        return dataSetService.getFields(query);
    }

    /**
     * 执行sql
     */
    public Map<String, Object> execute(String sourceType, String groupId, String sql) {
        ExecuteSqlEntity executeSqlEntity = new ExecuteSqlEntity();
        executeSqlEntity.setSql(base64(sql));
        executeSqlEntity.setGroupId(groupId);
        executeSqlEntity.setSourceType(SourceType.valueOf(sourceType));
        return dataSetService.executeSql(executeSqlEntity);
    }

    /**
     * 执行sql
     */
    public Map<String, Object> executeUpdate(String sourceType, String groupId, String sql) {
        ExecuteSqlEntity executeSqlEntity = new ExecuteSqlEntity();
        executeSqlEntity.setSql(base64(sql));
        executeSqlEntity.setGroupId(groupId);
        executeSqlEntity.setSourceType(SourceType.valueOf(sourceType));
        return dataSetService.executeForUpdate(executeSqlEntity);
    }


    /**
     * 执行参数查询sql
     */
    public Map<String, Object> executeForQuery(String sourceType, String groupId, String sql,List<SqlParamEntity> sqlparam) {
        ExecuteSqlEntity executeSqlEntity = new ExecuteSqlEntity();
        executeSqlEntity.setSql(base64(sql));
        executeSqlEntity.setGroupId(groupId);
        executeSqlEntity.setSourceType(SourceType.valueOf(sourceType));
        executeSqlEntity.setParams(sqlparam);
        return dataSetService.executeSql(executeSqlEntity);
    }

    /**
     * 执行参数更新sql
     */
    public Map<String, Object> executeForUpdate(String sourceType, String groupId, String sql,List<SqlParamEntity> sqlparam) {
        ExecuteSqlEntity executeSqlEntity = new ExecuteSqlEntity();
        executeSqlEntity.setSql(base64(sql));
        executeSqlEntity.setGroupId(groupId);
        executeSqlEntity.setSourceType(SourceType.valueOf(sourceType));
        executeSqlEntity.setParams(sqlparam);
        return dataSetService.executeForUpdate(executeSqlEntity);
    }


    /**
     * 分页sql处理
     * @param sql
     * @param pageNo
     * @param pageSize
     * @return
     */
    public String getMysqlPagedSql(String sql, int pageNo, int pageSize) {
        if(pageNo<=0) {
            pageNo = 1;
        }
        if(pageSize<=0) {
            pageSize = 20;
        }
        int start = (pageNo - 1) * pageSize;
        int end = pageNo * pageSize;
        return new StringBuffer().append(sql).append(" LIMIT " + start + "," + (end-start)).toString();
    }

    /**
     * sql占位符参数设置
     * @param list
     * @return
     */
    public List<SqlParamEntity> querySqlParamEntity(List<String> list){
        List<SqlParamEntity> sqlparam = new ArrayList<SqlParamEntity>();
        for (String str : list) {
            SqlParamEntity sqlParamEntity = new SqlParamEntity();
            sqlParamEntity.setParamType(SqlParamType.VARCHAR);
            sqlParamEntity.setValue(str);
            sqlparam.add(sqlParamEntity);
        }
        return sqlparam;
    }



    /**
     * sql方式获取数据列表
     * @param sourceType
     * @param groupId
     * @param dataSql
     * @param paramList
     * @return
     */
    public List<Map<String,Object>> getSqlList(String sourceType,String groupId,String dataSql,List<String> paramList){
        List<SqlParamEntity> sqlParamList = querySqlParamEntity(paramList);
        Map<String, Object> result = executeForQuery(sourceType, groupId, dataSql, sqlParamList);
        return getDataSourceList(result);
    }



    /**
     * sql方式获取数据
     * @param sourceType
     * @param groupId
     * @param dataSql
     * @param paramList
     * @return
     */
    public Map<String,Object> getSqlMap(String sourceType,String groupId,String dataSql,List<String> paramList){
        Map<String,Object> recordMap = new HashMap<String,Object>();
        List<SqlParamEntity> sqlParamList = querySqlParamEntity(paramList);
        Map<String, Object> result = executeForQuery(sourceType, groupId, dataSql, sqlParamList);
        List<Map<String,Object>> recordList = getDataSourceList(result);
        if(recordList.size()>0){
            recordMap = recordList.get(0);
        }
        return recordMap;
    }
}
