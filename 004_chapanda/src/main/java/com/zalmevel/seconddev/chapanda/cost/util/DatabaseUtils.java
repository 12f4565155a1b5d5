/*
 * Wraps the data set service for running SQL and reshaping its results. Each builder method
 * Base64-encodes the SQL, sets the group id and source type on an ExecuteSqlEntity and passes it
 * to dataSetService. getSqlList and getSqlMap chain parameter building, executeForQuery and
 * getDataSourceList into one call. Results are read through their "status", "count" and "records"
 * entries, and rows come back with lower-cased keys. Other helpers look up data groups, data sets
 * and fields, and append a MySQL LIMIT clause for paging.
 */
package com.zalmevel.seconddev.chapanda.cost.util;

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
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * sql集成 工具类
 */
@Component
public class DatabaseUtils {
    private final static Logger log = LoggerFactory.getLogger(DatabaseUtils.class);
    @Autowired
    private DataSetService dataSetService;
    @Autowired
    private EbFormDataService dataService;

    /**
     * sql dml语句
     *
     * @param entity
     * @return
     */
    public Map<String, Object> executeSql(ExecuteSqlEntity entity) {
        // Meant to be fed an entity built by getExecuteSqlEntity, since this method does no
        // encoding itself.
        Map<String, Object> map = dataSetService.executeSql(entity);
        // The status is compared case-insensitively, so "fail" or "Fail" also makes the method log
        // the whole response and throw a RuntimeException; every other status is returned as is.
        if ("FAIL".equals(CommonUtils.null2String(map.get("status")).toUpperCase(Locale.ROOT))) {
            log.error("sql\u6267\u884c\u5931\u8d25=>{}", JSONObject.toJSONString(map));
            throw new RuntimeException("sql\u6267\u884c\u5f02\u5e38");
        }
        return map;
    }

    /**
     * sql 分页查询
     *
     * @param entity
     * @param pageNo
     * @param pageSize
     * @return
     */
    public Map<String, Object> executeSql(ExecuteSqlEntity entity, int pageNo, int pageSize) {
        // The paging fields are written onto the caller's entity, so reusing that entity later
        // carries this page number and size along.
        entity.setPageNo(pageNo);
        entity.setPageSize(pageSize);
        Map<String, Object> map = dataSetService.executeForQuery(entity);
        if ("FAIL".equals(CommonUtils.null2String(map.get("status")).toUpperCase(Locale.ROOT))) {
            log.error("sql\u6267\u884c\u5931\u8d25=>{}", JSONObject.toJSONString(map));
            throw new RuntimeException("sql\u6267\u884c\u5f02\u5e38");
        }
        return map;
    }

    /**
     * The SQL is encoded here, so the entity must not be passed through base64 again; the source
     * type is fixed to LOGIC.
     */
    public ExecuteSqlEntity getExecuteSqlEntity(String sql, String groupId) {
        log.error("sql=>{}", sql);
        // 构造dml语句数据对象
        ExecuteSqlEntity executeSqlEntity = new ExecuteSqlEntity();
        // 待执行的sql
        executeSqlEntity.setSql(base64(sql));
        // 数据分组id
        executeSqlEntity.setGroupId(groupId);
        executeSqlEntity.setSourceType(SourceType.LOGIC);
        executeSqlEntity.setGroupKey("0");
        return executeSqlEntity;
    }

    /**
     * Every builder in this class sends SQL through here, so dataSetService always receives the
     * encoded text, never the raw statement.
     */
    public String base64(String sql) {
        return Base64.encode(sql);
    }


    public List<Map<String, Object>> getDataSourceList(Map<String, Object> map) {
        List<Map<String, Object>> entity = new ArrayList<>();
        // Rows are taken only when status reads "OK" in any case and count is above 0; any other
        // response yields an empty list rather than null.
        if ("OK".equals(CommonUtils.null2String(map.get("status")).toUpperCase(Locale.ROOT))) {
            if (map.get("count") != null && CommonUtils.getIntValue(map.get("count")) > 0) {
                // The records entry is cast without checking, so a value of another type fails
                // only when a row is used.
                entity = (List<Map<String, Object>>) map.get("records");

            }
        }
        return keyToLowerCase(entity);
    }

    public Map<String, Object> getOneDataSource(Map<String, Object> map) {
        List<Map<String, Object>> entity = getDataSourceList(map);
        // Gives an empty map rather than null when nothing matched, so callers can read keys
        // without a null check.
        return CollectionUtil.isNotEmpty(entity) ? entity.get(0) : new HashMap<>();
    }

