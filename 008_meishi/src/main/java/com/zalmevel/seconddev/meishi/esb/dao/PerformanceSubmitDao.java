/*
 * Gathers what a submit step needs from form tables, departments and employees, and writes the
 * resulting request ids back onto a main-table row. The main-row and form_field lookups give
 * context and column ids, and the employee queries resolve people by department.
 * queryDeptManagerByDeptid returns a department's bmfzr together with its parent's. The two
 * ft_1090784_mbtx readers return kt rows either raw with qz or grouped by the comma-split bmxz
 * values. Every method uses one pattern: ? placeholders, values in placeholder order, then
 * querySqlParamEntity, executeForQuery with a fixed groupId and sourceType, and getDataSourceList.
 * The read methods catch every exception and return an empty map or list, while
 * updateRequestid2FormTable lets exceptions reach the caller.
 */
package com.zalmevel.seconddev.meishi.esb.dao;

import com.zalmevel.ebuilder.datasource.api.entity.SqlParamEntity;
import com.zalmevel.seconddev.chapanda.beisen.util.DatabaseUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class PerformanceSubmitDao {
	   private static final Logger log = LoggerFactory.getLogger(PerformanceSubmitDao.class);

		/**
		 * The only state the methods share; every query and the update go through this helper.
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
			// Each method repeats this groupId and sourceType pair, so changing the target
			// datasource means editing every method.
			String groupId = "weaver-ebuilder-form-service";
			String sourceType = "LOGIC";
			Map<String,Object> recordMap = new HashMap<String,Object>();
			 try{
			
					String dataSql = " select yjtbnf,zq,bm,bmlx "
							+ " from ft_1090784675255934977 "
							+ " where form_data_id = ?\n"
							+ " and tenant_key=?\n"
							+ " and delete_type=0 \n";
					log.error("querykhfl--dataSql:"+dataSql);
					
					// Placeholder order: form_data_id, then tenant_key.
					List<String> paramList = new ArrayList<>(100);
					paramList.add(form_data_id);
					paramList.add(tenant_key);
					List<SqlParamEntity> sqlParamList = databaseUtils.querySqlParamEntity(paramList);
					Map<String, Object> result = databaseUtils.executeForQuery(sourceType, groupId, dataSql,sqlParamList);
					List<Map<String,Object>> recordList = databaseUtils.getDataSourceList(result);
					log.error("queryMainDataByFormDataId-recordList:"+recordList.size());
					// Keeps the first row only. No match or an exception leaves the empty map,
					// never null.
					if(recordList.size()>=1)
						recordMap = recordList.get(0);
			 }catch(Exception e) {
				 e.printStackTrace();
				 log.error("querykhfl--hiredate:"+e);
			 }
			return recordMap;
		}
		/**
		 * 找到符合条件的用户（其他参数+部门成长）
		 * @param tenant_key
		 * @param bmcj
		 * @param sqrbm
		 * @return
		 */
		public List<Map<String,Object>> queryCreateUserByFormDataId(String tenant_key,String bmcj,String sqrbm){
			String groupId = "weaver-ebuilder-form-service";
			String sourceType = "LOGIC";
			List<Map<String,Object>> recordList = new ArrayList<Map<String,Object>>();
			 try{
				 //ft_1090502818035523594部门、子公司表
				 String dataSql = " select h.id,h.username,h.department,k.name as deptname,k.parent as sjbm,t2.bmfzr as sjbmfzr \n"
				 		+ " from eteams.employee h \n"
				 		+ " left join eteams.department k on k.id = h.department\n"
				 		+ " left join eteams.department k2 on k2.id = k.parent\n"
				 		+ " left join ft_1090502818035523594 t2 on k2.formdata = t2.form_data_id"
				 		+ " where h.id in("
				 		+ "   select p.bmfzr \n"
				 		+ "   from ft_1090502818035523594 p\n"
				 		+ "   inner join eteams.department k on k.formdata = p.form_data_id\n"
				 		+ "   where p.bmcj = ? "
				 		+ "   and p.tenant_key=? \n"
				 		+ "   and p.delete_type=0 \n"
				 		+ "   and k.type='department' \n"
				 		+ "   and k.parent=? \n"
				 		+ "   and k.tenant_key=? \n"
				 		+ "   and k.delete_type=0"
				 		+ "  ) "
				 		+ "  and h.tenant_key=? \n"
				 		+ " and h.delete_type=0 \n"
				 		+ " and t2.delete_type=0 \n"
				 		+ " and t2.tenant_key=? \n"
				 		+ " and k.type='department' "
				 		+ " and k.tenant_key=? \n"
				 		+ " and k.delete_type=0 \n"
				 		+ " and k2.type='department' "
				 		+ " and k2.tenant_key=? \n"
				 		+ " and k2.delete_type=0 \n";
					log.error("querykhfl--dataSql:"+dataSql);
					// Eight placeholders in text order: bmcj, tenant_key, sqrbm for k.parent, then
					// tenant_key for the subquery's k and for h, t2, k and k2.
					List<String> paramList = new ArrayList<>(100);
					paramList.add(bmcj);
					paramList.add(tenant_key);
					paramList.add(sqrbm);
					paramList.add(tenant_key);
					paramList.add(tenant_key);
					paramList.add(tenant_key);
					paramList.add(tenant_key);
					paramList.add(tenant_key);
					List<SqlParamEntity> sqlParamList = databaseUtils.querySqlParamEntity(paramList);
					Map<String, Object> result = databaseUtils.executeForQuery(sourceType, groupId, dataSql,sqlParamList);
					recordList = databaseUtils.getDataSourceList(result);
			 }catch(Exception e) {
				 e.printStackTrace();
				 log.error("querykhfl--hiredate:"+e);
			 }
			return recordList;
		}
		/**
		 * 根据流程表单数据id，查询明细表2的kt及权重
		 * @param tenant_key
		 * @param form_data_id
		 * @return
		 */
		public List<Map<String,Object>> queryFormtableDt2ByTopLeader(String tenant_key,String form_data_id){
			String groupId = "weaver-ebuilder-form-service";
			String sourceType = "LOGIC";
			List<Map<String,Object>> recordList = new ArrayList<Map<String,Object>>();
			 try{
					// where 1=1 is always true and only anchors the and clauses. Here the
					// tenant_key placeholder comes before form_data_id, the reverse of the
					// main-table queries.
					String dataSql = " select kt,qz \n"
							+ " from ft_1090784_mbtx \n"
							+ " where 1=1\n"
							+ " and tenant_key=? \n"
							+ " and delete_type=0\n"
							+ " and form_data_id =? ";
				 
				 
					log.error("querykhfl--dataSql:"+dataSql);
					
					List<String> paramList = new ArrayList<>(100);
					
					// tenant_key first, then form_data_id, following this query's placeholder
					// order.
					paramList.add(tenant_key);
					paramList.add(form_data_id+"");
					List<SqlParamEntity> sqlParamList = databaseUtils.querySqlParamEntity(paramList);
					Map<String, Object> result = databaseUtils.executeForQuery(sourceType, groupId, dataSql,sqlParamList);
					recordList = databaseUtils.getDataSourceList(result);
				 
			 }catch(Exception e) {
				 e.printStackTrace();
				 log.error("querykhfl--hiredate:"+e);
			 }
			return recordList;
		}

		/*
		 * 获取部门信息（部门负责人、上级部门及其负责人）
		 */
		public Map<String,Object> queryDeptManagerByDeptid(String tenant_key,String deptId){
			String groupId = "weaver-ebuilder-form-service";
			String sourceType = "LOGIC";
			Map<String,Object> recordMap = new HashMap<String,Object>();
			String bmfzr = "";
			 try{
				 //ft_1090502818035523594部门、子公司表
					String dataSql = " select t.bmfzr,k.parent sjbm,t2.bmfzr sjbmfzr\n"
							+ " from ft_1090502818035523594 t\n"
							+ " inner join eteams.department k on k.formdata=t.form_data_id\n"
							+ " left join eteams.department k2 on k2.id = k.parent \n"
							+ " and k2.type='department' and k2.tenant_key=? and k2.delete_type=0\n"
							+ " left join ft_1090502818035523594 t2 on k2.formdata = t2.form_data_id\n"
							+ " and t2.tenant_key=? and t2.delete_type=0\n"
							+ " where k.type='department' \n"
							+ " and k.id =? \n"
							+ " and t.tenant_key=? \n"
							+ " and t.delete_type=0\n"
							+ " and k.tenant_key=? \n"
							+ " and k.delete_type=0\n";
					log.error("querykhfl--dataSql:"+dataSql);
					List<String> paramList = new ArrayList<>(100);
					// Five placeholders: tenant_key for k2 and t2 in the joins, deptId for k.id,
					// then tenant_key for t and k.
					paramList.add(tenant_key);
					paramList.add(tenant_key);
					paramList.add(deptId);
					paramList.add(tenant_key);
					paramList.add(tenant_key);
					List<SqlParamEntity> sqlParamList = databaseUtils.querySqlParamEntity(paramList);
					Map<String, Object> result = databaseUtils.executeForQuery(sourceType, groupId, dataSql,sqlParamList);
					List<Map<String,Object>> recordList = databaseUtils.getDataSourceList(result);
					log.error("querykhfl-recordList:"+recordList.size());
					// First row only. An unknown deptId or an exception gives the empty map.
					if(recordList.size()>0)
						recordMap = recordList.get(0);
			 }catch(Exception e) {
				 e.printStackTrace();
				 log.error("querykhfl--hiredate:"+e);
			 }
			return recordMap;
		}
		/*
		 * 流程表单数据id，按部门汇总明细表2的kt
		 */
		public Map<String,List<String>> queryFormtableDt2(String tenant_key,String form_data_id){
			String groupId = "weaver-ebuilder-form-service";
			String sourceType = "LOGIC";
			Map<String,List<String>> dataMap = new HashMap<String,List<String>>();
			
			 try{
					// The bmxz column is split on commas below, so one detail row can add its kt
					// under several keys.
					String dataSql = " select bmxz_t3k6 as bmxz,ryxz_odvm as ryxz,kt \n"
							+ " from ft_1090784_mbtx \n"
							+ " where 1=1\n"
							+ " and tenant_key=? \n"
							+ " and delete_type=0\n"
							+ " and form_data_id =? ";
					log.error("querykhfl--dataSql:"+dataSql);
					
					List<String> paramList = new ArrayList<>(100);
					
					paramList.add(tenant_key);
					paramList.add(form_data_id+"");
					List<SqlParamEntity> sqlParamList = databaseUtils.querySqlParamEntity(paramList);
					Map<String, Object> result = databaseUtils.executeForQuery(sourceType, groupId, dataSql,sqlParamList);
					List<Map<String,Object>> recordList = databaseUtils.getDataSourceList(result);
					log.error("querykhfl-recordList:"+recordList.size());
					
					// Example: rows (bmxz "10,20", kt "A"), ("10", "B") and ("20", "A") give
					// {10=[A,B], 20=[A]}. A kt already listed under a key is not added again, and
					// each list keeps first-seen order.
					for(Map<String,Object> recordMap:recordList)
					{
						// String.valueOf turns a null bmxz or kt into the text "null". Such a row
						// is filed under key "null" or adds "null" to a list. Spaces around commas
						// are not trimmed, so "10, 20" yields the key " 20".
						String bmxz = String.valueOf(recordMap.get("bmxz"));
						String kt = String.valueOf(recordMap.get("kt"));
						String 	bmArray[] = bmxz.split(",");
						
						for(int i=0;i<bmArray.length;i++)
						{
							String bmid = bmArray[i];
							if(dataMap.containsKey(bmid))
							{
								List<String> ktList = dataMap.get(bmid);
								if(!ktList.contains(kt))
									ktList.add(kt);
								dataMap.put(bmid, ktList);
							}
							else
							{
								List<String> ktList = new ArrayList<String>();
								ktList.add(kt);
								dataMap.put(bmid, ktList);
							}
						}
					}
			 }catch(Exception e) {
				 e.printStackTrace();
				 log.error("querykhfl--hiredate:"+e);
			 }
			return dataMap;
		}
		/**
		 * 通过中层领导的id，获取其部门信息
		 * @param tenant_key
		 * @param employeeId
		 * @return
		 */
		public Map<String,Object> queryUserInfoByMiddleLeader(String tenant_key,String employeeId){
			String groupId = "weaver-ebuilder-form-service";
			String sourceType = "LOGIC";
			Map<String,Object> recordMap = new HashMap<String,Object>();
		 
			 try{
				 
				 // The inner join returns nothing for an employee who has no live department row
				 // of type department.
				 String dataSql = " select h.id,h.username,h.department,k.name as deptname\n"
				 		+ " from eteams.employee h\n"
				 		+ " inner join eteams.department k on k.id = h.department\n"
				 		+ " where h.id = ? and k.tenant_key=? \n"
				 		+ " and k.delete_type=0 " 
				 		+ " and k.type='department' \n"
				 		+ " and h.tenant_key=? \n"
				 		+ " and h.delete_type=0 \n";
				 
					log.error("querykhfl--dataSql:"+dataSql);
					
					List<String> paramList = new ArrayList<>(100);
					
					// Placeholder order: employeeId, tenant_key for k, tenant_key for h.
					paramList.add(employeeId);
					paramList.add(tenant_key);
					paramList.add(tenant_key);
					List<SqlParamEntity> sqlParamList = databaseUtils.querySqlParamEntity(paramList);
					Map<String, Object> result = databaseUtils.executeForQuery(sourceType, groupId, dataSql,sqlParamList);
					List<Map<String,Object>> recordList = databaseUtils.getDataSourceList(result);
					log.error("queryUserInfo-recordList:"+recordList.size());
					if(recordList.size()>0)
						recordMap = recordList.get(0);
			 }catch(Exception e) {
				 e.printStackTrace();
				 log.error("querykhfl--hiredate:"+e);
			 }
			return recordMap;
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
				 // Same main-table lookup as the create DAO's queryMainTableField, but over a
				 // different data_key set that includes sfzdcf. Only fields with sub_form_id null
				 // are read.
				 String dataSql = " select id,form_id,title,data_key"
						+ "  from form_field "
						+ " where form_id=? \n"
						+ " and data_key in('tjr','bm','yjtbnf','zq','bmlx','sfzdcf','sjbm','sjbmfzr')\n"
						+ " and sub_form_id is null "
						+ " and tenant_key=? \n"
						+ " and delete_type=0";
					log.error("queryFromTableField--dataSql:"+dataSql);
					List<String> paramList = new ArrayList<>(100);
					paramList.add(form_id+"");
					paramList.add(tenant_key);
					List<SqlParamEntity> sqlParamList = databaseUtils.querySqlParamEntity(paramList);
					Map<String, Object> result = databaseUtils.executeForQuery(sourceType, groupId, dataSql,sqlParamList);
					List<Map<String,Object>> recordList = databaseUtils.getDataSourceList(result);
					log.error("queryFromTableField:"+recordList.size());
					// Maps data_key to the id as text. A duplicate data_key keeps the last row,
					// and a data_key with no field row is absent.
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
		 * 获取明细表各字段的id
		 * @param tenant_key
		 * @param form_id 主表 模型id
		 * @param sub_form_id 明细表模型id_详细参考form_field表
		 * @return
		 */
		public Map<String,Object> queryDetailTableField(String tenant_key,Long form_id,String sub_form_id){
			String groupId = "weaver-ebuilder-form-service";
			String sourceType = "LOGIC";
			 
			 Map<String,Object> fieldMap = new HashMap<String,Object>();
			 try{
				 // The single ? inside in(...) binds sub_form_id as one value, so it matches
				 // exactly one sub_form_id. Only the kt and qz fields are returned.
				 String dataSql = " select id,form_id,title,data_key"
						+ "  from form_field "
						+ " where form_id=? \n"
						+ " and data_key in('kt','qz')\n"
						+ " and sub_form_id in(?)\n"
						+ " and tenant_key=? \n"
						+ " and delete_type=0";
				
					log.error("queryFromTableField--dataSql:"+dataSql);
					List<String> paramList = new ArrayList<>(100);
					// Placeholder order: form_id as text (a null Long becomes "null"),
					// sub_form_id, tenant_key.
					paramList.add(form_id+"");
					paramList.add(sub_form_id);
					paramList.add(tenant_key);
					List<SqlParamEntity> sqlParamList = databaseUtils.querySqlParamEntity(paramList);
					Map<String, Object> result = databaseUtils.executeForQuery(sourceType, groupId, dataSql,sqlParamList);
					List<Map<String,Object>> recordList = databaseUtils.getDataSourceList(result);
					log.error("queryDetailTableField:"+recordList.size());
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
		 * 将requestids写入对应的表单记录
		 * @param tenant_key
		 * @param requestids
		 * @param lcid 表单数据id
		 * @return
		 */
		public Map<String,Object> updateRequestid2FormTable(String tenant_key,String requestids,String lcid){
			 
			String groupId = "weaver-ebuilder-form-service";
			String sourceType = "LOGIC";
			 // Writes requestids, exactly as passed, into zlc of the live row whose id equals lcid
			 // for this tenant.
			 String dataSql = " update ft_1090784675255934977 set zlc= ? where id = ? "
				 		+ " and tenant_key = ? and delete_type = 0  ";
			 
				 	 
					
					List<String> paramList2 = new ArrayList<>(100);
					paramList2.add(requestids);
					paramList2.add(lcid+"");
					paramList2.add(tenant_key);
					List<SqlParamEntity> sqlParamList2 = databaseUtils.querySqlParamEntity(paramList2);
					// Unlike the read methods there is no try block, so an error while building
					// parameters or running the update propagates to the caller. On success the
					// map from executeForQuery is returned as is.
					return databaseUtils.executeForQuery(sourceType, groupId, dataSql,sqlParamList2);
		}

}
