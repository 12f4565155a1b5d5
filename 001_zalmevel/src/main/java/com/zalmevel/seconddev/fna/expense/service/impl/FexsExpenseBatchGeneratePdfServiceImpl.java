/*
 * Runs batch maintenance jobs over expense-reimbursement workflow records in bill_hrmfinance and
 * the matching uf_pldy form rows. The PDF batch selects requests by workflow id, flow status and
 * empty formmd5, then works through them on a pool thread in groups of 100. For each group,
 * getFormData hashes each record's main and detail fields. For each record, getPdfFieldId asks the
 * workflow service to render a PDF, and a returned file id is stored together with the hash.
 * Stored records drop out of later default runs until expenseBatchEmptyMd5Field clears formmd5 or
 * regeneration is requested. updateSfqdp derives a yes/no flag from invoice and travel-id lookups
 * and writes it to the main record, resetIdIelecField also copies it into uf_pldy, and the other
 * methods set uf_pldy flags or push vouchers through an ESB service for a fixed list of request
 * marks.
 */
package com.zalmevel.seconddev.fna.expense.service.impl;

import cn.hutool.core.collection.CollectionUtil;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.hrm.service.HrmCommonEmployeeService;
import com.zalmevel.common.security.util.SecurityUtil;
import com.zalmevel.common.threadPool.ThreadPoolUtil;
import com.zalmevel.common.threadPool.entity.LocalRunnable;
import com.zalmevel.esb.api.rpc.EsbRpcRemoteInterface;
import com.zalmevel.framework.rpc.annotation.RpcReference;
import com.zalmevel.inc.common.bean.InvoiceInfo;
import com.zalmevel.seconddev.fna.expense.consts.Constants;
import com.zalmevel.seconddev.fna.expense.service.FexsExpenseBatchGeneratePdfService;
import com.zalmevel.seconddev.fna.expense.util.DatabaseUtil;
import com.zalmevel.seconddev.fna.expense.util.FexsUtil;
import com.zalmevel.seconddev.fna.expense.util.ToolUtil;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.StringUtils;
import com.zalmevel.teams.security.context.TenantContext;
import com.zalmevel.teams.security.context.UserContext;
import com.zalmevel.workflow.common.dto.todoc.WfToDocFileParamDto;
import com.zalmevel.workflow.common.dto.todoc.WfToDocFileResultDto;
import com.zalmevel.workflow.common.entity.org.WeaUser;
import com.zalmevel.workflow.common.util.OrgUtil;
import com.zalmevel.workflow.core.services.WfcTodocExecResultService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * Spring service bean whose fields hold only injected collaborators and configuration; everything
 * that belongs to a single call lives in local variables.
 */
@Service
public class FexsExpenseBatchGeneratePdfServiceImpl implements FexsExpenseBatchGeneratePdfService {
    private static final Logger log = LoggerFactory.getLogger(FexsExpenseBatchGeneratePdfServiceImpl.class);
    /**
     * Remote workflow-to-document service in the fna group. The 60000 ms timeout bounds each PDF
     * rendering call that getPdfFieldId makes once per selected record inside the background loop.
     */
    @RpcReference(group = "fna", timeout = 60000)
    private WfcTodocExecResultService wfcTodocExecResultService;
    /**
     * Used by resetIdIelecField to turn a request's creator id into an employee, whose user id and
     * employee id are then passed to the invoice lookup.
     */
    @Autowired
    private HrmCommonEmployeeService hrmCommonEmployeeService;
    /**
     * Provides getInvoiceInfo, the invoice and travel-id lookup whose results decide the flag
     * computed in updateSfqdp.
     */
    @Autowired
    private ToolUtil toolUtil;
    /**
     * ESB endpoint chosen by qualifier. pushVoucher calls execute on it once for each resolved
     * request id.
     */
    @Autowired
    @Qualifier(value = "EsbRpc_fnaPushVoucher")
    private EsbRpcRemoteInterface pushVoucherService;
    /** The ERP voucher service address: the setting fna.u8.url. */
    @Value("${fna.u8.url}")
    private String u8ServiceUrl;

