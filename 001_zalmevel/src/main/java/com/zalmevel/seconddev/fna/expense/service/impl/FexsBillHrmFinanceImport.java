/*
 * Splits one finance-imported expense request into several new workflow requests. The source
 * request's form is read, limited to the main and detail fields named in the two key lists.
 * mergeLine groups its detail rows by title, split company and split status. generateNewFlow then
 * builds one new form and request per group and writes one log record per source row to an
 * ebuilder dataset. lineGroupMap and lineIndexMap are filled together and share the same group
 * keys. Errors raised while building or creating a request are caught inside the pooled task and
 * show up only in those log records, not in execute's return map.
 */
package com.zalmevel.seconddev.fna.expense.service.impl;

import cn.hutool.core.collection.CollectionUtil;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.common.form.FreeFormService;
import com.zalmevel.common.form.api.rest.data.FormDataRest;
import com.zalmevel.common.form.data.FormData;
import com.zalmevel.common.form.data.detail.FieldDescribeType;
import com.zalmevel.common.form.data.detail.FormDataDetail;
import com.zalmevel.common.form.data.option.FormDataOption;
import com.zalmevel.common.form.layout.FormLayoutVersion;
import com.zalmevel.common.form.layout.LayoutType;
import com.zalmevel.common.form.metadata.field.FormField;
import com.zalmevel.common.form.searchentity.FormDataSearchEntity;
import com.zalmevel.common.hrm.service.HrmCommonEmployeeService;
import com.zalmevel.common.threadPool.ThreadPoolUtil;
import com.zalmevel.common.threadPool.entity.LocalRunnable;
import com.zalmevel.ebuilder.form.client.entity.data.EBDataReqDetailDto;
import com.zalmevel.ebuilder.form.client.entity.field.ModuleField;
import com.zalmevel.ebuilder.form.client.service.emobile.IEtFormDatasetService;
import com.zalmevel.esb.api.rpc.EsbRpcRemoteInterface;
import com.zalmevel.framework.rpc.annotation.RpcReference;
import com.zalmevel.framework.rpc.context.impl.TenantRpcContext;
import com.zalmevel.seconddev.fna.expense.consts.Constants;
import com.zalmevel.seconddev.fna.expense.util.DatabaseUtil;
import com.zalmevel.seconddev.fna.expense.util.FexsUtil;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.workflow.common.constant.ModuleType;
import com.zalmevel.workflow.common.entity.core.flow.RequestCreateParamEntity;
import com.zalmevel.workflow.common.entity.core.flow.RequestOperationResultEntity;
import com.zalmevel.workflow.common.entity.rpc.WfcRequestRpcEntity;
import com.zalmevel.workflow.core.api.rest.form.WfcFormRest;
import com.zalmevel.workflow.core.api.rest.publicapi.WfcFormDataRest;
import com.zalmevel.workflow.core.api.rest.publicapi.WfcFormFieldRest;
import com.zalmevel.workflow.core.api.rest.publicapi.WfcFormServiceRest;
import com.zalmevel.workflow.core.api.rest.publicapi.WfcGetRequestDataRest;
import com.zalmevel.workflow.core.api.rest.publicapi.WfcRequestOperateRest;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * ESB RPC entry point, registered under the bean name "EsbRpc_billHrmFinanceImport"; the ESB calls
 * execute with a parameter map and reads the code and message map it returns.
 */
@Slf4j
@Service("EsbRpc_billHrmFinanceImport")
public class FexsBillHrmFinanceImport implements EsbRpcRemoteInterface {

    @RpcReference(group = "fna")
    private WfcFormDataRest wfcFormDataRest;

    @RpcReference(group = "fna")
    private WfcGetRequestDataRest wfcGetRequestDataRest;

    @RpcReference(group = "fna")
    private WfcRequestOperateRest wfcRequestOperateRest;

    /**
     * Creates the empty form data for each new request from the target workflow's PC layout.
     */
    @RpcReference(group = "fna")
    private FormDataRest formDataRest;

    @RpcReference(group = "fna")
    private WfcFormServiceRest wfcFormServiceRest;

    /**
     * Used for the target workflow's field list and for saving each new form; the separate
     * wfcFormFieldRest below reads the source request's form data.
     */
    @RpcReference(group = "fna")
    private WfcFormFieldRest fnaWfcFormFieldRest;

    @RpcReference(group = "fna")
    private WfcFormRest wfcFormRest;

    /**
     * Loads the target form's PC layout, which formDataRest needs to create new form data.
     */
    @RpcReference(group = "fna")
    private FreeFormService freeFormService;

    @RpcReference(group = "fna")
    private WfcFormFieldRest wfcFormFieldRest;

