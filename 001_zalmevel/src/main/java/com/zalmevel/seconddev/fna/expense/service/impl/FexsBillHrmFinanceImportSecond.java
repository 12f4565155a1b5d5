/*
 * Converts one imported expense request into one or more new expense workflow requests, and is
 * exposed as an ESB RPC service through execute. It reads the source request's main and detail
 * cells, then uses the main-table lclx option to choose one of three target workflows. It groups
 * the detail rows by title, bearing company and bearing subject. For each group, on a pool thread,
 * it builds a fresh form data record and copies the grouped rows into it as detail rows. It fills
 * main fields from the source main table and from the group's earliest row, adds the amount
 * totals, saves the record and opens a request on the chosen workflow.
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
import com.zalmevel.esb.api.rpc.EsbRpcRemoteInterface;
import com.zalmevel.framework.rpc.annotation.RpcReference;
import com.zalmevel.framework.rpc.context.impl.TenantRpcContext;
import com.zalmevel.seconddev.fna.expense.util.DatabaseUtil;
import com.zalmevel.seconddev.fna.expense.util.FexsUtil;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.workflow.common.constant.ModuleType;
import com.zalmevel.workflow.common.entity.core.flow.RequestCreateParamEntity;
import com.zalmevel.workflow.common.entity.core.flow.RequestOperationResultEntity;
import com.zalmevel.workflow.common.entity.formdef.WfFormEntity;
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
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 【费用报销】创建财务导入报销流程
 */
@Service("EsbRpc_billHrmFinanceImportSecond")
public class FexsBillHrmFinanceImportSecond implements EsbRpcRemoteInterface {
    private static final Logger log = LoggerFactory.getLogger(FexsBillHrmFinanceImportSecond.class);
    @RpcReference(group = "fna")
    private WfcFormDataRest wfcFormDataRest;
    @RpcReference(group = "fna")
    private WfcGetRequestDataRest wfcGetRequestDataRest;
    @RpcReference(group = "fna")
    private WfcRequestOperateRest wfcRequestOperateRest;
    @RpcReference(group = "fna")
    private FormDataRest formDataRest;
    @RpcReference(group = "fna")
    private WfcFormServiceRest wfcFormServiceRest;
    @RpcReference(group = "fna")
    private WfcFormFieldRest fnaWfcFormFieldRest;
    @RpcReference(group = "fna")
    private WfcFormRest wfcFormRest;
    @RpcReference(group = "fna")
    private FreeFormService freeFormService;
    /**
     * Reads the source request's form data in execute, while fnaWfcFormFieldRest, which has the
     * same type, supplies field lists and saves the new form data.
     */
    @RpcReference(group = "fna")
    private WfcFormFieldRest wfcFormFieldRest;

    /**
     * Resolves the calling employee, whose identity is passed to every remote call, and the
     * reporter (bxry), whose department code and job number fill blank number fields.
     */
    @Autowired
    private HrmCommonEmployeeService hrmCommonEmployeeService;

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
     * Main-table dataKeys of the source form whose field ids are fetched. getFieldIdListByDataKey
     * matches them against the raw dataKey, so the case must match exactly.
     */
    private List<String> mainDataKeyList = Arrays.asList(spilt_lclx, spilt_bxry, spilt_bxbm, spilt_tdrq, spilt_bxfs, spilt_manager, spilt_bmbh, spilt_rybh, spilt_htbh, spilt_fb, spilt_zffs);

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
     * Detail-table dataKeys of the source form to fetch. Any detail field whose key is not listed
     * here is absent from the row maps, and its value is never copied.
     */
    private List<String> detailDataKeyList = Arrays.asList(spilt_bxlcbt, spilt_bxsy, spilt_sqje, spilt_sbje, spilt_xgkh, spilt_fycdjg, spilt_cdgs, spilt_xgfj, spilt_zhmc, spilt_zh, spilt_khjgmc, spilt_zyyt, spilt_fyrq, spilt_fykm, spilt_fysm, spilt_pjzs, spilt_xgfp, spilt_cdzt);


