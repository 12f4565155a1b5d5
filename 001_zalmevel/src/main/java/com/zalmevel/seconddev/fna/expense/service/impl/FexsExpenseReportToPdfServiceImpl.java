/*
 * Regenerates the PDF of an expense-report request only when its form content has changed. execute
 * hashes selected main and detail columns through getFormData. It then reads the stored hash from
 * the bill_hrmfinance row linked to the request through wfc_form_data. When the stored hash is
 * blank or different, getPdfFieldId renders the PDF. If a usable file id comes back, the new hash
 * and the file id are written to that row in one update. A failed render leaves the old hash in
 * place, so the next call tries again. Code 0 is returned unless an exception escapes.
 */
package com.zalmevel.seconddev.fna.expense.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.form.FreeFormService;
import com.zalmevel.common.hrm.service.HrmCommonEmployeeService;
import com.zalmevel.esb.api.rpc.EsbRpcRemoteInterface;
import com.zalmevel.framework.rpc.annotation.RpcReference;
import com.zalmevel.framework.rpc.context.impl.TenantRpcContext;
import com.zalmevel.seconddev.fna.expense.consts.Constants;
import com.zalmevel.seconddev.fna.expense.util.DatabaseUtil;
import com.zalmevel.seconddev.fna.expense.util.FexsUtil;
import com.zalmevel.workflow.common.dto.todoc.WfToDocFileParamDto;
import com.zalmevel.workflow.common.dto.todoc.WfToDocFileResultDto;
import com.zalmevel.workflow.common.entity.org.WeaUser;
import com.zalmevel.workflow.common.util.OrgUtil;
import com.zalmevel.workflow.core.api.rest.form.WfcFormRest;
import com.zalmevel.workflow.core.services.WfcTodocExecResultService;
import com.zalmevel.workflow.pathdef.api.rest.pathnode.WfpNodeRest;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * @Description 费用报销单到PDF
 * */
@Service("EsbRpc_fnaExpenseReportToPdf")
public class FexsExpenseReportToPdfServiceImpl implements EsbRpcRemoteInterface {

    private static final Logger log = LoggerFactory.getLogger(FexsExpenseReportToPdfServiceImpl.class);

    @Autowired
    private HrmCommonEmployeeService hrmCommonEmployeeService;

    /**
     * Only this reference sets a 60000 timeout, and the PDF rendering call goes through it.
     */
    @RpcReference(group = "fna",timeout=60000)
    private WfcTodocExecResultService wfcTodocExecResultService;

    @RpcReference(group = "fna")
    private WfpNodeRest wfpNodeRest;

    @RpcReference(group = "fna")
    private WfcFormRest wfcFormRest;

    @RpcReference(group = "fna")
    private FreeFormService freeFormService;