    /**
     * Selects expense requests, starts a background task that renders a PDF and stores the
     * fingerprint and file id for each one, and returns right away with the number selected.
     */
    @Override
    public WeaResult expenseBatchGeneratePdf(Map<String, Object> params) {
        log.info("费用报销工作流批量生成PDF params=>{}", JSONObject.toJSONString(params));
        // The employee, tenant key and user are read here on the calling thread. They are held in
        // locals that the background task captures, so every PDF call and tenant filter uses the
        // caller's values.
        Long employeeId = UserContext.getCurrentEmployeeId();
        String tenantKey = TenantContext.getCurrentTenantKey();
        WeaUser weaUser = OrgUtil.getUser(employeeId);
        String sql = "";
        String requestIdListStr = "";
        boolean isRegeneration = false;
        // Every id is checked as numeric before the joined string goes into an IN clause. For
        // example, ["101","102"] becomes "101,102". A missing list leaves requestIdListStr empty,
        // and that selects the all-pending branch below.
        if(params.get("requestIdList") != null){
            List<String> requestIdList = (List<String>) params.get("requestIdList");
            requestIdListStr = requestIdList.stream().collect(Collectors.joining(","));
            for (String requestIdItem : requestIdList) {
                SecurityUtil.numberCheck(requestIdItem);
            }
        }
        // The regeneration flag only matters when ids are given. With an empty list the first
        // branch is taken whatever this flag says.
        if(params.get("isRegeneration") != null){
            isRegeneration = FexsUtil.getBool(params.get("isRegeneration"));
        }
        // With no ids, the query picks up every request of the three listed workflow ids in this
        // tenant that has flowstatus 1, no stored fingerprint, and a live main row.
        if(StringUtils.isBlank(requestIdListStr)){
            sql = "select a.requestid,c.id from wfc_requestbase a join wfc_form_data b on a.requestid = b.requestid " +
                    "join bill_hrmfinance c on c.form_data_id = b.dataid " +
                    "  where a.workflowid in (100003460000000060,100003460000001221,100003460000000884)  and a.flowstatus= 1  and c.formmd5 is null and c.is_delete = 0  and c.tenant_key = " + FexsUtil.getQuoStr(tenantKey);
        }else if (isRegeneration){
            // Regeneration drops the flowstatus and formmd5 filters. Listed requests are therefore
            // rendered and stored again even if they already carry a fingerprint.
            sql = "select a.requestid,c.id from wfc_requestbase a join wfc_form_data b on a.requestid = b.requestid " +
                    "join bill_hrmfinance c on c.form_data_id = b.dataid " +
                    "  where a.workflowid in (100003460000000060,100003460000001221,100003460000000884) " +
                    " and a.requestid in (" + SecurityUtil.ecodeForSql(requestIdListStr) + ") and c.is_delete = 0  and c.tenant_key = " + FexsUtil.getQuoStr(tenantKey);
        }else{
            // Listed ids are filtered like the default batch: flowstatus 1 and formmd5 still null.
            // Ids that were already processed or are in another state are left out without notice.
            sql = "select a.requestid,c.id from wfc_requestbase a join wfc_form_data b on a.requestid = b.requestid " +
                    "join bill_hrmfinance c on c.form_data_id = b.dataid " +
                    "  where a.workflowid in (100003460000000060,100003460000001221,100003460000000884) " +
                    " and a.flowstatus= 1 " +
                    " and a.requestid in (" + SecurityUtil.ecodeForSql(requestIdListStr) + ") and c.formmd5 is null and c.is_delete = 0  and c.tenant_key = " + FexsUtil.getQuoStr(tenantKey);
        }

        // DatabaseUtil returns a result map, and getDataSourceList takes the row list out of it.
        // Each row holds the request id and the bill_hrmfinance id.
        Map<String,Object> expenseInfoMap = DatabaseUtil.executeSql(DatabaseUtil.getExecuteSqlEntity(sql, "weaver-fna-expense-service"));
        log.info("[FexsExpenseBatchGeneratePdfServiceImpl]报销流程查询{}", JSONObject.toJSONString(expenseInfoMap));
        List<Map<String, Object>> expenseInfo = DatabaseUtil.getDataSourceList(expenseInfoMap);
        log.info("共查询到{}条流程申请", expenseInfo.size());

        // The caller does not wait for this task. The response gives the number of requests
        // selected, not the number of PDFs produced, and the result for each record appears only
        // in the log lines below.
        ThreadPoolUtil.execute(new LocalRunnable() {
            @Override
            public void execute() {
                // Groups of 100 keep the IN clause built in getFormData bounded. For example, 250
                // selected rows give groups of 100, 100 and 50, which means three hashing queries.
                for (List<Map<String, Object>> group : FexsUtil.splitList(expenseInfo, 100)){
                    List<String> idList = group.stream().map(x -> FexsUtil.getString(x.get("id"))).collect(Collectors.toList());
                    // One query per group returns a map from id to hash. An id with no live detail
                    // row is absent from that map, so md5 is null for that record.
                    Map<String, String> md5DataMap = getFormData(idList, tenantKey);
                    for(Map<String, Object> record : group){
                        String id = FexsUtil.getString(record.get("id"));
                        Long requestId = FexsUtil.getLong(record.get("requestid"));
                        String md5 = md5DataMap.get(id);
                        // The workflow id is looked up for each request because it decides which
                        // PDF layout getPdfFieldId asks for.
                        String workflowId = DatabaseUtil.getRequestWorkflowId(requestId, "weaver-fna-expense-service", tenantKey);
                        String pdfFieldId = getPdfFieldId(requestId, workflowId, weaUser);
                        // A blank id means the service returned nothing, and "0" is also treated
                        // as no file. In both cases nothing is written, so formmd5 stays null and
                        // a later default run selects the record again.
                        if(StringUtils.isNotBlank(pdfFieldId) && !"0".equals(pdfFieldId)){
                            // The id is confirmed numeric before it is concatenated unquoted into
                            // the WHERE clause.
                            SecurityUtil.numberCheck(id);
                            // The fingerprint and the PDF file id are set together in one update.
                            // A record handled here therefore gets both values or neither.
                            String sql = "update bill_hrmfinance set formmd5 = " + FexsUtil.getQuoStr(md5) +
                                    ", field_1188321876 = " + FexsUtil.getQuoStr(pdfFieldId) +
                                    " where id = " + id;
                            Map<String, Object> resultMap = DatabaseUtil.executeSql(DatabaseUtil.getExecuteSqlEntity(sql, "weaver-fna-expense-service"));
                            log.info("id=>{},requestId=>{},pdfFieldId=>{},md5=>{},更新结果=>{}", id, requestId, pdfFieldId, md5, FexsUtil.getString(resultMap.get("status")));
                        }else{
                            log.info("id=>{},requestId=>{},pdfFieldId=>{},md5=>{},更新结果=>{}", id, requestId, pdfFieldId, md5, "流程转pdf失败");
                        }
                    }
                }

            }
        });
        return WeaResult.success(expenseInfo.size());
    }

    /**
     * Clears formmd5 for the listed requests so that the next default run of
     * expenseBatchGeneratePdf selects them again. A blank or missing list returns a failure
     * without touching the database.
     */
    @Override
    public WeaResult expenseBatchEmptyMd5Field(Map<String, Object> params) {
        log.info("费用报销工作流清空md5 params=>{}", JSONObject.toJSONString(params));
        // The employee lookup's return value is not kept. The tenant key is the only context value
        // this method uses.
        UserContext.getCurrentEmployeeId();
        String tenantKey = TenantContext.getCurrentTenantKey();
        String sql = "";
        String requestIdListStr = "";
        if(params.get("requestIdList") != null){
            List<String> requestIdList = (List<String>) params.get("requestIdList");
            requestIdListStr = requestIdList.stream().collect(Collectors.joining(","));
            for (String requestIdItem : requestIdList) {
                SecurityUtil.numberCheck(requestIdItem);
            }
        }
        if(StringUtils.isBlank(requestIdListStr)){
            return WeaResult.fail("requestId集合为空");
        }else{
            // Unlike the PDF batch query, this one has no flowstatus or formmd5 filter. Every
            // listed request of the three workflows in this tenant is matched.
            sql = "select a.requestid,c.id from wfc_requestbase a join wfc_form_data b on a.requestid = b.requestid " +
                    "join bill_hrmfinance c on c.form_data_id = b.dataid " +
                    "  where a.workflowid in (100003460000000060,100003460000001221,100003460000000884) " +
                    " and a.requestid in (" + SecurityUtil.ecodeForSql(requestIdListStr) + ") and c.is_delete = 0  and c.tenant_key = " + FexsUtil.getQuoStr(tenantKey);
        }

        Map<String,Object> expenseInfoMap = DatabaseUtil.executeSql(DatabaseUtil.getExecuteSqlEntity(sql, "weaver-fna-expense-service"));
        log.info("[FexsExpenseBatchGeneratePdfServiceImpl]报销流程查询{}", JSONObject.toJSONString(expenseInfoMap));
        List<Map<String, Object>> expenseInfo = DatabaseUtil.getDataSourceList(expenseInfoMap);
        log.info("共查询到{}条流程申请", expenseInfo.size());
        List<String> idList = new ArrayList<>();
        // Row ids are checked as numeric again before they are joined into the update's IN list.
        for(Map<String, Object> entity : expenseInfo){
            String id = FexsUtil.getString(entity.get("id"));
            SecurityUtil.numberCheck(id);
            idList.add(id);
        }

        String idStr = idList.stream().collect(Collectors.joining(","));
        // All matched rows are cleared in a single statement rather than one update per row.
        String sql2 = "update bill_hrmfinance set formmd5 = null " +
                " where id in ( " + SecurityUtil.ecodeForSql(idStr) + ")";
        Map<String, Object> resultMap = DatabaseUtil.executeSql(DatabaseUtil.getExecuteSqlEntity(sql2, "weaver-fna-expense-service"));
        log.info("更新结果=>{}" , JSONObject.toJSONString(resultMap));

        // The number reported is the count of rows matched by the select, not a count returned by
        // the update.
        return WeaResult.success(expenseInfo.size());
    }