    /**
     * Returns a code 0 "success" map once the groups are formed and the async job is submitted, or
     * when lclx selects no workflow. Returns code -1 if anything before the submit throws, for
     * example a missing lclx or bxry cell, which makes the chained get calls throw a
     * NullPointerException.
     */
    @Override
    public Map<String, Object> execute(Map<String, Object> params) {
        log.error("[FexsBillHrmFinanceImport]params:{}", JSONObject.toJSONString(params));
        Long requestId = FexsUtil.getLong(params.get("requestId"));
        // The tenant key and employee id params are each paired with the current RPC context
        // value, which is passed as the second argument to FexsUtil.
        String tenantKey = FexsUtil.getString(params.get("tenantKey"), TenantRpcContext.getCurrentTenantKey());
        Long employeeId = FexsUtil.getLong(params.get("employeeId"), TenantRpcContext.getEmployeeIdLong());
        Long fzWorkflowId = FexsUtil.getLong(params.get("fzWorkflowId"));
        Long gyWorkflowId = FexsUtil.getLong(params.get("gyWorkflowId"));
        Long zbWorkflowId = FexsUtil.getLong(params.get("zbWorkflowId"));
        Long targetWorkflowId = null;
        SimpleEmployee employee = hrmCommonEmployeeService.getEmployeeById(employeeId, tenantKey);
        // Pattern ending in 0.00 always prints two decimals and uses DecimalFormat's default
        // HALF_EVEN rounding, so a total of 120.5 becomes "120.50" and 12.345 becomes "12.34".
        DecimalFormat df = new DecimalFormat("###########################0.00");
        try {
            //-------------------1.获取表单数据-----------------

            //1.1 获取当前请求对应的字段id
            List<Long> fieldIdList = this.getFieldIdListByDataKey(requestId, employee);

            //1.2 转换成请求对象
            FormDataSearchEntity formDataSearchEntity = new FormDataSearchEntity();
            // Limits the fetch to the ids of the listed source keys, so the maps built below only
            // ever hold those dataKeys.
            formDataSearchEntity.setFieldIds(fieldIdList);
            formDataSearchEntity.setContainsDataDetails(true);
            // Option display content is not requested. Only option ids are read below (lclx, bxry,
            // cdgs, cdzt), though copied options still carry whatever content the service returns.
            formDataSearchEntity.setContainsOptionContent(false);

            //1.3 获取表单数据对象
            List<FormDataDetail> formDataDetailList = new ArrayList<>();
            // Only the first FormData returned is used. If the list is empty, formDataDetailList
            // stays empty and the lclx lookup below throws, which the outer catch turns into the
            // -1 result.
            List<FormData> formDataList = wfcFormFieldRest.getFormDataListBySearchEntity(requestId, formDataSearchEntity, employee);
            if (CollectionUtil.isNotEmpty(formDataList)) {
                formDataDetailList = formDataList.get(0).getDataDetails();
            }

            log.error("费用报销（导入）表单数据=>{}", JSONObject.toJSONString(formDataDetailList));
            //主表数据
            List<FormDataDetail> mainFormData = formDataDetailList.stream().filter(x -> x.getSubForm() == null).collect(Collectors.toList());

            //明细数据
            List<FormDataDetail> subFormDataDetail = formDataDetailList.stream().filter(x -> x.getSubForm() != null).collect(Collectors.toList());
            // Every cell of one detail row shares its dataIndex, so each map entry is one source
            // row. For example, rows with index 1 and 4 give the keys 1 and 4.
            Map<Long, List<FormDataDetail>> detailFormDataGroup = subFormDataDetail.stream().collect(Collectors.groupingBy(x -> x.getDataIndex()));

            // Collectors.toMap throws IllegalStateException if two main cells share a dataKey, and
            // the outer catch turns this into the -1 result.
            Map<String, FormDataDetail> mainFromDataMap = mainFormData.stream().collect(Collectors.toMap(x -> x.getFormField().getDataKey(), x -> x));
            // The first selected option id decides the target: "0" picks zbWorkflowId, "1" picks
            // fzWorkflowId and "2" picks gyWorkflowId. Any other id leaves targetWorkflowId null.
            String lclx = mainFromDataMap.get("lclx").getDataOptions().get(0).getOptionId();
            if ("0".equals(lclx)) {
                targetWorkflowId = zbWorkflowId;
            } else if ("1".equals(lclx)) {
                targetWorkflowId = fzWorkflowId;
            } else if ("2".equals(lclx)) {
                targetWorkflowId = gyWorkflowId;
            }
            if(targetWorkflowId == null){
                //流程类型无对应目标流程时不生成流程
                return FexsUtil.putReturnMap(0, "success");
            }

            // The bxry option id must parse as a Long, or Long.valueOf throws
            // NumberFormatException, which the outer catch also reports as -1.
            String resourceEmpId = mainFromDataMap.get("bxry").getDataOptions().get(0).getOptionId();
            SimpleEmployee resourceEmp = hrmCommonEmployeeService.getEmployeeById(Long.valueOf(resourceEmpId), tenantKey); //获取报销人信息

            // Keyed by "title-company-subject". Being a HashMap, its iteration order, and so the
            // order in which requests are created, is not the import order.
            Map<String, List<Map<String, FormDataDetail>>> lineGroupMap = new HashMap<>(); // 明细表中根据流程标题、承担公司、承担主体分组后的分组依据明细数据
            // Records which source row indexes were merged into each group, for logging only.
            Map<String, String> lineIndexMap = new HashMap<>();
            for (Long aLong : detailFormDataGroup.keySet()) {
                List<FormDataDetail> detailList = detailFormDataGroup.get(aLong);
                // Equals aLong, because the rows were grouped by this same dataIndex.
                Long index = detailList.get(0).getDataIndex();
                //明细表数据对象
                Map<String, FormDataDetail> lineFromDataMap = detailList.stream().collect(Collectors.toMap(x -> x.getFormField().getDataKey(), x -> x));
                String bxlcbt = lineFromDataMap.get("bxlcbt").getContent(); // 报销流程标题
                String cdgs = lineFromDataMap.get("cdgs").getDataOptions().get(0).getOptionId();
                String cdzt = lineFromDataMap.get("cdzt").getDataOptions().get(0).getOptionId();
                // Example: a title "Trip", a company option "3" and a subject option "7" give the
                // key "Trip-3-7". Rows sharing all three values merge into one new request.
                String groupKey = bxlcbt + "-" + cdgs + "-" + cdzt;

                // The first row of a key starts its list. Later rows append to it, so indexes 1
                // then 4 give "1-4" in lineIndexMap.
                if(lineGroupMap.get(groupKey)==null){
                    List<Map<String, FormDataDetail>> lineFromDataList = new ArrayList<>();
                    lineFromDataList.add(lineFromDataMap);
                    lineGroupMap.put(groupKey, lineFromDataList);
                    lineIndexMap.put(groupKey, FexsUtil.getString(index));
                }else {
                    lineGroupMap.get(groupKey).add(lineFromDataMap);
                    lineIndexMap.put(groupKey, lineIndexMap.get(groupKey) +"-"+ FexsUtil.getString(index));
                }
            }

            log.error("费用报销（导入）根据流程标题、承担公司、承担主体分组后表单数据=>{}", JSONObject.toJSONString(lineGroupMap));

            String spilt_bxrsj = "spilt_bxrsj";
            String spilt_bxrq = "spilt_bxrq";
            String spilt_total_sqje = "spilt_total_sqje";
            String spilt_total_sbje = "spilt_total_sbje";

            //-------2.组装目标流程数据-------
            log.error("一共需要生成{}条流程", lineGroupMap.size());
            //2.1 流程基础信息
            List<WfFormEntity> wfFormEntityList = wfcFormRest.getFormListByWorkflowId(targetWorkflowId, employeeId);

            Long targetFormId = wfFormEntityList.get(0).getId();
            log.error("1targetFormId=>{}", targetFormId);
            // The form id and layout version id that feed the layout lookup both come from the
            // database, keyed by the service name, target workflow id and tenant.
            targetFormId = DatabaseUtil.getFormIdByWorkflowId("weaver-fna-expense-service", targetWorkflowId.toString(), tenantKey);
            log.error("targetFormId=>{}", targetFormId);
            Long layoutVersionId = DatabaseUtil.getLayoutVersionIdByWorkflowId("weaver-fna-expense-service", targetWorkflowId.toString(), tenantKey);
            log.error("layoutVersionId=>{}", layoutVersionId);
            // The PC layout is the template from which createFormData builds each new blank
            // record.
            FormLayoutVersion formLayout = freeFormService.getByLayoutIdAndType(targetFormId, layoutVersionId, LayoutType.pc, employee);
            log.error("formLayout=>{}", formLayout.getName());
            // Target fields with state 0. Their dataKeys drive both switch statements below, and
            // only keys named in a case receive a value.
            List<FormField> formFields = fnaWfcFormFieldRest.getFormFieldByStates(targetWorkflowId, 0, employee);
            log.error("费用报销表单字段=>{}", JSONObject.toJSONString(formFields));
            // The anonymous runnable can only capture effectively final locals, and
            // targetWorkflowId is reassigned above, so a final copy is made.
            Long finalTargetWorkflowId = targetWorkflowId;
            // The rows are built and the workflows created on a pool thread after execute has
            // returned, so the "success" result only means the groups were formed. Failures inside
            // this runnable are not caught by the surrounding try and never reach the caller's
            // return map. A group that fails is logged and the groups after it are still created.
            ThreadPoolUtil.execute(new LocalRunnable() {
                @Override
                public void execute() throws Exception {
                    // One pass per group, and each pass produces exactly one saved form data
                    // record and one request.
                    for(String key : lineGroupMap.keySet()){
                        try {
                        log.error("分组key=>{}, 原导入行行号=>{}",key,lineIndexMap.get(key));
                        Long mainId = null;
                        Long mainRowId = null;
                        List<FormDataDetail> dataDetails = new ArrayList<>(); //值
                        List<Map<String, FormDataDetail>> mergeLineList = lineGroupMap.get(key);
                        // A new blank record per group. The id and row id of its first cell are
                        // read only for the logs below.
                        FormData formData = formDataRest.createFormData(formLayout,true,employee);
                        log.error("formData=>{}", JSONObject.toJSONString(formData));
                        if(CollectionUtil.isNotEmpty(formData.getDataDetails())){
                            mainId = formData.getDataDetails().get(0).getId();
                            mainRowId = formData.getDataDetails().get(0).getRowId();
                            log.error("mainId=>{}", mainId);
                            log.error("mainRowId=>{}", mainRowId);
                        }

                        //取最早的流程标题
                        Optional<Map<String, FormDataDetail>> optional = mergeLineList.stream().min(Comparator.comparing(x -> x.get("bxlcbt").getRowId()));
                        // Every group list is created with one row before any is added, so the
                        // Optional always holds a value.
                        Map<String, FormDataDetail> minLineFormDateMap = optional.get();
                        String newRequestName = minLineFormDateMap.get("bxlcbt").getContent();

                        // Running sums of the sqje and sbje cells over the group's rows, written
                        // to the main total fields after the detail loop.
                        BigDecimal totalSqje = BigDecimal.ZERO;
                        BigDecimal totalSbje = BigDecimal.ZERO;
                        // Incremented before the rows are copied, so the first merged row gets
                        // dataIndex 1 and the second gets 2. The main-table cells later use 0.
                        int index = 0;
                        //取明细表值,先取明细便于后面合计到主表
                        for(Map<String, FormDataDetail> lineFromDataMap : mergeLineList){
                            log.error("分组{}生成报销单明细行第{}行",key, index);
                            index++;
                            // A fresh row id for each merged row, shared by all of its cells, so
                            // each source row becomes one distinct detail row in the new record.
                            Long rowId = IdGenerator.generate(); //生成的行id
                            for (FormField field : formFields) {
                                if (field.getSubForm() == null) continue;
                                // Target keys are lowercased before matching, so a key stored as
                                // "FeeSum" still hits the "feesum" case.
                                String dataKey = StringUtils.lowerCase(field.getDataKey());
                                FormDataDetail dataDetail = new FormDataDetail();

                                //old
                                FormDataDetail oldData = null;
                                dataDetail.setRowId(rowId);
                                switch (dataKey){
                                    case "relatedate":
                                        oldData = lineFromDataMap.get("fyrq");
                                        break;
                                    case "feetypeid":
                                        oldData = lineFromDataMap.get("fykm");
                                        break;
                                    case "detailremark":
                                        oldData = lineFromDataMap.get("fysm");
                                        break;
                                    case "shenqingje":
                                        oldData = lineFromDataMap.get("sqje");
                                        if(oldData!=null && oldData.getContent() != null){
                                            // The content must be a plain decimal string. Text
                                            // such as "1,000" throws NumberFormatException, and
                                            // the catch below skips this whole group. Two rows of
                                            // 100.5 and 20 give a total of 120.5.
                                            totalSqje = totalSqje.add(new BigDecimal(oldData.getContent()));
                                        }
                                        break;
                                    case "feesum": //申报金额
                                        oldData = lineFromDataMap.get("sbje");
                                        if(oldData!=null && oldData.getContent() != null){
                                            totalSbje = totalSbje.add(new BigDecimal(oldData.getContent()));
                                        }
                                        break;
                                    case "accessory":
                                        oldData = lineFromDataMap.get("pjzs");
                                        break;
                                    case "field_1477022998": //相关发票
                                        oldData = lineFromDataMap.get("xgfp");
                                        break;
                                    default:
                                        break;
                                }
                                // Target detail fields with no mapped source key produce no cell
                                // at all.
                                if(oldData != null){
                                    copyOldDetailFormData(dataDetail, oldData, field, (long) index);
                                    dataDetails.add(dataDetail);
                                }
                            }
                        }

                        //取主表数据
                        index = 0;
                        // Runs after every row is summed, so the amount cases see the group's full
                        // totals.
                        for (FormField field : formFields) {
                            if (field.getSubForm() != null) continue;
                            String dataKey = StringUtils.lowerCase(field.getDataKey());
                            FormDataDetail dataDetail = new FormDataDetail();

                            //old
                            FormDataDetail oldData = null;
                            switch (dataKey) {
                                case "resourceid": //报销人
                                    // The same bxry cell can be copied again further down by
                                    // field_1757596365 when it is not blank.
                                    oldData = mainFromDataMap.get("bxry");
                                    break;
                                case "departmentid": //报销部门
                                    oldData = mainFromDataMap.get("bxbm");
                                    break;
                                case "occurdate": //发生日期
                                    // The tdrq cell fills both the occurrence date and the
                                    // submission date field.
                                    oldData = mainFromDataMap.get("tdrq");
                                    break;
                                case "field_1928693033": //提单日期
                                    oldData = mainFromDataMap.get("tdrq");
                                    break;
                                case "debitledgeid": //报销方式
                                    oldData = mainFromDataMap.get("bxfs");
                                    break;
                                case "manager": //经理
                                    oldData = mainFromDataMap.get("manager");
                                    break;
                                case "field_1105451817": //部门相关编号
                                    oldData = mainFromDataMap.get("bmbh");
                                    // If the source code is blank, a cell is filled from the
                                    // reporter's department code. In that case no copy follows,
                                    // because oldData is cleared so nothing is added again below.
                                    if(oldData == null || StringUtils.isBlank(oldData.getContent())){ //原字段为空时用报销人部门编码填充
                                        dataDetail.setSubForm(field.getSubForm());
                                        dataDetail.setFormField(field);
                                        // Requires the reporter to have a department. Otherwise
                                        // the call throws, and only this group is lost.
                                        dataDetail.setContent(resourceEmp.getDepartment().getCode());
                                        dataDetail.setDataIndex((long) index);
                                        dataDetails.add(dataDetail);
                                        oldData = null;
                                    }
                                    break;
                                case "field_1321717854": //人员相关编号
                                    oldData = mainFromDataMap.get("rybh");
                                    if(oldData == null || StringUtils.isBlank(oldData.getContent())){
                                        dataDetail.setSubForm(field.getSubForm());
                                        dataDetail.setFormField(field);
                                        dataDetail.setContent(resourceEmp.getJobNum());
                                        dataDetail.setDataIndex((long) index);
                                        dataDetails.add(dataDetail);
                                        oldData = null;
                                    }
                                    break;
                                case "field_1539128019": //合同相关编号
                                    oldData = mainFromDataMap.get("htbh");
                                    break;
                                case "field_1461616539": //经理
                                    oldData = mainFromDataMap.get("manager");
                                    break;
                                case "field_1030142262":
                                    oldData = mainFromDataMap.get("fb");
                                    break;
                                case "field_1078255789": //支付方式
                                    oldData = mainFromDataMap.get("zffs");
                                    break;
                                case "field_1157332169": //流程类型
                                    oldData = mainFromDataMap.get("lclx");
                                    break;
                                case "field_1400945499": //承担主体
                                    // Group-level values come from the earliest row only. Later
                                    // rows' values for these keys are dropped, though cdzt and
                                    // cdgs match across the group by construction.
                                    oldData = minLineFormDateMap.get("cdzt");
                                    break;
                                case "description": //事由
                                    oldData = minLineFormDateMap.get("bxsy");
                                    break;
                                case "field_1772107054": //相关客户
                                    oldData = minLineFormDateMap.get("xgkh");
                                    break;
                                case "field_1398844549":
                                    oldData = minLineFormDateMap.get("fycdjg");
                                    break;
                                case "field_1385508322": //承担公司
                                    oldData = minLineFormDateMap.get("cdgs");
                                    break;
                                case "field_1372898906": //相关附件
                                    oldData = minLineFormDateMap.get("xgfj");
                                    break;
                                case "qc556099_acnttoname"://银行账户名称
                                    oldData = minLineFormDateMap.get("zhmc");
                                    break;
                                case "qc556099_acnttono": //银行账户
                                    oldData = minLineFormDateMap.get("zh");
                                    break;
                                case "qc556099_bankname": //开户银行名称
                                    oldData = minLineFormDateMap.get("khjgmc");
                                    break;
                                case "qc556099_explain":
                                    oldData = minLineFormDateMap.get("zyyt");
                                    break;
                                case "amount": //申请金额合计
                                    // Totals are written as RMB cells with no source cell, so
                                    // oldData stays null and the generic copy below does not run.
                                    dataDetail.setSubForm(field.getSubForm());
                                    dataDetail.setFormField(field);
                                    dataDetail.setType(FieldDescribeType.RMB);
                                    dataDetail.setStatDescribe(FieldDescribeType.RMB.getDescription());
                                    // For example, totalSqje 120.5 is stored as "120.50".
                                    dataDetail.setContent(df.format(totalSqje));
                                    dataDetail.setDataIndex((long) index);
                                    dataDetails.add(dataDetail);
                                    break;
                                case "field_1630749550": //申报金额合计
                                    dataDetail.setSubForm(field.getSubForm());
                                    dataDetail.setFormField(field);
                                    dataDetail.setType(FieldDescribeType.RMB);
                                    dataDetail.setStatDescribe(FieldDescribeType.RMB.getDescription());
                                    // field_1630749550 and field_1557094856 both receive the same
                                    // sbje total.
                                    dataDetail.setContent(df.format(totalSbje));
                                    dataDetail.setDataIndex((long) index);
                                    dataDetails.add(dataDetail);
                                    break;
                                case "field_1757596365": //报销人，为空时填工号
                                    oldData = mainFromDataMap.get("bxry");
                                    // Falls back to the reporter's job number when the bxry cell
                                    // is blank. The generic copy step below is then skipped.
                                    if(oldData == null || StringUtils.isBlank(oldData.getContent())){
                                        dataDetail.setSubForm(field.getSubForm());
                                        dataDetail.setFormField(field);
                                        dataDetail.setContent(resourceEmp.getJobNum());
                                        dataDetail.setDataIndex((long) index);
                                        dataDetails.add(dataDetail);
                                        oldData = null;
                                    }
                                    break;
                                case "field_1557094856"://申报金额合计
                                    dataDetail.setSubForm(field.getSubForm());
                                    dataDetail.setFormField(field);
                                    dataDetail.setType(FieldDescribeType.RMB);
                                    dataDetail.setStatDescribe(FieldDescribeType.RMB.getDescription());
                                    dataDetail.setContent(df.format(totalSbje));
                                    dataDetail.setDataIndex((long) index);
                                    dataDetails.add(dataDetail);
                                    break;
                                default:
                                    break;
                            }
                            // The shared copy step for every case that set oldData. The
                            // blank-fallback cases clear oldData so that their cell is not added
                            // twice.
                            if(oldData != null){
                                copyOldDetailFormData(dataDetail, oldData, field, (long) index);
                                dataDetails.add(dataDetail);
                            }

                        }

                        //formData 赋值dataDetails
                        formData.setDataDetails(dataDetails);
                        log.error("组装的明细表+主表数据=>{}", JSONObject.toJSONString(formData.getDataDetails()));

                        // The new request is bound to the id of the saved record, not to the
                        // unsaved formData object.
                        FormData fData = fnaWfcFormFieldRest.saveFieldData(formData,employee);

                        //创建流程 formDataId:表单数据id,workflowId:流程id,moduleType：模块类型
                        RequestCreateParamEntity requestCreateParamEntity = new RequestCreateParamEntity();
                        requestCreateParamEntity.setFormDataId(fData.getId());
                        // Reminders by SMS, email and IM are all turned off for the generated
                        // requests, and the name comes from the earliest row's title.
                        requestCreateParamEntity.setWorkflowId(finalTargetWorkflowId);
                        requestCreateParamEntity.setModuleType(ModuleType.FNA);
                        requestCreateParamEntity.setSmsRemind(false);
                        requestCreateParamEntity.setEmailRemind(false);
                        requestCreateParamEntity.setImRemind(false);
                        requestCreateParamEntity.setRequestName(newRequestName);
                        log.error("RequestCreateParamEntity=>{}",JSONObject.toJSONString(requestCreateParamEntity));
                        // The result is only logged. A failed creation is not retried, and it is
                        // not reported to the caller.
                        RequestOperationResultEntity request =wfcRequestOperateRest.createRequest(requestCreateParamEntity,employee);
                        log.error("RequestOperationResultEntity=>{}",JSONObject.toJSONString(request));
                        } catch (Exception e) {
                            // Catches failures for one group only, so the loop carries on with the
                            // next key.
                            log.error("费用报销导入创建新流程异常", e);
                        }
                    }
                }
            });

        } catch (Exception e) {
            // Covers only the work before the submit and the submit itself. Exceptions from the
            // runnable do not reach it.
            log.error("费用报销（财务导入）异常", e);
            return FexsUtil.putReturnMap(-1, "费用报销（财务导入）异常");
        }
        return FexsUtil.putReturnMap(0, "success");
    }

