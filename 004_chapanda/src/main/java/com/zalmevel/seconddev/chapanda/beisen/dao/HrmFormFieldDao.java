/*
 * Looks up form-builder metadata for the current tenant: the id and app id behind a table name,
 * the field id for each data key on a table's main form, the options of one field, and a form id
 * from form_table. Each method builds a parameterised SQL string and passes its values to
 * DatabaseUtils in the same order as the ? placeholders. It runs the query against the LOGIC
 * source of the weaver-ebuilder-form-service group and reads the rows back as maps. Every method
 * catches any exception, logs it and returns its empty default, so callers cannot tell a failed
 * query from one with no rows.
 */
package com.zalmevel.seconddev.chapanda.beisen.dao;

import com.zalmevel.ebuilder.datasource.api.entity.SqlParamEntity;
import com.zalmevel.seconddev.chapanda.beisen.constant.Constants;
import com.zalmevel.seconddev.chapanda.beisen.util.DatabaseUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class HrmFormFieldDao {
	private static final Logger log = LoggerFactory.getLogger(HrmFormFieldDao.class);

	@Autowired
	private DatabaseUtils databaseUtils;

	/**
	 * Returns the id and app_id columns of the first live ebdf_obj row for the table name and
	 * tenant, as that row's own map. With no rows or on error the map is empty, so a caller
	 * reading "id" gets null.
	 */
	public Map<String,Object> queryTableFormId(String tableName) {
		String sourceType = "LOGIC";
		String groupId = "weaver-ebuilder-form-service";

		Map<String,Object> recordMap = new HashMap<>();
		try {
			String dataSql = " select id,app_id from ebdf_obj where table_name=? and delete_type=0 and tenant_key=?";
			log.error("dataSql:"+dataSql);

			List<String> paramList = new ArrayList<>(100);
			paramList.add(tableName);
			paramList.add(Constants.TENANT_KEY);
			List<SqlParamEntity> sqlParamList = this.databaseUtils.querySqlParamEntity(paramList);
			Map<String, Object> result = this.databaseUtils.executeForQuery(sourceType,groupId,dataSql,sqlParamList);
			List<Map<String, Object>> recordList = this.databaseUtils.getDataSourceList(result);
			log.error("queryTableFormId:"+recordList.size());
			if (recordList.size()>0){
				recordMap = recordList.get(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
			log.error("queryTableFormId:e:"+e);
		}

		return recordMap;
	}

	/**
	 * Maps each data key in dataKeyList to the id of the matching field on the main form of
	 * formTable, both as strings; rows that have a sub_form_id are excluded. Keys with no field
	 * are simply absent from the result, and if two rows share a data key, the later row
	 * overwrites the earlier one.
	 */
	public Map<String,Object> queryFromTableField(String formTable,List<String> dataKeyList) {
		String groupId = "weaver-ebuilder-form-service";
		String sourceType = "LOGIC";

		Map<String,Object> fieldMap = new HashMap<>();
		try {
			// one bind placeholder per data key; an empty list matches only ''
			String dataKey = dataKeyList.stream().map(key -> "?").collect(Collectors.joining(","));
			dataKey = dataKeyList.isEmpty() ? "''" : dataKey;
			String dataSql = " select id,form_id,title,data_key  from form_field  where form_id in( select form_id from form_table where table_name=? and delete_type=0 and tenant_key=? )" +
							" \n and data_key in("+dataKey+")" +
							"\n and sub_form_id is null  and tenant_key=? " +
							"\n and delete_type=0";
			log.error("queryFromTableField--dataSql:"+dataSql);

			// Values follow the placeholder order: table name, tenant, the keys, then tenant
			// again. For keys ["gh","hdid"] the list is [formTable, tenant, "gh", "hdid", tenant]
			// against "in(?,?)". With an empty key list only the table name and the two tenants
			// are added, which matches the "''" literal.
			List<String> paramList = new ArrayList<>(100);
			paramList.add(formTable);
			paramList.add(Constants.TENANT_KEY);
			paramList.addAll(dataKeyList);
			paramList.add(Constants.TENANT_KEY);
			List<SqlParamEntity> sqlParamList = this.databaseUtils.querySqlParamEntity(paramList);
			Map<String, Object> result = this.databaseUtils.executeForQuery(sourceType,groupId,dataSql,sqlParamList);
			List<Map<String, Object>> recordList = this.databaseUtils.getDataSourceList(result);
			log.error("queryFromTableField:"+recordList.size());
			for (Map<String, Object> recordMap : recordList) {
				String data_key = String.valueOf(recordMap.get("data_key"));
				String id = String.valueOf(recordMap.get("id"));
				fieldMap.put(data_key, id);
			}
		} catch (Exception e) {
			e.printStackTrace();
			log.error("queryFromTableField:e:"+e);
		}

		return fieldMap;
	}

	/**
	 * Returns the live options of one field as value_key to name, both passed through
	 * String.valueOf, so a null column becomes the text "null". When value keys are duplicated,
	 * the last name read wins.
	 */
	public Map<String,Object> queryFieldOptionByFieldid(String fieldId) {
		String groupId = "weaver-ebuilder-form-service";
		String sourceType = "LOGIC";

		Map<String,Object> optionMap = new HashMap<>();
		try {
			String dataSql = " select name,value_key from field_option where field_id=? " +
							" and tenant_key=? " +
							"\n and delete_type=0";
			log.error("dataSql:"+dataSql);

			List<String> paramList = new ArrayList<>(100);
			paramList.add(fieldId);
			paramList.add(Constants.TENANT_KEY);
			List<SqlParamEntity> sqlParamList = this.databaseUtils.querySqlParamEntity(paramList);
			Map<String, Object> result = this.databaseUtils.executeForQuery(sourceType,groupId,dataSql,sqlParamList);
			List<Map<String, Object>> recordList = this.databaseUtils.getDataSourceList(result);
			log.error("queryFromTableField:"+recordList.size());
			for (Map<String, Object> recordMap : recordList) {
				String name = String.valueOf(recordMap.get("name"));
				String value_key = String.valueOf(recordMap.get("value_key"));
				optionMap.put(value_key, name);
			}
		} catch (Exception e) {
			e.printStackTrace();
			log.error("queryFromTableField:e:"+e);
		}

		return optionMap;
	}
	/**
	 * Reads form_id from form_table rather than ebdf_obj and returns it as a string, or "" when
	 * there is no live row or the query fails.
	 */
	public String queryTableFormIdByTableName(String tableName) {
		String sourceType = "LOGIC";
		String groupId = "weaver-ebuilder-form-service";

		String form_id="";
		try {
			String dataSql = " select form_id from form_table where table_name=? and delete_type=0 and tenant_key=?";
			log.error("dataSql:"+dataSql);

			List<String> paramList = new ArrayList<>(100);
			paramList.add(tableName);
			// The tenant is named by its full class name here; it is the same Constants that the
			// other methods in this class use.
			paramList.add(com.zalmevel.seconddev.chapanda.beisen.constant.Constants.TENANT_KEY);
			List<SqlParamEntity> sqlParamList = this.databaseUtils.querySqlParamEntity(paramList);
			Map<String, Object> result = this.databaseUtils.executeForQuery(sourceType,groupId,dataSql,sqlParamList);
			List<Map<String, Object>> recordList = this.databaseUtils.getDataSourceList(result);
			log.error("queryTableFormId:"+recordList.size());
			if (recordList.size()>0){
				Map<String, Object> recordMap = recordList.get(0);
				form_id=String.valueOf(recordMap.get("form_id"));
			}
		} catch (Exception e) {
			e.printStackTrace();
			log.error("queryTableFormId:e:"+e);
		}

		return form_id;
	}
	
}
