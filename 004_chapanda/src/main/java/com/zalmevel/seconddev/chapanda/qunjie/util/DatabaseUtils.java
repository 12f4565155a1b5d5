/*
 * Wraps the platform data-set service so callers can run Base64-encoded SQL against a named source
 * type and group, and read rows back as maps with lowercased keys. Query methods build an
 * ExecuteSqlEntity from the encoded SQL, the group id, the source type and optional VARCHAR
 * parameters, pass it to the service, and hand the returned map to getDataSourceList.
 * getDataSourceList keeps records only when the status is OK and the count is positive. Only the
 * two executeSql overloads throw when the service reports FAIL; the other execute methods return
 * the raw map unchecked. getSqlList and getSqlMap chain parameter building, the query and row
 * extraction into one call, and the group, data-set and field lookups pass straight through to the
 * service.
 */
package com.zalmevel.seconddev.chapanda.qunjie.util;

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
     * The SQL runs and the group, data-set and field lookups in this class all go through this
     * service.
     */
    @Autowired
    private DataSetService dataSetService;
    @Autowired
    private EbFormDataService dataService;
    
    /**
     * Runs the entity as given and fails fast: a status of FAIL in any letter case, such as
     * "fail", is logged with the full response and turned into a RuntimeException, so a returned
     * map never carries that status.
     */
    public Map<String,Object> executeSql(ExecuteSqlEntity entity){
    	Map<String, Object> map = dataSetService.executeSql(entity);
		if("FAIL".equals(CommonUtils.null2String(map.get("status")).toUpperCase(Locale.ROOT))) {
			log.error("sql执行失败=>{}",JSONObject.toJSONString(map));
			throw new RuntimeException("sql执行异常");
		}
    	return map;
    }
    
    /**
     * Applies the same failure check as the single-argument overload, but goes through
     * executeForQuery with paging set on the entity; the paging values are written into the
     * caller's entity, so they stay there if that entity is reused.
     */
    public Map<String,Object> executeSql(ExecuteSqlEntity entity,int pageNo,int pageSize){
    	entity.setPageNo(pageNo);
    	entity.setPageSize(pageSize);
    	Map<String, Object> map = dataSetService.executeForQuery(entity);
		if("FAIL".equals(CommonUtils.null2String(map.get("status")).toUpperCase(Locale.ROOT))) {
			log.error("sql执行失败=>{}",JSONObject.toJSONString(map));
			throw new RuntimeException("sql执行异常");
		}
    	return map;
    }
    
    /**
     * 实例化sql实体
     * @param sql
     * @param groupId
     * @return
     */
    public ExecuteSqlEntity getExecuteSqlEntity (String sql,String groupId) {
    	// The plain SQL is logged before encoding, so the readable statement appears in the log.
    	log.error("sql=>{}",sql);
    	ExecuteSqlEntity executeSqlEntity = new ExecuteSqlEntity();
		// The service receives SQL as Base64 text, so every builder in this class encodes through
		// base64 rather than setting the raw SQL.
		executeSqlEntity.setSql(base64(sql));
		executeSqlEntity.setGroupId(groupId);
		// Unlike the builders that take a sourceType string, this one always fixes the source type
		// to LOGIC and the group key to "0".
		executeSqlEntity.setSourceType(SourceType.LOGIC);
		executeSqlEntity.setGroupKey("0");
		return executeSqlEntity;
    }
    
    public String base64(String sql) {
    	return Base64.encode(sql);
    }
    
    /**
     * 获取结果集
     * @param map
     * @return
     */
    public List<Map<String, Object>> getDataSourceList(Map<String,Object> map){
    	List<Map<String,Object>> entity = new ArrayList<>();
    	// Rows are taken only when the status is OK in any letter case and count is a positive
    	// number; any other status, or a zero or absent count, yields an empty list rather than
    	// null.
    	if("OK".equals(CommonUtils.null2String(map.get("status")).toUpperCase(Locale.ROOT))) {
			if(map.get("count")!=null && CommonUtils.getIntValue(map.get("count"))>0){
				entity = (List<Map<String, Object>>) map.get("records");
			}
		}
    	// keyToLowerCase builds new maps, so the row maps held in the service response are not
    	// modified.
    	return keyToLowerCase(entity);
    }

	/**
	 * 获取结果集
	 * @param map
	 * @return
	 */
	public Map<String, Object> getOneDataSource(Map<String,Object> map){
		List<Map<String,Object>> entity = getDataSourceList(map);
		// Returns the first row, or a new empty map when there are no rows, so callers get a
		// non-null map either way.
		return CollectionUtil.isNotEmpty(entity)?entity.get(0):new HashMap<>();
	}
    
    /**
     * 将map进行key转小写
     */
    public List<Map<String,Object>> keyToLowerCase(List<Map<String,Object>> orgMapList){
        List<Map<String,Object>> resultList = new ArrayList<>();
        for (Map<String,Object> orgMap : orgMapList) {
            resultList.add(keyToLowerCase(orgMap));
        }
        return resultList;
    }
    
    public Map<String,Object> keyToLowerCase(Map<String,Object> orgMap){
        Map<String,Object> resultMap = new HashMap<>();
        // Null or empty input yields a new empty map, never null.
        if(orgMap==null || orgMap.isEmpty()){
            return resultMap;
        }
        Set<Map.Entry<String, Object>> entrySet = orgMap.entrySet();
        Iterator<Map.Entry<String, Object>> iterator = entrySet.iterator();
        while(iterator.hasNext()){
            Map.Entry<String, Object> entry =iterator.next();
            String key = entry.getKey();
            Object value = entry.getValue();
            // Keys that differ only in case, such as "ID" and "id", collapse into one entry, and
            // whichever the iterator reaches last keeps its value.
            resultMap.put(key.toLowerCase(), value);
        }
        return resultMap;
    }
    
    /**
     * 获取数据集的分组
     * @param sourceType 数据源类型
     * @return
     */
    public List<Map<String, Object>> getDataGroups(String sourceType,Boolean flag){
		GroupQuery query = new GroupQuery();
		// SourceType.valueOf needs the exact enum constant name and throws
		// IllegalArgumentException for anything else; the same holds in every method here that
		// takes a sourceType string.
		query.setSourceType(SourceType.valueOf(sourceType));
		query.setShowSqlDataset(flag);
		DynamicParamDto dynamicParamDto = new DynamicParamDto();
		// The group query always runs with this fixed user id and tenant key, not the caller's.
		dynamicParamDto.setUserId(10000L);
		dynamicParamDto.setTenantKey("tk");
		query.setDynamicParamDto(dynamicParamDto);
    	return dataSetService.getDataGroups(query);
    }
    
    /**
     * 通过分组ID获取数据集列表
     * @param sourceType 数据源类型
     * @param groupId 分组id
     * @param pageNum
     * @param pageSize
     * @return
     */
    public Map<String, Object> getDataSets(String sourceType, String groupId, Integer pageNum, Integer pageSize){
    	TableQuery tableQuery = new TableQuery();
    	tableQuery.setSourceType(SourceType.valueOf(sourceType));
		tableQuery.setGroupId(groupId);
		// Page number and size are passed through unchanged; no defaults are applied here, unlike
		// getMysqlPagedSql.
		tableQuery.setPageNo(pageNum);
		tableQuery.setPageSize(pageSize);
    	return dataSetService.getDataSetsByPage(tableQuery);
    }
    
    /**
     * 获取数据集字段信息
     * @param sourceType 数据源类型
     * @param sourceId 数据源ID
     * @param groupId 分组id
     * @return
     */
    public List<Map<String, Object>> getFields(String sourceType,String sourceId,String groupId){
    	FieldQuery query = new FieldQuery();
    	query.setSourceType(SourceType.valueOf(sourceType));
    	query.setSourceId(sourceId);
    	query.setGroupId(groupId);
    	return dataSetService.getFields(query);
    }
    
    /**
     * 执行SQL语句
     * @param sourceType 数据源类型
     * @param groupId 分组id
     * @param sql
     * @return
     */
    public Map<String, Object> execute(String sourceType,String groupId,String sql){
    	// Returns the service's raw map without the FAIL check done by executeSql; pass it to
    	// getDataSourceList to read the rows.
    	ExecuteSqlEntity executeSqlEntity = new ExecuteSqlEntity();
		executeSqlEntity.setSql(base64(sql));
		executeSqlEntity.setGroupId(groupId);
		executeSqlEntity.setSourceType(SourceType.valueOf(sourceType));
    	return dataSetService.executeSql(executeSqlEntity);
    }
    
    /**
     * 执行SQL语句
     * @param sourceType 数据源类型
     * @param groupId 分组id
     * @param sql
     * @return 影响行
     */
    public Map<String, Object> executeUpdate(String sourceType,String groupId,String sql){
    	ExecuteSqlEntity executeSqlEntity = new ExecuteSqlEntity();
		executeSqlEntity.setSql(base64(sql));
		executeSqlEntity.setGroupId(groupId);
		executeSqlEntity.setSourceType(SourceType.valueOf(sourceType));
    	return dataSetService.executeForUpdate(executeSqlEntity);
    }
    
    /**
     * 执行查询SQL语句（有参数）
     * @param sourceType 数据源类型
     * @param groupId 分组id
     * @param sql
     * @param sqlparam 参数信息
     * @return
     */
    public Map<String, Object> executeForQuery(String sourceType,String groupId,String sql,List<SqlParamEntity> sqlparam){
    	ExecuteSqlEntity executeSqlEntity = new ExecuteSqlEntity();
		executeSqlEntity.setSql(base64(sql));
		executeSqlEntity.setGroupId(groupId);
		executeSqlEntity.setSourceType(SourceType.valueOf(sourceType));
		// Parameters are attached as given; querySqlParamEntity builds them from plain strings.
		executeSqlEntity.setParams(sqlparam);
    	return dataSetService.executeSql(executeSqlEntity);
    }
    
    /**
     * 执行SQL语句（有参数）
     * @param sourceType 数据源类型
     * @param groupId 分组id
     * @param sql
     * @return 影响行
     */
    public Map<String, Object> executeForUpdate(String sourceType,String groupId,String sql,List<SqlParamEntity> sqlparam){
    	ExecuteSqlEntity executeSqlEntity = new ExecuteSqlEntity();
		executeSqlEntity.setSql(base64(sql));
		executeSqlEntity.setGroupId(groupId);
		executeSqlEntity.setSourceType(SourceType.valueOf(sourceType));
		executeSqlEntity.setParams(sqlparam);
    	return dataSetService.executeForUpdate(executeSqlEntity);
    }
    
    /**
     * 获取分页的SQL
     * @param sql SQL
     * @param pageNo 当前页
     * @param pageSize 每页记录数
     * @return 分页SQL
     */
    public String getMysqlPagedSql(String sql, int pageNo, int pageSize) {
		// Non-positive inputs fall back to page 1 and 20 rows per page.
		if (pageNo <= 0) {
			pageNo = 1;
		}
		if (pageSize <= 0) {
			pageSize = 20;
		}
		// Example: pageNo 3 and pageSize 20 give start 40 and end 60, so the appended clause is "
		// LIMIT 40,20"; end minus start always equals pageSize.
		int start = (pageNo - 1) * pageSize;
		int end = pageNo * pageSize;
		// The MySQL offset,count clause is appended to the end of the statement, so the given SQL
		// must not already end in its own LIMIT.
		return new StringBuffer().append(sql).append(" LIMIT " + start + "," + (end - start)).toString();
	}
    
    
    public List<SqlParamEntity> querySqlParamEntity(List<String> list){
    	List<SqlParamEntity> sqlparam =new ArrayList<>();
    	// Each string becomes one VARCHAR parameter in list order, so the list must follow the
    	// order in which the SQL expects its parameters; an empty list gives no parameters.
    	for (String str : list) {
			SqlParamEntity sqlParamEntity = new SqlParamEntity();
			sqlParamEntity.setParamType(SqlParamType.VARCHAR);
			sqlParamEntity.setValue(str);
			sqlparam.add(sqlParamEntity);
		}
    	return sqlparam;
    }
    
    /***
     * 获取数据源信息
     * @param sourceType
     * @param groupId 分组id
     * @param dataSql
     * @param paramList
     * @return
     */
    public List<Map<String, Object>> getSqlList(String sourceType,String groupId,String dataSql,List<String> paramList){
    	List<SqlParamEntity> sqlParamList =querySqlParamEntity(paramList);
		// There is no FAIL check on this path: a failed query just yields an empty list from
		// getDataSourceList.
		Map<String, Object> result = executeForQuery(sourceType,groupId, dataSql, sqlParamList);
		return getDataSourceList(result);
    }
    
    
   
    /***
     * 数据源查询 返回map
     * @param sourceType
     * @param groupId
     * @param dataSql
     * @param paramList
     * @return Map
     */
    public Map<String, Object> getSqlMap(String sourceType,String groupId,String dataSql,List<String> paramList){
    	Map<String, Object> recordMap = new HashMap<String, Object>();
    	List<SqlParamEntity> sqlParamList =querySqlParamEntity(paramList);
		Map<String, Object> result = executeForQuery(sourceType,groupId, dataSql, sqlParamList);
		List<Map<String,Object>> recordList = getDataSourceList(result);
		// Only the first row is kept and any extra rows are dropped; with no rows, the empty map
		// created above is returned.
		if(recordList.size()>0) {
			recordMap=recordList.get(0);
		}
		return recordMap;
    }
    
}
