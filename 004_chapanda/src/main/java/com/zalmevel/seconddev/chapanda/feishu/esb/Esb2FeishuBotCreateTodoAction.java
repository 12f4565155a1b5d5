/*
 * Acts as an ESB serverless action that sends a Feishu bot to-do message for a workflow request.
 * It reads the request fields from the params map as strings. Only when msgType is "0" does it
 * resolve Feishu open ids for the creator, sender and operator through Esb2FeishuOpenIdUtil, then
 * pass them with the request text and URLs to Esb2FeishuBotCreateTodoUtil. In every case it
 * answers with a success result with code 200, carrying the message ids returned by the send,
 * which stay empty when nothing was sent.
 */
package com.zalmevel.seconddev.chapanda.feishu.esb;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.hrm.util.HrmCommonUtil;
import com.zalmevel.esb.api.rpc.EsbServerlessRpcRemoteInterface;
import com.zalmevel.seconddev.chapanda.feishu.util.Esb2FeishuBotCreateTodoUtil;
import com.zalmevel.seconddev.chapanda.feishu.util.Esb2FeishuOpenIdUtil;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("Esb2FeishuBotCreateTodoAction")
public class Esb2FeishuBotCreateTodoAction implements EsbServerlessRpcRemoteInterface {
	
	private final static Logger log = LoggerFactory.getLogger(Esb2FeishuBotCreateTodoAction.class);

	@Autowired
	private HrmCommonUtil hrmCommonUtil;
	
	@Autowired
	Esb2FeishuOpenIdUtil esb2FeishuOpenIdUtil;

	@Autowired
	Esb2FeishuBotCreateTodoUtil esb2FeishuBotCreateTodoUtil;
	
	@Override
	public WeaResult<Map<String, Object>> execute(Map<String, Object> params) {
		
		// String.valueOf turns a missing key into the text "null", so absent fields travel on as
		// "null" rather than as null or empty.
		String requestid = String.valueOf(params.get("requestid"));
		String requestName = String.valueOf(params.get("requestName"));
		String mobileurl = String.valueOf(params.get("mobileurl"));
		String pcurl = String.valueOf(params.get("pcurl"));
		String creatorid = String.valueOf(params.get("creatorid"));
		String senderid = String.valueOf(params.get("senderid"));
		String operatorid = String.valueOf(params.get("operatorid"));
		String requestmark = String.valueOf(params.get("requestmark"));
		
		// requestmark is the one field whose "null" text is mapped back to an empty string before
		// it goes into the message.
		if("null".equals(requestmark) || requestmark==null) {
			requestmark = "";
		}
		
		String msgType = String.valueOf(params.get("msgType"));
		
		String nodeid = String.valueOf(params.get("nodeid"));		
		
		String message_ids = "";
		
		// Any other msgType skips the Feishu calls entirely but still returns the success map
		// below, with empty message ids.
		if("0".equals(msgType)) {
			
			String create_open_id = esb2FeishuOpenIdUtil.queryFeishuOpenId(creatorid);
			
			String send_open_id = esb2FeishuOpenIdUtil.queryFeishuOpenId(senderid);
			
			String operator_open_id = esb2FeishuOpenIdUtil.queryFeishuOpenId(operatorid);
			
			log.error("operator_open_id:{}",operator_open_id);
			log.error("create_open_id:{}",create_open_id);
			log.error("send_open_id:{}",send_open_id);
			// The message is sent only when all three open ids are non-blank. Each nested else
			// logs which lookup came back empty and sends nothing.
			if(StringUtils.isNotBlank(create_open_id)) {
				if(StringUtils.isNotBlank(send_open_id)) {
					
					if(StringUtils.isNotBlank(operator_open_id)) {
						message_ids = esb2FeishuBotCreateTodoUtil.senBotTodoMessage(requestid, requestName, requestmark, 
								create_open_id, send_open_id, operator_open_id, mobileurl, pcurl);
					}else {
						log.error("send_open_id:{}","获取操作人员openid为空");
					}
					
				}else {
					log.error("send_open_id:{}","获取待办人员openid为空");
				}
			}else {
				log.error("creatorMobile:{}","创建人飞书openid为空");
			}
			
			
		}
		
		// The response echoes requestid, requestname, nodeid and operatorid next to the returned
		// ids; "data" and "messageid" hold the same value.
		Map<String, Object> actionMap = new HashMap<>();
		
		
		actionMap.put("code" , 200);
		actionMap.put("message" , "成功");
		actionMap.put("data" , message_ids);
		actionMap.put("messageid" , message_ids);
		actionMap.put("requestid" , requestid);
		actionMap.put("requestname" , requestName);
		actionMap.put("nodeid" , nodeid);
		actionMap.put("operatorid" , operatorid);
		return WeaResult.success(actionMap);
	}

	
}
