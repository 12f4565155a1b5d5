/*
 * Wraps DataSetService so callers can pass plain SQL text. Each builder Base64-encodes the SQL
 * into an ExecuteSqlEntity with a group id and source type before handing it to the service.
 * Responses are maps with status, count and records. getDataSourceList and the helpers built on it
 * keep records only when status is OK and count is positive, and lowercase every column key. Only
 * the two executeSql overloads turn a FAIL status into an exception; execute, executeUpdate,
 * executeForQuery and executeForUpdate return the service map unchecked. querySqlParamEntity
 * builds positional parameters for the parameterized calls, and getMysqlPagedSql appends a LIMIT
 * clause.
 */
package com.zalmevel.seconddev.chapanda.feishu.util;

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

@Component
public class DatabaseUtils {
    private static final Logger log = LoggerFactory.getLogger(DatabaseUtils.class);
    @Autowired
    private DataSetService dataSetService;
    @Autowired
    private EbFormDataService dataService;

    /**
     * 调用dataSetService中的executeSql方法
     *
     * @param entity
     * @return
     */
    public Map<String, Object> executeSql(ExecuteSqlEntity entity) {
        // The status is upper-cased with Locale.ROOT before comparison, so "fail" and "Fail" also
        // raise the exception; any other status value is returned to the caller as-is.
        Map<String, Object> map = dataSetService.executeSql(entity);
        //如果返回的状态是FAIL的话抛出异常
        if ("FAIL".equals(CommonUtils.null2String(map.get("status")).toUpperCase(Locale.ROOT))) {
            // The full service response is only in this log line; the thrown exception carries a
            // generic message, so look here for the cause.
            log.error("sql执行失败=>{}", JSONObject.toJSONString(map));
            throw new RuntimeException("sql执行异常");
        }
        return map;
    }

    public Map<String, Object> executeSql(ExecuteSqlEntity entity, int pageNo, int pageSize) {
        // The page fields are written onto the caller's entity, so reusing the same entity for
        // another call keeps these values. This overload goes through executeForQuery instead of
        // executeSql but applies the same FAIL check.
        entity.setPageNo(pageNo);
        entity.setPageSize(pageSize);
        Map<String, Object> map = dataSetService.executeForQuery(entity);
        //如果返回的状态是FAIL的话抛出异常
        if ("FAIL".equals(CommonUtils.null2String(map.get("status")).toUpperCase(Locale.ROOT))) {
            log.error("sql执行失败=>{}", JSONObject.toJSONString(map));
            throw new RuntimeException("sql执行异常");
        }
        return map;
    }

    /**
     * 使用base64对sql进行编码
     *
     * @param sql
     * @return
     */
    public ExecuteSqlEntity getExecuteSqlEntity(String sql, String groupId) {
        // Logs the raw, unencoded SQL at error level on every call, not only on failure.
        log.error("sql=>{}", sql);
        ExecuteSqlEntity executeSqlEntity = new ExecuteSqlEntity();
        //对sql进行编码
        executeSqlEntity.setSql(this.base64(sql));
        executeSqlEntity.setGroupId(groupId);
        // Source type is fixed to LOGIC and group key to "0"; to use another source type, call
        // execute or executeForQuery, which take it as a string.
        executeSqlEntity.setSourceType(SourceType.LOGIC);
        executeSqlEntity.setGroupKey("0");
        return executeSqlEntity;
    }

    //使用hutool中的Base64工具对sql进行编码
    public String base64(String sql) {
        // Hutool encodes the string's UTF-8 bytes; for example "SELECT 1" becomes "U0VMRUNUIDE=".
        // Every SQL-sending method here relies on this encoding.
        return Base64.encode(sql);
    }

    /**
     * 删选数据
     *
     * @param map
     * @return
     */
    public List<Map<String, Object>> getDataSourceList(Map<String, Object> map) {
        // Starts empty so that a non-OK status, a missing count or a count of zero all yield an
        // empty list rather than null.
        List<Map<String, Object>> entity = new ArrayList<>();
        if ("OK".equals(CommonUtils.null2String(map.get("status")).toUpperCase(Locale.ROOT))) {
            // Both conditions are needed: count must be present and above zero before records is
            // read with an unchecked cast.
            if (map.get("count") != null && CommonUtils.getIntValue(map.get("count")) > 0) {
                //返回数据包含三部分 status,count,records
                entity = (List<Map<String, Object>>) map.get("records");
            }
        }
        // Records are rebuilt with lowercased keys, so callers must read columns in lower case,
        // e.g. "USER_ID" is read as "user_id".
        return this.keyToLowerCase(entity);
    }

    /**
     * 获取第一条数据
     *
     * @param map
     * @return
     */
    public Map<String, Object> getOneDataSource(Map<String, Object> map) {
        List<Map<String, Object>> entity = this.getDataSourceList(map);
        // Returns a new empty map instead of null when there are no rows, so callers can call get
        // without a null check.
        return CollectionUtil.isNotEmpty(entity) ? entity.get(0) : new HashMap<>();
    }

