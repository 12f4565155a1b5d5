/*
 * Acts as an ESB action that marks a user's Feishu bot to-do message as deleted. When msgType is
 * "2", it looks up the stored bot message id for the request, node and operator through
 * WorkflowBotMessageDao. If an id is found, it passes that id with status "DELETED" to
 * Esb2FeishuBotDeleteTodoUtil. The method reports success with code 200 in every case, carrying
 * the looked-up and updated message ids, which stay empty when no lookup or update happened.
 */
package com.zalmevel.seconddev.chapanda.feishu.esb;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.esb.api.rpc.EsbServerlessRpcRemoteInterface;
import com.zalmevel.seconddev.chapanda.feishu.dao.WorkflowBotMessageDao;
import com.zalmevel.seconddev.chapanda.feishu.util.Esb2FeishuBotDeleteTodoUtil;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Spring registers the bean under this exact string, not the class name, so anything resolving it
 * by name must use this spelling.
 */
@Service("Esb2FeishuBotDteleteTodoAction")
public class Esb2FeishuBotDeleteTodoAction implements EsbServerlessRpcRemoteInterface {
	
	private final static Logger log = LoggerFactory.getLogger(Esb2FeishuBotDeleteTodoAction.class);

	@Autowired
	Esb2FeishuBotDeleteTodoUtil esb2FeishuBotDeleteTodoUtil;

	@Autowired
	WorkflowBotMessageDao workflowBotMessageDao;
	
	@Override
	public WeaResult<Map<String, Object>> execute(Map<String, Object> params) {
		
		String requestid = String.valueOf(params.get("requestid"));
		String requestName = String.valueOf(params.get("requestName"));
		
		log.error("requestid:{}",requestid);
		log.error("requestName:{}",requestName);
		
		String nodeid = String.valueOf(params.get("nodeid"));		

		// Because of String.valueOf, a missing operatorid arrives as the text "null", which passes
		// the isNotBlank check below and reaches the lookup as that text.
		String operatorid = String.valueOf(params.get("operatorid"));

		String msgType = String.valueOf(params.get("msgType"));
		log.error("msgType:{}",msgType);
		log.error("operatorid:{}",operatorid);
		String update_message_id ="";
		String message_id = "";
		if("2".equals(msgType)) {
			String status = "DELETED";
			
			if(StringUtils.isNotBlank(operatorid)) {
				 message_id = workflowBotMessageDao.queryUserBotMessageId(requestid, nodeid, operatorid);
			}
			 
			log.error("message_id:{}",message_id);
			
			// Without a stored message id there is nothing to delete, so the method logs and still
			// returns success with empty ids.
			if(StringUtils.isNotBlank(message_id)) {
				update_message_id = esb2FeishuBotDeleteTodoUtil.deleteBotTodoMessage(status, message_id);
			}else {
				log.error("todoOpenIdList:{}","获取待办人员为空");
			}

		}
		Map<String, Object> actionMap = new HashMap<>();
		actionMap.put("code" , 200);
		actionMap.put("message" , "成功");
		actionMap.put("data" , update_message_id);
		actionMap.put("messageid" , message_id);
		actionMap.put("updatemessageid" , update_message_id);
		return WeaResult.success(actionMap);
	}

	
}
