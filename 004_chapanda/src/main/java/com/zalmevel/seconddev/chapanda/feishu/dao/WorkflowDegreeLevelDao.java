/*
 * Loads every urgency level row of the tenant into a map from level_key text to name. If the query
 * fails, it logs the error and returns whatever it had collected.
 */
package com.zalmevel.seconddev.chapanda.feishu.dao;

import com.zalmevel.seconddev.chapanda.feishu.constant.Constants;
import com.zalmevel.seconddev.chapanda.feishu.util.DatabaseUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * The urgency levels of requests (uf_workflow_degree): level key to its name.
 */
@Component
public class WorkflowDegreeLevelDao {
	private final static Logger log = LoggerFactory.getLogger(WorkflowDegreeLevelDao.class);

	@Autowired
	private DatabaseUtils databaseUtils;

	public Map<String, Object> queryDegreeLevel() {
		Map<String, Object> degreeMap = new HashMap<>();
		try {
			String dataSql = " select level_key,name from uf_workflow_degree where delete_type=0 and tenant_key=? ";
			for (Map<String, Object> recordMap : databaseUtils.getSqlList("LOGIC", "weaver-workflow-report-serviceworkflowreport",
					dataSql, Arrays.asList(Constants.TENANT_KEY))) {
				// String.valueOf turns a null level_key into the key "null", and a repeated
				// level_key keeps the name of the row read last.
				degreeMap.put(String.valueOf(recordMap.get("level_key")), recordMap.get("name"));
			}
		} catch (Exception e) {
			log.error("e:" + e);
		}
		return degreeMap;
	}
}