    @Override
    public Map<String, Object> execute(Map<String, Object> params) {
        log.info("[FexsInvoiceCheckImpl]费用报销流程单据生成pdf params:{}", JSONObject.toJSONString(params));
        Long requestId = FexsUtil.getLong(params.get("requestId"));
        String tenantKey = FexsUtil.getString(params.get("tenantKey"), TenantRpcContext.getCurrentTenantKey());
        Long employeeId = FexsUtil.getLong(params.get("employeeId"), TenantRpcContext.getEmployeeIdLong());
        // weaUser is the acting user passed to the rendering service.
        WeaUser weaUser = OrgUtil.getUser(employeeId);
        // The current hash is computed first so that it can be compared with the stored one below.
        String dataMD5 = getFormData(requestId, tenantKey);
        // The main row is found by joining form_data_id to wfc_form_data.dataid for this request,
        // skipping deleted rows and restricting to the tenant.
        String sql1 = "select a.id, a.formmd5 " +
                "from bill_hrmfinance a " +
                "left join wfc_form_data b on (a.form_data_id = b.dataid) " +
                "where b.requestid= " + requestId+" and a.is_delete = 0 "+
                "and a.tenant_key = " + FexsUtil.getQuoStr(tenantKey);

        Map<String, Object> expenseInfoMap = DatabaseUtil.executeSql(
                DatabaseUtil.getExecuteSqlEntity(sql1, "weaver-fna-expense-service"));
        log.info("[FexsExpenseReportToPdfServiceImpl]报销流程查询formmd5:{}", JSONObject.toJSONString(expenseInfoMap));
        // id from this single row is the target of the update below, and formmd5 is the hash saved
        // by the last successful render.
        Map<String, Object> expenseInfo = DatabaseUtil.getOneDataSource(expenseInfoMap);
        String id = FexsUtil.getString(expenseInfo.get("id"));
        String oldDataMd5 = FexsUtil.getString(expenseInfo.get("formmd5"));
        // The workflow id selects the PDF layout in getPdfFieldId.
        String workflowId = DatabaseUtil.getRequestWorkflowId(requestId, "weaver-fna-expense-service", tenantKey);
        // A blank stored hash means no PDF was recorded yet, so the first call always renders. A
        // differing hash means some hashed column changed since the last render.
        if((StringUtils.isBlank(oldDataMd5)||!dataMD5.equals(oldDataMd5))){
            String pdfFieldId = getPdfFieldId(requestId,workflowId,weaUser);
            // A blank or "0" file id counts as no result, and nothing is written, so the stale
            // hash makes the next call render again.
            if(com.zalmevel.teams.security.StringUtils.isNotBlank(pdfFieldId) && !"0".equals(pdfFieldId)){
                // The hash and the new file id go into the same statement, so field_1188321876
                // always matches the content the hash describes.
                String sql2 = "update bill_hrmfinance set formmd5 = "+FexsUtil.getQuoStr(dataMD5)+
                        ", field_1188321876 = " + FexsUtil.getQuoStr(pdfFieldId) +
                        " where id = " + id;
                Map<String, Object> resultMap = DatabaseUtil.executeSql(
                        DatabaseUtil.getExecuteSqlEntity(sql2, "weaver-fna-expense-service"));
                log.info("[FexsExpenseReportToPdfServiceImpl]更新MD5和附件id:{}", JSONObject.toJSONString(resultMap));
            }
        }
        return FexsUtil.putReturnMap(0, "success");
    }

    /**
     * @Description 遍历费用报销明细，拼接并生成返回MD5
     * @Param [requestId, tenantKey]
     */
    public String getFormData(Long requestId, String tenantKey){
        //多选区，付票
        String fp_name_multi = "field_1477022998";
        //上传区，行程单
        String xcd_name = "field_1113647268";
        // The string joins the main columns and each detail row's columns, and the main columns
        // repeat on every detail row returned.
        StringBuilder dataStr = new StringBuilder();
        // The b.is_delete = 0 condition removes main rows that have no live detail row, so such a
        // report gives an empty input to the hash. Ordering by b.id keeps the same data hashing to
        // the same value.
        String sql = " select a.field_1372898906,a.debitledgeid,a.field_1539128019,a.field_1772107054,a.field_1400945499," +
                "a.relatedproject,a.field_1385508322,a.qc556099_acntToName, b.relatedate, b.feetypeid," +
                "b.field_1477022998,b.field_1113647268,b.shifoutz,  b.feesum, b.fybz, b.tiaozhengsm " +
                "   from bill_hrmfinance a " +
                " left join bill_expenseDetail b on a.form_data_id = b.form_data_id " +
                "left join wfc_form_data fd on a.form_data_id = fd.dataid " +
                " where fd.requestid = "+requestId+" and a.is_delete = 0 "+
                "and a.tenant_key =" + FexsUtil.getQuoStr(tenantKey) +
                " and b.is_delete = 0 order by b.id ";
        Map<String, Object> secondMap = DatabaseUtil.executeSql(
                DatabaseUtil.getExecuteSqlEntity(sql, "weaver-fna-expense-service"));
        log.info("[FexsExpenseReportToPdfServiceImpl]查询费用报销流程数据{}", secondMap);
        List<Map<String, Object>> secondDataList = DatabaseUtil.getDataSourceList(secondMap);
        for (Map<String, Object> recordMap : secondDataList) {
            String field_1372898906 = FexsUtil.getString(recordMap.get("field_1372898906"));//报销单公共信息
            String field_1539128019 = FexsUtil.getString(recordMap.get("field_1539128019"));
            String field_1772107054 = FexsUtil.getString(recordMap.get("field_1772107054"));
            String field_1400945499 = FexsUtil.getString(recordMap.get("field_1400945499"));
            String relatedproject = FexsUtil.getString( recordMap.get("relatedproject"));
            String field_1385508322 = FexsUtil.getString(recordMap.get("field_1385508322"));
            String qc556099_acntToName = FexsUtil.getString(recordMap.get("qc556099_acnttoname"));
            String relatedate = FexsUtil.getString(recordMap.get("relatedate"));//费用明细
            String feetypeid = FexsUtil.getString(recordMap.get("feetypeid"));
            // fp_name_multi and xcd_name hold the column names of the detail-row multi-select and
            // upload fields.
            String fp_multi = FexsUtil.getString(recordMap.get(fp_name_multi));
            String xcd = FexsUtil.getString(recordMap.get(xcd_name));
            String shiFouTz = FexsUtil.getString(recordMap.get("shifoutz"));
            String feesum = FexsUtil.getString( recordMap.get("feesum"));
            String fybz = FexsUtil.getString(recordMap.get("fybz"));
            String tiaoZhengSm = FexsUtil.getString(recordMap.get("tiaozhengsm"));
            String debitledgeid = FexsUtil.getString(recordMap.get("debitledgeid"));
            // The order and set of appended values define the hash. Adding, removing or reordering
            // one changes every report's hash, so each report re-renders once on its next call.
            dataStr.append(field_1372898906).append(",")
                    .append(field_1539128019).append(",")
                    .append(field_1772107054).append(",")
                    .append(field_1400945499).append(",")
                    .append(relatedproject).append(",")
                    .append(field_1385508322).append(",")
                    .append(qc556099_acntToName).append(",")
                    .append(relatedate).append(",")
                    .append(",")
                    .append(feetypeid).append(",")
                    .append(fp_multi).append(",")
                    .append(xcd).append(",")
                    .append(shiFouTz).append(",")
                    .append(feesum).append(",")
                    .append(fybz).append(",")
                    .append(tiaoZhengSm).append(",")
                    .append(debitledgeid).append(",");
        }
        // The whole joined string is hashed once, so a change in any detail row changes the
        // result.
        String md5 = FexsUtil.MD5(dataStr.toString());
        log.info("[FexsExpenseReportToPdfServiceImpl]md5=>{}", md5);
        return md5;
    }

