package com.zalmevel.seconddev.chapanda.feishu.dao;

import com.zalmevel.seconddev.chapanda.feishu.constant.Constants;
import com.zalmevel.seconddev.chapanda.feishu.util.DatabaseUtils;

import java.util.Arrays;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * The chat service ids (open_id, user_id, union_id) kept for an employee in uf_feishu_user.
 */
@Component
public class HrmQueryOpenIdDao {
	private final static Logger log = LoggerFactory.getLogger(HrmQueryOpenIdDao.class);

	@Autowired
	private DatabaseUtils databaseUtils;

	public String queryHrmOpenId(String employeeId) {
		return queryId("open_id", employeeId);
	}

	public String queryFeishuUserId(String employeeId) {
		return queryId("user_id", employeeId);
	}

	public String queryFeishuUnionId(String employeeId) {
		return queryId("union_id", employeeId);
	}

	/**
	 * The named id column of the employee's row, or "" when there is none or the query fails.
	 */
	private String queryId(String column, String employeeId) {
		String id = "";
		try {
			// The column name is joined into the SQL rather than bound. It comes only from the
			// three public methods, so it is always open_id, user_id or union_id. Rows of another
			// tenant or with delete_type other than 0 are ignored.
			String dataSql = " select " + column + " from uf_feishu_user where employee_id=? and delete_type=0 and tenant_key=? ";
			Map<String, Object> recordMap = databaseUtils.getSqlMap("LOGIC", "weaver-ebuilder-form-service", dataSql,
					Arrays.asList(employeeId, Constants.TENANT_KEY));
			// A missing or null column keeps the result at "", so callers must test for blank
			// rather than null.
			if (recordMap.get(column) != null) {
				id = String.valueOf(recordMap.get(column));
			}
		} catch (Exception e) {
			log.error("e:" + e);
		}
		return id;
	}
}