    /**
     * For each request id, recomputes the flag through updateSfqdp, which writes it to
     * bill_hrmfinance, and then writes the same value to the uf_pldy rows whose lcid equals that
     * id. Returns the list exactly as it was given.
     */
    @Override
    public WeaResult resetIdIelecField(Map<String, Object> params) {
        String tenantKey = TenantContext.getCurrentTenantKey();
        List<String> requestIdList = new ArrayList<>();
        if(params.get("requestIdList") != null){
            requestIdList = (List<String>) params.get("requestIdList");
        }
        for(String requestIdStr : requestIdList){
            // Long.valueOf throws NumberFormatException for a non-numeric id. That ends the loop,
            // and the requests before it have already been updated.
            Long requestId = Long.valueOf(requestIdStr);
            Map<String, Object> requestBaseInfo = DatabaseUtil.getRequestBaseEntity(requestId, "weaver-fna-expense-service", tenantKey);
            // The request's creator is the employee whose identity is passed into the invoice
            // lookup.
            Long employeeId = FexsUtil.getLong(requestBaseInfo.get("creator"));
            SimpleEmployee employee = hrmCommonEmployeeService.getEmployeeById(employeeId, tenantKey);
            // The order matters: the main record is written inside updateSfqdp first, and uf_pldy
            // gets the returned value afterwards, so both rows end up with the same flag.
            boolean field_1700397263 = updateSfqdp(requestId, employee, tenantKey);
            updateEbPldySfqdpField(requestIdStr,field_1700397263,tenantKey);
        }
        return WeaResult.success(requestIdList);
    }

    /**
     * Computes the flag for one request from the ids listed on its detail lines. It stores the
     * flag on the main record as 1 or 0 and returns it.
     */
    @Override
    public boolean updateSfqdp(Long requestId, SimpleEmployee employee, String tenantKey) {
        // Of these columns only id is used here, and it names the bill_hrmfinance row that
        // updateSomeField rewrites.
        String mainTableFiledNames = "a.id, a.debitledgeid,a.field_1772107054,a.field_1385508322,a.field_1400945499";
        Map<String, Object> mainTableData = DatabaseUtil.getBillHrmFinanceByRequestId(requestId, mainTableFiledNames, tenantKey);

        String mainId = FexsUtil.getString(mainTableData.get("id"));
        List<Map<String, Object>> detailTableData = DatabaseUtil.getBillExpenseDetailByRequestId(requestId, tenantKey);
        // An empty detail list is only logged and processing continues. With no rows no ids are
        // collected, so the flag ends up false.
        if(CollectionUtil.isEmpty(detailTableData)){
            log.info("明细行未填，跳过校验！");
        }

        // Each set removes duplicate ids within its own kind. An id present in both the invoice
        // field and the travel field still appears twice in the combined list.
        Set<String> invoiceIdSet = new HashSet<>();
        Set<String> travelIdList = new HashSet<>();
        for(Map<String, Object> detailTableDatum : detailTableData){
            // The detail field holds comma-separated invoice ids. For example, "11,12" adds 11 and
            // 12 to the set.
            String invoiceIdListStr = FexsUtil.getString(detailTableDatum.get("field_1477022998"));
            if(StringUtils.isNotBlank(invoiceIdListStr)){
                List<String> invoiceIdStrList =  Arrays.asList(invoiceIdListStr.split(","));
                invoiceIdSet.addAll(invoiceIdStrList);
            }
            // The same splitting is applied to the ids in field_1113647268, which collect into
            // travelIdList.
            String travelIdListStr = FexsUtil.getString(detailTableDatum.get("field_1113647268"));
            if(org.apache.commons.lang3.StringUtils.isNotBlank(travelIdListStr)){
                List<String> travelIdStrList =  Arrays.asList(travelIdListStr.split(","));
                travelIdList.addAll(travelIdStrList);
            }
        }

        // The flag starts true and can only change to false. It stays true only if no returned
        // invoice fails the check below.
        boolean field_1700397263 = true;
        List<String> invAndTravelIdList = new ArrayList<>();
        invAndTravelIdList.addAll(invoiceIdSet);
        invAndTravelIdList.addAll(travelIdList);
        // A request with no ids at all gets false without any lookup.
        if(invAndTravelIdList.size() != 0){
            List<InvoiceInfo> invoiceInfoList = toolUtil.getInvoiceInfo(invAndTravelIdList, tenantKey, employee.getUserId(), employee.getEmployeeId());
            for(InvoiceInfo invoiceInfo : invoiceInfoList){
                // iele and orf both fall back to -1 when missing, and -1 fails the check. For
                // example, entries (1,1), (1,1), (1,null) give continue, continue and then false.
                // If the lookup returns an empty list, the flag stays true.
                Integer elecInv = FexsUtil.getInteger(invoiceInfo.getCommInfo().getPro().getIele(), -1);
                Integer orf = invoiceInfo.getModifyInfo().getOrf() == null ? -1 : invoiceInfo.getModifyInfo().getOrf();
                //电子发票/行程单
                if((elecInv.equals(1) && orf == 1)){
                    continue;
                }else{
                    field_1700397263 = false;
                }
            }
        }else{
            field_1700397263 = false;
        }
        log.info("update field_1700397263 =>{}", field_1700397263);
        // The value is stored before it is returned, so callers receive the value that is already
        // persisted.
        updateSomeField(mainId, requestId.toString(), field_1700397263, tenantKey);
        return field_1700397263;
    }