    /**
     * 转换pdf
     */
    private String getPdfFieldId(Long requestId,String workflowId,WeaUser weaUser){
        // The empty default is returned when the rendering service gives back null, and execute
        // then skips the update.
        String pdfFieldId = "";
        WfToDocFileParamDto wfToDocFileParamDto = new WfToDocFileParamDto();
        wfToDocFileParamDto.setRequestId(requestId);
        // The request asks for a PDF only, with no kept signatures and no offline or online HTML.
        wfToDocFileParamDto.setKeepSign(false);
        wfToDocFileParamDto.setLayoutType(1);
        wfToDocFileParamDto.setOfflineHtml(false);
        wfToDocFileParamDto.setOnlineHtml(false);
        wfToDocFileParamDto.setPdf(true);
        // The GY and FZ workflow ids each map to their own layout constant, and any other workflow
        // id, including a blank one, falls to ZB_PDF_LAYOUT_ID.
        if (Constants.GY_WORKFLOW_ID.toString().equals(workflowId)){
            wfToDocFileParamDto.setLayoutId(Constants.GY_PDF_LAYOUT_ID);
        }else if(Constants.FZ_WORKFLOW_ID.toString().equals(workflowId)){
            wfToDocFileParamDto.setLayoutId(Constants.FZ_PDF_LAYOUT_ID);
        }else {
            wfToDocFileParamDto.setLayoutId(Constants.ZB_PDF_LAYOUT_ID);
        }
        // The node is fixed to CN_NODE_ID whatever the request's current node is.
        wfToDocFileParamDto.setNodeId(Constants.CN_NODE_ID);
        // The system area and the related-matter area are hidden in the rendered document.
        wfToDocFileParamDto.setHideSysArea(true);
        wfToDocFileParamDto.setHideRelateMatterArea(true);
        WfToDocFileResultDto wfToDocFileResultDto = wfcTodocExecResultService.wfToDocFile(wfToDocFileParamDto, weaUser);
        if(wfToDocFileResultDto!=null){
            // The file id returned by the service is turned into a string, which execute then
            // checks for blank or "0".
            pdfFieldId = FexsUtil.getString(wfToDocFileResultDto.getPdfFileId());
        }
        log.info("pdfFieldId=>{}", pdfFieldId);
        return pdfFieldId;
    }

}
