/*
 * Reads one form's main row and its detail rows, maps form_field data_key values to field ids,
 * looks up bmcj for a bmfzr and department pair, and writes gllc or cwxx back onto one
 * ft_mbtxrys_rymx detail row. Each method builds SQL with ? placeholders, lists the values in
 * placeholder order, and passes them through querySqlParamEntity, executeForQuery and
 * getDataSourceList on the injected DatabaseUtils. The detail query skips rows whose gllc is
 * already set. So once updateRequestid2FormTable stores a requestid for a row, later calls to
 * queryDt1DataByFormDataId no longer return that row.
 */
package com.zalmevel.seconddev.meishi.esb.dao;

import com.zalmevel.ebuilder.datasource.api.entity.SqlParamEntity;
import com.zalmevel.seconddev.chapanda.beisen.util.DatabaseUtils;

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
public class CreatePerformanceDao {
	   private static final Logger log = LoggerFactory.getLogger(CreatePerformanceDao.class);

		/**
		 * The only state the methods share: every query or update here builds its parameters and
		 * runs its SQL through this helper.
		 */
		@Autowired
		private DatabaseUtils databaseUtils;

		/**
		 * 根据流程表单数据id，查询主表数据
		 * @param tenant_key
		 * @param form_data_id
		 * @return
		 */
		public Map<String,Object> queryMainDataByFormDataId(String tenant_key,String form_data_id){
			// Every method passes this same groupId and sourceType pair to executeForQuery, so
			// pointing the class at another datasource means changing it in each method.
			String groupId = "weaver-ebuilder-form-service";
			String sourceType = "LOGIC";
			Map<String,Object> recordMap = new HashMap<String,Object>();
			 try{
			
					String dataSql = " select tjr,tjrbm,rq_urvy,zq  from ft_mbtxrysjb "
							+ " where form_data_id = ?\n"
							+ " and tenant_key=?\n"
							+ " and delete_type=0 \n";
					log.error("queryMainDataByFormDataId--dataSql:"+dataSql);
					
					// Values must follow the ? order in dataSql: form_data_id first, then
					// tenant_key.
					List<String> paramList = new ArrayList<>(100);
					paramList.add(form_data_id);
					paramList.add(tenant_key);
					List<SqlParamEntity> sqlParamList = databaseUtils.querySqlParamEntity(paramList);
					Map<String, Object> result = databaseUtils.executeForQuery(sourceType, groupId, dataSql,sqlParamList);
					List<Map<String,Object>> recordList = databaseUtils.getDataSourceList(result);
					log.error("queryMainDataByFormDataId-recordList:"+recordList.size());
					// Only the first row is kept. If nothing matches or the query throws, the
					// caller gets the empty map created above, never null.
					if(recordList.size()>0)
					{
						recordMap = recordList.get(0);
					}
			 }catch(Exception e) {
				 e.printStackTrace();
				 log.error("queryMainDataByFormDataId-e:"+e);
			 }
			return recordMap;
		}
		/*
		 * 流程表单数据id，查询明细表1数据
		 */
		public List<Map<String,Object>> queryDt1DataByFormDataId(String tenant_key,String form_data_id){
			String groupId = "weaver-ebuilder-form-service";
			String sourceType = "LOGIC";
			List<Map<String,Object>> recordList = new ArrayList<Map<String,Object>>();
			 try{
				 // The inner joins drop a detail row whose xm has no live employee or whose bm has
				 // no live department. The left joins keep the row, with null t3, k2 and t2
				 // columns. The gllc is null test leaves out rows already stamped by
				 // updateRequestid2FormTable.
				 String dataSql = " select t.id,t.xm,t4.username,t4.location,t.bm,k.name as deptname,k2.id as sjbm,t2.bmfzr as sjbmfzr,t3.bmcj,t3.bmfzr \n"
						+ " from ft_mbtxrys_rymx t\n"
						+ " inner join (select id,username,location from eteams.employee where delete_type=0 and tenant_key=?) as t4 on t.xm = t4.id  "
						+ " inner join eteams.department k on k.id = t.bm\n"
						+ " left join (select form_data_id,bmfzr,bmcj from ft_1090502818035523594 where delete_type=0 and tenant_key=?) as t3 on k.formdata = t3.form_data_id\n"
						+ " left join (select id,formdata,tenant_key from eteams.department where type='department' and delete_type=0 and tenant_key=?) as k2 on k2.id = k.parent \n"
						+ " left join (select form_data_id,bmfzr from ft_1090502818035523594 where delete_type=0 and  tenant_key=? ) as t2 on k2.formdata = t2.form_data_id\n"
						+ " where t.form_data_id = ?\n"
						+ " and t.sfcj = 0 \n"
						+ " and t.gllc is null \n"
						+ " and t.tenant_key=? \n"
						+ " and t.delete_type=0 \n"
						+ " and k.type='department'\n"
						+ " and k.tenant_key=?\n"
						+ " and k.delete_type=0\n";
				 
					log.error("queryDt1DataByFormDataId--dataSql:"+dataSql);
					
					// Seven placeholders in text order: tenant_key for the t4, t3, k2 and t2
					// subqueries, then form_data_id, then tenant_key for t and for k.
					List<String> paramList = new ArrayList<>(100);
					paramList.add(tenant_key);
					paramList.add(tenant_key);
					paramList.add(tenant_key);
					paramList.add(tenant_key);
					paramList.add(form_data_id);
					paramList.add(tenant_key);
					paramList.add(tenant_key);
					List<SqlParamEntity> sqlParamList = databaseUtils.querySqlParamEntity(paramList);
					Map<String, Object> result = databaseUtils.executeForQuery(sourceType, groupId, dataSql,sqlParamList);
					recordList = databaseUtils.getDataSourceList(result);
					log.error("queryDt1DataByFormDataId-recordList:"+recordList.size());
			 }catch(Exception e) {
				 e.printStackTrace();
				 log.error("querykhfl--hiredate:"+e);
			 }
			return recordList;
		}
		/**
		 * 获取主表各字段的id
		 * @param tenant_key
		 * @param form_id 主表 模型id
		 * @return
		 */
		public Map<String,Object> queryMainTableField(String tenant_key,Long form_id ){
			String groupId = "weaver-ebuilder-form-service";
			String sourceType = "LOGIC";
			 
			 Map<String,Object> fieldMap = new HashMap<String,Object>();
			 try{
				 // Only fields with sub_form_id null are read, so detail-table fields that share a
				 // data_key are not mixed in.
				 String dataSql = " select id,form_id,title,data_key"
						+ "  from form_field "
						+ " where form_id=? \n"
						+ " and data_key in('tjr','bm','yjtbnf','zq','bmlx','sjbm','sjbmfzr','zlc','zc','sfbmfzr','ryxz_3ezm','bgdd')\n"
						+ " and sub_form_id is null "
						+ " and tenant_key=? \n"
						+ " and delete_type=0";
					log.error("queryFromTableField--dataSql:"+dataSql);
					List<String> paramList = new ArrayList<>(100);
					// form_id + "" turns a null Long into the text "null" instead of throwing.
					paramList.add(form_id+"");
					paramList.add(tenant_key);
					List<SqlParamEntity> sqlParamList = databaseUtils.querySqlParamEntity(paramList);
					Map<String, Object> result = databaseUtils.executeForQuery(sourceType, groupId, dataSql,sqlParamList);
					List<Map<String,Object>> recordList = databaseUtils.getDataSourceList(result);
					log.error("queryFromTableField:"+recordList.size());
					// Builds data_key to id as strings. For example, a row with data_key zq and id
					// 55 gives {zq="55"}. A key with no field row is absent, and a repeated
					// data_key keeps the last row read.
					for(Map<String,Object> recordMap:recordList)
					{
							String data_key = String.valueOf(recordMap.get("data_key"));
							String id = String.valueOf(recordMap.get("id"));
							fieldMap.put(data_key, id);
					}
			 }catch(Exception e) {
				 e.printStackTrace();
				 log.error("queryFromTableField:e:"+e);
			 }
			return fieldMap;
		}
		/**
		 * 将requestid写入对应的明细记录，无requestid时写入错误信息
		 * @param tenant_key
		 * @param requestid
		 * @param dtid 明细记录id
		 * @param msg 错误信息
		 * @return
		 */
		public Map<String,Object> updateRequestid2FormTable(String tenant_key,String requestid,String dtid,String msg){ 
			log.error("updateRequestid2FormTable:requestid:"+requestid);
			log.error("updateRequestid2FormTable:dtid:"+dtid);
			log.error("updateRequestid2FormTable:msg:"+msg);
			String groupId = "weaver-ebuilder-form-service";
			String sourceType = "LOGIC";
			Map<String,Object> result2 = new HashMap<String,Object>();
			
			// StringUtils.isNotBlank treats a null, empty or whitespace-only requestid alike, so
			// all of them take the else branch and store msg in cwxx instead.
			if(StringUtils.isNotBlank(requestid))//有流程id
			{
				 String dataSql = " update ft_mbtxrys_rymx set gllc= ? where id = ? "
					 		+ " and tenant_key = ? and delete_type = 0  ";
			 
				 	 
					
					List<String> paramList2 = new ArrayList<>(100);
					paramList2.add(requestid);
					paramList2.add(dtid+"");
					paramList2.add(tenant_key);
					List<SqlParamEntity> sqlParamList2 = databaseUtils.querySqlParamEntity(paramList2);
					 // Both branches replace result2 with the executeForQuery result. There is no
					 // try block, so a database error reaches the caller.
					 result2 = databaseUtils.executeForQuery(sourceType, groupId, dataSql,sqlParamList2);
			}
			else
			{
				 String dataSql = " update ft_mbtxrys_rymx set cwxx=? where id = ? "
					 		+ " and tenant_key = ? and delete_type = 0  ";
			 
				    
					List<String> paramList2 = new ArrayList<>(100);
					paramList2.add(msg);
					paramList2.add(dtid+"");
					paramList2.add(tenant_key);
					List<SqlParamEntity> sqlParamList2 = databaseUtils.querySqlParamEntity(paramList2);
					result2 = databaseUtils.executeForQuery(sourceType, groupId, dataSql,sqlParamList2);
			}
			 
			return result2;
		}
	 