    /**
     * Reads the field metadata of the import-log dataset so that log values can be keyed by field
     * id; calls in the ebuilderform group use a 30 second timeout.
     */
    @RpcReference(group = "ebuilderform", timeout = 30000)
    private IEtFormDatasetService iEtFormDatasetService;

    /**
     * Resolves both the operator employee and the reimbursement employee; the latter supplies
     * department code and job number when the source form leaves them blank.
     */
    @Autowired
    private HrmCommonEmployeeService hrmCommonEmployeeService;

    /**
     * Data keys of the source request's main-table fields; they are compared case-sensitively with
     * the source form's keys when choosing which field ids to load.
     */
    final String spilt_lclx = "lclx";
    final String spilt_bxry = "bxry";
    final String spilt_bxbm = "bxbm";
    final String spilt_tdrq = "tdrq";
    final String spilt_bxfs = "bxfs";
    final String spilt_manager = "manager";
    final String spilt_bmbh = "bmbh";
    final String spilt_rybh = "rybh";
    final String spilt_htbh = "htbh";
    final String spilt_fb = "fb";
    final String spilt_zffs = "zffs";
    /**
     * Main-table keys passed to getFieldIdListByDataKey; a main field whose key is absent here is
     * never loaded, so the get calls in generateNewFlow and generateMainTableDate return null for
     * it.
     */
    private List<String> mainDataKeyList = Arrays.asList(spilt_lclx, spilt_bxry, spilt_bxbm, spilt_tdrq, spilt_bxfs, spilt_manager, spilt_bmbh, spilt_rybh, spilt_htbh, spilt_fb, spilt_zffs);

    /**
     * Data keys of the source request's detail-table fields, used both to choose which detail
     * field ids are loaded and to read values out of each detail row's map.
     */
    final String spilt_bxlcbt = "bxlcbt";
    final String spilt_bxsy = "bxsy";
    final String spilt_sqje = "sqje";
    final String spilt_sbje = "sbje";
    final String spilt_xgkh = "xgkh";
    final String spilt_fycdjg = "fycdjg";
    final String spilt_cdgs = "cdgs";
    final String spilt_xgfj = "xgfj";
    final String spilt_zhmc = "zhmc";
    final String spilt_zh = "zh";
    final String spilt_khjgmc = "khjgmc";
    final String spilt_zyyt = "zyyt";
    final String spilt_fyrq = "fyrq";
    final String spilt_fykm = "fykm";
    final String spilt_fysm = "fysm";
    final String spilt_pjzs = "pjzs";
    final String spilt_xgfp = "xgfp";
    final String spilt_cdzt = "cdzt";

    /**
     * Detail keys passed to getFieldIdListByDataKey; bxlcbt, cdgs and cdzt must be loaded, because
     * mergeLine builds every group key from them.
     */
    private List<String> detailDataKeyList = Arrays.asList(spilt_bxlcbt, spilt_bxsy, spilt_sqje, spilt_sbje, spilt_xgkh,
            spilt_fycdjg, spilt_cdgs, spilt_xgfj, spilt_zhmc, spilt_zh, spilt_khjgmc, spilt_zyyt, spilt_fyrq, spilt_fykm,
            spilt_fysm, spilt_pjzs, spilt_xgfp, spilt_cdzt
    );