    //拷贝原表单字段数据到新的表单字段
    private void copyOldDetailFormData(FormDataDetail dataDetail, FormDataDetail oldData, FormField field, Long index){
        // Returns with dataDetail unchanged. Every call site checks for null first, so the caller
        // adds the cell only when it was filled.
        if(oldData == null){
            return;
        }
        // The cell takes its subForm and field from the target field, and only its values from the
        // source cell, so it attaches to the new form.
        dataDetail.setSubForm(field.getSubForm());
        dataDetail.setFormField(field);
        dataDetail.setDataIndex(index);
        dataDetail.setContent(oldData.getContent());
        dataDetail.setRichContent(oldData.getRichContent());
        // Each option is copied as a new object holding only its content and option id. When the
        // source has no options, dataDetail keeps whatever option list a new FormDataDetail starts
        // with.
        if(CollectionUtil.isNotEmpty(oldData.getDataOptions())) {
            List<FormDataOption> dataOptions = new ArrayList<>();
            for (FormDataOption oldDataOption : oldData.getDataOptions()) {
                oldData.getDataOptions();
                FormDataOption dataOption = new FormDataOption();
                dataOption.setContent(oldDataOption.getContent());
                dataOption.setOptionId(oldDataOption.getOptionId());
                dataOptions.add(dataOption);
            }
            dataDetail.setDataOptions(dataOptions);
        }
        // Type and stat description come from the source cell, unlike the total fields, which are
        // forced to RMB.
        dataDetail.setType(oldData.getType());
        dataDetail.setStatDescribe(oldData.getStatDescribe());
        log.error("oldData=>{}", JSONObject.toJSONString(oldData));
        log.error("dataDetail=>{}", JSONObject.toJSONString(dataDetail));
    }

    //获取当前请求对应的字段id
    private List<Long> getFieldIdListByDataKey(Long requestId, SimpleEmployee employee) {
        // Finds the workflow behind requestId, loads its fields with state 0, and keeps the ids of
        // main fields whose key is in mainDataKeyList and of detail fields whose key is in
        // detailDataKeyList.
        List<Long> fieldIdList = new ArrayList<>();
        WfcRequestRpcEntity wfcRequestRpcEntity = wfcGetRequestDataRest.getRequestEntity(requestId, employee);
        List<FormField> formFieldList = fnaWfcFormFieldRest.getFormFieldByStates(wfcRequestRpcEntity.getWorkflowId(), 0, employee);
        for (FormField field : formFieldList) {
            if (field.getSubForm() == null) {
                //主表
                if (mainDataKeyList.contains(field.getDataKey())) {
                    fieldIdList.add(field.getId());
                }
            } else {
                //明细表
                if (detailDataKeyList.contains(field.getDataKey())) {
                    fieldIdList.add(field.getId());
                }
            }
        }
        // The full field list is logged, not just the matched ids that are returned.
        log.error("费用报销（财务导入）表单字段=>{}", JSONObject.toJSONString(formFieldList));
        return fieldIdList;
    }
}
