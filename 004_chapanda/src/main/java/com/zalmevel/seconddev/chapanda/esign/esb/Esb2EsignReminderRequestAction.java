/*
 * Asks the e-sign service to send a reminder for a signing flow and returns the outcome as a named
 * ESB serverless action. execute requires a flowId, calls Esb2EsignReminderRequestUtil once, and
 * fails with code 500 if the HTTP status is not 200 or the data code is not 0. requestid and
 * form_data_id are not used by the reminder call and are only passed back in the result.
 */
package com.zalmevel.seconddev.chapanda.esign.esb;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.esb.api.rpc.EsbServerlessRpcRemoteInterface;
import com.zalmevel.seconddev.chapanda.esign.entity.OkHttpDto;
import com.zalmevel.seconddev.chapanda.esign.util.Esb2EsignReminderRequestUtil;

import java.util.HashMap;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Slf4j
@Service("Esb2EsignReminderRequestAction")
public class Esb2EsignReminderRequestAction implements EsbServerlessRpcRemoteInterface {

    @Autowired
    Esb2EsignReminderRequestUtil esb2EsignReminderRequestUtil;

    @Override
    public WeaResult<Map<String, Object>> execute(Map<String, Object> params) {

        //流程id
        String requestid = String.valueOf(params.get("requestid"));

        //表单数据id
        String form_data_id = String.valueOf(params.get("form_data_id"));
        //签署流程id
        String flowId = String.valueOf(params.get("flowId"));

        log.error("flowId:{}", flowId);
        log.error("requestid:{}", requestid);

        // flowId is the only required input; requestid and form_data_id may be blank.
        if(StringUtils.isBlank(flowId)){
            return WeaResult.fail(500, "入参参数flowId为空");
        }

        // Holds the service's data code, and it stays 0 when no reminder call is made.
        int errCode = 0;

        if(StringUtils.isNotBlank(flowId)){
            OkHttpDto okHttpDto = esb2EsignReminderRequestUtil.reminderRequest(flowId);
            // A non-200 status is reported as an interface error and a nonzero data code as a
            // failed reminder, and each appends the service message.
            if(okHttpDto.getResponseCode() != 200){
                return WeaResult.fail(500, "流程催办接口异常,"+okHttpDto.getDataMsg());
            }else{
                errCode = okHttpDto.getDataCode();
                if(errCode != 0){
                    return WeaResult.fail(500, "流程催办失败,"+okHttpDto.getDataMsg());
                }
            }
        }

        // Any nonzero data code has already ended the call, so errCode here is always 0, and the
        // three input ids are passed back as they were read.
        Map<String, Object> actionMap = new HashMap<>();
        actionMap.put("code", 200);
        actionMap.put("requestid", requestid);
        actionMap.put("form_data_id", form_data_id);
        actionMap.put("flowId", flowId);
        actionMap.put("errCode", errCode);

        return WeaResult.success(actionMap);
    }
}
