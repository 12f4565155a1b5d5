/*
 * Validates an expense request through ESB RPC, returning code -1 with a message on the first rule
 * broken and 0 otherwise. execute first reads the contract-number field and the request's workflow
 * id, and applies the contract-number rule for one workflow. Only after that does it test the
 * debitledgeid exemption, so that exemption skips the submission-window rule but not the contract
 * rule. The window rule blocks days 24 to 28. It does not block when an exemption list supplied in
 * params matches, or when the request has already moved past its first node.
 */
package com.zalmevel.seconddev.fna.expense.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.hrm.service.HrmCommonEmployeeService;
import com.zalmevel.esb.api.rpc.EsbRpcRemoteInterface;
import com.zalmevel.framework.rpc.context.impl.TenantRpcContext;
import com.zalmevel.seconddev.fna.expense.util.DatabaseUtil;
import com.zalmevel.seconddev.fna.expense.util.FexsUtil;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 【合同编号校验】【每月24-28号不能提交报销单】
 **/
@Service(value = "EsbRpc_fnaContractNumCheck")
public class FexsContractNumCheckImpl implements EsbRpcRemoteInterface {
    private static final Logger log = LoggerFactory.getLogger(FexsContractNumCheckImpl.class);

    @Autowired
    private HrmCommonEmployeeService hrmCommonEmployeeService;

    @Override
    public Map<String, Object> execute(Map<String, Object> params) {
        Long requestId = FexsUtil.getLong(params.get("requestId"));

        log.info("[FexsContractNumCheckImpl]params:{}", JSONObject.toJSONString(params));
        log.info("[FexsContractNumCheckImpl]requestId:{}", requestId);
        String tenantKey = FexsUtil.getString(params.get("tenantKey"), TenantRpcContext.getCurrentTenantKey());
        Long employeeId = FexsUtil.getLong(params.get("employeeId"), TenantRpcContext.getEmployeeIdLong());

        //获取main数据
        String mainTableFiledNames = "a.id, a.field_1539128019, a.field_1385508322, a.debitledgeid ";
        Map<String, Object> entity = DatabaseUtil.getBillHrmFinanceByRequestId(requestId, mainTableFiledNames, tenantKey);

        //【合同编号】字段
        String contractNum = FexsUtil.getString(entity.get("field_1539128019"));
        log.info("[FexsContractNumCheckImpl]contractNum:{}", contractNum);
        Map<String, Object> requestBaseInfo = DatabaseUtil.getRequestBaseEntity(requestId, "weaver-fna-expense-service", tenantKey);
        String workflowId = FexsUtil.getString(requestBaseInfo.get("workflowid"));
        /**
         * 指定流程下，0999结尾的8位合同编号需以当年开头（如20230999）
         */
        if (StringUtils.isNotBlank(contractNum) && contractNum.length() == 8 && "100003460000000060".equals(workflowId)) {
            String currentYear = FexsUtil.date(1).substring(0, 4);
            String startFour = contractNum.substring(0, 4);
            String endFour = contractNum.substring(contractNum.length() - 4);
            if ("0999".equals(endFour) && !currentYear.equals(startFour)) {
                return FexsUtil.putReturnMap(-1, "【合同编号】填写错误，请填写【" + currentYear + "0999】");
            }
        }

        // 校验不可以在每月24-28号提交，特殊人员、流程、请求、字段值除外
        try {
            // Any exception in this try block becomes code -1 with a system-error message instead
            // of propagating. This includes a missing employee, or a null job number reaching
            // contains.
            String field_1385508322 = FexsUtil.getString(entity.get("field_1385508322"));
            String debitledgeid = FexsUtil.getString(entity.get("debitledgeid"));
            if ("6".equals(debitledgeid)) {
                //debitledgeid为6时不用校验提交日期
                return FexsUtil.putReturnMap(0, "success");
            }
            SimpleEmployee employee = hrmCommonEmployeeService.getEmployeeById(employeeId, tenantKey);

            String jobNum = employee.getJobNum();
            log.info("[FexsContractNumCheckImpl]jobNum:{}", jobNum);

            // The four exemption lists come from the caller's params, not the database. They are
            // matched against job number, request id, workflow id and field_1385508322
            // respectively.
            String fnatsry = FexsUtil.getString(params.get("fnatsry"));
            String fnarequest = FexsUtil.getString(params.get("fnarequest"));
            String fnatsworkflow = FexsUtil.getString(params.get("fnatsworkflow"));
            String fnatsCdgs = FexsUtil.getString(params.get("fnatsCdgs"));
            // A match in any configured non-blank list grants the exemption.
            boolean specialCheck = false;
            if (StringUtils.isNotBlank(fnatsry)) {
                // Matching is plain substring containment, so a list "10012,10013" also matches
                // job number "1001".
                specialCheck = fnatsry.contains(jobNum);
            }
            if (StringUtils.isNotBlank(fnarequest)) {
                specialCheck = specialCheck || fnarequest.contains(String.valueOf(requestId));
            }
            if (StringUtils.isNotBlank(fnatsworkflow)) {
                specialCheck = specialCheck || fnatsworkflow.contains(workflowId);
            }
            if (StringUtils.isNotBlank(fnatsCdgs)) {
                specialCheck = specialCheck || fnatsCdgs.contains(field_1385508322);
            }
            log.info("[FexsContractNumCheckImpl]specialCheck:{}", specialCheck);
            //仅在流程尚未流转（只经过一个节点）时拦截
            String _currentDateString = FexsUtil.getCurrentDateString();
            // The day is the third dash-separated part of the current date string.
            String _dayString = _currentDateString.split("-")[2];
            // Days are compared as strings, which matches numeric order for two-digit days: "24"
            // through "28" fall in the window, while "09" and "29" do not.
            boolean _canNotSubmitReq = _dayString.compareTo("24") >= 0 && _dayString.compareTo("28") <= 0;
            if (_canNotSubmitReq && !specialCheck) {
                // Counts the distinct nodes that have operation rows for this request, ignoring
                // rows whose delete_type is not 0. requestId is a Long and tenantKey is quoted by
                // getQuoStr before both are concatenated.
                String sql = " select count(distinct nodeid) as cn from wfc_operate where requestid = " + requestId + "  and delete_type = 0 and tenant_key = " + FexsUtil.getQuoStr(tenantKey);
                Map<String, Object> resultMap = DatabaseUtil.executeSql(DatabaseUtil.getExecuteSqlEntity(sql, "weaver-fna-expense-service"));
                Map<String, Object> data = DatabaseUtil.getOneDataSource(resultMap);
                log.info("[FexsContractNumCheckImpl]流程是否提交:{}", JSONObject.toJSONString(data));
                Integer cn = FexsUtil.getInteger(data.get("cn"), 0);
                // A count of 0 or 1 blocks submission; 2 or more means the request has already
                // passed another node, so it goes through.
                if (cn <= 1) {
                    return FexsUtil.putReturnMap(-1, "每月24-28号不能提交报销单！");
                }
            }
        } catch (Exception e) {
            log.info("[FexsContractNumCheckImpl]error:{}",e);
            return FexsUtil.putReturnMap(-1, "系统异常，财务接口报错！");
        }


        return FexsUtil.putReturnMap(0, "success");
    }
}
