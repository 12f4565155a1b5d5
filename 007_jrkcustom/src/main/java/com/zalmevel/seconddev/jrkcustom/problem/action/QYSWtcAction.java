/*
 * Sends a message to the current-node operator of a related workflow request. execute reads the
 * caller's user id, the related request id and several text fields. It fetches the request's name
 * and current operators over RPC and hands all of these values to WtcUtil.sendMsgForWtc. Any
 * exception is caught and logged, so the caller sees api_status 0 instead of a failure.
 */
package com.zalmevel.seconddev.jrkcustom.problem.action;

import com.alibaba.fastjson.JSON;
import com.zalmevel.esb.api.rpc.EsbRpcRemoteInterface;
import com.zalmevel.framework.rpc.annotation.RpcReference;
import com.zalmevel.seconddev.cm.util.JrkUtil;
import com.zalmevel.seconddev.jrkcustom.util.WtcUtil;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.workflow.common.entity.core.flow.OperateEntity;
import com.zalmevel.workflow.common.entity.org.WeaUser;
import com.zalmevel.workflow.common.entity.rpc.WfcRequestRpcEntity;
import com.zalmevel.workflow.common.util.OrgUtil;
import com.zalmevel.workflow.core.api.rest.publicapi.WfcGetRequestDataRest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 向关联流程当前节点操作者发送消息
 */
@Service("jrkCustom_QYSWtcAction")
public class QYSWtcAction implements EsbRpcRemoteInterface {
    private final Logger log = LoggerFactory.getLogger(this.getClass());

    /**
     * RPC client used for both the request-name lookup and the current-operator query.
     */
    @RpcReference
    private WfcGetRequestDataRest wfcGetRequestDataRest;
    @Autowired
    private WtcUtil wtcUtil;

    @Override
    public Map<String, Object> execute(Map<String, Object> params) {
        log.info("{}: 执行 params =》 {}", this.getClass(), JSON.toJSONString(params));
        Map<String, Object> apidatas = new HashMap<>();
        apidatas.put("api_status", 0);
        // With null params nothing is sent and api_status stays 0.
        if (params != null) {
            try {
                long userId = JrkUtil.getLongValue(params.get("userId"));
                // Both RPC calls below use the id read from key xglc.
                long requestId = JrkUtil.getLongValue(params.get("xglc"));
                String tenantKey = JrkUtil.null2String(params.get("tenantKey"));

                String jjfa = JrkUtil.null2String(params.get("jjfa"));
                String xzfs = JrkUtil.null2String(params.get("xzfs"));
                String xswt = JrkUtil.null2String(params.get("xswt"));
                String xgfj = JrkUtil.null2String(params.get("xgfj"));

                String yy = JrkUtil.null2String(params.get("yy"));

                WeaUser user = OrgUtil.getUser(userId);

                log.info("==>调用流程RPC接口获取【流程名称:requestName】Start");
                SimpleEmployee employee = OrgUtil.transWeaUser2Employee(user);
                WfcRequestRpcEntity reqEntity = wfcGetRequestDataRest.getRequestEntity(requestId, employee);
                String requestName = reqEntity.getRequestName();
                log.info("==>调用流程RPC接口获取【流程名称:requestName】end");

                log.info("==>发送消息给流程当前节点操作者Start");
                List<OperateEntity> operateEntityList = wfcGetRequestDataRest.queryCurrentNodeAllOperators(requestId, employee);
                // Only the first operator receives the message, even when the node has several. An
                // empty list throws IndexOutOfBoundsException, which the catch below handles.
                long receiver = operateEntityList.get(0).getUserId();
                // The argument order here (jjfa, yy, xswt, xgfj, xzfs) differs from the read order
                // above and must match sendMsgForWtc's parameters.
                wtcUtil.sendMsgForWtc(tenantKey, receiver, userId, requestId, requestName, jjfa, yy, xswt, xgfj, xzfs);
                log.info("==>发送消息给流程当前节点操作者end");
                apidatas.put("api_status", 1);
            } catch (Exception e) {
                // Only the exception's toString is logged, with no stack trace.
                log.error("==>QYSWtcAction异常：" + e);
            }
        }
        log.info("{}:  执行  result =》 {}", this.getClass(), JSON.toJSONString(apidatas));
        return apidatas;
    }
}
