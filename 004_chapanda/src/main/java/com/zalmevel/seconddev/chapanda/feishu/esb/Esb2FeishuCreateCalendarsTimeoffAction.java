/*
 * Creates a Feishu time-off (leave) event for an employee and guards against creating it twice.
 * execute refuses when the caller already holds a timeoffEventId, then resolves the employee's
 * Feishu union id through Esb2FeishuOpenIdUtil. It passes that id with the title, description,
 * dates and type to Esb2FeishuCreateCalendarTimeoffUtil. A blank returned event id fails the call;
 * otherwise the new id is returned as timeoffEventId for the caller to store.
 */
package com.zalmevel.seconddev.chapanda.feishu.esb;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.hrm.util.HrmCommonUtil;
import com.zalmevel.esb.api.rpc.EsbServerlessRpcRemoteInterface;
import com.zalmevel.seconddev.chapanda.feishu.util.Esb2FeishuCreateCalendarTimeoffUtil;
import com.zalmevel.seconddev.chapanda.feishu.util.Esb2FeishuOpenIdUtil;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("Esb2FeishuCreateCalendarsTimeoffAction")
public class Esb2FeishuCreateCalendarsTimeoffAction implements EsbServerlessRpcRemoteInterface {

    private static final Logger log = LoggerFactory.getLogger(Esb2FeishuCreateCalendarsTimeoffAction.class);

    @Autowired
    Esb2FeishuCreateCalendarTimeoffUtil esb2FeishuCreateCalendarTimeoffUtil;
    @Autowired
    private HrmCommonUtil hrmCommonUtil;
    @Autowired
    Esb2FeishuOpenIdUtil esb2FeishuOpenIdUtil;

    /**
     * 入口执行
     *
     * @param params : 前端传递的参数
     *               <p>
     *               return 返回给前端的结果
     */
    @Override
    public WeaResult<Map<String, Object>> execute(Map<String, Object> params) {
        String title = (String) params.get("title");
        String description = (String) params.get("description");
        String start_date = (String) params.get("start_date");
        String end_date = (String) params.get("end_date");
        String employee_id = (String) params.get("employee_id");
        String type = (String) params.get("type");
        String timeoffEventId = (String) params.get("timeoffEventId");
        String dataid = (String) params.get("dataid");

        // A non-blank timeoffEventId means the record already has a leave event, so a second one
        // is refused; the stored id must be cleared before a new create can pass.
        if (StringUtils.isNotBlank(timeoffEventId)) {
            return WeaResult.fail(500, "请假日程已创建，无法新建请假日程");
        }

        log.error("start_date:{}", start_date);
        log.error("end_date:{}", end_date);

        // The union id, not an open id, is what the time-off util receives; a blank result means
        // the employee could not be resolved and ends the call.
        String unionId = esb2FeishuOpenIdUtil.queryFeishuUnionId(employee_id);
        if (StringUtils.isBlank(unionId)) {
            return WeaResult.fail(500, "获取飞书的人员信息失败");
        }

        String timeoff_event_id = "";
        // unionId is non-blank by this point, so the create call always runs.
        if (StringUtils.isNotBlank(unionId)) {
            timeoff_event_id = esb2FeishuCreateCalendarTimeoffUtil.createCalendarTimeOff(unionId, title, description, start_date, end_date, type);
        }

        log.error("timeoff_event_id:{}", timeoff_event_id);
        if (StringUtils.isBlank(timeoff_event_id)) {
            return WeaResult.fail(500, "请假日历创建失败");
        }


        Map<String, Object> actionMap = new HashMap<>();
        //接口公共返回
        actionMap.put("code", 200);
        actionMap.put("msg", "成功");
        //业务返回
        actionMap.put("timeoffEventId", timeoff_event_id);
        // The openId key carries the union id, not an open id.
        actionMap.put("openId", unionId);
        actionMap.put("dataid", dataid);
        return WeaResult.success(actionMap);
    }

}