    /**
     * 将每条数据的key转为小写
     *
     * @param orgMapList
     * @return
     */
    public List<Map<String, Object>> keyToLowerCase(List<Map<String, Object>> orgMapList) {
        // Builds a new list of new maps; the input list and its maps are left unchanged.
        List<Map<String, Object>> resultList = new ArrayList<>();
        for (Map<String, Object> stringObjectMap : orgMapList) {
            resultList.add(this.keyToLowerCase(stringObjectMap));
        }
        return resultList;
    }

    /**
     * 将key转为小写
     *
     * @param orgMap
     * @return
     */
    public Map<String, Object> keyToLowerCase(Map<String, Object> orgMap) {
        Map<String, Object> resultMap = new HashMap<>();
        // A null or empty map yields a new empty map, so each list element maps to a non-null
        // result.
        if ((orgMap == null) || orgMap.isEmpty()) {
            return resultMap;
        }

        Set<Map.Entry<String, Object>> entrySet = orgMap.entrySet();
        //遍历
        for (Map.Entry<String, Object> objectEntry : entrySet) {
            // Keys that differ only in case, such as "Name" and "NAME", collapse into one entry,
            // and whichever the entry set yields last wins. toLowerCase() uses the JVM default
            // locale.
            String key = objectEntry.getKey();
            Object value = objectEntry.getValue();
            //转为小写
            resultMap.put(key.toLowerCase(), value);
        }
        return resultMap;
    }

    /**
     * 获取数据分组
     *
     * @param sourceType
     * @param isShowSql
     * @return
     */
    public List<Map<String, Object>> getDataGroups(String sourceType, Boolean isShowSql) {
        GroupQuery query = new GroupQuery();
        // SourceType.valueOf needs the exact enum constant name; any other string throws
        // IllegalArgumentException before the service is called.
        query.setSourceType(SourceType.valueOf(sourceType));
        query.setShowSqlDataset(isShowSql);
        DynamicParamDto dynamicParamDto = new DynamicParamDto();
        // The user id and tenant key are fixed values sent with every group query, whoever the
        // caller is.
        dynamicParamDto.setUserId(10000L);
        dynamicParamDto.setTenantKey("tk");
        query.setDynamicParamDto(dynamicParamDto);
        return dataSetService.getDataGroups(query);
    }

    /**
     * 分页查询
     *
     * @param sourceType
     * @param groupId
     * @param pageNum
     * @param pageSize
     * @return
     */
    public Map<String, Object> getDataSets(String sourceType, String groupId, Integer pageNum, Integer pageSize) {
        TableQuery tableQuery = new TableQuery();
        // Page number and size are passed through without defaulting, unlike getMysqlPagedSql,
        // which replaces values of zero or below.
        tableQuery.setSourceType(SourceType.valueOf(sourceType));
        tableQuery.setGroupId(groupId);
        tableQuery.setPageNo(pageNum);
        tableQuery.setPageSize(pageSize);
        return dataSetService.getDataSetsByPage(tableQuery);
    }

    /**
     * 不分页获取字段信息
     *
     * @param sourceType
     * @param sourceId
     * @param groupId
     * @return
     */
    public List<Map<String, Object>> getFields(String sourceType, String sourceId, String groupId) {
        FieldQuery query = new FieldQuery();
        // Returns every field of the source in one call, without paging.
        query.setSourceType(SourceType.valueOf(sourceType));
        query.setSourceId(sourceId);
        query.setGroupId(groupId);
        return dataSetService.getFields(query);
    }

    /**
     * 执行 SQL 语句，一次查询返回所有待查结果
     *
     * @param sourceType 源类型
     * @param groupId    数据组
     * @param sql        sql数据
     * @return
     */
    public Map<String, Object> execute(String sourceType, String groupId, String sql) {
        // Unlike getExecuteSqlEntity, no group key is set and the source type comes from the
        // argument. The raw service map is returned with no FAIL check; pass it to
        // getDataSourceList to extract rows.
        ExecuteSqlEntity executeSqlEntity = new ExecuteSqlEntity();
        executeSqlEntity.setSql(this.base64(sql));
        executeSqlEntity.setGroupId(groupId);
        executeSqlEntity.setSourceType(SourceType.valueOf(sourceType));
        return dataSetService.executeSql(executeSqlEntity);
    }

    /**
     * 执行 ddl 、insert 、delete 、update 等更新操作
     *
     * @param ds  源类型
     * @param sql sql
     * @return
     */
    public Map<String, Object> executeUpdate(String ds, String dataGroupId, String sql) {
        // Sent through the service's executeForUpdate rather than executeSql, and returned
        // unchecked.
        ExecuteSqlEntity executeSqlEntity = new ExecuteSqlEntity();
        executeSqlEntity.setSql(this.base64(sql));
        executeSqlEntity.setGroupId(dataGroupId);
        executeSqlEntity.setSourceType(SourceType.valueOf(ds));
        return dataSetService.executeForUpdate(executeSqlEntity);
    }

