/*
 * Copies an expense reimbursement request into a low-code print form, adding one print record per
 * request or updating the existing one. execute reads the request's finance row and header, looks
 * up the reimbursing employee's department and subsidiary, and classifies the workflow. It then
 * builds one row of field-id/value pairs, using form field definitions fetched over RPC.
 * getEbDataId chooses between batch save and batch update by looking up uf_pldy by request id.
 * After an update, updateEbPldyData can rewrite the record's timestamps.
 */
package com.zalmevel.seconddev.fna.expense.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.hrm.service.HrmCommonEmployeeService;
import com.zalmevel.ebuilder.form.client.entity.data.EBDataReqDetailDto;
import com.zalmevel.ebuilder.form.client.entity.field.ModuleField;
import com.zalmevel.ebuilder.form.client.service.emobile.IEtFormDatasetService;
import com.zalmevel.esb.api.rpc.EsbRpcRemoteInterface;
import com.zalmevel.framework.rpc.annotation.RpcReference;
import com.zalmevel.framework.rpc.context.impl.TenantRpcContext;
import com.zalmevel.seconddev.fna.expense.util.DatabaseUtil;
import com.zalmevel.seconddev.fna.expense.util.FexsUtil;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * <p>推送部门费用报销数据到批量打印eb应用</p>
 *
 */
@Service("EsbRpc_fnaExpenseReportToPrintEbApp")
public class FexsExpenseReportToPrintEbAppServiceImpl implements EsbRpcRemoteInterface{

	private static final Logger log = LoggerFactory.getLogger(FexsExpenseReportToPrintEbAppServiceImpl.class);

    @Autowired
    private HrmCommonEmployeeService hrmCommonEmployeeService;

    /**
     * Form dataset service in RPC group ebuilderform with a 30000 ms timeout, used only to read
     * the field definitions of the target form objId.
     */
    @RpcReference(group = "ebuilderform", timeout = 30000)
	private IEtFormDatasetService iEtFormDatasetService;


