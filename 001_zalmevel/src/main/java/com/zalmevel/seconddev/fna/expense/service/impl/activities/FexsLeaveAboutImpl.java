/*
 * Handles the activity fees of a leaving employee for one workflow request. It reads the person
 * from resource_n of the request's main form row. It then sets kyys to 0 on every non-deleted
 * uf_hdfzxqkb row of that person in the tenant, across all years and activity types, and leaves
 * djzys unchanged. Any failure is logged and returned as code -1 instead of being thrown.
 */
package com.zalmevel.seconddev.fna.expense.service.impl.activities;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.hrm.service.HrmCommonDepartmentService;
import com.zalmevel.common.hrm.service.HrmCommonEmployeeService;
import com.zalmevel.common.security.util.SecurityUtil;
import com.zalmevel.esb.api.rpc.EsbRpcRemoteInterface;
import com.zalmevel.framework.rpc.context.impl.TenantRpcContext;
import com.zalmevel.seconddev.fna.expense.util.DatabaseUtil;
import com.zalmevel.seconddev.fna.expense.util.FexsUtil;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("EsbRpc_leaveAbout")
public class FexsLeaveAboutImpl implements EsbRpcRemoteInterface {

    private static final Logger log = LoggerFactory.getLogger(FexsLeaveAboutImpl.class);

    @Autowired
    private HrmCommonDepartmentService hrmCommonDepartmentService;

    @Autowired
    private HrmCommonEmployeeService hrmCommonEmployeeService;

    @Override
    public Map<String, Object> execute(Map<String, Object> params) {
        log.info("[FexsLeaveAboutImpl]离职活动费处理开始:{}", JSONObject.toJSONString(params));

        // A missing requestId makes requestId.toString() below throw, and the catch turns that
        // into code -1.
        Long requestId = FexsUtil.getLong(params.get("requestId"));
        String tenantKey = FexsUtil.getString(params.get("tenantKey"), TenantRpcContext.getCurrentTenantKey());
        Long employeeId = FexsUtil.getLong(params.get("employeeId"), TenantRpcContext.getEmployeeIdLong());

        try {
            // As in the release service, the main table comes from the workflow service, and the
            // join keeps only the row of this request.
            String tableName = DatabaseUtil.getMainTableNameByRequestId("weaver-workflow-core-service",
                    requestId.toString(), tenantKey);

            String sqlMain = "select a.resource_n from " + SecurityUtil.ecodeForSql(tableName) + " a " +
                    "left join wfc_form_data b on (a.form_data_id = b.dataid) " +
                    "where b.requestid= " + requestId + " and a.is_delete = 0 and a.tenant_key = " + FexsUtil.getQuoStr(tenantKey);
            Map<String, Object> map = DatabaseUtil.executeSql(DatabaseUtil.getExecuteSqlEntity(sqlMain,
                    "weaver-workflow-core-service"));

            log.info("[FexsActivityFeeFreezeImpl]mainData:{}", JSONObject.toJSONString(map));
            // Only one main row is used, and resource_n is read from it as the person whose
            // balances are cleared.
            Map<String, Object> mainData = DatabaseUtil.getOneDataSource(map);
            // 人员
            String resource_n = FexsUtil.getString(mainData.get("resource_n"));
            //将该人员在员工活动资金表中的可用余额清零
            String sqlFifth = "update uf_hdfzxqkb set kyys =0 where ry =" + FexsUtil.getQuoStr(resource_n) + " and is_delete = 0 and tenant_key = " + FexsUtil.getQuoStr(tenantKey);
            DatabaseUtil.executeSql(DatabaseUtil.getExecuteSqlEntity(sqlFifth, "weaver-ebuilder-form-service"));

        } catch (Exception e) {
            log.error("离职活动费处理异常", e);
            // The update is the last step in the try, so a failure before it leaves the balance
            // table unchanged.
            return FexsUtil.putReturnMap(-1, "离职活动费处理异常，请联系管理员");
        }
        return FexsUtil.putReturnMap(0, "success");
    }

}