    /**
     * 执行带参数的 SQL 查询语句，一次查询返回所有待查结果
     *
     * @param sourceType 源类型
     * @param groupId    数据组
     * @param sql        sql数据
     * @return
     */
    public Map<String, Object> executeForQuery(String sourceType, String groupId, String sql, List<SqlParamEntity> sqlparam) {
        // The parameters bind to the SQL placeholders in list order; build them with
        // querySqlParamEntity.
        ExecuteSqlEntity executeSqlEntity = new ExecuteSqlEntity();
        executeSqlEntity.setSql(this.base64(sql));
        executeSqlEntity.setGroupId(groupId);
        executeSqlEntity.setSourceType(SourceType.valueOf(sourceType));
        executeSqlEntity.setParams(sqlparam);
        return dataSetService.executeSql(executeSqlEntity);
    }

    /**
     * 执行带参数的 ddl 、insert 、delete 、update 等更新操作
     *
     * @param ds  源类型
     * @param sql sql
     * @return
     */
    public Map<String, Object> executeForUpdate(String ds, String dataGroupId, String sql, List<SqlParamEntity> sqlparam) {
        // Parameterized counterpart of executeUpdate; the parameter list is attached as given,
        // with no count check against the placeholders.
        ExecuteSqlEntity executeSqlEntity = new ExecuteSqlEntity();
        executeSqlEntity.setSql(this.base64(sql));
        executeSqlEntity.setGroupId(dataGroupId);
        executeSqlEntity.setSourceType(SourceType.valueOf(ds));
        executeSqlEntity.setParams(sqlparam);
        return dataSetService.executeForUpdate(executeSqlEntity);
    }


    /**
     * MYSQL构造分页
     *
     * @param sql
     * @param pageNo
     * @param pageSize
     * @return
     */
    public String getMysqlPagedSql(String sql, int pageNo, int pageSize) {
        // A page number of zero or below is treated as page 1, and a page size of zero or below
        // falls back to 20.
        if (pageNo <= 0) {
            pageNo = 1;
        }

        if (pageSize <= 0) {
            pageSize = 20;
        }
        // Example: pageNo 3 and pageSize 20 give start 40 and end 60, so " LIMIT 40,20" is
        // appended. end-start always equals pageSize. Products beyond the int range wrap around.
        int start = (pageNo - 1) * pageSize;
        int end = pageNo * pageSize;
        // The clause is appended directly to the given SQL, so that SQL must not already end in a
        // LIMIT clause.
        return new StringBuffer().append(sql).append(" LIMIT "+start+","+(end-start)).toString();
    }

    /**
     * 构造参数化查询的参数列表
     * @param cond
     * @return
     */
    public List<SqlParamEntity> querySqlParamEntity(List<String>cond){
        // Each string becomes one VARCHAR parameter in the same order. An empty list gives no
        // parameters, and a null list throws NullPointerException in the loop.
        List<SqlParamEntity>sqlparam=new ArrayList<>();
        for(String str:cond){
            SqlParamEntity sqlParamEntity=new SqlParamEntity();
            sqlParamEntity.setParamType(SqlParamType.VARCHAR);
            sqlParamEntity.setValue(str);
            sqlparam.add(sqlParamEntity);
        }
        return sqlparam;
    }

    /**
     * 根据传入的Sql语句，返回List<Map>格式结果
     * @param sourceType 数据源
     * @param groupId
     * @param dataSql  定义sql
     * @param paramList 传入参数
     * @return
     */
    public List<Map<String, Object>> getSqlList(String sourceType, String groupId, String dataSql,List<String> paramList){
        List<SqlParamEntity> sqlParamList=querySqlParamEntity(paramList);
        // executeForQuery does not check for FAIL. A failed query therefore has a non-OK status
        // and comes back as an empty list, the same as a query with no rows.
        Map<String,Object> result=executeForQuery(sourceType, groupId, dataSql,sqlParamList);
        return getDataSourceList(result);
    }

    /**
     * Parameterized form of getOneDataSource: returns the first row with lowercased keys, or an
     * empty map when there are no rows or the status is not OK.
     */
    public Map<String,Object> getSqlMap(String sourceType, String groupId, String dataSql,List<String> paramList){
        //创建返回对象
        Map<String,Object> recordMap=new HashMap<>();
        List<SqlParamEntity> sqlParamList=querySqlParamEntity(paramList);
        Map<String,Object> result=executeForQuery(sourceType, groupId, dataSql,sqlParamList);
        List<Map<String,Object>> recordList = getDataSourceList(result);
        // Only the first record is kept; any further rows are discarded without notice.
        if(recordList.size()>0){
            recordMap=recordList.get(0);
        }
        return recordMap;
    }
}