	/**
	 * Without tenantKey or employeeId in params, the values come from the current RPC context, and
	 * objId likewise falls back to the current employee id. isResetDy and isUpdateTime default to
	 * true.
	 */
	@Override
	public Map<String, Object> execute(Map<String, Object> params) {
        log.error("[FexsExpenseReportToPrintEbAppServiceImpl]推送部门费用报销数据到批量打印eb应用 params:{}", JSONObject.toJSONString(params));
        Long requestId = FexsUtil.getLong(params.get("requestId"));
        String tenantKey = FexsUtil.getString(params.get("tenantKey"), TenantRpcContext.getCurrentTenantKey());
        Long employeeId = FexsUtil.getLong(params.get("employeeId"), TenantRpcContext.getEmployeeIdLong());
        String fzWorkflowId = FexsUtil.getString(params.get("fzWorkflowId"));
        String gyWorkflowId = FexsUtil.getString(params.get("gyWorkflowId"));
        String zbWorkflowId = FexsUtil.getString(params.get("zbWorkflowId"));
        Long objId = FexsUtil.getLong(params.get("objId"), TenantRpcContext.getEmployeeIdLong());
        boolean isResetDy = FexsUtil.getBool(params.get("isResetDy"), true);
        boolean isUpdateTime = FexsUtil.getBool(params.get("isUpdateTime"), true);
        // Reads the finance row of the request in the expense service datasource; getOneDataSource
        // reduces the result to a single row map whose keys match the selected column names.
        String sql = " select a.field_1021512971,a.resourceid,a.field_1772107054,a.field_1385508322,a.amount,a.field_1700397263, a.debitledgeid ";
        sql += " from bill_hrmfinance a ";
        sql += " left join wfc_form_data fd on a.form_data_id = fd.dataid ";
        // The numeric requestId is appended unquoted while the tenant key is quoted through
        // getQuoStr.
        sql += " where fd.requestid = " + requestId + " and a.is_delete = 0 and a.tenant_key =" + FexsUtil.getQuoStr(tenantKey);
        Map<String, Object> result = DatabaseUtil.executeSql(DatabaseUtil.getExecuteSqlEntity(sql, "weaver-fna-expense-service"));
        log.error("[FexsExpenseReportToPrintEbAppServiceImpl]查询费用报销流程数据{}", JSONObject.toJSONString(result));
        Map<String, Object> dataMap = DatabaseUtil.getOneDataSource(result);
        Map<String, Object> requestBaseInfo = DatabaseUtil.getRequestBaseEntity(requestId, "weaver-fna-expense-service", tenantKey);
        // 流程标题
        String requestName = FexsUtil.getString(requestBaseInfo.get("requestname"));
        // 创建时间
        String createDate = FexsUtil.getString(requestBaseInfo.get("createdatetime"));
        // A createdatetime made only of digits is treated as a number and formatted with
        // getDateToString; any other non-blank text is kept unchanged.
        if (StringUtils.isNotBlank(createDate) && createDate.matches("[0-9]+")) {
            // 创建时间
            createDate = FexsUtil.getDateToString(FexsUtil.getLong(requestBaseInfo.get("createdatetime")));
        }
        // 流程编号
        String requestmark = FexsUtil.getString(requestBaseInfo.get("requestmark"));
        // These stay null when the finance row has no resourceid and are then passed through
        // getString for the cjrbm and cjrfb fields.
        Long resourceDepartment = null;
        Long subCompanyId = null;
        if (dataMap.get("resourceid") != null) {
            // 报销人
            Long resourceid = FexsUtil.getLong(dataMap.get("resourceid"));
            SimpleEmployee resourceEmp = hrmCommonEmployeeService.getEmployeeById(resourceid, tenantKey);
            resourceDepartment = resourceEmp.getDepartment().getId();
            subCompanyId = resourceEmp.getDepartment().getSubCompanyId();
            log.error("报销人 部门、分部:{}-{}", resourceDepartment, subCompanyId);
        }
        String workflowId = FexsUtil.getString(requestBaseInfo.get("workflowid"));
        String lclx = "0";
        // The branches are checked in order zb, fz, gy, so if two ids are equal the earlier one
        // wins; a workflow matching none keeps the default "0", the same code as zb.
        if (workflowId.equals(zbWorkflowId)) {
            lclx = "0";
        } else if (workflowId.equals(fzWorkflowId)) {
            lclx = "1";
        } else if (workflowId.equals(gyWorkflowId)) {
            lclx = "2";
        }
        // 获取表单字段
        List<ModuleField> ebField = iEtFormDatasetService.getFields("fna", objId, "0");
        Map<String, String> ebFieldMap = ebField.stream().filter(x -> StringUtils.isNotBlank(x.getDataKey())).collect(Collectors.toMap(x -> x.getDataKey(), x -> x.getFieldId()));
        log.error("ebField=>{}", JSONObject.toJSONString(ebField));
        List<EBDataReqDetailDto> ebDataReqDetailDtoList = new ArrayList<>();
        // A dataKey absent from the form yields a null field id in its entry, since Map.get
        // returns null for missing keys.
        ebDataReqDetailDtoList.add(new EBDataReqDetailDto(ebFieldMap.get("lcbt"), requestName));
        ebDataReqDetailDtoList.add(new EBDataReqDetailDto(ebFieldMap.get("lcbh"), requestmark));
        ebDataReqDetailDtoList.add(new EBDataReqDetailDto(ebFieldMap.get("cjrq"), createDate));
        ebDataReqDetailDtoList.add(new EBDataReqDetailDto(ebFieldMap.get("bxr"), FexsUtil.getString(dataMap.get("resourceid")), false));
        ebDataReqDetailDtoList.add(new EBDataReqDetailDto(ebFieldMap.get("lcid"), requestId.toString(), false));
        ebDataReqDetailDtoList.add(new EBDataReqDetailDto(ebFieldMap.get("lclx"), lclx, false));
        ebDataReqDetailDtoList.add(new EBDataReqDetailDto(ebFieldMap.get("xgkh"), FexsUtil.getString(dataMap.get("field_1772107054")), false));
        ebDataReqDetailDtoList.add(new EBDataReqDetailDto(ebFieldMap.get("cdgs"), FexsUtil.getString(dataMap.get("field_1385508322")), false));
        ebDataReqDetailDtoList.add(new EBDataReqDetailDto(ebFieldMap.get("bxzje"), FexsUtil.getString(dataMap.get("amount"))));
        ebDataReqDetailDtoList.add(new EBDataReqDetailDto(ebFieldMap.get("cjrbm"), FexsUtil.getString(resourceDepartment), false));
        ebDataReqDetailDtoList.add(new EBDataReqDetailDto(ebFieldMap.get("cjrfb"), FexsUtil.getString(subCompanyId), false));
        ebDataReqDetailDtoList.add(new EBDataReqDetailDto(ebFieldMap.get("bxfs"), FexsUtil.getString(dataMap.get("debitledgeid")), false));
        ebDataReqDetailDtoList.add(new EBDataReqDetailDto(ebFieldMap.get("sfqdp"), FexsUtil.getString(dataMap.get("field_1700397263")), false));
        // sfxs is always sent as "1", both on insert and on update.
        ebDataReqDetailDtoList.add(new EBDataReqDetailDto(ebFieldMap.get("sfxs"), "1", false));
        // The row list is added by reference, so the dyzt and id entries appended below still
        // reach the batch save or update.
        List<List<EBDataReqDetailDto>> dataList = new ArrayList<>();
        dataList.add(ebDataReqDetailDtoList);
        // 查询该流程数据是否已经生成过打印数据
        String id = getEbDataId(requestId, tenantKey);
        // 生成打印数据
        if (StringUtils.isBlank(id)) {
            // A new record always starts with dyzt "0".
            ebDataReqDetailDtoList.add(new EBDataReqDetailDto(ebFieldMap.get("dyzt"), "0", false));
            // 新增
            DatabaseUtil.batchSaveEbData(objId, employeeId, tenantKey, dataList );
        } else {
            // On update, dyzt is added to the row only when isResetDy is true; otherwise the row
            // carries no dyzt entry.
            String dyzt = "0";
            if (isResetDy) {
                dyzt = "0";
                ebDataReqDetailDtoList.add(new EBDataReqDetailDto(ebFieldMap.get("dyzt"), "0", false));
            }
            // The "id" entry carrying the found record id marks which existing row
            // batchUpdateEbData should change.
            ebDataReqDetailDtoList.add(new EBDataReqDetailDto("id", id));
            // 更新
            DatabaseUtil.batchUpdateEbData(objId, employeeId, tenantKey, dataList);
            // Runs only on the update path, after the batch update, so the timestamp rewrite comes
            // last.
            if (isUpdateTime) {
                updateEbPldyData(requestId, requestName, requestmark, createDate, FexsUtil.getString(dataMap.get("resourceid")), lclx, FexsUtil.getString(dataMap.get("field_1772107054")), FexsUtil.getString(dataMap.get("field_1385508322")), FexsUtil.getString(dataMap.get("amount")), FexsUtil.getString(resourceDepartment), FexsUtil.getString(subCompanyId), FexsUtil.getString(dataMap.get("debitledgeid")), FexsUtil.getString(dataMap.get("field_1700397263")), "1", dyzt, tenantKey);
            }
        }
        // Once the steps above finish without an exception, the result is status 0 with "success",
        // whether a record was added or updated.
        return FexsUtil.putReturnMap(0, "success");
	}

