/*
 * Looks up the name of the form table bound to a workflow with one parameterized SQL query, run
 * through DatabaseUtils against a logical data source. The query takes the workflow's related form
 * ids from wfp_relateform, then reads table_name from form_table. Both tables are filtered to rows
 * that are not deleted and that match the tenant key from Constants. The result is the first table
 * name found, or an empty string when nothing matches or the query throws.
 */
package com.zalmevel.seconddev.chapanda.feishu.dao;

import com.zalmevel.ebuilder.datasource.api.entity.SqlParamEntity;
import com.zalmevel.seconddev.chapanda.cost.constant.Constants;
import com.zalmevel.seconddev.chapanda.cost.util.DatabaseUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class WorkflowTableDao {
	private final static Logger log = LoggerFactory.getLogger(WorkflowTableDao.class);

	@Autowired
	private DatabaseUtils databaseUtils;

	
	public String queryWorkflowTable(String workflowId) {
		
		String groupId = "weaver-workflow-report-serviceworkflowreport";
		String sourceType = "LOGIC";
		String formTable = "";
		try {
			
			String dataSql = " select table_name \n" +
					" from form_table \n" +
							" where form_id in(select relatekey from wfp_relateform where workflowid=? and delete_type = 0 and tenant_key = ? ) "
							+ " and delete_type = 0 and tenant_key = ? ";
			
			log.error("dataSql:" + dataSql);
			
                
			// The values must stay in the order of the ? placeholders: the workflow id for the
			// subquery, then the tenant key twice, once for the subquery and once for the outer
			// filter.
			List<String> paramList = new ArrayList<>(100);
			paramList.add(workflowId);
			paramList.add(Constants.TENANT_KEY);
			paramList.add(Constants.TENANT_KEY);
			List<SqlParamEntity> sqlParamList = databaseUtils.querySqlParamEntity(paramList);
			Map<String, Object> result = databaseUtils.executeForQuery(sourceType, groupId, dataSql, sqlParamList);
			List<Map<String, Object>> recordList = databaseUtils.getDataSourceList(result);
			
			log.error("recordList:" + recordList.size());

			// Only the first row is used, and the SQL has no ORDER BY, so if several related forms
			// match, the database's row order decides which table name is returned.
			if (recordList.size() > 0) {
				formTable = String.valueOf(recordList.get(0).get("table_name"));
			}

		} catch (Exception e) {
			e.printStackTrace();
			log.error("e:" + e);
		}

		return formTable;

		

	}
}
