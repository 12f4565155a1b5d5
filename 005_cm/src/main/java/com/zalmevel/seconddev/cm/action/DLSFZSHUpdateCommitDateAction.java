/*
 * Handles a remote call keyed by a request id: it resolves the form's data row id, reads that row
 * of formtable_main_1603, and, when the row's tjrq value is absent, stamps both tjrq and sqrq with
 * the current time in milliseconds. Both statements go through DataSetService as ExecuteSqlEntity
 * objects built by the static helpers, which carry Base64-encoded SQL. The result map carries
 * message "1" when the steps finish and "0" if any step throws.
 */
package com.zalmevel.seconddev.cm.action;

import cn.hutool.core.codec.Base64;

import com.alibaba.fastjson.JSON;
import com.zalmevel.ebuilder.datasource.api.entity.ExecuteSqlEntity;
import com.zalmevel.ebuilder.datasource.api.enums.SourceType;
import com.zalmevel.ebuilder.datasource.api.service.DataSetService;
import com.zalmevel.esb.api.rpc.EsbRpcRemoteInterface;
import com.zalmevel.seconddev.cm.component.RequestIdUtil;
import com.zalmevel.seconddev.cm.util.DateUtil;
import com.zalmevel.seconddev.cm.util.ReturnUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.ObjectUtils;

@Service("esbRpcRemoteImpl_dLSFZSHUpdateCommitDateAction")
public class DLSFZSHUpdateCommitDateAction implements EsbRpcRemoteInterface {

	@Autowired
	private DataSetService dataSetService;

	@Autowired
	private RequestIdUtil requestIdUtil;

	private final static Logger log = LoggerFactory.getLogger(DLSFZSHUpdateCommitDateAction.class);

	/**
	 * The entity carries this encoded text, not the plain SQL string.
	 */
	public static String base64(String sql) {
		return Base64.encode(sql);
	}

	/**
	 * Bundles the encoded SQL with the data group id and source type; both statements in execute
	 * use the same group and the LOGIC source.
	 */
	public static ExecuteSqlEntity getExecuteSqlEntity(String sql, String groupId, SourceType sourceType) {
		ExecuteSqlEntity executeSqlEntity = new ExecuteSqlEntity();
		executeSqlEntity.setSql(base64(sql));
		executeSqlEntity.setGroupId(groupId);
		executeSqlEntity.setSourceType(sourceType);
		return executeSqlEntity;
	}

	@Override
	public Map<String, Object> execute(Map<String, Object> params) {

		String lcgroupId = "weaver-workflow-report-serviceworkflowreport";

		HashMap<String, Object> res = new HashMap<>();

		try {
			String requestid = (String) params.get("requestid");
			String dataId = requestIdUtil.getDataId(requestid);

			String sql = "select * from  formtable_main_1603 where id =  " + dataId;
			Map<String, Object> rs = dataSetService.executeSql(getExecuteSqlEntity(sql, lcgroupId, SourceType.LOGIC));
			log.info("rs:{}", JSON.toJSONString(rs));

			// Stays null when no row matches the id. The cast expects tjrq to come back as a Long;
			// any other type throws, and the call ends with message "0".
			Long commitDateStr = null;
			List records = ReturnUtil.getRecords(rs);
			if (records.size() > 0) {
				Map rowMap = (Map) records.get(0);
				commitDateStr = (Long) rowMap.get("tjrq");
			}
			// isEmpty is true for null, so an existing commit date is never overwritten. Only a
			// missing one is filled in.
			if (ObjectUtils.isEmpty(commitDateStr)) {
				commitDateStr = DateUtil.getCurrentTimeMillis();

				log.info("commitDateStr:{}", commitDateStr);
				// Both columns receive the same millisecond value, written as a quoted literal.
				String updateSql = "update formtable_main_1603 " + "set tjrq = '" + commitDateStr + "', "
						+ "sqrq = '" + commitDateStr + "' "
						+ "where id  = " + dataId;
				log.info("updateSql:{}", updateSql);
				Map<String, Object> rs1 = dataSetService
						.executeSql(getExecuteSqlEntity(updateSql, lcgroupId, SourceType.LOGIC));
				log.info("DLSFZSHUpdateCommitDateAction-rs1:{}", JSON.toJSONString(rs1));

			}

			// Returned both when an update ran and when the date was already set.
			res.put("message", "1");
			return res;
		} catch (Exception e) {
			log.error("Exception:{}", e);
		}
		// Reached only after the catch block has logged an exception.
		res.put("message", "0");
		return res;

	}
}