    @Override
    public Map<String, Object> execute(Map<String, Object> params) {
        log.error("[FexsBillHrmFinanceImport]params:{}", JSONObject.toJSONString(params));
        // requestId has no fallback, while tenantKey and employeeId fall back to the current RPC
        // tenant context when the caller omits them.
        final Long requestId = FexsUtil.getLong(params.get("requestId"));
        final String tenantKey = FexsUtil.getString(params.get("tenantKey"), TenantRpcContext.getCurrentTenantKey());
        final Long employeeId = FexsUtil.getLong(params.get("employeeId"), TenantRpcContext.getEmployeeIdLong());
        // Three candidate target workflows; generateNewFlow picks one of them from the source
        // form's lclx option (0, 1 or 2).
        Long fzWorkflowId = FexsUtil.getLong(params.get("fzWorkflowId"));
        Long gyWorkflowId = FexsUtil.getLong(params.get("gyWorkflowId"));
        Long zbWorkflowId = FexsUtil.getLong(params.get("zbWorkflowId"));
        // This employee acts as the operator for every form read, form save, request creation and
        // log write that follows.
        SimpleEmployee employee = hrmCommonEmployeeService.getEmployeeById(employeeId, tenantKey);
        // The source request's name is kept only to be written into each import-log record as
        // drlcbt.
        Map<String, Object> requestBaseInfo = DatabaseUtil.getRequestBaseEntity(requestId, "weaver-fna-expense-service", tenantKey);
        String requestName = FexsUtil.getString(requestBaseInfo.get("requestname"));
        // Only failures in reading, grouping and setting up before the task is handed to the
        // thread pool reach the catch and turn into code -1.
        try {
            /*获取原流程表单数据，后续生成新流程使用*/
            List<FormDataDetail> formDataDetailList = getFormDataDetailList(requestId, employee);
            /*******************明细表数据处理，（分组合并）***********************/
            //key=拆单分组
            Map<String, List<Map<String, FormDataDetail>>> lineGroupMap = new LinkedHashMap<String, List<Map<String, FormDataDetail>>>();
            // Maps each group key to the dash-joined dataIndex values of its source rows, e.g.
            // "3-7" when rows 3 and 7 fall into one group.
            Map<String, String> lineIndexMap = new HashMap<>();
            mergeLine(formDataDetailList, lineGroupMap, lineIndexMap);
            // The number of groups equals the number of new requests that will be attempted.
            log.error("一共需要生成{}条流程", lineGroupMap.size());
            generateNewFlow(formDataDetailList, zbWorkflowId, fzWorkflowId, lineGroupMap, lineIndexMap,
                    gyWorkflowId, requestId, requestName, employee, tenantKey);
        } catch (Exception e) {
            log.error("费用报销（财务导入）异常", e);
            return FexsUtil.putReturnMap(-1, "费用报销（财务导入）异常");
        }
        // 回传结果
        return FexsUtil.putReturnMap(0, "success");
    }

