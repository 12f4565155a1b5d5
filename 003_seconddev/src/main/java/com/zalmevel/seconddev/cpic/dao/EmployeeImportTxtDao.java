/*
 * Serves an employee text import: it reads the drwj column of an import record, builds lookup maps
 * (position description to department and position ids, dictionary code to id, property key to
 * value, option value_key to name, data_key to field id), checks whether an employee with a given
 * id number exists in the tenant, and writes the import counts back onto the record. Each method
 * builds SQL with ? marks, adds bind values in the same order, and runs them through
 * DatabaseUtils, some with the form-service group and some with the HR-service group. Every public
 * method catches any exception, logs it and returns its empty default, so an error looks like no
 * data.
 */
package com.zalmevel.seconddev.cpic.dao;

import com.zalmevel.ebuilder.datasource.api.entity.SqlParamEntity;
import com.zalmevel.seconddev.prod.util.DatabaseUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class EmployeeImportTxtDao {
	
	private static final Logger log = LoggerFactory.getLogger(EmployeeImportTxtDao.class);
	/**
	 * Injected helper that converts bind values, runs the SQL and unpacks rows for every method
	 * here.
	 */
	@Autowired
	private DatabaseUtils databaseUtils; 
	
	/** 查询主表信息 **/
	public Map<String,Object> queryMainDataByFormDataId(String tenant_key,String form_data_id){
		// Returns the first non-deleted uf_employee_exp row for this form data id in the tenant,
		// holding only drwj, or an empty map.
		String groupId = "weaver-ebuilder-form-service";
		String sourceType = "LOGIC";
		Map<String,Object> recordMap = new HashMap<String,Object>();

		try{
			String dataSql = " select drwj "
					+ " from uf_employee_exp "
					+ " where form_data_id = ?\n and tenant_key=?\n and delete_type=0 \n";
			
			log.error("queryMainDataByFormDataId--dataSql:"+dataSql);
			

			List<String> paramList = new ArrayList<String>(100);
			paramList.add(form_data_id);
			paramList.add(tenant_key);
			
			List<SqlParamEntity> sqlParamList = databaseUtils.querySqlParamEntity(paramList);
			
			Map<String,Object> result = databaseUtils.executeForQuery(sourceType, groupId, dataSql, sqlParamList);
			List<Map<String,Object>> recordList = databaseUtils.getDataSourceList(result);
			
			log.error("queryMainDataByFormDataId-recordList:"+recordList.size());
			
			if(recordList.size()>0){
				recordMap = recordList.get(0);
			}
		}catch(Exception e){
			e.printStackTrace();
			log.error("queryMainDataByFormDataId-e:"+e);
		}
		
		return recordMap;
	}
	
	/** 按岗位描述获取部门id和岗位id **/
	public Map<String,Map<String,String>> getHrmDepartmentCode(String tenant_key){
		String groupId = "weaver-ebuilder-form-service";
		String sourceType = "LOGIC";
		Map<String,Map<String,String>> dataMap = new HashMap<String,Map<String,String>>();

		try{
			// Reads every department and position pair of the tenant; the result is
			// keyed by position description.
			String dataSql = " select p.description,d.id as departmentid,d.code as departmentcode,d.name as departmentname,p.code as  positioncod,p.name as positionname,p.id as positionid\n"
					+ " from eteams.department d\n"
					+ " inner join eteams.position p on p.DEPARTMENT = d.id\n"
					+ " where d.tenant_key = ? \n and p.tenant_key = ? \n";
			
			log.error("dataSql:"+dataSql);
			

			List<String> paramList = new ArrayList<String>(100);
			// The tenant is bound twice, first for the department condition and then for the
			// position condition.
			paramList.add(tenant_key);
			paramList.add(tenant_key);
			
			List<SqlParamEntity> sqlParamList = databaseUtils.querySqlParamEntity(paramList);
			
			Map<String,Object> result = databaseUtils.executeForQuery(sourceType, groupId, dataSql, sqlParamList);
			List<Map<String,Object>> recordList = databaseUtils.getDataSourceList(result);
			
			log.error("recordList:"+recordList.size());
			
			for(int i=0;i<recordList.size();i++){
				Map<String,Object> recordMap = recordList.get(i);
				
				String description = String.valueOf(recordMap.get("description"));
				String departmentid = String.valueOf(recordMap.get("departmentid"));
				String positionid = String.valueOf(recordMap.get("positionid"));
				
				// Blank descriptions are skipped. When several positions share a description, the
				// last row read replaces earlier ones. Only departmentid and positionid are kept,
				// as strings.
				if(StringUtils.isNotBlank(description)){
					Map<String,String> postMap = new HashMap<String,String>();
					postMap.put("departmentid", departmentid);
					postMap.put("positionid", positionid);
					
					dataMap.put(description, postMap);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
			log.error("queryMainDataByFormDataId-e:"+e);
		}
		
		return dataMap;
	}
	
	/** 获取字典的id **/
	public Map<String,Object> getHrDictionarySetting(String tenant_key,String type){
		// Reads through the HR-service group and filters only on type; the map holds each
		// non-blank code with its id as strings, and a repeated code keeps the last row's id.
		String groupId = "weaver-hr-service";
		String sourceType = "LOGIC";
		Map<String,Object> dataMap = new HashMap<String,Object>();

		try{
			String dataSql = "select code,name,id from hr_dictionary_setting where type=? ";
			
			log.error("dataSql:"+dataSql);
			

			List<String> paramList = new ArrayList<String>(100);
			paramList.add(type);
			
			List<SqlParamEntity> sqlParamList = databaseUtils.querySqlParamEntity(paramList);
			
			Map<String,Object> result = databaseUtils.executeForQuery(sourceType, groupId, dataSql, sqlParamList);
			List<Map<String,Object>> recordList = databaseUtils.getDataSourceList(result);
			
			log.error("recordList:"+recordList.size());
			
			for(int i=0;i<recordList.size();i++){
				Map<String,Object> recordMap = recordList.get(i);
				
				String code = String.valueOf(recordMap.get("code"));
				String id = String.valueOf(recordMap.get("id"));
				
				if(StringUtils.isNotBlank(code)){
					dataMap.put(code, id);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
			log.error("e:"+e);
		}
		
		return dataMap;
	}
	
	/** 判断人员是否存在 **/
	public Map<String,Object> queryEmployeeByNationalId(String tenant_key,String nationalid){
		String groupId = "weaver-hr-service";
		String sourceType = "LOGIC";
		Map<String,Object> recordMap = new HashMap<String,Object>();

		try{
			// Matches on id_no within the tenant; an empty map means no employee was found,
			// otherwise the first id is used.
			String dataSql = " select h.id \n"
					+ " from hr_userinfo k \n"
					+ " inner join eteams.employee h on h.id = k.user\n"
					+ " where k.id_no = ? \n"
					+ " and h.tenant_key = ? \n";
			
			log.error("dataSql:"+dataSql);
			

			List<String> paramList = new ArrayList<String>(100);
			paramList.add(nationalid);
			paramList.add(tenant_key);
			
			List<SqlParamEntity> sqlParamList = databaseUtils.querySqlParamEntity(paramList);
			
			Map<String,Object> result = databaseUtils.executeForQuery(sourceType, groupId, dataSql, sqlParamList);
			List<Map<String,Object>> recordList = databaseUtils.getDataSourceList(result);
			
			log.error("recordList:"+recordList.size());
			
			// The returned row carries only the key id.
			if(recordList.size()>0){
				recordMap = recordList.get(0);
			}
		}catch(Exception e){
			e.printStackTrace();
			log.error("e:"+e);
		}
		
		return recordMap;
	}
	
	/** 属性值 **/
	public Map<String,String> queryPropDataByDl(String tenant_key,String dl){
		// Loads uf_prop entries of category dl into a pkey to pvalue map; blank keys are skipped
		// and a repeated key keeps the last value read.
		String groupId = "weaver-hr-service";
		String sourceType = "LOGIC";
		Map<String,String> dataMap = new HashMap<String,String>();

		try{
			String dataSql = " select pkey,pvalue from uf_prop where dl = ? ";
			
			log.error("dataSql:"+dataSql);
			

			List<String> paramList = new ArrayList<String>(100);
			paramList.add(dl);
			
			List<SqlParamEntity> sqlParamList = databaseUtils.querySqlParamEntity(paramList);
			
			Map<String,Object> result = databaseUtils.executeForQuery(sourceType, groupId, dataSql, sqlParamList);
			List<Map<String,Object>> recordList = databaseUtils.getDataSourceList(result);
			
			log.error("recordList:"+recordList.size());
			
			for(int i=0;i<recordList.size();i++){
				Map<String,Object> recordMap = recordList.get(i);
				
				String pkey = String.valueOf(recordMap.get("pkey"));
				String pvalue = String.valueOf(recordMap.get("pvalue"));
				
				if(StringUtils.isNotBlank(pkey)){
					dataMap.put(pkey, pvalue);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
			log.error("e:"+e);
		}
		
		return dataMap;
	}
	
	/** 更新 导入txt文件后的结果 **/
	public Map<String,Object> updateEmployeeImpResult(String tenant_key,String form_data_id,String drsl,String xzsl,String gxsl,String sbsl){
		// Writes the four counts onto the uf_employee_exp record of the form data id; they are
		// bound in SET order drsl, xzsl, gxsl, sbsl, followed by form_data_id and tenant_key.
		String groupId = "weaver-ebuilder-form-service";
		String sourceType = "LOGIC";
		Map<String,Object> result = new HashMap<String,Object>();

		try{
			String dataSql = " update  uf_employee_exp"
					+ " set drsl = ?,xzsl = ?,gxsl = ?,sbsl = ?"
					+ " where form_data_id = ?\n and tenant_key=?\n and delete_type=0 \n";
			
			log.error("queryMainDataByFormDataId--dataSql:"+dataSql);
			

			List<String> paramList = new ArrayList<String>(100);
			paramList.add(drsl);
			paramList.add(xzsl);
			paramList.add(gxsl);
			paramList.add(sbsl);
			paramList.add(form_data_id);
			paramList.add(tenant_key);
			
			List<SqlParamEntity> sqlParamList = databaseUtils.querySqlParamEntity(paramList);
			
			// The update goes through executeForQuery and its raw result map is handed back
			// without inspection; after an exception the caller gets the empty map.
			result = databaseUtils.executeForQuery(sourceType, groupId, dataSql, sqlParamList);
		}catch(Exception e){
			e.printStackTrace();
			log.error("queryMainDataByFormDataId-e:"+e);
		}
		
		return result;
	}
	
	/** 字段名称对应data_key **/
	public Map<String,Object> queryFromTableField(String tenant_key,String formName,String dataKey){
		// Finds main-form fields (sub_form_id null) of forms whose form_table has the given table
		// name and whose data_key appears in the comma-separated dataKey list, and maps data_key
		// to id as strings; a data_key found on several forms keeps the last id read.
		String groupId = "weaver-ebuilder-form-service";
		String sourceType = "LOGIC";
		Map<String,Object> fieldMap = new HashMap<String,Object>();
		
		try{
			List<String> paramList = new ArrayList<String>(100);
			paramList.add(formName);
			paramList.add(tenant_key);
			// Called between the two tenant_key adds so the data key values line up with the
			// IN-list marks that follow the subquery's two values.
			String dataKeyPlaceholders = bindInList(dataKey, paramList);
			paramList.add(tenant_key);
			
			String dataSql = " select id,form_id,title,data_key "
					+ " from form_field "
					+ " where form_id in(select form_id from form_table where table_name=? and delete_type=0 and tenant_key=?) \n and data_key in("+dataKeyPlaceholders+")\n and sub_form_id is null "
					+ " and tenant_key=? \n and delete_type=0";
			
			log.error("queryFromTableField--dataSql:"+dataSql);
			
			
			List<SqlParamEntity> sqlParamList = databaseUtils.querySqlParamEntity(paramList);
			
			Map<String,Object> result = databaseUtils.executeForQuery(sourceType, groupId, dataSql, sqlParamList);
			List<Map<String,Object>> recordList = databaseUtils.getDataSourceList(result);
			
			log.error("queryFromTableField:"+recordList.size());
			
			for(Map<String,Object> recordMap:recordList){
				String data_key = String.valueOf(recordMap.get("data_key"));
				String id = String.valueOf(recordMap.get("id"));
				
				fieldMap.put(data_key, id);
			}
		}catch(Exception e){
			e.printStackTrace();
			log.error("queryFromTableField:e:"+e);
		}
		
		return fieldMap;
	}
	
	/**
	 * Turns "'a', b" into "?,?" and appends a and b to paramList: each comma-separated item is
	 * trimmed and loses one pair of matching single or double quotes. A lone quote character stays
	 * because of the length check, and a null values throws so that the caller's catch yields an
	 * empty map.
	 */
	private static String bindInList(String values, List<String> paramList){
		StringBuilder placeholders = new StringBuilder();
		for(String item : values.split(",")){
			String value = item.trim();
			if(value.length() >= 2 && ((value.startsWith("'") && value.endsWith("'")) || (value.startsWith("\"") && value.endsWith("\"")))){
				value = value.substring(1, value.length() - 1);
			}
			if(placeholders.length() > 0){
				placeholders.append(",");
			}
			placeholders.append("?");
			paramList.add(value);
		}
		return placeholders.toString();
	}
	
	/** 下拉框字段 **/
	public Map<String,Object> queryFieldOptionByFieldid(String tenant_key,String fieldId){
		// Maps each option's value_key to its display name for one field in the tenant, the
		// reverse of the column order in the select; a repeated value_key keeps the last name
		// read.
		String groupId = "weaver-ebuilder-form-service";
		String sourceType = "LOGIC";
		Map<String,Object> optionMap = new HashMap<String,Object>();
		
		try{
			String dataSql = "  select name,value_key from field_option where field_id=?  and tenant_key=? \n and delete_type=0";
			
			log.error("dataSql:"+dataSql);
			

			List<String> paramList = new ArrayList<String>(100);
			paramList.add(fieldId);
			paramList.add(tenant_key);
			
			List<SqlParamEntity> sqlParamList = databaseUtils.querySqlParamEntity(paramList);
			
			Map<String,Object> result = databaseUtils.executeForQuery(sourceType, groupId, dataSql, sqlParamList);
			List<Map<String,Object>> recordList = databaseUtils.getDataSourceList(result);
			
			log.error("queryFromTableField:"+recordList.size());
			
			for(Map<String,Object> recordMap:recordList){
				String name = String.valueOf(recordMap.get("name"));
				String value_key = String.valueOf(recordMap.get("value_key"));
				
				optionMap.put(value_key, name);
			}
		}catch(Exception e){
			e.printStackTrace();
			log.error("queryFromTableField:e:"+e);
		}
		
		return optionMap;
	}
}
