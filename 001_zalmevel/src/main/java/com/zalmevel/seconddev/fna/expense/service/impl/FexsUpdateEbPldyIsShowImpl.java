/*
 * Handles an ESB RPC call by passing the request id, the fixed value "0" and the tenant key to
 * FexsExpenseBatchGeneratePdfService.updateEbPldySfxsField. It returns code 0 on success, or -1
 * with a message when the call throws.
 */
package com.zalmevel.seconddev.fna.expense.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.hrm.service.HrmCommonEmployeeService;
import com.zalmevel.esb.api.rpc.EsbRpcRemoteInterface;
import com.zalmevel.framework.rpc.context.impl.TenantRpcContext;
import com.zalmevel.seconddev.fna.expense.service.FexsExpenseBatchGeneratePdfService;
import com.zalmevel.seconddev.fna.expense.util.FexsUtil;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 更新EB批量打印是否显示字段
 */
@Service("EsbRpc_fnaUpdateEbPldySfxs")
public class FexsUpdateEbPldyIsShowImpl implements EsbRpcRemoteInterface {
    private static final Logger log = LoggerFactory.getLogger(FexsUpdateEbPldyIsShowImpl.class);

    @Autowired
    private HrmCommonEmployeeService hrmCommonEmployeeService;
    @Autowired
    private FexsExpenseBatchGeneratePdfService fexsExpenseBatchGeneratePdfService;

    @Override
    public Map<String, Object> execute(Map<String, Object> params) {

        log.info("[更新EB批量打印是否显示字段]params=>{}", JSONObject.toJSONString(params));
        // Tenant and employee fall back to the RPC context; requestId has no fallback.
        Long requestId = FexsUtil.getLong(params.get("requestId"));
        String tenantKey = FexsUtil.getString(params.get("tenantKey"), TenantRpcContext.getCurrentTenantKey());
        Long employeeId = FexsUtil.getLong(params.get("employeeId"), TenantRpcContext.getEmployeeIdLong());
        try {
            // Every request sends the same value "0"; the called service decides what it means.
            fexsExpenseBatchGeneratePdfService.updateEbPldySfxsField(requestId.toString(), "0", tenantKey);
        } catch (Exception e) {
            // Exceptions are logged and mapped to -1, not rethrown to the caller.
            log.error("更新是否全电票字段：{}", e);
            return FexsUtil.putReturnMap(-1, "更新EB批量打印是否显示字段异常");
        }
        return FexsUtil.putReturnMap(0, "success");

    }

}
