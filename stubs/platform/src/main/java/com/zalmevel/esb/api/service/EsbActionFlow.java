// Stands in for the host platform.
package com.zalmevel.esb.api.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.esb.api.entity.EsbResponseEntity;
import com.zalmevel.esb.api.entity.EventParams;
import com.zalmevel.esb.base.entity.component.output.ActionData;
import com.zalmevel.esb.base.entity.component.output.ResponseData;
import com.zalmevel.esb.base.enums.ResultCode;
import com.zalmevel.framework.rpc.context.impl.TenantRpcContext;
import com.zalmevel.host.EsbController;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the host platform: triggers an ESB flow. The host table {@code esb_flow} names the
 * ESB bean of each flow id; the bean runs the way {@code POST /api/esb/{beanName}} runs it, with
 * the event's parameters, for the given tenant. Its answer (the map, or a web result's data)
 * becomes the response's custom data.
 */
@Service
public class EsbActionFlow {

    @Autowired
    private ApplicationContext context;

    @Autowired
    private JdbcTemplate jdbcTemplate;

    public EsbResponseEntity customTriggerEsbFlow(EventParams params, String tenantKey) {
        EsbResponseEntity response = new EsbResponseEntity();
        List<String> beans = jdbcTemplate.queryForList("select bean_name from esb_flow where id = ?", String.class,
                params.getEsbFlowId());
        if (beans.isEmpty()) {
            response.setResultCode(ResultCode.FAIL.getValue());
            response.setMsg("no ESB flow " + params.getEsbFlowId());
            return response;
        }
        Map<String, Object> flowParams = params.getCustomParams() == null ? new HashMap<>() : new HashMap<>(params.getCustomParams());
        TenantRpcContext.setTargetTenantKey(tenantKey);
        try {
            Object result = EsbController.run(context, beans.get(0), flowParams);
            if (result instanceof WeaResult) {
                WeaResult<?> weaResult = (WeaResult<?>) result;
                if (!weaResult.isStatus()) {
                    response.setResultCode(ResultCode.FAIL.getValue());
                    response.setMsg(weaResult.getMsg());
                    return response;
                }
                result = weaResult.getData();
            }
            ResponseData responseData = new ResponseData();
            responseData.setCustomData(result == null ? new JSONObject() : (JSONObject) JSON.toJSON(result));
            ActionData actionData = new ActionData();
            actionData.setResponseData(responseData);
            response.setActionData(actionData);
            response.setResultCode(ResultCode.SUCCESS.getValue());
        } catch (RuntimeException e) {
            response.setResultCode(ResultCode.FAIL.getValue());
            response.setMsg(e.getMessage());
        } finally {
            TenantRpcContext.removeTargetTenantKey();
        }
        return response;
    }
}
