/*
 * Reads employee, company and export-log data for an employee text export, and looks up form field
 * ids by data_key. Each query method writes SQL with ? marks, adds its bind values to a string
 * list in the same order, converts them with querySqlParamEntity, runs them with executeForQuery
 * and unpacks rows with getDataSourceList. queryEmployeeBaseList chains two other lookups:
 * queryMaxDateByExport gives the cutoff for an incremental export, and queryCompanyData gives
 * company columns that are merged into every employee row. queryEmployeeCustomList also does that
 * merge. Every public method catches any exception, logs it and returns what it holds at that
 * point, usually its empty default, so a failure looks like no data.
 */
package com.zalmevel.seconddev.cpic.dao;

import com.zalmevel.ebuilder.datasource.api.entity.SqlParamEntity;
import com.zalmevel.seconddev.prod.util.DatabaseUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class EmployeeExportTxtDao {
	
	private static final Logger log = LoggerFactory.getLogger(EmployeeExportTxtDao.class);
	/**
	 * Injected helper that runs all SQL in this class; every method passes it the same
	 * form-service groupId and LOGIC sourceType.
	 */
	@Autowired
	private DatabaseUtils databaseUtils;
	
	/** 人员增量信息 **/
	public Map<String,Object> queryIncDate(String tenant_key,String form_data_id){
		// Finds the tenant's non-deleted uf_employee_imp rows with sfdccg '0' whose dcr equals
		// form_data_id, and reads dcrq and dcsj joined by one space under the key dcsj.
		String groupId = "weaver-ebuilder-form-service";
		String sourceType = "LOGIC";
		Map<String,Object> recordMap = new HashMap<String,Object>();

		try{
			String dataSql = " select concat(dcrq,' ',dcsj) as dcsj "
					+ " from uf_employee_imp "
					+ " where dcr = ? and sfdccg = '0' \n and tenant_key=?\n and delete_type=0 \n";
			
			log.error("queryMainDataByFormDataId--dataSql:"+dataSql);
			

			List<String> paramList = new ArrayList<String>(100);
			// Bind order must follow the ? marks: dcr first, then tenant_key.
			paramList.add(form_data_id);
			paramList.add(tenant_key);
			
			List<SqlParamEntity> sqlParamList = databaseUtils.querySqlParamEntity(paramList);
			
			Map<String,Object> result = databaseUtils.executeForQuery(sourceType, groupId, dataSql, sqlParamList);
			List<Map<String,Object>> recordList = databaseUtils.getDataSourceList(result);
			
			log.error("queryMainDataByFormDataId-recordList:"+recordList.size());
			
			// Only the first row is returned, and with no ORDER BY that is whichever row the
			// database yields first; with no rows the empty map comes back.
			if(recordList.size()>0){
				recordMap = recordList.get(0);
			}
		}catch(Exception e){
			e.printStackTrace();
			log.error("queryMainDataByFormDataId-e:"+e);
		}
		
		return recordMap;
	}
	
	/** 导出人员公司信息 **/
	public Map<String,Object> queryCompanyData(String tenant_key){
		// Selects the tenant's active, non-deleted top-level subcompanies (no parent) and renames
		// code and name to COMPANY and DESCR, the names merged into export rows.
		String groupId = "weaver-ebuilder-form-service";
		String sourceType = "LOGIC";
		Map<String,Object> recordMap = new HashMap<String,Object>();

		try{
			String dataSql = " select code as COMPANY,name as DESCR\n from eteams.department\n where parent is null\n and type='subcompany'\n and delete_type=0 "
					+ " and tenant_key= ? "
					+ " and status = true ";
			
			log.error("queryDt1DataByFormDataId--dataSql:"+dataSql);
			

			List<String> paramList = new ArrayList<String>(100);
			paramList.add(tenant_key);
			
			List<SqlParamEntity> sqlParamList = databaseUtils.querySqlParamEntity(paramList);
			
			Map<String,Object> result = databaseUtils.executeForQuery(sourceType, groupId, dataSql, sqlParamList);
			List<Map<String,Object>> recordList = databaseUtils.getDataSourceList(result);
			
			log.error("recordList:"+recordList.size());
			
			// Only one subcompany is kept, so a tenant with several gets whichever row the
			// database returns first.
			if(recordList.size()>0){
				recordMap = recordList.get(0);
			}
		}catch(Exception e){
			e.printStackTrace();
			log.error("e:"+e);
		}
		
		return recordMap;
	}
	
	/** 导出人员基础信息 **/
	public List<Map<String,Object>> queryEmployeeBaseList(String tenant_key,String type){
		// A type of "1" makes the export incremental by adding an update_time filter; any other
		// value, null included, exports every non-deleted employee with personnel_status 3.
		String groupId = "weaver-ebuilder-form-service";
		String sourceType = "LOGIC";
		List<Map<String,Object>> recordList = new ArrayList<Map<String,Object>>();

		try{
			String lastExpDate = this.queryMaxDateByExport(tenant_key);
			log.error("lastExpDate:"+lastExpDate);
			
			String where = "";
			// update_time is converted to text and compared with the cutoff string, so this is a
			// text comparison against the dcrq and dcsj value from queryMaxDateByExport, which is
			// fetched on every call but bound only here.
			if("1".equals(type)){
				where = " and convert(k.update_time, char) > ?\n and k.update_time is not null ";
			}
			log.error("where:"+where);
			
			//先查询公司基础信息
			Map<String,Object> companyMap = this.queryCompanyData(tenant_key);
			
			// EMPL_RCD, DC_HR_STATUS, TERMINATION_DT and DC_BZGW_NWSERV are constants in every
			// row. The department join matches only departments of type department, so an employee
			// attached to another type gets null DEPTID and DC_DESCR50_2.
			String dataSql = " select k.id as EMPLID, "
					+ "       '1' as EMPL_RCD,"
					+ "       k.job_num as DC_EMPL_NO,"
					+ "       k.personnel_status as DC_EMPL_STATUS,"
					+ "       '1' as DC_HR_STATUS,"
					+ "       d.code as DEPTID,"
					+ "       d.name as DC_DESCR50_2,\n"
					+ "       k.hiredate as DC_CO_ENTRY_DT,"
					+ "       '' as TERMINATION_DT,"
					+ "       'Y' as DC_BZGW_NWSERV,"
					+ "       k.active_date as EFFDT,"
					+ "       g.name as DC_GRADE_CD\n"
					+ " from eteams.employee k\n"
					+ " left join (select * from eteams.department where type='department' ) d on d.id = k.department\n"
					+ " left join eteams.position p on p.id = k.position\n"
					+ " left join eteams.grade g on g.id = k.grade where k.personnel_status = 3 "
					+ " and k.delete_type=0 "+where+" and k.tenant_key= ? ";
			
			log.error("queryFromTableField--dataSql:"+dataSql);
			
			List<String> paramList = new ArrayList<String>(100);
			// The optional filter sits before the tenant_key condition in the SQL, so the cutoff
			// has to enter the list before tenant_key.
			if("1".equals(type)){
				paramList.add(lastExpDate);
			}
			paramList.add(tenant_key);
			
			List<SqlParamEntity> sqlParamList = databaseUtils.querySqlParamEntity(paramList);
			
			Map<String,Object> result = databaseUtils.executeForQuery(sourceType, groupId, dataSql, sqlParamList);
			recordList = databaseUtils.getDataSourceList(result);
			
			// 循环导出的人员数据，每条人员数据补充公司信息
			for(int i=0;i<recordList.size();i++){
				Map<String,Object> recordMap = recordList.get(i);
				// putAll adds COMPANY and DESCR to each row; no employee column uses those names,
				// so nothing is overwritten, and an empty company map leaves the rows unchanged.
				recordMap.putAll(companyMap);
			}
		}catch(Exception e){
			// If the failure comes after the rows were read, the list is still returned, possibly
			// with only some rows enriched.
			e.printStackTrace();
			log.error("queryFromTableField:e:"+e);
		}
		
		return recordList;
	}
	
	/** 导出人员自定义项 **/
	public List<Map<String,Object>> queryEmployeeCustomList(String tenant_key){
		// Runs the same employee query as queryEmployeeBaseList but always as a full export, so
		// tenant_key is the only bind value; a change to the column list has to be made in both
		// methods.
		String groupId = "weaver-ebuilder-form-service";
		String sourceType = "LOGIC";
		List<Map<String,Object>> recordList = new ArrayList<Map<String,Object>>();

		try{
			//先查询公司基础信息
			Map<String,Object> companyMap = this.queryCompanyData(tenant_key);
			
			String dataSql = " select k.id as EMPLID, "
					+ "       '1' as EMPL_RCD,"
					+ "       k.job_num as DC_EMPL_NO,"
					+ "       k.personnel_status as DC_EMPL_STATUS,"
					+ "       '1' as DC_HR_STATUS,"
					+ "       d.code as DEPTID,"
					+ "       d.name as DC_DESCR50_2,\n"
					+ "       k.hiredate as DC_CO_ENTRY_DT,"
					+ "       '' as TERMINATION_DT,"
					+ "       'Y' as DC_BZGW_NWSERV,"
					+ "       k.active_date as EFFDT,"
					+ "       g.name as DC_GRADE_CD\n"
					+ " from eteams.employee k\n"
					+ " left join (select * from eteams.department where type='department' ) d on d.id = k.department\n"
					+ " left join eteams.position p on p.id = k.position\n"
					+ " left join eteams.grade g on g.id = k.grade where k.personnel_status = 3 "
					+ " and k.delete_type=0 "
					+ " and k.tenant_key= ? ";
			
			log.error("queryFromTableField--dataSql:"+dataSql);
			
			List<String> paramList = new ArrayList<String>(100);
			paramList.add(tenant_key);
			
			List<SqlParamEntity> sqlParamList = databaseUtils.querySqlParamEntity(paramList);
			
			Map<String,Object> result = databaseUtils.executeForQuery(sourceType, groupId, dataSql, sqlParamList);
			recordList = databaseUtils.getDataSourceList(result);
			
			// 循环导出的人员数据，每条人员数据补充公司信息
			for(int i=0;i<recordList.size();i++){
				Map<String,Object> recordMap = recordList.get(i);
				recordMap.putAll(companyMap);
			}
		}catch(Exception e){
			e.printStackTrace();
			log.error("queryFromTableField:e:"+e);
		}
		
		return recordList;
	}
	
	/** 字段名称对应data_key **/
	public Map<String,Object> queryFromTableField(String tenant_key,String formName,String dataKey){
		// The subquery picks forms whose form_table has the given table name, and the outer query
		// keeps their main-form fields (sub_form_id null) whose data_key is in the comma-separated
		// dataKey list.
		String groupId = "weaver-ebuilder-form-service";
		String sourceType = "LOGIC";
		Map<String,Object> fieldMap = new HashMap<String,Object>();
		
		try{
			List<String> paramList = new ArrayList<String>(100);
			paramList.add(formName);
			paramList.add(tenant_key);
			// bindInList must run between the two tenant_key adds so its values land on the
			// IN-list marks, after the subquery's two values and before the outer tenant.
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
			
			// Builds a data_key to id map, both as strings; if a data_key occurs on several
			// matching forms, the last row read wins.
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
	 * Splits values on commas, trims each item, strips one pair of matching single or double
	 * quotes, and adds one ? per item plus the bare value to paramList. For "'xm', \"bm\" ,gh" it
	 * returns "?,?,?" and appends xm, bm and gh. A lone quote character stays because of the
	 * length check, and a null values throws inside the caller's try, which gives an empty result.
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
	
	/** formId **/
	public String queryTableFormId(String tenant_key,String formName){
		// Returns the id of the first non-deleted ebdf_obj row with this table name in the tenant,
		// as a string, or the empty string when none exists or the query fails.
		String groupId = "weaver-ebuilder-form-service";
		String sourceType = "LOGIC";
		String form_id = "";
		
		try{
			String dataSql = " select id from ebdf_obj where table_name=?  and delete_type=0 and tenant_key=?";
			
			log.error("dataSql:"+dataSql);
			

			List<String> paramList = new ArrayList<String>(100);
			paramList.add(formName);
			paramList.add(tenant_key);
			
			List<SqlParamEntity> sqlParamList = databaseUtils.querySqlParamEntity(paramList);
			
			Map<String,Object> result = databaseUtils.executeForQuery(sourceType, groupId, dataSql, sqlParamList);
			List<Map<String,Object>> recordList = databaseUtils.getDataSourceList(result);
			
			log.error("queryTableFormId:"+recordList.size());
			
			if(recordList.size()>0){
				Map<String,Object> recordMap = recordList.get(0);
				
				form_id = String.valueOf(recordMap.get("id"));
			}
		}catch(Exception e){
			e.printStackTrace();
			log.error("queryTableFormId:e:"+e);
		}
		
		return form_id;
	}
	
	/* 查询当天导出txt的顺序号*/
	public String queryExportTxtTimesByDay(String tenant_key){
		// Derives the next two-digit sequence number for today's export: the count of
		// uf_employee_imp rows whose dcrq equals today's date, formatted yyyy-MM-dd in the JVM's
		// default time zone, plus one, left-padded with zeros. Zero rows give "01" and nine rows
		// give "10".
		String groupId = "weaver-ebuilder-form-service";
		String sourceType = "LOGIC";
		String times = "";
		SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd");
		String nowDate = sdfDate.format(new Date());
		
		try{
			// The date is written into the SQL text rather than bound, which is why execute is
			// called here without a parameter list.
			String dataSql = " select lpad((count(1)+1),2,'0') as cou from uf_employee_imp where dcrq='"+nowDate+"' ";
			
			log.error("dataSql:"+dataSql);
			
			Map<String,Object> result = databaseUtils.execute(sourceType, groupId, dataSql);
			List<Map<String,Object>> recordList = databaseUtils.getDataSourceList(result);
			
			log.error("queryTableFormId:"+recordList.size());
			
			if(recordList.size()>0){
				Map<String,Object> recordMap = recordList.get(0);
				
				times = String.valueOf(recordMap.get("cou"));
			}
		}catch(Exception e){
			e.printStackTrace();
			log.error("queryTableFormId:e:"+e);
		}
		
		return times;
	}
	
	/* 查询最新一条的导出时间*/
	public String queryMaxDateByExport(String tenant_key){
		// The maximum is taken over the joined text, so it matches the latest export only while
		// dcrq and dcsj keep fixed-width formats.
		String groupId = "weaver-ebuilder-form-service";
		String sourceType = "LOGIC";
		String dcsj = "";
		
		try{
			// Covers only the given tenant and has no filter on export success. With no rows the max is
			// null, and the empty cutoff is returned.
			String dataSql = " select max(concat(dcrq,' ',dcsj)) as dcsj from uf_employee_imp where tenant_key=? ";
			
			log.error("dataSql:"+dataSql);
			
			List<String> paramList = new ArrayList<String>(100);
			paramList.add(tenant_key);
			
			List<SqlParamEntity> sqlParamList = databaseUtils.querySqlParamEntity(paramList);
			
			Map<String,Object> result = databaseUtils.executeForQuery(sourceType, groupId, dataSql, sqlParamList);
			List<Map<String,Object>> recordList = databaseUtils.getDataSourceList(result);
			
			log.error("queryTableFormId:"+recordList.size());
			
			if(recordList.size()>0){
				Map<String,Object> recordMap = recordList.get(0);
				
				// The null check keeps the cutoff empty rather than the text "null" that
				// String.valueOf would produce.
				if(recordMap.get("dcsj") != null){
					dcsj = String.valueOf(recordMap.get("dcsj"));
				}
			}
			log.error("dcsj:"+dcsj);
		}catch(Exception e){
			e.printStackTrace();
			log.error("queryTableFormId:e:"+e);
		}
		
		return dcsj;
	}
}