    /**
     * 批量删除或恢复易建搭单据
     */
    @Override
    public WeaResult deletePldy(Map<String, Object> params) {
        // reset chooses the direction of the change: is_delete is set to 0 when reset is true and
        // to 1 otherwise. Every id must be numeric, and rows are matched by id and tenant.
        String tenantKey = TenantContext.getCurrentTenantKey();
        List<String> idList = new ArrayList<>();
        String idListStr = "";
        if(params.get("idList") != null){
            List<String> idListBefore = (List<String>) params.get("idList");
            idListStr = idListBefore.stream().collect(Collectors.joining(","));
            for (String idItem : idListBefore) {
                SecurityUtil.numberCheck(idItem);
            }
        }
        boolean reset = FexsUtil.getBool(params.get("reset"));
        int deleteType = 1;
        if(reset){
            deleteType = 0;
        }
        // With a missing or empty id list no statement runs.
        if(StringUtils.isNotBlank(idListStr)){
            String sql2 = "update uf_pldy " +
                    " set is_delete="+deleteType+"" +
                    " where id in ("+ SecurityUtil.ecodeForSql(idListStr)+")" +
                    " and tenant_key = " + FexsUtil.getQuoStr(tenantKey);

            // uf_pldy is reached through the form-builder datasource, not the expense datasource
            // used for bill_hrmfinance.
            Map<String, Object> resultMap = DatabaseUtil.executeSql(DatabaseUtil.getExecuteSqlEntity(sql2, "weaver-ebuilder-form-service"));
            log.info("[FexsInvoiceCheckImpl]删除pldy:{}", JSONObject.toJSONString(resultMap));
        }

        return WeaResult.success(idList);
    }

    /**
     * Reads none of the incoming params and returns them unchanged. It resolves request ids from
     * the fixed mark list and makes one push call per id.
     */
    @Override
    public WeaResult pushVoucher(Map<String, Object> params) {
        Long employeeId = UserContext.getCurrentEmployeeId();
        String tenantKey = TenantContext.getCurrentTenantKey();
        List<String> requestMarkList = getRequestMark();
        // Only the map's values, the request ids, are iterated. The marks themselves serve only as
        // the lookup keys.
        Map<String, String> requestMarkMap = DatabaseUtil.getMapByRequestMark(requestMarkList, "weaver-ebuilder-form-service", tenantKey);
        for(String requestId : requestMarkMap.values()){
            // Each call gets a new map holding tenant, employee, request id and the service
            // settings, including the configured URL from u8ServiceUrl.
            Map<String, Object> newParams = new HashMap<>();
            newParams.put("u8ServiceUrlQYS", "");
            newParams.put("tenantKey", tenantKey);
            newParams.put("employeeId", employeeId);
            newParams.put("requestId", requestId);
            newParams.put("u8ServiceKey", "YOUR_U8_SERVICE_KEY");
            newParams.put("useWebservice", "1");
            newParams.put("u8ServiceUrl", u8ServiceUrl);
            newParams.put("u8ServiceNameSpace", "webservices.tou8.example");
            // The calls run one after another on the request thread, and their return values are
            // not inspected.
            pushVoucherService.execute(newParams);
        }
        return WeaResult.success(params);
    }

    /**
     * 更新EB uf_pldy是否显示字段
     */
    @Override
    public void updateEbPldySfxsField(String requestId, String sfxs, String tenantKey) {
        SecurityUtil.numberCheck(requestId);
        String sql2 = "update uf_pldy " +
                " set sfxs="+FexsUtil.getQuoStr(sfxs)+"" +
                " where lcid = "+FexsUtil.getQuoStr(requestId)+" and tenant_key = "+FexsUtil.getQuoStr(tenantKey);
        Map<String, Object> resultMap = DatabaseUtil.executeSql(DatabaseUtil.getExecuteSqlEntity(sql2, "weaver-ebuilder-form-service"));
        log.info("更新EB uf_pldy是否显示字段:{}", JSONObject.toJSONString(resultMap));
    }

    /**
     * Changes sfxs from '0' to '1' for every uf_pldy row in the tenant. Rows with any other sfxs
     * value are left as they are.
     */
    @Override
    public void updateSfxs(String tenantKey) {
        String sql2 = "update uf_pldy " +
                " set sfxs="+FexsUtil.getQuoStr("1")+"" +
                " where sfxs = "+FexsUtil.getQuoStr("0")+" and tenant_key = "+FexsUtil.getQuoStr(tenantKey);
        Map<String, Object> resultMap = DatabaseUtil.executeSql(DatabaseUtil.getExecuteSqlEntity(sql2, "weaver-ebuilder-form-service"));
        log.info("更新EB uf_pldy是否显示字段:{}", JSONObject.toJSONString(resultMap));
    }