    public List<Map<String, Object>> keyToLowerCase(List<Map<String, Object>> orgMapList) {
        //创建结果Map列表
        List<Map<String, Object>> resultList = new ArrayList<>();
        for (Map<String, Object> stringObjectMap : orgMapList) {
            //将Map的Key全部处理为小写并赋值给resultList
            resultList.add(keyToLowerCase(stringObjectMap));
        }
        return resultList;
    }

    /**
     * If two keys differ only in case, such as "ID" and "id", just one survives: whichever entry
     * the loop visits last.
     */
    public Map<String, Object> keyToLowerCase(Map<String, Object> orgMap) {
        //创建结果Map
        Map<String, Object> resultMap = new HashMap<>();
        //判断原始Map是否为空或内容是否为空，为空则直接返回
        if (orgMap == null || orgMap.isEmpty()) {
            // Null and empty input both give a new empty map, never null.
            return resultMap;
        }
        //获取原始Map的键值Set集合
        Set<Map.Entry<String, Object>> entrySet = orgMap.entrySet();
        //遍历原始Map的键值Set集合，添加至结果Map中，键名使用toLowerCase()方法转小写
        for (Map.Entry<String, Object> entry : entrySet) {
            //记录原统计字段名，使用toLowerCase()方法转小写
            String key = entry.getKey();
            //记录原统计值
            Object value = entry.getValue();
            //向结果Map中添加键值对
            resultMap.put(key.toLowerCase(), value);
        }
        return resultMap;
    }

    /**
     * 查询sql资源库分组信息
     *
     * @param sourceType
     * @return
     */
    public List<Map<String, Object>> getDataGroups(String sourceType, Boolean flag) {
        // SourceType.valueOf throws IllegalArgumentException when sourceType does not exactly
        // match a constant name; the same holds in every method below that converts sourceType.
        GroupQuery query = new GroupQuery();
        // 数据源
        query.setSourceType(SourceType.valueOf(sourceType));
        // 是否展示查询 true 和 false
        query.setShowSqlDataset(flag);
        DynamicParamDto dynamicParamDto = new DynamicParamDto();
        // The user id and tenant key are fixed here instead of taken from the caller.
        dynamicParamDto.setUserId(10000L);
        dynamicParamDto.setTenantKey("tk");
        query.setDynamicParamDto(dynamicParamDto);
        return dataSetService.getDataGroups(query);
    }

    /**
     * 根据分组id查询分组下面的数据集
     *
     * @param sourceType
     * @param groupId
     * @param pageNum
     * @param pageSize
     * @return
     */
    public Map<String, Object> getDataSets(String sourceType, String groupId, Integer pageNum, Integer pageSize) {
        // Paging is passed straight through, with no defaults for null or non-positive values,
        // unlike getMysqlPagedSql.
        TableQuery tableQuery = new TableQuery();
        // 数据源
        tableQuery.setSourceType(SourceType.valueOf(sourceType));
        // 资源组id
        tableQuery.setGroupId(groupId);
        // 分页查询
        tableQuery.setPageNo(pageNum);
        tableQuery.setPageSize(pageSize);
        return dataSetService.getDataSetsByPage(tableQuery);
    }

    /**
     * 获取对应数据集的字段    此处的 sourceId和groupId 要和上面两个接口对应上
     */
    public List<Map<String, Object>> getFields(String sourceType, String sourceId, String groupId) {
        // sourceId and groupId must be values returned by getDataSets and getDataGroups for the
        // same source type.
        FieldQuery query = new FieldQuery();
        query.setSourceType(SourceType.valueOf(sourceType));
        // sql数据集id
        query.setSourceId(sourceId);
        // 所属分组Id
        query.setGroupId(groupId);
        return dataSetService.getFields(query);
    }

    /**
     * sql执行
     *
     * @param sourceType: 数据源类型
     * @param groupId:    sql资源库的分组Id，不是数据组分Id
     * @param sql:        导入sql
     * @return
     */
    public Map<String, Object> execute(String sourceType, String groupId, String sql) {
        // Unlike the two executeSql overloads, this method and the three below return the raw
        // response without checking its status, so callers must check it themselves.
        ExecuteSqlEntity executeSqlEntity = new ExecuteSqlEntity();
        // 待执行的sql
        executeSqlEntity.setSql(base64(sql));
        // 数据分组id
        executeSqlEntity.setGroupId(groupId);
        executeSqlEntity.setSourceType(SourceType.valueOf(sourceType));
        // The entity carries no parameters, so the SQL must not contain placeholders that need
        // binding.
        return dataSetService.executeSql(executeSqlEntity);
    }

