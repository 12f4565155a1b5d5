/*
 * Reads performance data for the current tenant through DatabaseUtils, using the LOGIC source of
 * the form service group. One query checks whether a uf_jxsjtz record already exists for a given
 * set of keys; the other fetches one employee's row from uf_jcl_employee_information. Both methods
 * log any exception and fall back to an empty result instead of throwing.
 */
package com.zalmevel.seconddev.chapanda.beisen.dao;

import com.zalmevel.ebuilder.datasource.api.entity.SqlParamEntity;
import com.zalmevel.seconddev.chapanda.beisen.constant.Constants;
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
public class HrmPerformanceDao  {
	private static final Logger log = LoggerFactory.getLogger(HrmPerformanceDao.class);

	@Autowired
	private DatabaseUtils databaseUtils;

	/**
	 * Returns the id of the first live uf_jxsjtz row whose khnf, khzq, jxhdid and bkhr all equal
	 * the arguments, or "" when none matches or the query fails. The four values are added in the
	 * same order as their placeholders, followed by the tenant.
	 */
	public String getAssessmentData(String khnf,String khzq,String jxhdid,String bkhr) {
		String groupId = "weaver-ebuilder-form-service";
		String sourceType = "LOGIC";

		String id = "";
		try {
			String dataSql = " select id from uf_jxsjtz " +
							" where khnf = ? " +
							" and khzq = ? " +
							" and jxhdid = ? " +
							" and bkhr = ? " +
							" and tenant_key=? " +
							"\n and delete_type=0";
			log.error("dataSql:"+dataSql);

			List<String> paramList = new ArrayList<>(100);
			paramList.add(khnf);
			paramList.add(khzq);
			paramList.add(jxhdid);
			paramList.add(bkhr);
			paramList.add(Constants.TENANT_KEY);
			List<SqlParamEntity> sqlParamList = this.databaseUtils.querySqlParamEntity(paramList);
			Map<String, Object> result = this.databaseUtils.executeForQuery(sourceType,groupId,dataSql,sqlParamList);
			List<Map<String, Object>> recordList = this.databaseUtils.getDataSourceList(result);
			log.error("recordList:{}",recordList.size());
			if (recordList.size() > 0) {
				id =String.valueOf(recordList.get(0).get("id"));
			}
		} catch (Exception e) {
			log.error("e:{}",e);
		}
		return id;
	}

	/**
	 * Returns the first live uf_jcl_employee_information row whose glzzyg equals employeeid, or an
	 * empty map. The select list renames several columns (hiredate to rzrq, zhgzr to lzrq,
	 * personnel_status to ryzt, subcompany to gs, yjbm to bm1 and so on), so callers must read the
	 * row under those aliases.
	 */
	public Map<String,Object> queryEmployeeAssessmentOtherInfo(String employeeid) {
		String groupId = "weaver-ebuilder-form-service";
		String sourceType = "LOGIC";

		Map<String,Object> employeeMap = new HashMap<>();
		try {
			String dataSql = " select hiredate as rzrq,zhgzr as lzrq,zzrq,personnel_status as ryzt,subcompany as gs,yjbm as bm1,ejbm as bm2,sanjbm as bm3,sijbm as bm4," +
				"rylb,location as gzdd from uf_jcl_employee_information " +
				"\n where glzzyg = ? " +
				" and tenant_key = ? " +
				" \n and delete_type = 0 ";
			log.error("dataSql:{}",dataSql);
			List<String> paramList = new ArrayList<>(100);
			paramList.add(employeeid);
			paramList.add(Constants.TENANT_KEY);
			List<SqlParamEntity> sqlParamList = this.databaseUtils.querySqlParamEntity(paramList);
			Map<String, Object> result = this.databaseUtils.executeForQuery(sourceType,groupId,dataSql,sqlParamList);
			List<Map<String, Object>> recordList = this.databaseUtils.getDataSourceList(result);
			log.error("recordList:{}",recordList.size());
			if (recordList.size() > 0) {
				employeeMap = recordList.get(0);
			}
		} catch (Exception e) {
			log.error("e:{}",e);
		}
		return employeeMap;
	}
}
