/*
 * Runs SQL and looks up metadata through the data-set service, and turns the returned maps into
 * row lists. A query goes through getExecuteSqlEntity or one of the builders, which Base64-encode
 * the SQL, then executeSql, and then getDataSourceList or getOneDataSource, which pull the records
 * and lowercase their keys. getSqlList and getSqlMap do the whole chain in one call: wrap string
 * parameters, run the query, extract rows. The group, data-set and field lookups pass their query
 * objects straight to the service and return its result unchanged.
 */
package com.zalmevel.seconddev.prod.util;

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

/**
 * sql查询工具类
 */
@Component
public class DatabaseUtils {
    private final static Logger log = LoggerFactory.getLogger(DatabaseUtils.class);

    @Autowired
    private DataSetService dataSetService;
    @Autowired
    private EbFormDataService dataService;

    /**
     * Methods 通用查询，执行失败时抛出异常
     * @param executeSqlEntity
     * @return
     */
    public Map<String,Object> executeSql(ExecuteSqlEntity executeSqlEntity) {
        // Status is compared case-insensitively, and only "FAIL" raises an exception after logging
        // the whole response. Any other or missing status is returned to the caller, who must
        // still check for "OK" (getDataSourceList does).
        Map<String, Object> datasourceMap = dataSetService.executeSql(executeSqlEntity);
        //执行异常
        if("FAIL".equals(CommonUtils.null2String(datasourceMap.get("status")).toUpperCase(Locale.ROOT))){
            log.error("sql执行失败=>{}", JSONObject.toJSONString(datasourceMap));
            throw new RuntimeException("sql执行异常");
        }
        return datasourceMap;
    }

    /**
     * Methods 通用分页查询，执行失败时抛出异常
     * @param executeSqlEntity
     * @return
     */
    public Map<String,Object> executeSql(ExecuteSqlEntity executeSqlEntity, int pageNo, int pageSize) {
        // The page number and size are written into the caller's entity, so reusing that entity
        // later keeps them. Unlike the one-argument overload, this calls the service's
        // executeForQuery rather than executeSql.
        executeSqlEntity.setPageNo(pageNo);
        executeSqlEntity.setPageSize(pageSize);
        Map<String, Object> datasourceMap = dataSetService.executeForQuery(executeSqlEntity);
        //执行异常
        if("FAIL".equals(CommonUtils.null2String(datasourceMap.get("status")).toUpperCase(Locale.ROOT))){
            log.error("sql执行失败=>{}", JSONObject.toJSONString(datasourceMap));
            throw new RuntimeException("sql执行异常");
        }
        return datasourceMap;
    }

    /**
     * Methods sql转换
     * @param sql
     * @param groupId
     * @return
     */
    public ExecuteSqlEntity getExecuteSqlEntity(String sql,String groupId){
        // The plain SQL is logged before it is encoded.
        log.error("sql=>{}", sql);
        ExecuteSqlEntity executeSqlEntity = new ExecuteSqlEntity();
        // The service receives the SQL as Base64 text, never as raw SQL.
        executeSqlEntity.setSql(base64(sql));
        executeSqlEntity.setGroupId(groupId);
        // Source type LOGIC and group key "0" are fixed here, unlike execute, which takes the
        // source type from the caller and sets no group key.
        executeSqlEntity.setSourceType(SourceType.LOGIC);
        executeSqlEntity.setGroupKey("0");
        return executeSqlEntity;
    }

    /**
     * Methods Base64编码
     * @param sql
     * @return
     */
    public String base64(String sql){
        return Base64.encode(sql);
    }

    /**
     * Methods 验证是否有值
     * @return
     */
    public List<Map<String, Object>> getDataSourceList(Map<String, Object> datasourceMap){
        List<Map<String, Object>> list = new ArrayList<>();
        // Records are read only when the status equals "OK" in any case and count is above zero.
        // For example, status "ok" with count 3 returns the records, while count 0 or status
        // "FAIL" returns an empty list.
        if("OK".equals(CommonUtils.null2String(datasourceMap.get("status")).toUpperCase(Locale.ROOT))
                && datasourceMap.get("count") != null
                && CommonUtils.getIntValue(datasourceMap.get("count")) > 0){
            list = (List<Map<String, Object>>)datasourceMap.get("records");
        }
        // Always returns a new list of new maps, so changes to the result never reach the
        // service's response.
        return keyToLowerCase(list);
    }

