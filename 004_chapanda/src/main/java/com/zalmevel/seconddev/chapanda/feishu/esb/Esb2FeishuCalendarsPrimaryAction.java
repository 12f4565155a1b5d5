/*
 * Exposes the Feishu primary calendar lookup as an ESB action: it calls
 * Esb2FeishuCalendarPrimaryUtil.queryUserCalendarPrimary and returns the result under calendarId.
 * The params are not read. The result is success with code 200 whatever the util returns, so
 * callers must check calendarId for a blank or null themselves.
 */
package com.zalmevel.seconddev.chapanda.feishu.esb;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.esb.api.rpc.EsbServerlessRpcRemoteInterface;
import com.zalmevel.seconddev.chapanda.feishu.util.Esb2FeishuCalendarPrimaryUtil;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("Esb2FeishuCalendarsPrimaryAction")
public class Esb2FeishuCalendarsPrimaryAction implements EsbServerlessRpcRemoteInterface {
	
	private final static Logger log = LoggerFactory.getLogger(Esb2FeishuCalendarsPrimaryAction.class);

	@Autowired
	Esb2FeishuCalendarPrimaryUtil esb2FeishuCalendarPrimaryUtil;

	@Override
	public WeaResult<Map<String, Object>> execute(Map<String, Object> params) {
		
		log.error("Esb2FeishuCalendarsPrimaryAction start");
		
		String calendarId = esb2FeishuCalendarPrimaryUtil.queryUserCalendarPrimary();
		
		Map<String, Object> actionMap = new HashMap<>();
		
		
		actionMap.put("code" , 200);
		// "msg" carries the class name instead of a status text.
		actionMap.put("msg" , "Esb2FeishuCalendarsPrimaryAction");
		actionMap.put("calendarId" , calendarId);
		return WeaResult.success(actionMap);
	}

	
}