    /**
     * Builds one new request per entry of lineGroupMap in the target workflow chosen by lclx. The
     * setup runs on the calling thread, so its exceptions propagate to execute. These steps are
     * resolving the workflow, form id, layout, target fields and log-dataset fields. The per-group
     * loop is handed to ThreadPoolUtil, where each group's failures are caught and logged to the
     * dataset.
     */
    private void generateNewFlow(List<FormDataDetail> formDataDetailList, Long zbWorkflowId, Long fzWorkflowId, Map<String, List<Map<String, FormDataDetail>>> lineGroupMap, Map<String, String> lineIndexMap, Long gyWorkflowId, Long oldRequestId, String oldRequestName, SimpleEmployee employee, String tenantKey) {
        // 导入日志记录时间
        String currentTime = FexsUtil.date(2);
        Long targetWorkflowId = null;
        /*******************创建新流程 主表数据处理**********************/
        // 主表数据按dataKey索引
        List<FormDataDetail> mainFormData = formDataDetailList.stream().filter(x -> x.getSubForm() == null).collect(Collectors.toList());
        Map<String, FormDataDetail> mainFromDataMap = mainFormData.stream().collect(Collectors.toMap(
                x -> x.getFormField().getDataKey(), x -> x));
        //取流程类型
        String lclx = mainFromDataMap.get(spilt_lclx).getDataOptions().get(0).getOptionId();
        // lclx "0" selects zbWorkflowId, "1" selects fzWorkflowId and "2" selects gyWorkflowId;
        // for example lclx "1" sends every new request to fzWorkflowId.
        if ("0".equals(lclx)) {
            targetWorkflowId = zbWorkflowId;
        } else if ("1".equals(lclx)) {
            targetWorkflowId = fzWorkflowId;
        } else if ("2".equals(lclx)) {
            targetWorkflowId = gyWorkflowId;
        }
        // Reached for any other lclx value, or when the chosen workflow id was not passed in the
        // parameters.
        if (targetWorkflowId == null) {
            throw new RuntimeException("未指定需导入报销流程类型");
        }
        //取报销人员
        String resourceEmpId = mainFromDataMap.get(spilt_bxry).getDataOptions().get(0).getOptionId();
        //声明resourceEmp用于获取人员信息
        SimpleEmployee resourceEmp = hrmCommonEmployeeService.getEmployeeById(Long.valueOf(resourceEmpId), tenantKey);
        // The target form id and layout version id are both looked up from the chosen workflow id.
        Long targetFormId = DatabaseUtil.getFormIdByWorkflowId("weaver-fna-expense-service", targetWorkflowId.toString(), tenantKey);
        log.error("targetFormId=>{}", targetFormId);
        //根据workflowId查询布局版本id
        Long layoutVersionId = DatabaseUtil.getLayoutVersionIdByWorkflowId("weaver-fna-expense-service", targetWorkflowId.toString(), tenantKey);
        log.error("layoutVersionId=>{}", layoutVersionId);

        // The PC layout of the target form; createFormData later uses it as the template for each
        // new form.
        FormLayoutVersion formLayout = freeFormService.getByLayoutIdAndType(targetFormId, layoutVersionId, LayoutType.pc, employee);
        log.error("formLayout=>{}", formLayout.getName());
        // Target workflow fields in state 0; only these fields can be written by
        // generateDetailTableData and generateMainTableDate.
        List<FormField> formFields = fnaWfcFormFieldRest.getFormFieldByStates(targetWorkflowId, 0, employee);
        List<ModuleField> ebLogField = iEtFormDatasetService.getFields("fna", Constants.EB_BXDY_OBJ_ID, "0");
        // Maps each log-dataset data key to its field id, skipping fields with blank keys; toMap
        // throws if two fields share a data key.
        Map<String, String> ebLogFieldMap = ebLogField.stream().filter(x -> StringUtils.isNotBlank(x.getDataKey())).collect(Collectors.toMap(ModuleField::getDataKey, ModuleField::getFieldId));
        log.error("ebField=>{}", JSONObject.toJSONString(ebLogField));
        /*******************创建新流程 明细表数据处理**********************/
        // 1.线程池中遍历分组后数据；2.根据当前workflow主表、明细表字段
        // 3.获取当前遍历数据，并根据字段拼装FormDataDetailList
        // 4.调用formDataRest.createFormData createRequest创建流程
        // 5.记录导入日志
        Long finalTargetWorkflowId = targetWorkflowId;
        // A single task walks all groups one after another, in the first-seen order kept by the
        // LinkedHashMap.
        ThreadPoolUtil.execute(new LocalRunnable() {
            @Override
            public void execute() {
                for (String key : lineGroupMap.keySet()) {
                    log.error("分组key=>{}, 原导入流程行号=>{}", key, lineIndexMap.get(key));
                    // request stays null and isFail false until creation either returns or throws;
                    // the finally block uses both to fill the sfcg status.
                    RequestOperationResultEntity request = null;
                    boolean isFail = false;
                    //dataList 记录报销导入日志字段
                    List<List<EBDataReqDetailDto>> dataList = new ArrayList<>();
                    String newRequestName = "";
                    try {
                        List<FormDataDetail> dataDetails = new ArrayList<FormDataDetail>();
                        List<Map<String, FormDataDetail>> mergeLineList = lineGroupMap.get(key);
                        //创建表单数据
                        FormData formData = formDataRest.createFormData(formLayout, true, employee);
                        // 报销流程标题取明细行最小行号
                        Optional<Map<String, FormDataDetail>> optional = mergeLineList.stream().
                                min(Comparator.comparing(x -> x.get(spilt_bxlcbt).getRowId()));
                        // get cannot fail here, because mergeLine only creates a group together
                        // with its first row.
                        Map<String, FormDataDetail> minLineFormDateMap = optional.get();
                        newRequestName = minLineFormDateMap.get(spilt_bxlcbt).getContent();
                        // BigDecimal is immutable, so the additions inside generateDetailTableData
                        // do not reach these variables; the totals are read back from the returned
                        // array instead.
                        BigDecimal totalSqje = BigDecimal.ZERO;
                        BigDecimal totalSbje = BigDecimal.ZERO;
                        BigDecimal[] totals = generateDetailTableData(mergeLineList, formFields, totalSqje, totalSbje, dataDetails);
                        totalSqje = totals[0];
                        totalSbje = totals[1];
                        // Main fields are added after the detail fields and need the totals
                        // computed above for the amount fields.
                        generateMainTableDate(mainFromDataMap, minLineFormDateMap, formFields, totalSqje, totalSbje, resourceEmp, dataDetails);

                        //设置FormDataDetail
                        formData.setDataDetails(dataDetails);
                        //保存表单数据
                        formData = fnaWfcFormFieldRest.saveFieldData(formData, employee);
                        //创建流程
                        RequestCreateParamEntity requestCreateParamEntity = new RequestCreateParamEntity();
                        requestCreateParamEntity.setFormDataId(formData.getId());
                        requestCreateParamEntity.setWorkflowId(finalTargetWorkflowId);
                        requestCreateParamEntity.setModuleType(ModuleType.FNA);
                        requestCreateParamEntity.setSmsRemind(false);
                        requestCreateParamEntity.setEmailRemind(false);
                        requestCreateParamEntity.setImRemind(false);
                        requestCreateParamEntity.setRequestName(newRequestName);
                        log.error("RequestCreateParamEntity=>{}", JSONObject.toJSONString(requestCreateParamEntity));
                        request = wfcRequestOperateRest.createRequest(requestCreateParamEntity, employee);
                        log.error("RequestOperationResultEntity=>{}", JSONObject.toJSONString(request));
                    } catch (Exception e) {
                        log.error("费用报销导入创建新流程异常", e);
                        isFail = true;
                    } finally {

                        // Writes one log record per source row of the group; a lineIndexMap value
                        // of "3-7" gives two records whose drlcxh is "3" and "7".
                        String[] indexs = lineIndexMap.get(key).split("-");
                        for (String index : indexs) {
                            List<EBDataReqDetailDto> ebDataReqDetailDtoList = new ArrayList<>();
                            // Field ids come from ebLogFieldMap, so a key missing from the log
                            // dataset produces a detail with a null field id.
                            ebDataReqDetailDtoList.add(new EBDataReqDetailDto(ebLogFieldMap.get("drlcrequestid"), oldRequestId.toString()));
                            ebDataReqDetailDtoList.add(new EBDataReqDetailDto(ebLogFieldMap.get("drsj"), currentTime));
                            ebDataReqDetailDtoList.add(new EBDataReqDetailDto(ebLogFieldMap.get("drlcbt"), oldRequestName));
                            ebDataReqDetailDtoList.add(new EBDataReqDetailDto(ebLogFieldMap.get("drlcxh"), index));
                            ebDataReqDetailDtoList.add(new EBDataReqDetailDto(ebLogFieldMap.get("drlcfzkey"), key));

                            // With a result, sfcg follows request.isStatus(). After an exception
                            // it is "异常". If createRequest returns null without throwing, no sfcg
                            // value is written.
                            if (request != null) {
                                ebDataReqDetailDtoList.add(new EBDataReqDetailDto(ebLogFieldMap.get("xlcrequstid"), request.getRequestId().toString()));
                                ebDataReqDetailDtoList.add(new EBDataReqDetailDto(ebLogFieldMap.get("xlcbt"), newRequestName));
                                ebDataReqDetailDtoList.add(new EBDataReqDetailDto(ebLogFieldMap.get("sfcg"), request.isStatus() ? "成功" : "失败"));
                            } else {
                                if (isFail) {
                                    ebDataReqDetailDtoList.add(new EBDataReqDetailDto(ebLogFieldMap.get("sfcg"), "异常"));
                                }
                            }
                            dataList.add(ebDataReqDetailDtoList);
                        }
                        //记录报销导入日志
                        DatabaseUtil.batchSaveEbData(Constants.EB_BXDY_OBJ_ID, employee.getEmployeeId(), tenantKey, dataList);
                    }
                }
            }
        });
    }