    /**
     * Builds one MD5 fingerprint per main-record id from its main fields and all of its live
     * detail lines. Ids that have no such lines are absent from the result.
     */
    public Map<String, String> getFormData(List<String> idList, String tenantKey){
        Map<String, String> resultMap = new HashMap<>();
        String idStr = idList.stream().collect(Collectors.joining(","));
        // These two columns hold the invoice and travel ids that updateSfqdp reads. Including them
        // here means a change to the attached ids changes the hash.
        String fp_name_multi = "field_1477022998";
        String xcd_name = "field_1113647268";
        // The condition on b.is_delete filters out the null rows the left join would produce, so
        // main rows without a live detail line return nothing. Ordering by b.id keeps the
        // concatenation order, and so the hash, the same between runs.
        String sql = " select a.id,a.field_1372898906,a.debitledgeid,a.field_1539128019," +
                "a.field_1772107054,a.field_1400945499,a.relatedproject,a.field_1385508322," +
                "a.qc556099_acntToName, b.relatedate, b.feetypeid,b.field_1477022998,b.field_1113647268,b.shifoutz, " +
                " b.feesum, b.fybz, b.tiaozhengsm   " +
                " from bill_hrmfinance a  left join bill_expenseDetail b on a.form_data_id = b.form_data_id " +
                "where a.id in (" + SecurityUtil.ecodeForSql(idStr) + ") and a.is_delete = 0 and a.tenant_key ="
                + FexsUtil.getQuoStr(tenantKey) + " and b.is_delete = 0 order by b.id ";
        Map<String, Object> secondMap = DatabaseUtil.executeSql(DatabaseUtil.getExecuteSqlEntity(sql, "weaver-fna-expense-service"));
        log.info("[FexsExpenseReportToPdfServiceImpl]查询费用报销流程数据{}", secondMap);
        List<Map<String, Object>> secondDataList = DatabaseUtil.getDataSourceList(secondMap);
        Map<String, StringBuilder> dataMap = new HashMap<>();
        for(Map<String, Object> recordMap : secondDataList){
            String id = FexsUtil.getString(recordMap.get("id"));
            // There is one builder per id. The builder is changed in place, so storing it the
            // first time the id appears is enough for all later appends to reach it.
            StringBuilder dataStr = dataMap.get(id) == null ? new StringBuilder() : dataMap.get(id);
            String field_1372898906 = FexsUtil.getString(recordMap.get("field_1372898906"));
            String field_1539128019 = FexsUtil.getString(recordMap.get("field_1539128019"));
            String field_1772107054 = FexsUtil.getString(recordMap.get("field_1772107054"));
            String field_1400945499 = FexsUtil.getString(recordMap.get("field_1400945499"));
            String relatedproject = FexsUtil.getString(recordMap.get("relatedproject"));
            String field_1385508322 = FexsUtil.getString(recordMap.get("field_1385508322"));
            // This column is read with an all-lowercase key, unlike the mixed-case name in the
            // select list.
            String qc556099_acntToName = FexsUtil.getString(recordMap.get("qc556099_acnttoname"));
            String relatedate = FexsUtil.getString(recordMap.get("relatedate"));
            String feetypeid = FexsUtil.getString(recordMap.get("feetypeid"));
            String fp_multi = FexsUtil.getString(recordMap.get(fp_name_multi));
            String xcd = FexsUtil.getString(recordMap.get(xcd_name));
            String shiFouTz = FexsUtil.getString(recordMap.get("shifoutz"));
            String feesum = FexsUtil.getString(recordMap.get("feesum"));
            String fybz = FexsUtil.getString(recordMap.get("fybz"));
            String tiaoZhengSm = FexsUtil.getString(recordMap.get("tiaozhengsm"));
            String debitledgeid = FexsUtil.getString(recordMap.get("debitledgeid"));
            // Each detail line adds seventeen segments, each ending with a comma: sixteen values
            // plus one empty segment after relatedate. The main fields repeat on every line.
            // Adding, removing or reordering segments changes every hash, so previously stored
            // formmd5 values would no longer match.
            dataStr.append(field_1372898906).append(",")
                    .append(field_1539128019).append(",")
                    .append(field_1772107054).append(",")
                    .append(field_1400945499).append(",")
                    .append(relatedproject).append(",")
                    .append(field_1385508322).append(",")
                    .append(qc556099_acntToName).append(",")
                    .append(relatedate).append(",")
                    .append(",").append(feetypeid).append(",")
                    .append(fp_multi).append(",")
                    .append(xcd).append(",")
                    .append(shiFouTz).append(",")
                    .append(feesum).append(",")
                    .append(fybz).append(",")
                    .append(tiaoZhengSm).append(",").append(debitledgeid).append(",");
            if(dataMap.get(id) == null){
                 dataMap.put(id, dataStr);
            }
        }
        for(String id : dataMap.keySet()){
            // The complete string for the id, covering all of its lines, is hashed once.
            String md5 = FexsUtil.MD5(dataMap.get(id).toString());
            resultMap.put(id, md5);
        }
        return resultMap;
    }

    /**
     * Asks the workflow service to render a PDF only, without signatures or HTML, at a fixed node
     * with the system and related-matter areas hidden. Returns the file id as text, or an empty
     * string when the service returns null.
     */
    @Override
    public String getPdfFieldId(Long requestId, String workflowId, WeaUser weaUser) {
        String pdfFieldId = "";
        WfToDocFileParamDto wfToDocFileParamDto = new WfToDocFileParamDto();
        //流程id
        wfToDocFileParamDto.setRequestId(requestId);
        //是否保留签章
        wfToDocFileParamDto.setKeepSign(false);
        //布局类型
        wfToDocFileParamDto.setLayoutType(1);
        //是否生成离线html文件
        wfToDocFileParamDto.setOfflineHtml(false);
        //是否生成在线html文件
        wfToDocFileParamDto.setOnlineHtml(false);
        //是否生成pdf文件
        wfToDocFileParamDto.setPdf(true);
        //按流程选择布局id
        if(Constants.GY_WORKFLOW_ID.toString().equals(workflowId)){
            wfToDocFileParamDto.setLayoutId(Constants.GY_PDF_LAYOUT_ID);
        }else if(Constants.FZ_WORKFLOW_ID.toString().equals(workflowId)){
            wfToDocFileParamDto.setLayoutId(Constants.FZ_PDF_LAYOUT_ID);
        }else{
            // Any workflow id other than the two constants gets the ZB layout, and that includes
            // null. The comparisons start from the constants, so a null workflowId cannot throw
            // here.
            wfToDocFileParamDto.setLayoutId(Constants.ZB_PDF_LAYOUT_ID);
        }
        //节点id
        wfToDocFileParamDto.setNodeId(Constants.CN_NODE_ID);
        //是否隐藏系统区域
        wfToDocFileParamDto.setHideSysArea(true);
        //是否隐藏关联事项区域
        wfToDocFileParamDto.setHideRelateMatterArea(true);
        // The user captured by the batch caller is passed along with the parameters, so rendering
        // happens on that user's behalf.
        WfToDocFileResultDto wfToDocFileResultDto= wfcTodocExecResultService.wfToDocFile(wfToDocFileParamDto, weaUser);
        if(wfToDocFileResultDto!=null){
            pdfFieldId = FexsUtil.getString(wfToDocFileResultDto.getPdfFileId());
        }
        log.info("pdfFieldId=>{}", pdfFieldId);
        return pdfFieldId;
    }

