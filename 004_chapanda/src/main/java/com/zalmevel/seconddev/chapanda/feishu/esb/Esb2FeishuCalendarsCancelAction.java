/*
 * Cancels a Feishu calendar event through an ESB action. It first rejects a datacode of "0" and a
 * blank calendar_id or event_id, then calls Esb2FeishuCancelCalendarUtil.cancelCalendarEvents. The
 * returned OkHttpDto becomes a failure when its HTTP status is not 200 or its data code is not 0.
 * On success it returns the calendar and event ids with the Feishu data code and the incoming
 * dataid.
 */
package com.zalmevel.seconddev.chapanda.feishu.esb;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.esb.api.rpc.EsbServerlessRpcRemoteInterface;
import com.zalmevel.seconddev.chapanda.esign.entity.OkHttpDto;
import com.zalmevel.seconddev.chapanda.feishu.util.Esb2FeishuCancelCalendarUtil;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("Esb2FeishuCalendarsCancelAction")
public class Esb2FeishuCalendarsCancelAction implements EsbServerlessRpcRemoteInterface {

	private final static Logger log = LoggerFactory.getLogger(Esb2FeishuCalendarsCancelAction.class);

	@Autowired
	Esb2FeishuCancelCalendarUtil esb2FeishuCancelCalendarUtil;

	@Override
	public WeaResult<Map<String, Object>> execute(Map<String, Object> params) {

		// The params are cast, not converted, so each value must be a String or absent; any other
		// type throws a ClassCastException here.
		String calendar_id = (String) params.get("calendar_id");
		String event_id = (String) params.get("event_id");
		String dataid = (String) params.get("dataid");
		String datacode = (String) params.get("datacode");

		log.error("calendar_id:{}", calendar_id);
		log.error("event_id:{}", event_id);

		// A datacode of "0" is taken as an event that was already deleted, so Feishu is not called
		// and a failure is returned.
		if("0".equals(datacode)) {
			return WeaResult.fail(500, "飞书日程已删除");
		}
		
		if (StringUtils.isBlank(calendar_id)) {
			return WeaResult.fail(500, "获取飞书的日历信息失败");
		}

		if (StringUtils.isBlank(event_id)) {
			return WeaResult.fail(500, "获取飞书的日程信息失败");
		}
		
		// After the blank checks above the cancel call always runs, so these defaults are
		// overwritten by the response values.
		int code = -1;
		int responseCode = 0;
		String msg = "";
		if (StringUtils.isNotBlank(calendar_id) && StringUtils.isNotBlank(event_id)) {
			OkHttpDto okHttpDto = esb2FeishuCancelCalendarUtil.cancelCalendarEvents(calendar_id, event_id);
			
			 responseCode = okHttpDto.getResponseCode();
		     code = okHttpDto.getDataCode();
		     msg = okHttpDto.getDataMsg();
		}
		
		// The HTTP status is checked first, and only a non-200 reply carries the Feishu data
		// message in the error text; a 200 reply with a non-zero code gets the generic failure
		// below.
		if(responseCode!=200) {
			return WeaResult.fail(500, "飞书日程取消请求异常,"+msg);
		}

		log.error("code:{}", code);
		
		// a data code of 0 means the event was cancelled
		if(code != 0) {
			return WeaResult.fail(500, "飞书日程取消失败");
		}
		
		Map<String, Object> actionMap = new HashMap<>();

		actionMap.put("code", 200);
		actionMap.put("msg", "成功");
		actionMap.put("calendarId", calendar_id);
		actionMap.put("eventId", event_id);
		// "datacode" here is the code Feishu returned, which is 0 at this point, not the datacode
		// parameter that came in.
		actionMap.put("datacode", code);
		actionMap.put("dataid", dataid);
		return WeaResult.success(actionMap);
	}

}