    /**
     * Returns the source request's loaded field values as one flat list, with main and detail
     * values mixed together. The list is empty when the search returns no form data; only the
     * first FormData is used.
     */
    private List<FormDataDetail> getFormDataDetailList(Long requestId, SimpleEmployee employee) {
        //设置查询字段范围
        List<Long> fieldIdList = getFieldIdListByDataKey(requestId, employee);
        FormDataSearchEntity formDataSearchEntity = new FormDataSearchEntity();
        formDataSearchEntity.setFieldIds(fieldIdList);
        // Detail values are included. Option contents are not requested, because later steps read
        // only option ids.
        formDataSearchEntity.setContainsDataDetails(true);
        formDataSearchEntity.setContainsOptionContent(false);
        List<FormDataDetail> formDataDetailList = new ArrayList<FormDataDetail>();
        //查询原流程表单数据
        List<FormData> formDataList = wfcFormFieldRest.getFormDataListBySearchEntity(requestId, formDataSearchEntity, employee);
        if (CollectionUtil.isNotEmpty(formDataList)) {
            formDataDetailList = formDataList.get(0).getDataDetails();
        }
        return formDataDetailList;
    }

    /**
     * Groups detail values first by source row (dataIndex) and then by the key
     * "title-company-status". Rows with the same group key are merged into one new request. Rows
     * are visited in HashMap order of dataIndex, not in row order, which sets the order of groups
     * and of the indexes in lineIndexMap. A row missing bxlcbt, cdgs or cdzt, or with no selected
     * option, throws a NullPointerException or an IndexOutOfBoundsException.
     */
    private void mergeLine(List<FormDataDetail> formDataDetailList,
                           Map<String, List<Map<String, FormDataDetail>>> lineGroupMap, Map<String, String> lineIndexMap) {
        List<FormDataDetail> subFormDataDetail = formDataDetailList.stream().filter(x -> x.getSubForm() != null).collect(Collectors.toList());
        Map<Long, List<FormDataDetail>> detailFormDataGroup = subFormDataDetail.stream().
                collect(Collectors.groupingBy(x -> x.getDataIndex()));
        for (Long dataIndex : detailFormDataGroup.keySet()) {
            List<FormDataDetail> detailList = detailFormDataGroup.get(dataIndex);
            Long index = detailList.get(0).getDataIndex();
            // Indexes one source row's values by data key; toMap throws if a row holds two values
            // with the same key.
            Map<String, FormDataDetail> lineFromDataMap = detailList.stream().
                    collect(Collectors.toMap(x -> x.getFormField().getDataKey(), x -> x));
            //按照个人报销流程标题、拆单公司、拆单状态拼装groupKey
            String bxlcbt = lineFromDataMap.get(spilt_bxlcbt).getContent();
            String cdgs = lineFromDataMap.get(spilt_cdgs).getDataOptions().get(0).getOptionId();
            String cdzt = lineFromDataMap.get(spilt_cdzt).getDataOptions().get(0).getOptionId();
            // For example a title "Trip A", company option 12 and status option 1 give the key
            // "Trip A-12-1".
            String groupKey = bxlcbt + "-" + cdgs + "-" + cdzt;
            if (lineGroupMap.get(groupKey) == null) {
                List<Map<String, FormDataDetail>> lineFromDataList = new ArrayList<>();
                lineFromDataList.add(lineFromDataMap);
                lineGroupMap.put(groupKey, lineFromDataList);
                lineIndexMap.put(groupKey, FexsUtil.getString(index));
            } else {
                lineGroupMap.get(groupKey).add(lineFromDataMap);
                // Appends the row index; rows 3 and then 7 give "3-7", which the finally block in
                // generateNewFlow splits back apart.
                lineIndexMap.put(groupKey, lineIndexMap.get(groupKey) + "-" + FexsUtil.getString(index));
            }
        }
    }