    /**
     * Methods 获取一条数据
     * @param datasourceMap
     * @return
     */
    public Map<String,Object> getOneDataSource(Map<String, Object> datasourceMap){
        List<Map<String,Object>> list = getDataSourceList(datasourceMap);
        // Returns an empty map, never null, when no row is found, so callers test isEmpty rather
        // than null.
        return CollectionUtil.isNotEmpty(list) ? list.get(0) : new HashMap<>();
    }

    /**
     * 将集合中每个map的key转成小写
     * @param orgMapList
     * @return
     */
    public List<Map<String, Object>> keyToLowerCase(List<Map<String, Object>> orgMapList){
        List<Map<String, Object>> resultList = new ArrayList<>();
        // Row order is kept and each row is copied through the single-map overload.
        for(Map<String, Object> orgMap :orgMapList){
            resultList.add(keyToLowerCase(orgMap));
        }
        return resultList;
    }

    /**
     * 将Map中的key转成小写
     * @param orgMap
     * @return
     */
    public Map<String, Object> keyToLowerCase(Map<String, Object> orgMap){
        // Keys that differ only in case collide: "ID" and "id" both become "id", and whichever
        // entry the iteration reaches last wins. toLowerCase() here uses the default locale.
        Map<String, Object> resultMap = new HashMap<>();
        if(null == orgMap || orgMap.isEmpty()) {
            return resultMap;
        }
        Set<Map.Entry<String, Object>> entrySet = orgMap.entrySet();
        Iterator<Map.Entry<String, Object>> iterator = entrySet.iterator();
        while(iterator.hasNext()) {
            Map.Entry<String, Object> next = iterator.next();
            String key = next.getKey();
            Object value = next.getValue();
            resultMap.put(key.toLowerCase(), value);
        }
        return resultMap;
    }

    /**
     * 分组查询
     * @param sourceType
     * @return
     */
    public List<Map<String, Object>> getDataGroups(String sourceType, Boolean showDw){
        GroupQuery query = new GroupQuery();
        // Enum valueOf throws IllegalArgumentException when sourceType is not exactly a SourceType
        // constant name. The same holds in getDataSets, getFields, execute and executeForQuery.
        query.setSourceType(SourceType.valueOf(sourceType));
        query.setShowSqlDataset(showDw);
        DynamicParamDto dto = new DynamicParamDto();
        // The dynamic parameters carry a fixed user id and tenant key, not values from the caller.
        dto.setUserId(10000L);
        dto.setTenantKey("tk");
        query.setDynamicParamDto(dto);
        return dataSetService.getDataGroups(query);
    }

    /**
     * 获取数据库中的数据集合
     * @param groupId
     * @param pageNum
     * @param pageSize
     * @return
     */
    public Map<String, Object> getDataSets(String sourceType, String groupId, Integer pageNum, Integer pageSize){
        TableQuery tableQuery = new TableQuery();
        tableQuery.setSourceType(SourceType.valueOf(sourceType));
        tableQuery.setGroupId(groupId);
        // Paging values go to the service as given, with no defaulting like getMysqlPagedSql.
        tableQuery.setPageNo(pageNum);
        tableQuery.setPageSize(pageSize);
        return dataSetService.getDataSetsByPage(tableQuery);
    }

    /**
     * 获取数据库中字段集合
     * @param sourceType
     * @param sourceId
     * @param groupId
     * @return
     */
    public List<Map<String, Object>> getFields(String sourceType, String sourceId, String groupId) {
        FieldQuery fieldQuery = new FieldQuery();
        fieldQuery.setSourceType(SourceType.valueOf(sourceType));
        fieldQuery.setSourceId(sourceId);
        fieldQuery.setGroupId(groupId);
        return dataSetService.getFields(fieldQuery);
    }