    /**
     * Writes 1 or 0 to field_1700397263 on the bill_hrmfinance row with the given id. The id must
     * pass the numeric check, and only the id is used to match the row.
     */
    private void updateSomeField(String id, String requestId, boolean field_1700397263, String tenantKey) {
        SecurityUtil.numberCheck(id);
        String isElecInv = field_1700397263 ? "1" : "0";
        String sql1 = "update bill_hrmfinance " +
                " set field_1700397263="+isElecInv+"" +
                " where id = "+SecurityUtil.ecodeForSql(id);
        Map<String, Object> resultMap = DatabaseUtil.executeSql(DatabaseUtil.getExecuteSqlEntity(sql1, "weaver-fna-expense-service"));
        log.info("[FexsInvoiceCheckImpl]更新是否全电票字段:{}", JSONObject.toJSONString(resultMap));
    }

    /**
     * Writes the same 1 or 0 to sfqdp on uf_pldy rows whose lcid equals the request id within the
     * tenant.
     */
    private void updateEbPldySfqdpField(String requestId, boolean field_1700397263, String tenantKey) {
        String isElecInv = field_1700397263 ? "1" : "0";
        String sql2 = "update uf_pldy " +
                " set sfqdp="+isElecInv+"" +
                " where lcid = "+FexsUtil.getQuoStr(requestId)+" and tenant_key = "+FexsUtil.getQuoStr(tenantKey);
        Map<String, Object> resultMap = DatabaseUtil.executeSql(DatabaseUtil.getExecuteSqlEntity(sql2, "weaver-ebuilder-form-service"));
        log.info("[FexsInvoiceCheckImpl]更新EB是否全电票字段:{}", JSONObject.toJSONString(resultMap));
    }