    /**
     * 根据requestId查询是否已存在的打印数据
     */
    private String getEbDataId(Long requestId, String tenantKey) {
        String sql = "select id from uf_pldy  where lcid = " + FexsUtil.getQuoStr(requestId.toString()) + " and tenant_key = " + FexsUtil.getQuoStr(tenantKey) + " and is_delete = 0";
        Map<String, Object> resultMap = DatabaseUtil.executeSql(DatabaseUtil.getExecuteSqlEntity(sql,"weaver-ebuilder-form-service"));
        log.error("[FexsExpenseReportToPrintEbAppServiceImpl]uf_pldy id:{}", JSONObject.toJSONString(resultMap));
        Map<String, Object> dataMap = DatabaseUtil.getOneDataSource(resultMap);
        return FexsUtil.getString(dataMap.get("id"));
    }

    /**
     * 更新创建时间、更新时间
     */
    private void updateEbPldyData(Long requestId, String lcbt, String lcbh, String cjrq, String bxr, String lclx, String xgkh, String cdgs, String bxzje, String cjrbm, String cjrfb, String bxfs, String sfqdp, String sfxs, String dyzt, String tenantKey) {
        String sql2 = "update uf_pldy  set create_time = " + FexsUtil.getQuoStr(FexsUtil.date(2)) + " , update_time = " + FexsUtil.getQuoStr(FexsUtil.date(2)) + " where lcid = " + FexsUtil.getQuoStr(requestId.toString()) + " and tenant_key = " + FexsUtil.getQuoStr(tenantKey);
        // The update result is only logged; execute does not check it.
        Map<String, Object> resultMap2 = DatabaseUtil.executeSql(DatabaseUtil.getExecuteSqlEntity(sql2,"weaver-ebuilder-form-service"));
        log.error("更新EB uf_pldy数据:{}", JSONObject.toJSONString(resultMap2));
    }
}