    // 返回累计后的申请金额、实报金额
    private BigDecimal[] generateDetailTableData(List<Map<String, FormDataDetail>> mergeLineList, List<FormField> formFields,
                                         BigDecimal totalSqje, BigDecimal totalSbje, List<FormDataDetail> dataDetails) {
        FormDataDetail oldData = null;
        int index = 0;
        for (Map<String, FormDataDetail> lineFromDataMap : mergeLineList) {
            // The counter is incremented before use, so the first merged row gets dataIndex 1.
            index++;
            log.error("生成报销单明细行第{}行", index);
            Long rowId = IdGenerator.generate();
            for (FormField field : formFields) {
                //若为主表则跳过
                if (field.getSubForm() == null) {
                    continue;
                }
                String dataKey = StringUtils.lowerCase(field.getDataKey());
                FormDataDetail dataDetail = new FormDataDetail();
                // Reset for each field so that a value matched for the previous field cannot be
                // copied into a field with no case.
                oldData = null;
                dataDetail.setRowId(rowId);
                switch (dataKey) {
                    case "relatedate":
                        oldData = lineFromDataMap.get(spilt_fyrq);
                        break;
                    case "feetypeid":
                        oldData = lineFromDataMap.get(spilt_fykm);
                        break;
                    case "detailremark":
                        oldData = lineFromDataMap.get(spilt_fysm);
                        break;
                    case "shenqingje":
                        oldData = lineFromDataMap.get(spilt_sqje);
                        if (oldData != null && oldData.getContent() != null) {
                            // For example sqje contents "100.50" and "20" across two merged rows
                            // give a totalSqje of 120.50.
                            totalSqje = totalSqje.add(new BigDecimal(oldData.getContent()));
                        }
                        break;
                    case "feesum":
                        oldData = lineFromDataMap.get(spilt_sbje);
                        if (oldData != null && oldData.getContent() != null) {
                            totalSbje = totalSbje.add(new BigDecimal(oldData.getContent()));
                        }
                        break;
                    case "accessory":
                        oldData = lineFromDataMap.get(spilt_pjzs);
                        break;
                    case "field_1477022998":
                        oldData = lineFromDataMap.get(spilt_xgfp);
                        break;
                    default:
                        break;
                }
                if (oldData != null) {
                    // Values with no source field are skipped, so the new detail row simply lacks
                    // that field.
                    copyOldDetailFormData(dataDetail, oldData, field, Long.valueOf(index));
                    dataDetails.add(dataDetail);
                }

            }
        }
        // Index 0 holds the summed application amount and index 1 the summed actual amount.
        return new BigDecimal[]{totalSqje, totalSbje};
    }

