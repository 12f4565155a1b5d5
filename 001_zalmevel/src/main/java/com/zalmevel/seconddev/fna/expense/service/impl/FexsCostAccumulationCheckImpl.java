/*
 * Rejects an expense request whose claimant belongs to a given sub-company tree while the
 * cost-accumulation field is blank. It answers as an ESB RPC service with code -1 and a message,
 * or 0 and "success". execute reads the main bill row and takes the claimant id from resourceid.
 * Only when that id exists and field_1957813167 is blank does it resolve the claimant's
 * sub-company and its ancestors through the HRM services. No exception is caught here, so a failed
 * or empty lookup propagates to the caller.
 */
package com.zalmevel.seconddev.fna.expense.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.hrm.service.HrmCommonDepartmentService;
import com.zalmevel.common.hrm.service.HrmCommonEmployeeService;
import com.zalmevel.esb.api.rpc.EsbRpcRemoteInterface;
import com.zalmevel.framework.rpc.context.impl.TenantRpcContext;
import com.zalmevel.seconddev.fna.expense.consts.Constants;
import com.zalmevel.seconddev.fna.expense.util.DatabaseUtil;
import com.zalmevel.seconddev.fna.expense.util.FexsUtil;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.StringUtils;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 【成本归集】校验
 * <p>
 * 如果报销人所属分部为9000或其下级，则流程需要选择【成本归集】
 **/
@Service("EsbRpc_cstAccumulationCheck")
public class FexsCostAccumulationCheckImpl implements EsbRpcRemoteInterface {
    private static final Logger log = LoggerFactory.getLogger(FexsCostAccumulationCheckImpl.class);

    @Autowired
    private HrmCommonEmployeeService hrmCommonEmployeeService;

    /**
     * Supplies the ancestor list of the claimant's sub-company for the tree-membership test.
     */
    @Autowired
    private HrmCommonDepartmentService hrmCommonDepartmentService;

    @Override
    public Map<String, Object> execute(Map<String, Object> params) {
        Long requestId = FexsUtil.getLong(params.get("requestId"));
        String tenantKey = FexsUtil.getString(params.get("tenantKey"), TenantRpcContext.getCurrentTenantKey());
        Long employeeId = FexsUtil.getLong(params.get("employeeId"), TenantRpcContext.getEmployeeIdLong());
        hrmCommonEmployeeService.getEmployeeById(employeeId, tenantKey);

        //获取main数据
        Map<String, Object> mainTableData = DatabaseUtil.getBillHrmFinanceByRequestId(requestId, tenantKey);
        log.info("[FexsCostAccumulationCheck]mainTableData:{}", JSONObject.toJSONString(mainTableData));

        Long resourceid = FexsUtil.getLong(mainTableData.get("resourceid"));
        log.info("报销人id=>{}", resourceid);

        //【成本归集】字段
        String field_1957813167 = FexsUtil.getString(mainTableData.get("field_1957813167"));

        // A filled cost-accumulation field or a missing claimant id skips every HRM lookup below
        // and passes.
        if (resourceid != null
                && StringUtils.isBlank(field_1957813167)
        ) {
            SimpleEmployee empResource = hrmCommonEmployeeService.getEmployeeById(resourceid, tenantKey);
            Long subDepartmentId = empResource.getDepartment().getSubCompanyId();
            log.info("报销人信息=>{}", JSONObject.toJSONString(empResource));
            String subCompanyCode = "9000";
            //code9000对应的departmentId
            Long departmentId9000 = Constants.DEPARTMENT_ID_9000;
            log.info("departmentId9000=>{}", departmentId9000);
            List<Long> allParent = hrmCommonDepartmentService.getAllParent(tenantKey, subDepartmentId);
            log.info("所属分部，所有上级部门=>{}", JSONObject.toJSONString(allParent));
            /**
             * 如果报销人所属分部为9000或其下级，则流程需要选择【成本归集】
             */
            if (subDepartmentId.equals(departmentId9000) || allParent.contains(departmentId9000)) {
                log.error("请选择【成本归集】后再提交【费用报销（分支）】流程！");
                return FexsUtil.putReturnMap(-1, "请选择【成本归集】后再提交【费用报销（分支）】流程！");
            }
        }
        return FexsUtil.putReturnMap(0, "success");
    }

}