    /**
     * 集成调用
     * @param sourceType
     * @param groupId
     * @param sql
     * @return
     */
    public Map<String, Object> execute(String sourceType, String groupId, String sql){
        // Returns the raw service response with no status check, so a failure shows only in its
        // "status" entry.
        ExecuteSqlEntity executeSqlEntity = new ExecuteSqlEntity();
        executeSqlEntity.setSql(base64(sql));
        executeSqlEntity.setGroupId(groupId);
        executeSqlEntity.setSourceType(SourceType.valueOf(sourceType));
        return dataSetService.executeSql(executeSqlEntity);
    }

    /**
     * 集成调用查询
     * @param sourceType
     * @param groupId
     * @param sql
     * @return
     */
    public Map<String, Object> executeForQuery(String sourceType, String groupId, String sql, List<SqlParamEntity> sqlparam) {
        // Despite its name, this goes through the service's executeSql, not its paged
        // executeForQuery, and adds the positional parameters. Its status is not checked here, and
        // getDataSourceList later treats a failure as no rows.
        ExecuteSqlEntity executeSqlEntity = new ExecuteSqlEntity();
        executeSqlEntity.setSql(base64(sql));
        executeSqlEntity.setGroupId(groupId);
        executeSqlEntity.setSourceType(SourceType.valueOf(sourceType));
        executeSqlEntity.setParams(sqlparam);
        return dataSetService.executeSql(executeSqlEntity);
    }

    /**
     * 拼接分页sql
     * @param sql
     * @param pageNo
     * @param pageSize
     * @return
     */
    public String getMysqlPagedSql(String sql,int pageNo,int pageSize){
        // Non-positive values fall back to page 1 and size 20. For pageNo 3 and pageSize 10, start
        // is 20 and end is 30, giving " LIMIT 20,10". The second LIMIT value, end minus start,
        // always equals pageSize.
        if(pageNo <= 0 ){
            pageNo = 1;
        }
        if(pageSize <= 0){
            pageSize = 20;
        }
        int start = (pageNo - 1) * pageSize;
        int end = pageNo * pageSize;
        StringBuffer newsql = new StringBuffer();
        newsql.append(sql).append(" LIMIT "+start+","+(end-start));
        return newsql.toString();
    }

    /**
     * 拼接参数entity
     * @param list
     * @return
     */
    public List<SqlParamEntity> querySqlParamEntity(List<String> list){
        // Each string becomes a VARCHAR parameter, in list order, so the list must follow the
        // order of the placeholders in the SQL.
        List<SqlParamEntity> sqlparam = new ArrayList<>();
        for(String param:list){
            SqlParamEntity sqlParamEntity = new SqlParamEntity();
            sqlParamEntity.setParamType(SqlParamType.VARCHAR);
            sqlParamEntity.setValue(param);
            sqlparam.add(sqlParamEntity);
        }
        return sqlparam;
    }

    /**
     * Chains parameter wrapping, the query and row extraction. It returns an empty list when the
     * query fails or matches nothing.
     */
    public List<Map<String, Object>> getSqlList(String sourceType, String groupId, String dataSql, List<String> paramList){
        List<SqlParamEntity> sqlParamList = querySqlParamEntity(paramList);
        Map<String, Object> result = executeForQuery(sourceType,groupId,dataSql, sqlParamList);
        return getDataSourceList(result);
    }

    /**
     * Same chain as getSqlList but keeps only the first lowercased row, or returns an empty map
     * when there is none, as getOneDataSource does.
     */
    public Map<String, Object> getSqlMap(String sourceType, String groupId, String dataSql, List<String> paramList){
        Map<String, Object> recordMap = new HashMap<>();
        List<SqlParamEntity> sqlParamList = querySqlParamEntity(paramList);
        Map<String, Object> result = executeForQuery(sourceType,groupId,dataSql, sqlParamList);
        List<Map<String, Object>> recordList = getDataSourceList(result);
        if(recordList.size() > 0){
            recordMap = recordList.get(0);
        }
        return recordMap;
    }
}