    /**
     * Fills the new form's main-table fields. Request-level values come from the source main
     * table, and per-line values come from the group's minimum-rowId row. The amount fields are
     * set from the totals. Fields without a matching case are left unset, and dataIndex stays 0
     * for every main value.
     */
    private void generateMainTableDate(Map<String, FormDataDetail> mainFromDataMap, Map<String, FormDataDetail> minLineFormDateMap, List<FormField> formFields,
                                       BigDecimal totalSqje, BigDecimal totalSbje, SimpleEmployee resourceEmp, List<FormDataDetail> dataDetails) {
        // 赋值主表字段信息 部门编号、人员编号等优先取原流程字段数值，如无则取报销人员信息
        //金额字段格式化
        DecimalFormat df = new DecimalFormat("###########################0.00");
        FormDataDetail oldData = null;
        int index = 0;
        for (FormField field : formFields) {
            //若为明细表则跳过
            if (field.getSubForm() != null) {
                continue;
            }
            String dataKey = StringUtils.lowerCase(field.getDataKey());
            FormDataDetail dataDetail = new FormDataDetail();
            oldData = null;
            switch (dataKey) {
                case "resourceid":
                    oldData = mainFromDataMap.get(spilt_bxry);
                    break;
                case "departmentid":
                    oldData = mainFromDataMap.get(spilt_bxbm);
                    break;
                case "occurdate":
                    // tdrq is written to both occurdate and field_1928693033.
                    oldData = mainFromDataMap.get(spilt_tdrq);
                    break;
                case "field_1928693033":
                    oldData = mainFromDataMap.get(spilt_tdrq);
                    break;
                case "debitledgeid":
                    oldData = mainFromDataMap.get(spilt_bxfs);
                    break;
                case "manager":
                    oldData = mainFromDataMap.get(spilt_manager);
                    break;
                case "field_1105451817":
                    oldData = mainFromDataMap.get(spilt_bmbh);
                    // When bmbh is absent or blank, the department code of the reimbursement
                    // employee is written instead. oldData is then cleared so the copy step below
                    // does not add a second value.
                    if (oldData == null || StringUtils.isBlank(oldData.getContent())) {
                        dataDetail.setSubForm(field.getSubForm());
                        dataDetail.setFormField(field);
                        dataDetail.setContent(resourceEmp.getDepartment().getCode());
                        dataDetail.setDataIndex(Long.valueOf(index));
                        dataDetails.add(dataDetail);
                        oldData = null;
                    }
                    break;
                case "field_1321717854":
                    oldData = mainFromDataMap.get(spilt_rybh);
                    // When rybh is absent or blank, the reimbursement employee's job number is
                    // written instead, following the same pattern as the department code.
                    if (oldData == null || StringUtils.isBlank(oldData.getContent())) {
                        dataDetail.setSubForm(field.getSubForm());
                        dataDetail.setFormField(field);
                        dataDetail.setContent(resourceEmp.getJobNum());
                        dataDetail.setDataIndex(Long.valueOf(index));
                        dataDetails.add(dataDetail);
                        oldData = null;
                    }
                    break;
                case "field_1539128019":
                    oldData = mainFromDataMap.get(spilt_htbh);
                    break;
                case "field_1461616539":
                    oldData = mainFromDataMap.get(spilt_manager);
                    break;
                case "field_1030142262":
                    oldData = mainFromDataMap.get(spilt_fb);
                    break;
                case "field_1078255789":
                    oldData = mainFromDataMap.get(spilt_zffs);
                    break;
                case "field_1157332169":
                    oldData = mainFromDataMap.get(spilt_lclx);
                    break;
                case "field_1400945499":
                    oldData = minLineFormDateMap.get(spilt_cdzt);
                    break;
                case "description":
                    oldData = minLineFormDateMap.get(spilt_bxsy);
                    break;
                case "field_1772107054":
                    oldData = minLineFormDateMap.get(spilt_xgkh);
                    break;
                case "field_1398844549":
                    oldData = minLineFormDateMap.get(spilt_fycdjg);
                    break;
                case "field_1385508322":
                    oldData = minLineFormDateMap.get(spilt_cdgs);
                    break;
                case "field_1372898906":
                    oldData = minLineFormDateMap.get(spilt_xgfj);
                    break;
                case "qc556099_acnttoname":
                    oldData = minLineFormDateMap.get(spilt_zhmc);
                    break;
                case "qc556099_acnttono":
                    oldData = minLineFormDateMap.get(spilt_zh);
                    break;
                case "qc556099_bankname":
                    oldData = minLineFormDateMap.get(spilt_khjgmc);
                    break;
                case "qc556099_explain":
                    oldData = minLineFormDateMap.get(spilt_zyyt);
                    break;
                case "amount":
                    dataDetail.setSubForm(field.getSubForm());
                    dataDetail.setFormField(field);
                    dataDetail.setType(FieldDescribeType.RMB);
                    dataDetail.setStatDescribe(FieldDescribeType.RMB.getDescription());
                    // amount receives the summed application amount from the detail rows rather
                    // than any source main-table value.
                    dataDetail.setContent(df.format(totalSqje));
                    dataDetail.setDataIndex(Long.valueOf(index));
                    dataDetails.add(dataDetail);
                    break;
                case "field_1630749550":
                    dataDetail.setSubForm(field.getSubForm());
                    dataDetail.setFormField(field);
                    dataDetail.setType(FieldDescribeType.RMB);
                    dataDetail.setStatDescribe(FieldDescribeType.RMB.getDescription());
                    // The summed actual amount is written here and again to field_1557094856.
                    dataDetail.setContent(df.format(totalSbje));
                    dataDetail.setDataIndex(Long.valueOf(index));
                    dataDetails.add(dataDetail);
                    break;
                case "field_1757596365":
                    oldData = mainFromDataMap.get(spilt_bxry);
                    // Copies bxry, falling back to the reimbursement employee's job number when
                    // bxry's content is blank.
                    if (oldData == null || StringUtils.isBlank(oldData.getContent())) {
                        dataDetail.setSubForm(field.getSubForm());
                        dataDetail.setFormField(field);
                        dataDetail.setContent(resourceEmp.getJobNum());
                        dataDetail.setDataIndex(Long.valueOf(index));
                        dataDetails.add(dataDetail);
                        oldData = null;
                    }
                    break;
                case "field_1557094856":
                    dataDetail.setSubForm(field.getSubForm());
                    dataDetail.setFormField(field);
                    dataDetail.setType(FieldDescribeType.RMB);
                    dataDetail.setStatDescribe(FieldDescribeType.RMB.getDescription());
                    dataDetail.setContent(df.format(totalSbje));
                    dataDetail.setDataIndex(Long.valueOf(index));
                    dataDetails.add(dataDetail);
                    break;
                default:
                    break;
            }
            // Only cases that set oldData reach here; the fallback and amount cases already added
            // their own detail.
            if (oldData != null) {
                copyOldDetailFormData(dataDetail, oldData, field, Long.valueOf(index));
                dataDetails.add(dataDetail);
            }

        }
    }