    /**
     * Parses the fixed text into a list of request marks, keeping the order of the lines.
     */
    private List<String> getRequestMark() {
        String requestMark = "2023-06-29 11:37:14,879646685647626319,Weaver-FYBX202305002252\n" +
                "2023-06-29 11:18:24,879646685647626318,Weaver-FYBX202306001429\n" +
                "2023-06-29 11:18:24,879646685647626317,Weaver-FYBX202305002210\n" +
                "2023-06-29 11:37:13,879646685647626316,Weaver-FYBX202305002233\n" +
                "2023-06-29 11:37:17,879646685647626315,Weaver-FYBX202306001421\n" +
                "2023-06-29 11:37:19,879646685647626314,Weaver-FYBX202305002243\n" +
                "2023-06-29 11:18:24,879646685647626313,Weaver-FYBX202305002251\n" +
                "2023-06-29 11:37:18,879646685647626312,Weaver-FYBX202305002231\n" +
                "2023-06-29 11:18:24,879646685647626311,Weaver-FYBX202305000361\n" +
                "2023-06-29 11:18:24,879646685647626310,Weaver-FYBX202306001133\n" +
                "2023-06-29 11:18:24,879646685647626309,Weaver-FYBX202306001002\n" +
                "2023-06-29 11:18:24,879646685647626308,Weaver-FYBX202305002450\n" +
                "2023-06-29 11:18:24,879646685647626307,Weaver-FYBX202306001277\n" +
                "2023-06-29 11:37:17,879646685647626306,Weaver-FYBX202306001273\n" +
                "2023-06-29 11:18:24,879646685647626305,Weaver-FYBX202306001266\n" +
                "2023-06-29 11:37:16,879646685647626304,Weaver-FYBX202306001150\n" +
                "2023-06-29 11:37:22,879646685647626303,Weaver-FYBX202306001106\n" +
                "2023-06-29 11:18:24,879646685647626302,Weaver-FYBX202306000939\n" +
                "2023-06-29 11:37:23,879646685647626301,Weaver-FYBX202306000931\n" +
                "2023-06-29 11:37:13,879646685647626300,Weaver-FYBX202306000982\n" +
                "2023-06-29 11:37:23,879646685647626299,Weaver-FYBX202305000889\n" +
                "2023-06-29 11:18:24,879646685647626298,Weaver-FYBX202306000940\n" +
                "2023-06-29 11:18:24,879646685647626297,Weaver-FYBX202306001122\n" +
                "2023-06-29 11:37:23,879646685647626296,Weaver-FYBX202306001125\n" +
                "2023-06-29 11:18:24,879646685647626295,Weaver-FYBX202306000672\n" +
                "2023-06-29 11:37:24,879646685647626294,Weaver-FYBX202306000950\n" +
                "2023-06-29 11:37:24,879646685647626293,Weaver-FYBX202306000920\n" +
                "2023-06-29 11:37:22,879646685647626292,Weaver-FYBX202306000865\n" +
                "2023-06-29 11:37:22,879646685647626291,Weaver-FYBX202306000260\n" +
                "2023-06-29 11:18:24,879646685647626290,Weaver-FYBX202306000768\n" +
                "2023-06-29 11:37:22,879646685647626289,Weaver-FYBX202306000272\n" +
                "2023-06-29 11:37:23,879646685647626288,Weaver-FYBX202305001313\n" +
                "2023-06-29 11:18:24,879646685647626287,Weaver-FYBX202305001278\n" +
                "2023-06-29 11:37:18,879646685647626286,Weaver-FYBX202306000977\n" +
                "2023-06-29 11:18:24,879646685647626285,Weaver-FYBX202306000975\n" +
                "2023-06-29 11:18:24,879646685647626284,Weaver-FYBX202306000953\n" +
                "2023-06-29 11:18:24,879646685647626283,Weaver-FYBX202306000946\n" +
                "2023-06-29 11:37:24,879646685647626282,Weaver-FYBX202306000943\n" +
                "2023-06-29 11:37:22,879646685647626281,Weaver-FYBX202306000933\n" +
                "2023-06-29 11:37:22,879646685647626280,Weaver-FYBX202306000927\n" +
                "2023-06-29 11:18:24,879646685647626279,Weaver-FYBX202306000808\n" +
                "2023-06-29 11:18:24,879646685647626278,Weaver-FYBX202306001115\n" +
                "2023-06-29 11:37:24,879646685647626277,Weaver-FYBX202306000859\n" +
                "2023-06-29 11:37:14,879646685647626276,Weaver-FYBX202306000926\n" +
                "2023-06-29 11:37:23,879646685647626275,Weaver-FYBX202306000987\n" +
                "2023-06-29 11:18:24,879646685647626274,Weaver-FYBX202306000976\n" +
                "2023-06-29 11:18:24,879646685647626273,Weaver-FYBX202306000908\n" +
                "2023-06-29 11:18:24,879646685647626272,Weaver-FYBX202306000906\n" +
                "2023-06-29 11:18:24,879646685647626271,Weaver-FYBX202306000854\n" +
                "2023-06-29 11:18:24,879646685647626270,Weaver-FYBX202306000930\n" +
                "2023-06-29 11:18:24,879646685647626269,Weaver-FYBX202306000913\n" +
                "2023-06-29 11:37:12,879646685647626268,Weaver-FYBX202306000911\n" +
                "2023-06-29 11:18:24,879646685647626267,Weaver-FYBX202306000856\n" +
                "2023-06-29 11:18:24,879646685647626266,Weaver-FYBX202306000855\n" +
                "2023-06-29 10:24:15,879632727033774199,Weaver-FYBX202306001276\n" +
                "2023-06-29 11:37:22,879632727033774198,Weaver-FYBX202306001027\n" +
                "2023-06-29 11:37:15,879632727033774197,Weaver-FYBX202306001567\n" +
                "2023-06-29 11:37:17,879632727033774196,Weaver-FYBX202306001759\n" +
                "2023-06-29 11:37:22,879632727033774195,Weaver-FYBX202306001829\n" +
                "2023-06-29 11:37:13,879632727033774194,Weaver-FYBX202306001843\n" +
                "2023-06-29 11:37:16,879632727033774193,Weaver-FYBX202306001355\n" +
                "2023-06-29 10:24:15,879632727033774192,Weaver-FYBX202306001418\n" +
                "2023-06-29 11:37:22,879632727033774191,Weaver-FYBX202306001210\n" +
                "2023-06-29 11:37:18,879632727033774190,Weaver-FYBX202306001758\n" +
                "2023-06-29 11:37:19,879632727033774189,Weaver-FYBX202306001075\n" +
                "2023-06-29 11:37:14,879632727033774188,Weaver-FYBX202306001777\n" +
                "2023-06-29 11:37:15,879632727033774187,Weaver-FYBX202306001830\n" +
                "2023-06-29 11:37:16,879632727033774186,Weaver-FYBX202306001460\n" +
                "2023-06-29 11:37:14,879632727033774185,Weaver-FYBX202306001425\n" +
                "2023-06-29 10:24:15,879632727033774184,Weaver-FYBX202306001304\n" +
                "2023-06-29 11:37:18,879632727033774183,Weaver-FYBX202306001747\n" +
                "2023-06-29 11:37:11,879632727033774182,Weaver-FYBX202306001610\n" +
                "2023-06-29 11:37:13,879632727033774181,Weaver-FYBX202306001641\n" +
                "2023-06-29 10:24:15,879632727033774180,Weaver-FYBX202306001501\n" +
                "2023-06-29 11:37:15,879632727033774179,Weaver-FYBX202306001472\n" +
                "2023-06-29 10:24:15,879632727033774178,Weaver-FYBX202306001468\n" +
                "2023-06-29 11:37:22,879632727033774177,Weaver-FYBX202306001412\n" +
                "2023-06-29 11:37:22,879632727033774176,Weaver-FYBX202306001070\n" +
                "2023-06-29 11:37:22,879632727033774175,Weaver-FYBX202306001760\n" +
                "2023-06-29 11:37:22,879632727033774174,Weaver-FYBX202306001735\n" +
                "2023-06-29 10:24:15,879632727033774173,Weaver-FYBX202306001704\n" +
                "2023-06-29 11:37:23,879632727033774172,Weaver-FYBX202306001702\n" +
                "2023-06-29 10:24:15,879632727033774171,Weaver-FYBX202306001487\n" +
                "2023-06-29 10:24:15,879632727033774170,Weaver-FYBX202306001484\n" +
                "2023-06-29 10:24:15,879632727033774169,Weaver-FYBX202306001208\n" +
                "2023-06-29 11:37:19,879632727033774168,Weaver-FYBX202306000961\n" +
                "2023-06-29 10:24:15,879632727033774167,Weaver-FYBX202306000087\n" +
                "2023-06-29 11:37:15,879632727033774166,Weaver-FYBX202306001550\n" +
                "2023-06-29 11:37:12,879632727033774165,Weaver-FYBX202306001446\n" +
                "2023-06-29 11:37:16,879632727033774164,Weaver-FYBX202306001427\n" +
                "2023-06-29 11:37:19,879632727033774163,Weaver-FYBX202306000097\n" +
                "2023-06-29 11:37:16,879632727033774162,Weaver-FYBX202306001816\n" +
                "2023-06-29 11:37:22,879632727033774161,Weaver-FYBX202306001270\n" +
                "2023-06-29 11:37:23,879632727033774160,Weaver-FYBX202306000947\n" +
                "2023-06-29 11:37:13,879632727033774159,Weaver-FYBX202306000936\n" +
                "2023-06-29 11:37:19,879632727033774158,Weaver-FYBX202306000951\n" +
                "2023-06-29 10:24:15,879632727033774157,Weaver-FYBX202306000919\n" +
                "2023-06-29 11:37:22,879632727033774156,Weaver-FYBX202306001222\n" +
                "2023-06-29 11:37:22,879632727033774155,Weaver-FYBX202306001834\n" +
                "2023-06-29 10:24:15,879632727033774154,Weaver-FYBX202306000891\n" +
                "2023-06-29 10:24:15,879632727033774153,Weaver-FYBX202306001398\n" +
                "2023-06-29 10:24:15,879632727033774152,Weaver-FYBX202306001392\n" +
                "2023-06-29 10:24:15,879632727033774151,Weaver-FYBX202306001692\n" +
                "2023-06-29 10:24:15,879632727033774150,Weaver-FYBX202306001411\n" +
                "2023-06-29 10:24:15,879632727033774149,Weaver-FYBX202306001409\n" +
                "2023-06-29 10:24:15,879632727033774148,Weaver-FYBX202306001448\n" +
                "2023-06-29 10:24:15,879632727033774147,Weaver-FYBX202306001441\n" +
                "2023-06-29 10:24:15,879632727033774146,Weaver-FYBX202306001507\n" +
                "2023-06-29 10:24:15,879632727033774145,Weaver-FYBX202306001842\n" +
                "2023-06-29 10:24:15,879632727033774144,Weaver-FYBX202306001720\n" +
                "2023-06-29 10:24:15,879632727033774143,Weaver-FYBX202306001715\n" +
                "2023-06-29 10:24:15,879632727033774142,Weaver-FYBX202306001287\n" +
                "2023-06-29 10:24:15,879632727033774141,Weaver-FYBX202306001660\n" +
                "2023-06-29 10:24:15,879632727033774140,Weaver-FYBX202306001603\n" +
                "2023-06-29 10:24:15,879632727033774139,Weaver-FYBX202306001045\n" +
                "2023-06-29 10:24:15,879632727033774138,Weaver-FYBX202306001560\n" +
                "2023-06-29 10:24:15,879632727033774137,Weaver-FYBX202306001118\n" +
                "2023-06-29 10:24:15,879632727033774136,Weaver-FYBX202306001356\n" +
                "2023-06-29 10:24:15,879632727033774135,Weaver-FYBX202306001679\n" +
                "2023-06-29 10:24:15,879632727033774134,Weaver-FYBX202306001146\n" +
                "2023-06-29 10:24:15,879632727033774133,Weaver-FYBX202306001457\n" +
                "2023-06-29 10:24:15,879632727033774132,Weaver-FYBX202306001771\n" +
                "2023-06-29 10:24:15,879632727033774131,Weaver-FYBX202306001155\n" +
                "2023-06-29 10:24:15,879632727033774130,Weaver-FYBX202306001145\n" +
                "2023-06-29 10:24:15,879632727033774129,Weaver-FYBX202306001854\n" +
                "2023-06-29 10:24:15,879632727033774128,Weaver-FYBX202306001819\n" +
                "2023-06-29 10:24:15,879632727033774127,Weaver-FYBX202306001815\n" +
                "2023-06-29 10:24:15,879632727033774126,Weaver-FYBX202306001821\n" +
                "2023-06-29 10:24:15,879632727033774125,Weaver-FYBX202306000656\n" +
                "2023-06-29 10:24:15,879632727033774124,Weaver-FYBX202306001380\n" +
                "2023-06-29 10:24:15,879632727033774123,Weaver-FYBX202306001600\n" +
                "2023-06-29 10:24:15,879632727033774122,Weaver-FYBX202305002451\n" +
                "2023-06-29 10:24:15,879632727033774121,Weaver-FYBX202306000995\n" +
                "2023-06-29 10:24:15,879632727033774120,Weaver-FYBX202306000667\n" +
                "2023-06-29 10:24:15,879632727033774119,Weaver-FYBX202306000781\n" +
                "2023-06-29 10:24:15,879632727033774118,Weaver-FYBX202306000974\n" +
                "2023-06-29 10:24:15,879632727033774117,Weaver-FYBX202306000973\n" +
                "2023-06-29 10:24:15,879632727033774116,Weaver-FYBX202306000880\n" +
                "2023-06-29 10:24:15,879632727033774115,Weaver-FYBX202306000958\n" +
                "2023-06-29 10:24:15,879632727033774114,Weaver-FYBX202306000944\n" +
                "2023-06-29 10:24:15,879632727033774113,Weaver-FYBX202305001732\n" +
                "2023-06-29 10:24:15,879632727033774112,Weaver-FYBX202306001079\n" +
                "2023-06-29 10:24:15,879632727033774111,Weaver-FYBX202306001001\n" +
                "2023-06-29 10:24:15,879632727033774110,Weaver-FYBX202306000996\n" +
                "2023-06-29 10:24:15,879632727033774109,Weaver-FYBX202306001229\n" +
                "2023-06-29 10:24:15,879632727033774108,Weaver-FYBX202306000888\n" +
                "2023-06-29 10:24:15,879632727033774107,Weaver-FYBX202306001123\n" +
                "2023-06-29 10:24:15,879632727033774106,Weaver-FYBX202306001120\n" +
                "2023-06-29 10:24:15,879632727033774105,Weaver-FYBX202306000952\n" +
                "2023-06-29 10:24:15,879632727033774104,Weaver-FYBX202306000695\n" +
                "2023-06-29 10:24:15,879632727033774103,Weaver-FYBX202306000898\n" +
                "2023-06-29 10:24:15,879632727033774102,Weaver-FYBX202306000782\n" +
                "2023-06-29 10:24:15,879632727033774101,Weaver-FYBX202305001890\n" +
                "2023-06-29 10:24:15,879632727033774100,Weaver-FYBX202306000941\n" +
                "2023-06-29 10:24:15,879632727033774099,Weaver-FYBX202306001034\n" +
                "2023-06-29 10:24:15,879632727033774098,Weaver-FYBX202306000889\n" +
                "2023-06-29 10:24:15,879632727033774097,Weaver-FYBX202306000879\n" +
                "2023-06-29 10:24:15,879632727033774096,Weaver-FYBX202306001018\n" +
                "2023-06-29 10:24:15,879632727033774095,Weaver-FYBX202306000983\n" +
                "2023-06-29 10:24:15,879632727033774094,Weaver-FYBX202306000981\n" +
                "2023-06-29 10:24:15,879632727033774093,Weaver-FYBX202306000979\n" +
                "2023-06-29 10:24:15,879632727033774092,Weaver-FYBX202306000969\n" +
                "2023-06-29 10:24:15,879632727033774091,Weaver-FYBX202306000945\n" +
                "2023-06-29 10:24:15,879632727033774090,Weaver-FYBX202306000912\n" +
                "2023-06-29 10:24:15,879632727033774089,Weaver-FYBX202306001124\n" +
                "2023-06-29 10:24:15,879632727033774088,Weaver-FYBX202306001119\n" +
                "2023-06-29 10:24:15,879632727033774087,Weaver-FYBX202306001117\n" +
                "2023-06-29 10:24:15,879632727033774086,Weaver-FYBX202306000949\n" +
                "2023-06-29 10:24:15,879632727033774085,Weaver-FYBX202306001006\n" +
                "2023-06-29 10:24:15,879632727033774084,Weaver-FYBX202306000999\n" +
                "2023-06-29 10:24:15,879632727033774083,Weaver-FYBX202306000997\n" +
                "2023-06-29 10:24:15,879632727033774082,Weaver-FYBX202306000896\n" +
                "2023-06-29 10:11:04,879628518136979460,Weaver-FYBX202306001685\n" +
                "2023-06-29 10:11:05,879628518136979459,Weaver-FYBX202306001552";
        List<String> requestMarkList = new ArrayList<>();
        // Each line has three comma-separated parts, and the third is kept. A line with fewer
        // parts would throw ArrayIndexOutOfBoundsException.
        for(String s : requestMark.split("\n")){
            requestMarkList.add(s.split(",")[2]);
        }
        return requestMarkList;
    }
}
