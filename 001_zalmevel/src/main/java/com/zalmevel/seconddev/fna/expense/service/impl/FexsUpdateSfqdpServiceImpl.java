/*
 * Handles an ESB RPC call that updates a request's fully-digital-invoice (Sfqdp) flag. It reads
 * the request, tenant and employee from the parameter map, loads that employee, and passes all
 * three to the batch PDF service, answering 0 on success or -1 on failure.
 */
package com.zalmevel.seconddev.fna.expense.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.hrm.service.HrmCommonEmployeeService;
import com.zalmevel.esb.api.rpc.EsbRpcRemoteInterface;
import com.zalmevel.framework.rpc.context.impl.TenantRpcContext;
import com.zalmevel.seconddev.fna.expense.service.FexsExpenseBatchGeneratePdfService;
import com.zalmevel.seconddev.fna.expense.util.FexsUtil;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("EsbRpc_fnaUpdateSfqdp")
public class FexsUpdateSfqdpServiceImpl implements EsbRpcRemoteInterface {


    private static final Logger log = LoggerFactory.getLogger(FexsUpdateSfqdpServiceImpl.class);

    @Autowired
    private HrmCommonEmployeeService hrmCommonEmployeeService;

    @Autowired
    private FexsExpenseBatchGeneratePdfService fexsExpenseBatchGeneratePdfService;


    @Override
    public Map<String, Object> execute(Map<String, Object> params) {
        log.info("[更新是否全电票字段]params=>{}", JSONObject.toJSONString(params));

        Long requestId = FexsUtil.getLong(params.get("requestId"));
        // When the map lacks a tenant key or employee id, the current RPC context supplies it.
        String tenantKey = FexsUtil.getString(params.get("tenantKey"), TenantRpcContext.getCurrentTenantKey());
        Long employeeId = FexsUtil.getLong(params.get("employeeId"), TenantRpcContext.getEmployeeIdLong());

        //获取当前操作人信息
        SimpleEmployee employee = hrmCommonEmployeeService.getEmployeeById(employeeId,tenantKey);
        // Only the update is guarded: an exception from the employee lookup above escapes this
        // method instead of producing the -1 map.
        try {
            fexsExpenseBatchGeneratePdfService.updateSfqdp(requestId, employee, tenantKey);
        } catch (Exception e) {
            log.error("更新是否全电票字段：{}", e);
            // The exception detail goes only to the log; callers get just code -1 and a fixed
            // message.
            return FexsUtil.putReturnMap(-1, "更新是否全电票字段异常");
        }
        return FexsUtil.putReturnMap(0, "success");
    }

}