    /**
     * sql ddl执行
     *
     * @param sourceType: 数据源类型
     * @param groupId:    sql资源库的分组Id
     * @param sql:        导入sql
     * @return
     */
    public Map<String, Object> executeUpdate(String sourceType, String groupId, String sql) {
        ExecuteSqlEntity executeSqlEntity = new ExecuteSqlEntity();
        // 待执行的sql
        executeSqlEntity.setSql(base64(sql));
        // 数据分组id
        executeSqlEntity.setGroupId(groupId);
        executeSqlEntity.setSourceType(SourceType.valueOf(sourceType));
        // This goes to executeForUpdate instead of executeSql, which is the only difference from
        // execute.
        return dataSetService.executeForUpdate(executeSqlEntity);
    }

    /**
     * sql查询
     *
     * @param sourceType: 数据源类型
     * @param groupId:    sql资源库的分组Id
     * @param sql:        导入sql
     * @return
     */
    public Map<String, Object> executeForQuery(String sourceType, String groupId, String sql, List<SqlParamEntity> sqlparam) {
        ExecuteSqlEntity executeSqlEntity = new ExecuteSqlEntity();
        // 待执行的sql
        executeSqlEntity.setSql(base64(sql));
        // 数据分组id
        executeSqlEntity.setGroupId(groupId);
        executeSqlEntity.setSourceType(SourceType.valueOf(sourceType));
        // sql参数
        executeSqlEntity.setParams(sqlparam);
        return dataSetService.executeSql(executeSqlEntity);
    }

    /**
     * sql 更新
     *
     * @param sourceType: 数据源类型
     * @param groupId:    sql资源库的分组Id
     * @param sql:        导入sql
     * @return
     */
    public Map<String, Object> executeForUpdate(String sourceType, String groupId, String sql, List<SqlParamEntity> sqlparam) {
        ExecuteSqlEntity executeSqlEntity = new ExecuteSqlEntity();
        // 待执行的sql
        executeSqlEntity.setSql(base64(sql));
        // 数据分组id
        executeSqlEntity.setGroupId(groupId);
        executeSqlEntity.setSourceType(SourceType.valueOf(sourceType));
        // sql参数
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
        // Non-positive page values fall back to page 1 and size 20, so pageNo 0 and pageSize -5
        // give " LIMIT 0,20".
        if (pageNo <= 0) {
            pageNo = 1;
        }
        if (pageSize <= 0) {
            pageSize = 20;
        }
        // For example, pageNo 3 and pageSize 20 give start 40 and end 60; end minus start is
        // always pageSize, so " LIMIT 40,20" is appended.
        int start = (pageNo - 1) * pageSize;
        int end = pageNo * pageSize;
        return new StringBuffer().append(sql).append(" LIMIT " + start + "," + (end - start)).toString();
    }

    /**
     * 根据list构建参数化查询参数
     * @param list
     * @return
     */
    public List<SqlParamEntity> querySqlParamEntity(List<String> list){
        // Every string becomes a VARCHAR parameter, so numeric columns are compared against text
        // values; an empty list gives no parameters.
        List<SqlParamEntity> sqlparam = new ArrayList<>();
        for(String str:list){
            SqlParamEntity sqlParamEntity = new SqlParamEntity();
            sqlParamEntity.setParamType(SqlParamType.VARCHAR);
            sqlParamEntity.setValue(str);
            sqlparam.add(sqlParamEntity);
        }
        return sqlparam;
    }

    /**
     * 获取sql执行结果
     * @param sourceType
     * @param groupId
     * @param dataSql
     * @param paramList
     * @return
     */
    public List<Map<String,Object>> getSqlList(String sourceType, String groupId, String dataSql, List<String> paramList){
        // Combines parameter building, the unchecked query and row extraction, so a failed query
        // shows up only as an empty list.
        List<SqlParamEntity> sqlParamList = querySqlParamEntity(paramList);
        Map<String,Object> result = executeForQuery(sourceType, groupId, dataSql,sqlParamList);
        return getDataSourceList(result);
    }

    /**
     * 获取sql执行结果
     * @param sourceType
     * @param groupId
     * @param dataSql
     * @param paramList
     * @return
     */
    public Map<String,Object> getSqlMap(String sourceType, String groupId, String dataSql, List<String> paramList){
        Map<String,Object> recordMap = new HashMap<>();
        List<SqlParamEntity> sqlParamList = querySqlParamEntity(paramList);
        // Runs the same query as getSqlList, so a failed or empty result gives an empty map.
        Map<String,Object> result = executeForQuery(sourceType, groupId, dataSql,sqlParamList);
        List<Map<String,Object>> recordList = getDataSourceList(result);
        // Only the first row is kept; further rows are dropped without notice.
        if(recordList.size()>0){
            recordMap = recordList.get(0);
        }
        return recordMap;
    }
}