    /**
     * Copies a source value into a detail bound to the target field: content, rich content, type
     * and statDescribe. Options are copied as new objects carrying only content and optionId.
     * Subform, field and dataIndex come from the target side, so the value lands in the target
     * form's structure. A null source value leaves the detail untouched.
     */
    private void copyOldDetailFormData(FormDataDetail dataDetail, FormDataDetail oldData, FormField field, Long index) {
        if (oldData == null) {
            return;
        }
        dataDetail.setSubForm(field.getSubForm());
        dataDetail.setFormField(field);
        dataDetail.setDataIndex(index);
        dataDetail.setContent(oldData.getContent());
        dataDetail.setRichContent(oldData.getRichContent());
        if (CollectionUtil.isNotEmpty(oldData.getDataOptions())) {
            List<FormDataOption> dataOptions = new ArrayList<FormDataOption>();
            for (FormDataOption oldDataOption : oldData.getDataOptions()) {
                oldData.getDataOptions();
                FormDataOption dataOption = new FormDataOption();
                dataOption.setContent(oldDataOption.getContent());
                dataOption.setOptionId(oldDataOption.getOptionId());
                dataOptions.add(dataOption);
            }
            dataDetail.setDataOptions(dataOptions);
        }
        dataDetail.setType(oldData.getType());
        dataDetail.setStatDescribe(oldData.getStatDescribe());
        log.error("oldData=>{}", JSONObject.toJSONString(oldData));
        log.error("dataDetail=>{}", JSONObject.toJSONString(dataDetail));
    }

    /**
     * 获取原流程所需主表、明细表字段id
     */
    private List<Long> getFieldIdListByDataKey(Long requestId, SimpleEmployee employee) {
        List<Long> fieldIdList = new ArrayList<Long>();
        WfcRequestRpcEntity wfcRequestRpcEntity = wfcGetRequestDataRest.getRequestEntity(requestId, employee);
        List<FormField> formFieldList = fnaWfcFormFieldRest.getFormFieldByStates(wfcRequestRpcEntity.getWorkflowId(), 0, employee);
        for (FormField field : formFieldList) {
            if (field.getSubForm() == null) {
                if (mainDataKeyList.contains(field.getDataKey())) {
                    fieldIdList.add(field.getId());
                }
            } else if (detailDataKeyList.contains(field.getDataKey())) {
                fieldIdList.add(field.getId());
            }
        }
        return fieldIdList;
    }
}
