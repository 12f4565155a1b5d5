/*
 * Deletes a Feishu time-off event and reports the result. execute stops early when datacode is "0"
 * or the event id is blank. Otherwise it calls Esb2FeishuDeleteCalendarTimeoffUtil and counts only
 * a returned code of "0" as success.
 */
package com.zalmevel.seconddev.chapanda.feishu.esb;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.esb.api.rpc.EsbServerlessRpcRemoteInterface;
import com.zalmevel.seconddev.chapanda.feishu.util.Esb2FeishuDeleteCalendarTimeoffUtil;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("Esb2FeishuDeleteCalendarsTimeoffAction")
public class Esb2FeishuDeleteCalendarsTimeoffAction implements EsbServerlessRpcRemoteInterface {

    private static final Logger log = LoggerFactory.getLogger(Esb2FeishuDeleteCalendarsTimeoffAction.class);

    @Autowired
    Esb2FeishuDeleteCalendarTimeoffUtil esb2FeishuDeleteCalendarTimeoffUtil;

    /**
     * 入口执行
     *
     * @param params : 前端传递的参数
     *               <p>
     *               return 返回给前端的结果
     */
    @Override
    public WeaResult<Map<String, Object>> execute(Map<String, Object> params) {
        String timeoff_event_id = (String) params.get("timeoff_event_id");
        String datacode = (String) params.get("datacode");
        String dataid = (String) params.get("dataid");

        // datacode "0" marks an already-deleted event; a successful delete below returns datacode
        // "0", so storing it makes a repeat call stop here.
        if ("0".equals(datacode)) {
            return WeaResult.fail(500, "请假日程已删除");
        }
        log.error("timeoff_event_id:{}", timeoff_event_id);
        if (StringUtils.isBlank(timeoff_event_id)) {
            return WeaResult.fail(500, "获取请假日程为空");
        }

        String code = "";
        // timeoff_event_id is non-blank by this point, so code is always set by the util.
        if (StringUtils.isNotBlank(timeoff_event_id)) {
            code = esb2FeishuDeleteCalendarTimeoffUtil.deleteCalendarTimeOff(timeoff_event_id);
        }
        log.error("code:{}", code);

        // Any code other than "0", including an empty one, fails the call.
        if (!"0".equals(code)) {
            return WeaResult.fail(500, "请假日历删除失败");
        }

        Map<String, Object> actionMap = new HashMap<>();

        //返回给前端使用
        actionMap.put("code", 200);
        actionMap.put("msg", "成功");
        actionMap.put("timeoffEventId", timeoff_event_id);
        // code is always "0" on this path.
        actionMap.put("datacode", code);
        actionMap.put("dataid", dataid);

        return WeaResult.success(actionMap);
    }

}
