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
 * The bot to-do messages sent for a request node and operator (uf_feishu_bot_message).
 */
@Component
public class WorkflowBotMessageDao {
	private final static Logger log = LoggerFactory.getLogger(WorkflowBotMessageDao.class);

	@Autowired
	private DatabaseUtils databaseUtils;

	/**
	 * The message id of the latest bot message for the request, node and operator, or "".
	 */
	public String queryUserBotMessageId(String requestid, String nodeid, String operatorid) {
		String messageId = "";
		try {
			// Ordering by id descending makes the newest message the first row when a node and
			// operator got several.
			String dataSql = " select message_id from uf_feishu_bot_message where requestid=? and nodeid=? and operatorid=? " +
					" and delete_type=0 and tenant_key=? order by id desc ";
			Map<String, Object> recordMap = databaseUtils.getSqlMap("LOGIC", "weaver-ebuilder-form-service", dataSql,
					Arrays.asList(requestid, nodeid, operatorid, Constants.TENANT_KEY));
			// No row, a null message_id and a failed query all give "".
			if (recordMap.get("message_id") != null) {
				messageId = String.valueOf(recordMap.get("message_id"));
			}
		} catch (Exception e) {
			log.error("e:" + e);
		}
		return messageId;
	}
}
