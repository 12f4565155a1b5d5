/*
 * Creates a Feishu calendar event for an employee and adds that employee as an attendee, as an ESB
 * action. It refuses to run when attendee_id is already present, then builds the start and end
 * strings. Next it chains four calls: resolve the employee's union id, fetch the primary calendar
 * id, create the event in that calendar, and add the union id as an attendee. Each step feeds the
 * next, and a blank result at any step stops the chain with a failure. On success it returns the
 * attendee, calendar and event ids, plus the union id and dataid.
 */
package com.zalmevel.seconddev.chapanda.feishu.esb;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.hrm.util.HrmCommonUtil;
import com.zalmevel.esb.api.rpc.EsbServerlessRpcRemoteInterface;
import com.zalmevel.seconddev.chapanda.feishu.util.Esb2FeishuCalendarAttendeesUtil;
import com.zalmevel.seconddev.chapanda.feishu.util.Esb2FeishuCalendarEventsUtil;
import com.zalmevel.seconddev.chapanda.feishu.util.Esb2FeishuCalendarPrimaryUtil;
import com.zalmevel.seconddev.chapanda.feishu.util.Esb2FeishuOpenIdUtil;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("Esb2FeishuCalendarsEventsAction")
public class Esb2FeishuCalendarsEventsAction implements EsbServerlessRpcRemoteInterface {

	private final static Logger log = LoggerFactory.getLogger(Esb2FeishuCalendarsEventsAction.class);

	@Autowired
	Esb2FeishuCalendarPrimaryUtil esb2FeishuCalendarPrimaryUtil;

	@Autowired
	Esb2FeishuCalendarEventsUtil esb2FeishuCalendarEventsUtil;

	@Autowired
	Esb2FeishuCalendarAttendeesUtil esb2FeishuCalendarAttendeesUtil;

	@Autowired
	private HrmCommonUtil hrmCommonUtil;

	@Autowired
	Esb2FeishuOpenIdUtil esb2FeishuOpenIdUtil;

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public WeaResult<Map<String, Object>> execute(Map<String, Object> params) {

		String summary = (String) params.get("summary");
		String description = (String) params.get("description");

		String start_date = (String) params.get("start_date");
		String end_date = (String) params.get("end_date");
		
		String location_name = (String) params.get("location_name");
		String location_address = (String) params.get("location_address");
		
		String employee_id = (String) params.get("employee_id");
		String type = (String) params.get("type");
		String dataid = (String) params.get("dataid");
		String attendee_id_ = (String) params.get("attendee_id");

		
		// A non-blank attendee_id means this record already has an event, so a second one is
		// refused before any Feishu call.
		if (StringUtils.isNotBlank(attendee_id_)) {
			return WeaResult.fail(500, "日程已创建,无法新建日程");
		}
		
		// For business trips, date and time arrive separately and are joined with a space: date
		// "D" and time "T" become "D T", and a missing time key leaves "D " with a trailing space.
		// Other types pass start_date and end_date on as given.
		if("BusinessTrip".equals(type)) {
			
			String start_time = "";
			
			if (params.containsKey("start_time")) {
				// start_time goes through String.valueOf while end_time is cast, so only end_time
				// must be a String when present.
				start_time = String.valueOf(params.get("start_time"));
			}

			start_date = start_date+" "+start_time;
			
			String end_time = "";
			
			if (params.containsKey("end_time")) {
				end_time = (String) params.get("end_time");
			}
			
			end_date = end_date +" "+end_time;
			
		}
		
		log.error("start_date:{}",start_date);
		log.error("end_date:{}",end_date);
		
		String unionId = esb2FeishuOpenIdUtil.queryFeishuUnionId(employee_id);

		if (StringUtils.isBlank(unionId)) {
			return WeaResult.fail(500, "获取飞书的人员信息失败");
		}

		log.error("Esb2FeishuCalendarsEventsAction start");
		log.error("unionId:{}", unionId);

		String attendee_id = "";

		// The lookup takes no employee argument, so the employee has no part in choosing the
		// calendar and is linked to the event only through the attendee call below.
		String calendarId = esb2FeishuCalendarPrimaryUtil.queryUserCalendarPrimary();

		if (StringUtils.isBlank(calendarId)) {
			return WeaResult.fail(500, "获取飞书主日历失败");
		}

		log.error("calendarId:{}", calendarId);
		
		String event_id = "";
		if (StringUtils.isNotBlank(calendarId)) {
			event_id = esb2FeishuCalendarEventsUtil.createCalendarEvents(calendarId, summary, description, start_date,
					end_date, location_name, location_address);
		}

		log.error("event_id:{}", event_id);

		if (StringUtils.isBlank(event_id)) {
			return WeaResult.fail(500, "创建飞书日历失败");
		}

		if (StringUtils.isNotBlank(event_id)) {
			// The attendee call needs both the calendar id and the event id, so it must follow
			// event creation. If it fails, the event created above is left in place.
			attendee_id = esb2FeishuCalendarAttendeesUtil.sendUserCalendarEvents(unionId, calendarId, event_id);
		}

		if (StringUtils.isBlank(attendee_id)) {
			return WeaResult.fail(500, "飞书日历增加人员失败");
		}

		log.error("attendee_id:{}", attendee_id);

		Map<String, Object> actionMap = new HashMap<>();

		actionMap.put("code", 200);
		actionMap.put("msg", "成功");
		actionMap.put("attendeeId", attendee_id);
		actionMap.put("calendarId", calendarId);
		actionMap.put("event_id", event_id);
		// "openId" carries the union id from queryFeishuUnionId.
		actionMap.put("openId", unionId);
		actionMap.put("dataid", dataid);
		return WeaResult.success(actionMap);
	}

}
