/*
 * Registered as the bean workflow_test_service, this RPC implementation logs the incoming
 * parameters as JSON. It answers with a success result whose map holds one fixed entry.
 */
package com.zalmevel.seconddev.ewn.esb.action;

import com.alibaba.fastjson.JSON;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.esb.api.rpc.EsbServerlessRpcRemoteInterface;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * @Description esb接口示例
 */
@Service("workflow_test_service")
public class WorkflowTestImpl implements EsbServerlessRpcRemoteInterface {

    private static final Logger log = LoggerFactory.getLogger(WorkflowTestImpl.class);

    @Override
    public WeaResult<Map<String, Object>> execute(Map<String, Object> params) {
        // 入参
        log.error("param---->"+JSON.toJSONString(params));
        //结果集
        Map<String, Object> result = new HashMap<>();
        // The inner map is serialized before it is stored, so callers get the "success" value as
        // the JSON text of this map, not as a nested object.
        Map<String, Object> res = new HashMap<>();
        res.put("ssss","111111111111111111111111");
        result.put("success",JSON.toJSONString(res));
        return WeaResult.success(result);
    }
}
