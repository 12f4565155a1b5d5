/*
 * Updates an existing Feishu calendar event from ESB parameters and reports the outcome as a
 * WeaResult. execute reads the event fields and identifiers from the params map and, for business
 * trips, joins each date with its time. It rejects calls that lack openId, calendarId or eventId,
 * then hands the update to Esb2FeishuCalendarUpdateUtil. A blank id from that util counts as
 * failure; otherwise the response echoes the identifiers with the returned update_event_id under
 * code 200.
 */
package com.zalmevel.seconddev.chapanda.feishu.esb;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.esb.api.rpc.EsbServerlessRpcRemoteInterface;
import com.zalmevel.seconddev.chapanda.feishu.util.Esb2FeishuCalendarUpdateUtil;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("Esb2FeishuCalendarsUpdateAction")
public class Esb2FeishuCalendarsUpdateAction implements EsbServerlessRpcRemoteInterface {

    private static final Logger log = LoggerFactory.getLogger(Esb2FeishuCalendarsUpdateAction.class);

    @Autowired
    Esb2FeishuCalendarUpdateUtil esb2FeishuCalendarUpdateUtil;

    /**
     * 入口执行
     *
     * @param params : 前端传递的参数
     *               <p>
     *               return 返回给前端的结果
     */
    @Override
    public WeaResult<Map<String, Object>> execute(Map<String, Object> params) {
        // Each value is cast to String, so a non-String value under any of these keys throws
        // ClassCastException before any check runs.
        String summary = (String) params.get("summary");
        String description = (String) params.get("description");
        String start_date = (String) params.get("start_date");
        String end_date = (String) params.get("end_date");
        String location_name = (String) params.get("location_name");
        String location_address = (String) params.get("location_address");
        String type = (String) params.get("type");
        String dataid = (String) params.get("dataid");
        //创建人openId
        String openId = (String) params.get("openId");
        //主日历id
        String calendarId = (String) params.get("calendarId");
        //日程id
        String eventId = (String) params.get("eventId");
        log.error("openId:{}", openId);
        log.error("calendarId:{}", calendarId);
        log.error("eventId:{}", eventId);
        log.error("dataid:{}", dataid);

        // Only BusinessTrip requests carry separate times: date D with start_time 09:00 becomes "D
        // 09:00", and a missing time key leaves "D " with a trailing space.
        if ("BusinessTrip".equals(type)) {
            String start_time = "";
            if (params.containsKey("start_time")) {
                start_time = String.valueOf(params.get("start_time"));
            }
            start_date = start_date + " " + start_time;
            String end_time = "";
            if (params.containsKey("end_time")) {
                end_time = (String) params.get("end_time");
            }
            end_date = end_date + " " + end_time;
        }
        log.error("start_date:{}", start_date);
        log.error("end_date:{}", end_date);

        // openId is required here even though the update call below does not take it; it is only
        // echoed in the response.
        if (StringUtils.isBlank(openId)) {
            return WeaResult.fail(500, "获取飞书的人员信息失败");
        }

        if (StringUtils.isBlank(calendarId)) {
            return WeaResult.fail(500, "获取飞书主日历失败");
        }
        if (StringUtils.isBlank(eventId)) {
            return WeaResult.fail(500, "获取飞书日历失败");
        }

        String update_event_id = "";
        // After the three early returns both ids are non-blank, so the update always runs when
        // execution reaches this point.
        if (StringUtils.isNotBlank(calendarId) && StringUtils.isNotBlank(eventId)) {
            update_event_id = esb2FeishuCalendarUpdateUtil.updateCalendarEvents(calendarId, eventId, summary, description, start_date, end_date, location_name, location_address);
        }
        // The util signals failure by returning a blank id, which becomes a code 500 result.
        if (StringUtils.isBlank(update_event_id)) {
            return WeaResult.fail(500, "更新飞书日历失败");
        }


        // code and msg repeat the success inside the payload, and dataid lets the caller tie the
        // result back to its own record.
        Map<String, Object> actionMap = new HashMap<>();
        //接口公共返回
        actionMap.put("code", 200);
        actionMap.put("msg", "成功");
        //业务返回
        actionMap.put("calendarId", calendarId);
        actionMap.put("eventId", eventId);
        actionMap.put("openId", openId);
        actionMap.put("dataid", dataid);
        actionMap.put("update_event_id", update_event_id);

        return WeaResult.success(actionMap);
    }

}