		/*
		 * 获取部门的成长层级
		 */
		public  String queryDepartmentLevel(String tenant_key,long bmfzr,String deptid )
		{

			String groupId = "weaver-ebuilder-form-service";
			String sourceType = "LOGIC";
			// Stays empty when no row matches or the query throws. A matching row whose bmcj is
			// null yields the text "null" through String.valueOf.
			String bmcj = "";
			 try{
				 String dataSql = " select t2.bmcj\n"
						+ " from ft_1090502818035523594 t2\n"
						+ " inner join eteams.department k on k.formdata = t2.form_data_id\n"
						+ " where t2.bmfzr = ? \n"
						 + " and k.id= ?  and k.tenant_key=? \n"
						+ " and k.delete_type=0 and t2.tenant_key=? \n"
						+ " and t2.delete_type=0";
				 
					log.error("queryDepartmentLevel--dataSql:"+dataSql);
					List<String> paramList = new ArrayList<>(100);
					// Order matches the placeholders: bmfzr, deptid for k.id, then tenant_key for
					// k and for t2.
					paramList.add(String.valueOf(bmfzr));
					paramList.add(String.valueOf(deptid));
					paramList.add(tenant_key);
					paramList.add(tenant_key);
					List<SqlParamEntity> sqlParamList = databaseUtils.querySqlParamEntity(paramList);
					Map<String, Object> result = databaseUtils.executeForQuery(sourceType, groupId, dataSql,sqlParamList);
					List<Map<String,Object>> recordList = databaseUtils.getDataSourceList(result);
					log.error("queryDepartmentLevel:"+recordList.size());
					if(recordList.size()>0)
					{
						bmcj=String.valueOf(recordList.get(0).get("bmcj"));
					}
			 }catch(Exception e) {
				 e.printStackTrace();
				 log.error("queryFromTableField:e:"+e);
			 }
			return bmcj;
		}

}
