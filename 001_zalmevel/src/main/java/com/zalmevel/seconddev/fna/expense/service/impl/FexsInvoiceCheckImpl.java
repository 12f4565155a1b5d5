/*
 * Validates an expense reimbursement request before submission and is exposed as an ESB RPC
 * service. It loads the request's main row and detail rows, then looks up every invoice and
 * itinerary the lines reference in one batch. It checks required header fields, required invoices,
 * itineraries and related requests, line and total amounts, subsidy limits, invoice types and
 * invoice titles. execute gathers the offending line indexes into one list per rule during a
 * single pass, then reports those lists in a fixed order, each failure returning code -1 with a
 * message. On success, or for configured bypass requests, updateSomeField writes the
 * all-electronic flag and the summed line amount back to the main table.
 */
package com.zalmevel.seconddev.fna.expense.service.impl;

import cn.hutool.core.collection.CollectionUtil;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.hrm.service.HrmCommonEmployeeService;
import com.zalmevel.common.security.util.SecurityUtil;
import com.zalmevel.ebuilder.datasource.api.service.DataSetService;
import com.zalmevel.esb.api.rpc.EsbRpcRemoteInterface;
import com.zalmevel.framework.rpc.context.impl.TenantRpcContext;
import com.zalmevel.inc.common.bean.InvoiceInfo;
import com.zalmevel.seconddev.fna.expense.consts.Constants;
import com.zalmevel.seconddev.fna.expense.util.DatabaseUtil;
import com.zalmevel.seconddev.fna.expense.util.FexsUtil;
import com.zalmevel.seconddev.fna.expense.util.ToolUtil;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * @Description: 【UI前校验-发票校验】组件自定义二开接口
 */
@Service("EsbRpc_fnaInvoiceCheck")
public class FexsInvoiceCheckImpl implements EsbRpcRemoteInterface {

    private static final Logger log = LoggerFactory.getLogger(FexsInvoiceCheckImpl.class);

    @Autowired
    private DataSetService dataSetService;

    @Autowired
    private HrmCommonEmployeeService hrmCommonEmployeeService;

    /**
     * Supplies the batch invoice lookup used to fetch amounts, types, electronic flags and title
     * attributes.
     */
    @Autowired
    private ToolUtil toolUtil;

    /**
     * Returns code 0 with "success" when every check passes, and code -1 with a message otherwise.
     * Any exception thrown inside the try block is logged and turned into a generic -1 result, so
     * callers never see the exception itself.
     */
    @Override
    public Map<String, Object> execute(Map<String, Object> params) {

        log.info("[FexsInvoiceCheckImpl]报销明细行校验params:{}", JSONObject.toJSONString(params));

        Long requestId = FexsUtil.getLong(params.get("requestId"));
        // Tenant and employee fall back to the current RPC context when the caller does not pass
        // them. The employee found here is the caller, not the applicant, and is used only for the
        // invoice lookup and the itinerary exemption.
        String tenantKey = FexsUtil.getString(params.get("tenantKey"), TenantRpcContext.getCurrentTenantKey());
        Long employeeId = FexsUtil.getLong(params.get("employeeId"), TenantRpcContext.getEmployeeIdLong());

        // These workflow ids come from the caller and are compared against this request's workflow
        // with equals, and against related requests' workflows with contains, to switch the
        // subject-specific rules on or off.
        String fzWorkflowId = FexsUtil.getString(params.get("fzWorkflowId"));
        String gyWorkflowId = FexsUtil.getString(params.get("gyWorkflowId"));
        String zbWorkflowId = FexsUtil.getString(params.get("zbWorkflowId"));
        String hfWorkflowId = FexsUtil.getString(params.get("hfWorkflowId"));
        String scWorkflowId = FexsUtil.getString(params.get("scWorkflowId"));

        // Each of these configuration strings is tested later with String.contains against a
        // single job number, department id, company id or request id, so matching is by text
        // containment and not against a parsed list.
        String fnatsryEmpNum = FexsUtil.getString(params.get("fnatsry"));
        String fnatsrynewEmpNum = FexsUtil.getString(params.get("fnatsrynew"));
        String fnatsryCheckEmpNum = FexsUtil.getString(params.get("fnatsryCheck"));
        String fnaOilCommCheckEmpNum = FexsUtil.getString(params.get("fnaOilCommCheck"));
        String fnaRequestId = FexsUtil.getString(params.get("fnarequest"));
        String xcdSpecialEmpNum = FexsUtil.getString(params.get("xcdSpecialEmpNum"));
        String expenseDepIdsCheck = FexsUtil.getString(params.get("expenseDepIdsCheck"));
        String expenseCdgsIdsCheck = FexsUtil.getString(params.get("expenseCdgsIdsCheck"));

        try {

            // 当前员工信息
            SimpleEmployee employee = hrmCommonEmployeeService.getEmployeeById(employeeId, tenantKey);

            // 流程基本信息
            Map<String, Object> requestBaseInfo = DatabaseUtil.getRequestBaseEntity(requestId, "weaver-fna-expense-service", tenantKey);
            // The request's own workflow id is what the fz, gy and zb configuration values are
            // compared with throughout the line rules.
            String workflowId = FexsUtil.getString(requestBaseInfo.get("workflowid"));

            // 主表字段
            String mainTableFiledNames = "a.id, a.debitledgeid,a.field_1772107054,a.field_1385508322,a.field_1400945499,resourceid,departmentid";
            // Only these columns are read from the main table: row id, reimbursement method, the
            // three required header fields, the applicant and the department.
            Map<String, Object> mainTableData = DatabaseUtil.getBillHrmFinanceByRequestId(requestId, mainTableFiledNames, tenantKey);
            String reimbursementMethod = FexsUtil.getString(mainTableData.get("debitledgeid"));
            Long resourceid = FexsUtil.getLong(mainTableData.get("resourceid"));
            // The applicant, taken from resourceid, supplies the job number that the exemption
            // lists are matched against and the department used by the two special settlement
            // cases.
            SimpleEmployee applicant = hrmCommonEmployeeService.getEmployeeById(resourceid, tenantKey);
            String jobNum = applicant.getJobNum();
            String expenseDepartmentId = FexsUtil.getString(mainTableData.get("departmentid"));
            String expenseCdgsId = FexsUtil.getString(mainTableData.get("field_1385508322"));
            String mainId = FexsUtil.getString(mainTableData.get("id"));
            // The three header fields are checked in this order, and only the first blank one is
            // reported.
            if (StringUtils.isBlank(FexsUtil.getString(mainTableData.get("field_1772107054")))) {
                return FexsUtil.putReturnMap(-1, "相关客户必填");
            }
            if (StringUtils.isBlank(FexsUtil.getString(mainTableData.get("field_1385508322")))) {
                return FexsUtil.putReturnMap(-1, "承担公司必填");
            }
            if (StringUtils.isBlank(FexsUtil.getString(mainTableData.get("field_1400945499")))) {
                return FexsUtil.putReturnMap(-1, "承担主体");
            }

            // 明细表数据
            List<Map<String, Object>> detailTableData = DatabaseUtil.getBillExpenseDetailByRequestId(requestId, tenantKey);
            log.info("明细表数据：{}", JSONObject.toJSONString(detailTableData));
            // With no detail rows, the method returns success before updateSomeField runs, so the
            // main table's flag and amount are left as they were.
            if (CollectionUtil.isEmpty(detailTableData)) {
                log.info("明细行未填，跳过校验！");
                return FexsUtil.putReturnMap(0, "success");
            }

            // Maps each invoice id to the line positions that use it, joined by "&", so a later
            // step can point out duplicate selections across lines.
            Map<String, String> invoiceIdAndIndexMap = new HashMap<>();
            // Keyed by data_index and kept in query order by the LinkedHashMap. A repeated
            // data_index replaces the earlier line's data.
            Map<Long, Map<String, Object>> lineMap = new LinkedHashMap<>();
            // Subject ids are collected into a set so that subject names are resolved in a single
            // lookup after the loop.
            Set<String> subjectIdList = new HashSet<>();
            Set<String> travelIdList = new HashSet<>();

            for (Map<String, Object> detailTableDatum : detailTableData) {
                Map<String, Object> detailMap = new HashMap<>();
                // data_index is the line number shown in every message. It is unboxed into a
                // string below, so each detail row is expected to carry it.
                Long index = FexsUtil.getLong(detailTableDatum.get("data_index"));
                log.info("index=>{}", index);
                log.info("data_index=>{}", FexsUtil.getString(detailTableDatum.get("data_index")));
                // Only the five fields handled in the switch are copied into detailMap; a line
                // missing one of them simply lacks that key, and the second loop treats the
                // missing lists as empty.
                for (String fieldName : detailTableDatum.keySet()) {
                    switch (fieldName) {
                        case "feetypeid":
                            // 科目ID
                            String subjectIdStr = FexsUtil.getString(detailTableDatum.get("feetypeid"));
                            if (StringUtils.isNotBlank(subjectIdStr)) {
                                subjectIdList.add(subjectIdStr);
                            }
                            detailMap.put("subjectIdStr", subjectIdStr);
                            break;
                        case "shenqingje":
                            // 请求金额
                            String requestedAmount = FexsUtil.getString(detailTableDatum.get("shenqingje"));
                            detailMap.put("requestedAmount", requestedAmount);
                            break;
                        case "field_1477022998":
                            // 发票ID
                            String invoiceIdListStr = FexsUtil.getString(detailTableDatum.get("field_1477022998"));
                            if (StringUtils.isNotBlank(invoiceIdListStr)) {
                                // 存在多张发票情况
                                List<String> invoiceIdStrList = Arrays.asList(invoiceIdListStr.split(","));
                                for (int i = 0; i < invoiceIdStrList.size(); i++) {
                                    String invoiceIdStr = invoiceIdStrList.get(i);
                                    String num = invoiceIdStrList.size() > 1 ? "_" + (i + 1): "";
                                    if (invoiceIdAndIndexMap.containsKey(invoiceIdStr)) {
                                        invoiceIdAndIndexMap.put(invoiceIdStr,  invoiceIdAndIndexMap.get(invoiceIdStr) + "&" + index.toString() + num);
                                    } else {
                                        invoiceIdAndIndexMap.put(invoiceIdStr, index.toString() + num);
                                    }
                                }
                                detailMap.put("invoiceIdStrList", invoiceIdStrList);
                            }
                            break;
                        case "field_1113647268":
                            // 行程行ID
                            String travelIdListStr = FexsUtil.getString(detailTableDatum.get("field_1113647268"));
                            if (StringUtils.isNotBlank(travelIdListStr)) {
                                // Itinerary ids go into the global set for the batch lookup and
                                // into the line's own list for the per-line type and presence
                                // checks.
                                List<String> travelIdStrList = Arrays.asList(travelIdListStr.split(","));
                                detailMap.put("travelIdStrList", travelIdStrList);
                                travelIdList.addAll(travelIdStrList);
                            }
                            break;
                        case "relaterequest":
                            // 关联流程
                            String refRequestId = FexsUtil.getString(detailTableDatum.get("relaterequest"));
                            detailMap.put("refRequestId", refRequestId);
                            break;
                        default:
                            // 其他字段不处理
                            break;
                    }

                }

                // Each row yields one entry, even when none of the handled fields were present.
                lineMap.put(index, detailMap);
            }
            log.info("收集到的行数据lineMap=>{}", JSONObject.toJSONString(lineMap));

            // 发票金额map
            Map<String, BigDecimal> invoiceAmountMap = new HashMap<>();
            // 是否全部为电子发票
            boolean allElecInvoice = true;
            // 发票类型map
            Map<String, Integer> invoiceTypeMap = new HashMap<>();
            // 发票id+行程单id集合
            List<String> invAndTravelIdList = new ArrayList<>();
            // Invoice ids come from the map keys and itinerary ids from the set, so each list is
            // free of duplicates, and both kinds are fetched in one call.
            invAndTravelIdList.addAll(invoiceIdAndIndexMap.keySet());
            invAndTravelIdList.addAll(travelIdList);

            // 发票抬头map
            Map<String, Integer> invAttrMap = new HashMap<>();
            // With nothing to look up, the request is treated as not all-electronic.
            if (invAndTravelIdList.size() == 0) {
                allElecInvoice = false;
            } else {
                // 发票信息
                List<InvoiceInfo> invoiceInfoList = toolUtil.getInvoiceInfo(invAndTravelIdList, tenantKey, employee.getUserId(), employee.getEmployeeId());
                for (InvoiceInfo invoiceInfo : invoiceInfoList) {
                    // Amounts are recorded only for ids taken from the invoice column; itinerary
                    // records still feed the type, title and electronic checks below.
                    if (invoiceIdAndIndexMap.keySet().contains(invoiceInfo.getId())) {
                        BigDecimal invoiceAmount = new BigDecimal(invoiceInfo.getCommInfo().getPrice().getTotal());
                        invoiceAmountMap.put(invoiceInfo.getId(), invoiceAmount);
                    }
                    // 是否全为电子发票
                    Integer elecInv = FexsUtil.getInteger(invoiceInfo.getCommInfo().getPro().getIele(), -1);
                    Integer orf = invoiceInfo.getModifyInfo().getOrf() == null ? -1 : invoiceInfo.getModifyInfo().getOrf();
                    if (!elecInv.equals(1) || orf != 1) {
                        allElecInvoice = false;
                    }
                    invoiceTypeMap.put(invoiceInfo.getId(), invoiceInfo.getCommInfo().getPro().getType());
                    invAttrMap.put(invoiceInfo.getId(), invoiceInfo.getModifyInfo().getAttr());
                }
            }

            // 科目名称
            Map<String, String> subjectNameMap = DatabaseUtil.getSubjectName(subjectIdList, tenantKey);
            // 特殊人员
            boolean specialHrm = false;
            if (StringUtils.isNotBlank(fnatsryEmpNum)) {
                // The special-person flags are all tested against the applicant's job number.
                specialHrm = fnatsryEmpNum.contains(jobNum);
            }
            boolean specialHrmNew = false;
            if (StringUtils.isNotBlank(fnatsrynewEmpNum)) {
                specialHrmNew = fnatsrynewEmpNum.contains(jobNum);
            }
            // 配置人员免相关流程校验
            boolean specialCheck = false;
            if (StringUtils.isNotBlank(fnatsryCheckEmpNum)) {
                specialCheck = fnatsryCheckEmpNum.contains(jobNum);
            }

            // 配置人员免油费、话费补贴额度校验
            boolean fnaOilCommCheck = false;
            if (StringUtils.isNotBlank(fnaOilCommCheckEmpNum)) {
                fnaOilCommCheck = fnaOilCommCheckEmpNum.contains(jobNum);
            }

            // 配置的部门免发票必填校验
            boolean isExpenseDepIdsCheck = false;
            // The department and company exemptions apply only when both the request value and the
            // configuration string are non-blank.
            if (StringUtils.isNotBlank(expenseDepartmentId) && StringUtils.isNotBlank(expenseDepIdsCheck)) {
                isExpenseDepIdsCheck = expenseDepIdsCheck.contains(expenseDepartmentId);
            }
            boolean isExpenseCdgsIdsCheck = false;
            if (StringUtils.isNotBlank(expenseCdgsId) && StringUtils.isNotBlank(expenseCdgsIdsCheck)) {
                isExpenseCdgsIdsCheck = expenseCdgsIdsCheck.contains(expenseCdgsId);
            }


            // 行程单特殊配置人员，行程单不必填
            boolean isXcdRequiredCheck = false;
            if (StringUtils.isNotBlank(xcdSpecialEmpNum)) {
                // Unlike the other exemptions, this one uses the caller's job number, not the
                // applicant's.
                isXcdRequiredCheck = xcdSpecialEmpNum.contains(employee.getJobNum());
            }

            // 关联流程requestId->workflowId
            Map<String, String> refWfMap = new HashMap<>();
            // Sums each related request's line amounts. For example, two lines of 300 and 250
            // linked to the same request give 550, which is later compared with that request's
            // subsidy limit.
            Map<String, BigDecimal> refReqToAmountMap = new HashMap<>();

            // 校验消息
            StringBuilder checkMsg = new StringBuilder();
            // 申请金额大于发票总金额
            List<String> lineAmountCheckList = new ArrayList<>();
            // 相关发票必填
            List<String> invoiceRequiredCheckList = new ArrayList<>();
            // 行程单必填：请上传行程单（仅当发票科目为5301滴滴车票、6601滴滴车票、6602滴滴车票时）
            List<String> travelRequiredCheckList = new ArrayList<>();
            // 请注意最多上传1张滴滴发票
            List<String> invoiceMultiCheckList = new ArrayList<>();
            // 请注意，相关流程选项必填
            List<String> refWorkflowRequiredCheckList = new ArrayList<>();
            // 发票列只能上传发票，不能上传行程单
            List<String> notInvoiceCheckList = new ArrayList<>();
            // 行程单列只能上传行程单，不能上传发票
            List<String> notTravelCheckList = new ArrayList<>();
            // 发票抬头不能为个人
            List<String> invAttrCheckList = new ArrayList<>();

            // 行项目申请总金额
            BigDecimal allLineTotalAmount = BigDecimal.ZERO;
            // 请求总金额
            BigDecimal requestTotalAmount = BigDecimal.ZERO;
            // 发票总金额
            BigDecimal invoiceTotalAmount = BigDecimal.ZERO;

            // 用于校验发票是否相同，防止重复统计
            List<String> checkInvoiceIdList = new ArrayList<>();
            for (Long index : lineMap.keySet()) {
                Map<String, Object> detailMap = lineMap.get(index);
                log.info("{}行数据=>{}", index, JSONObject.toJSONString(detailMap));

                // 科目ID
                String subjectIdStr = FexsUtil.getString(detailMap.get("subjectIdStr"));
                // 科目名称
                String subjectName = subjectNameMap.get(subjectIdStr);
                // 发票ID
                List<String> invoiceIdStrList = detailMap.get("invoiceIdStrList") == null ? new ArrayList<>() : (List<String>) detailMap.get("invoiceIdStrList");

                // 请求金额
                BigDecimal lineRequestAmount = FexsUtil.getBigDecimal(detailMap.get("requestedAmount"));
                // Every line adds to this sum, with or without invoices, and the sum is what
                // updateSomeField stores as the request amount.
                allLineTotalAmount = allLineTotalAmount.add(lineRequestAmount);
                boolean checkLineAmount = false;
                // 行程单ID
                List<String> travelIdStrList = detailMap.get("travelIdStrList") == null ? new ArrayList<>() : (List<String>) detailMap.get("travelIdStrList");
                // 关联流程
                String refRequestId = FexsUtil.getString(detailMap.get("refRequestId"));
                // 发票金额
                BigDecimal lineInvoiceAmount = BigDecimal.ZERO;
                // Sums the line's own invoices, so an invoice shared with another line is counted
                // in full on each line for the per-line comparison.
                for (String invoiceIdStr : invoiceIdStrList) {
                    lineInvoiceAmount = lineInvoiceAmount.add(invoiceAmountMap.get(invoiceIdStr));
                }

                log.info("发票金额=>{}", lineInvoiceAmount);

                // Only lines with a related request contribute to the subsidy totals.
                if (StringUtils.isNotBlank(refRequestId)) {
                    if (refReqToAmountMap.containsKey(refRequestId)) {
                        refReqToAmountMap.put(refRequestId, refReqToAmountMap.get(refRequestId).add(lineRequestAmount));
                    } else {
                        refReqToAmountMap.put(refRequestId, lineRequestAmount);
                    }
                    log.info("关联流程->申请金额映射=>{}", refReqToAmountMap);
                    refWfMap.put(refRequestId, "");
                }

                // 请求总金额（车辆保险费、水费在报销方式为6、7时不计入）
                if (CollectionUtil.isNotEmpty(invoiceIdStrList)) {
                    if ("6602车辆保险费".equals(subjectName)) {
                        if (!"7".equals(reimbursementMethod) && !"6".equals(reimbursementMethod)) {
                            requestTotalAmount = requestTotalAmount.add(lineRequestAmount);
                            checkLineAmount = true;
                        }
                    } else if ("6602水费".equals(subjectName)) {
                        if (!"7".equals(reimbursementMethod) && !"6".equals(reimbursementMethod)) {
                            requestTotalAmount = requestTotalAmount.add(lineRequestAmount);
                            checkLineAmount = true;
                        }
                    } else {
                        requestTotalAmount = requestTotalAmount.add(lineRequestAmount);
                        // 机构结算款不校验行金额
                        if (!"机构结算款".equals(subjectName)) {
                            checkLineAmount = true;
                        }
                    }
                }

                // 发票总金额（车辆保险费、水费在报销方式为6、7时不计入）
                if (CollectionUtil.isNotEmpty(invoiceIdStrList)) {
                    for (String invoiceIdStr : invoiceIdStrList) {
                        if (checkInvoiceIdList.contains(invoiceIdStr)) {
                            // 相同的发票ID，不做重复统计
                            continue;
                        }
                        // Mirrors the requested-total rule so both totals leave out the same
                        // lines. A skipped invoice is not marked as counted, so another line using
                        // it can still add it.
                        if ("6602车辆保险费".equals(subjectName)) {
                            if ("7".equals(reimbursementMethod) || "6".equals(reimbursementMethod)) {
                                continue;
                            }
                            invoiceTotalAmount = invoiceTotalAmount.add(invoiceAmountMap.get(invoiceIdStr));
                            checkInvoiceIdList.add(invoiceIdStr);
                        } else if ("6602水费".equals(subjectName)) {
                            if ("7".equals(reimbursementMethod) || "6".equals(reimbursementMethod)) {
                                continue;
                            }
                            invoiceTotalAmount = invoiceTotalAmount.add(invoiceAmountMap.get(invoiceIdStr));
                            checkInvoiceIdList.add(invoiceIdStr);
                        } else {
                            invoiceTotalAmount = invoiceTotalAmount.add(invoiceAmountMap.get(invoiceIdStr));
                            checkInvoiceIdList.add(invoiceIdStr);
                        }
                    }
                }

                // 行申请金额大于行发票金额
                if (checkLineAmount && CollectionUtil.isNotEmpty(invoiceIdStrList) && lineRequestAmount.compareTo(lineInvoiceAmount) == 1) {
                    lineAmountCheckList.add(index.toString());
                }

                // 发票列表为空
                if (CollectionUtil.isEmpty(invoiceIdStrList)) {

                    log.info("qawefqwe=>{},{},{}",
                            gyWorkflowId.equals(workflowId),
                            gyWorkflowId,
                            workflowId);
                    log.info("qawefqwe=>{},{},{}",
                            Constants.GY_CUFUB_ID.equals(applicant.getDepartment().getId()),
                            Constants.GY_CUFUB_ID,
                            applicant.getDepartment().getId());
                    log.info("qawefqwe=>{},{},{},{}",
                            "机构结算款".equals(subjectName),
                            "机构结算款",
                            subjectName);


                    // 特殊人员且报销方式为6时免校验
                    if ((!specialHrm || !"6".equals(reimbursementMethod))
                            // 特殊人员可不传发票
                            && !specialHrmNew
                            // 配置的部门、承担公司免校验
                            && !isExpenseDepIdsCheck && !isExpenseCdgsIdsCheck
                            // 特殊1
                            && !(gyWorkflowId.equals(workflowId) && Constants.GY_CUFUB_ID.equals(applicant.getDepartment().getId()) && "机构结算款".equals(subjectName))
                            // 特殊2
                            && !(zbWorkflowId.equals(workflowId) && Constants.ZB_CUFUB_ID.equals(applicant.getDepartment().getId()) && "机构结算款".equals(subjectName))
                    ) {
                        // 相关发票必填校验
                        log.error("subjectName=>{},workflowId=>{},reimbursementMethod=>{},fzWorkflowId=>{}",subjectName,workflowId,reimbursementMethod,fzWorkflowId);
                        // For this subject an invoice is required unless the workflow is the fz
                        // workflow or the method is 6.
                        if ("6602公积金".equals(subjectName)) {
                            if (!fzWorkflowId.equals(workflowId) && !"6".equals(reimbursementMethod)) {
                                invoiceRequiredCheckList.add(index.toString());
                            }
                        } else if ("6602社会保险费".equals(subjectName)) {
                            if (!"6".equals(reimbursementMethod)) {
                                invoiceRequiredCheckList.add(index.toString());
                            }
                        } else if ("机构结算款".equals(subjectName)) {
                            // Settlement payments need an invoice only in the zb workflow. There
                            // they are exempt only when the method is 6 and the applicant holds
                            // the one fixed job number.
                            if (zbWorkflowId.equals(workflowId) && (!"6".equals(reimbursementMethod) || !"WS00238".equals(jobNum))) {
                                invoiceRequiredCheckList.add(index.toString());
                            }
                        } else if ("6602车辆保险费".equals(subjectName)) {
                            // For insurance and water the rule is the reverse of the totals: an
                            // invoice is required only under methods 6 and 7.
                            if ("6".equals(reimbursementMethod) || "7".equals(reimbursementMethod)) {
                                invoiceRequiredCheckList.add(index.toString());
                            }
                        } else if ("6602水费".equals(subjectName)) {
                            if ("6".equals(reimbursementMethod) || "7".equals(reimbursementMethod)) {
                                invoiceRequiredCheckList.add(index.toString());
                            }
                        } else if ("6602电费".equals(subjectName)) {
                            // Electricity, landline and network lines need an invoice only under
                            // methods 6 and 4.
                            if ("6".equals(reimbursementMethod) || "4".equals(reimbursementMethod)) {
                                invoiceRequiredCheckList.add(index.toString());
                            }
                        } else if ("6601固定电话费".equals(subjectName)) {
                            if ("6".equals(reimbursementMethod) || "4".equals(reimbursementMethod)) {
                                invoiceRequiredCheckList.add(index.toString());
                            }
                        } else if ("6602网络费".equals(subjectName)) {
                            if ("6".equals(reimbursementMethod) || "4".equals(reimbursementMethod)) {
                                invoiceRequiredCheckList.add(index.toString());
                            }
                        } else if ("6601服务费".equals(subjectName) || "6601公积金".equals(subjectName) || "6601社会保险费".equals(subjectName)) {
                            // An invoice is required unless the workflow is fz, or the workflow is
                            // gy and the applicant holds one of the two fixed job numbers.
                            if ((!fzWorkflowId.equals(workflowId) && (!gyWorkflowId.equals(workflowId) || (!"WS04033".equals(jobNum) && !"QY0889".equals(jobNum))))) {
                                invoiceRequiredCheckList.add(index.toString());
                            }
                        } else {
                            // 其他发票必填
                            log.error("6");
                            // Any subject not named above always needs an invoice once the
                            // exemptions have been passed.
                            invoiceRequiredCheckList.add(index.toString());
                        }
                    }
                }

                // 行程单必填：请上传行程单（仅当发票科目为5301滴滴车票、6601滴滴车票、6602滴滴车票，报销方式为7或4时，特殊配置人员除外）
                if (!isXcdRequiredCheck && ("5301滴滴车票".equals(subjectName) || "6601滴滴车票".equals(subjectName) || "6602滴滴车票".equals(subjectName))) {
                    if ("7".equals(reimbursementMethod) || "4".equals(reimbursementMethod)) {
                        if (travelIdStrList.size() == 0) {
                            travelRequiredCheckList.add(index.toString());
                        }
                        if (invoiceIdStrList.size() > 1) {
                            invoiceMultiCheckList.add(index.toString());
                        }
                    }
                }

                // 需要关联流程（当科目为6601-差旅费或6601-业务招待费或6601-飞机票或6601-火车票时）
                if (!specialCheck && (zbWorkflowId.equals(workflowId) || gyWorkflowId.equals(workflowId))) {
                    if ("6601差旅费".equals(subjectName) || "6601业务招待费".equals(subjectName) || "6601飞机票".equals(subjectName) || "6601火车票".equals(subjectName)) {
                        if (StringUtils.isBlank(refRequestId)) {
                            refWorkflowRequiredCheckList.add(index.toString());
                        }
                    }
                }


                // Type 18 marks an itinerary, so it must appear only in the itinerary column. A
                // line is listed once for each offending id, so the same line number can repeat in
                // the message.
                for (String invoiceIdStr : invoiceIdStrList) {
                    if (invoiceTypeMap.get(invoiceIdStr) == 18) {
                        // 发票列只能上传发票，不能上传行程单
                        notInvoiceCheckList.add(index.toString());
                    }
                }
                for (String travelIdStr : travelIdStrList) {
                    // Itinerary ids share invoiceTypeMap with invoices, so anything in this column
                    // that is not type 18 is reported.
                    if (invoiceTypeMap.get(travelIdStr) != 18) {
                        // 行程单列只能上传行程单，不能上传发票
                        notTravelCheckList.add(index.toString());
                    }
                }


                // The code's comment marks these type codes as VAT invoices.
                List<Integer> vatInvoiceTypeList = Arrays.asList(1, 2, 3, 4, 5, 28, 32);
                // 增加校验抬头不能为个人
                for (String invoiceIdStr : invoiceIdStrList) {
                    // The code's comment marks attr 2 as a personal title; such VAT invoices are
                    // accepted only on the three mobile-phone subjects.
                    if (invAttrMap.get(invoiceIdStr) == 2) {
                        // 个人抬头
                        if (vatInvoiceTypeList.contains(invoiceTypeMap.get(invoiceIdStr))) {
                            // 增值税发票
                            if (!("6601手机话费".equals(subjectName) || "6602手机话费".equals(subjectName) || "5301手机话费".equals(subjectName))) {
                                // 仅当科目为6601手机话费、6602手机话费、5301手机话费时，才能关联发票抬头为个人的增值税发票
                                invAttrCheckList.add(index.toString());
                            }
                        }
                    }
                }

            }


            // Configured bypass requests skip the subsidy limits and every collected rule. They
            // still pass the header checks, and the flag and amount are still written before
            // returning success.
            if (StringUtils.isNotBlank(fnaRequestId) && fnaRequestId.contains(requestId.toString())) {
                updateSomeField(mainId, allElecInvoice, allLineTotalAmount);
                return FexsUtil.putReturnMap(0, "success");
            }

            // Configured people skip both subsidy-limit checks.
            if (!fnaOilCommCheck) {
                List<String> scRequestIdList = new ArrayList<>();
                List<String> hfRequestIdList = new ArrayList<>();
                if (CollectionUtil.isNotEmpty(refWfMap)) {
                    // Replaces the placeholder map with the related requests' real workflow ids. A
                    // related request is then sorted by whether its workflow id appears in the sc
                    // or hf configuration text, and it can fall in both.
                    refWfMap = DatabaseUtil.getRequestId2WorkflowIdMap(refWfMap.keySet(), "weaver-workflow-core-service", tenantKey);
                    log.info("关联流程workflowId=>{}", JSONObject.toJSONString(refWfMap));

                    for (String refRequestId : refWfMap.keySet()) {
                        if (scWorkflowId.contains(refWfMap.get(refRequestId))) {
                            scRequestIdList.add(refRequestId);
                        }
                        if (hfWorkflowId.contains(refWfMap.get(refRequestId))) {
                            hfRequestIdList.add(refRequestId);
                        }
                    }
                }

                // 关联能源补贴申请单：报销金额超过补贴额度时提示
                if (CollectionUtil.isNotEmpty(scRequestIdList)) {
                    Map<String, BigDecimal> amountMap = new HashMap<>();

                    // Each related request's limit is read from the ybted column and keyed by
                    // request id for the comparison below.
                    String tableName = "formtable_main_34";
                    String filedNames = "a.ybted,b.requestid";
                    String scRequestIdStr = scRequestIdList.stream().collect(Collectors.joining(","));
                    List<Map<String, Object>> scDataList = DatabaseUtil.getFormDataByFieldNames("weaver-workflow-core-service", tableName, filedNames, scRequestIdStr, tenantKey);
                    for (Map<String, Object> data : scDataList) {
                        amountMap.put(FexsUtil.getString(data.get("requestid")), FexsUtil.getBigDecimal(data.get("ybted")));
                    }

                    // Returns on the first related request whose summed line amounts exceed its
                    // limit. For example, 800 against a limit of 500 stops here, and the later
                    // rules are never reported.
                    for (String refRequestId : scRequestIdList) {
                        // 报销金额 > 关联能源补贴申请单额度
                        if (refReqToAmountMap.get(refRequestId).compareTo(amountMap.get(refRequestId)) == 1) {
                            return FexsUtil.putReturnMap(-1, "油费报销金额超过补贴额度！");
                        }
                    }
                }

                // 关联话费补贴申请单：报销金额超过补贴额度时提示
                if (CollectionUtil.isNotEmpty(hfRequestIdList)) {
                    Map<String, BigDecimal> amountMap = new HashMap<>();

                    // Same comparison as above, for the hf group, read from its own form table.
                    String tableName = "formtable_main_4811";
                    String filedNames = "a.ybted,b.requestid";
                    String hfRequestIdStr = hfRequestIdList.stream().collect(Collectors.joining(","));
                    List<Map<String, Object>> hfDataList = DatabaseUtil.getFormDataByFieldNames("weaver-workflow-core-service", tableName, filedNames, hfRequestIdStr, tenantKey);
                    for (Map<String, Object> data : hfDataList) {
                        amountMap.put(FexsUtil.getString(data.get("requestid")), FexsUtil.getBigDecimal(data.get("ybted")));
                    }

                    for (String refRequestId : hfRequestIdList) {
                        // 报销金额 > 关联话费补贴申请单额度
                        if (refReqToAmountMap.get(refRequestId).compareTo(amountMap.get(refRequestId)) == 1) {
                            return FexsUtil.putReturnMap(-1, "手机话费报销金额超过补贴额度！");
                        }
                    }
                }
            }


            // The total mismatch is recorded here but reported last. If another rule fails first,
            // its message is returned with this warning text in front.
            boolean totalAmountCheck = false;
            // 总金额校验
            if (requestTotalAmount.compareTo(invoiceTotalAmount) == 1) {
                // 提示：报销金额合计超过发票总金额合计！
                totalAmountCheck = true;
                checkMsg.append("报销金额合计超过发票总金额合计！");
                // 发票 -> 发票重复的行索引
                for (String invoiceIdStr : invoiceIdAndIndexMap.keySet()) {
                    // A "&" in the value means the invoice was chosen on more than one line, and
                    // those positions are listed as a likely cause of the mismatch.
                    if (invoiceIdAndIndexMap.get(invoiceIdStr).contains("&")) {
                        checkMsg.append("提示：明细行发票存在重复选择，请确认是否重复选择发票导致报销金额大于总金额合计；");
                        checkMsg.append("[");
                        String[] lineInfoList = invoiceIdAndIndexMap.get(invoiceIdStr).split("&");
                        List<String> invPositionTempList = new ArrayList<>(lineInfoList.length);
                        for(String lineInfo: lineInfoList) {
                            // Turns the recorded positions into readable text. For example,
                            // "3_1&5" becomes "第3行（第1张),第5行" inside the brackets.
                            if (lineInfo.contains("_")) {
                                // 存在多张发票的情况
                                String lineIndex = lineInfo.split("_")[0];
                                String num = lineInfo.split("_")[1];
                                invPositionTempList.add("第" + lineIndex + "行（第" + num + "张)");
                            } else {
                                invPositionTempList.add("第" + lineInfo + "行");
                            }

                        }
                        checkMsg.append(String.join(",", invPositionTempList)).append("所选发票有重复，请确认是否选择正确？]");

                    }
                }

            }

            // 相关发票必填
            if (CollectionUtil.isNotEmpty(invoiceRequiredCheckList)) {
                checkMsg.append("相关发票必填：第").append(String.join("、", invoiceRequiredCheckList)).append("行");
                return FexsUtil.putReturnMap(-1, checkMsg.toString());
            }
            // 行程单必填
            if (CollectionUtil.isNotEmpty(travelRequiredCheckList)) {
                checkMsg.append("“行程单”必填：第").append(String.join("、", travelRequiredCheckList)).append("行");
                return FexsUtil.putReturnMap(-1, checkMsg.toString());
            }
            // 相关流程必填
            if (CollectionUtil.isNotEmpty(refWorkflowRequiredCheckList)) {
                checkMsg.append("“相关流程”必填：第").append(String.join("、", refWorkflowRequiredCheckList)).append("行");
                return FexsUtil.putReturnMap(-1, checkMsg.toString());
            }
            // 仅能关联1张发票
            if (CollectionUtil.isNotEmpty(invoiceMultiCheckList)) {
                checkMsg.append("费用明细行只能关联一张发票：第").append(String.join("、", invoiceMultiCheckList)).append("行");
                return FexsUtil.putReturnMap(-1, checkMsg.toString());
            }
            // 申请金额大于发票总金额
            if (CollectionUtil.isNotEmpty(lineAmountCheckList)) {
                checkMsg.append("申请金额大于发票总金额：第").append(String.join("、", lineAmountCheckList)).append("行");
                return FexsUtil.putReturnMap(-1, checkMsg.toString());
            }
            // 发票列只能上传发票，不能上传行程单
            if (CollectionUtil.isNotEmpty(notInvoiceCheckList)) {
                checkMsg.append("发票列只能上传发票，不能上传行程单：第").append(String.join("、", notInvoiceCheckList)).append("行");
                return FexsUtil.putReturnMap(-1, checkMsg.toString());
            }
            // 行程单列只能上传行程单，不能上传发票
            if (CollectionUtil.isNotEmpty(notTravelCheckList)) {
                checkMsg.append("行程单列只能上传行程单，不能上传发票：第").append(String.join("、", notTravelCheckList)).append("行");
                return FexsUtil.putReturnMap(-1, checkMsg.toString());
            }
            // 增加校验抬头不能为个人
            if (CollectionUtil.isNotEmpty(invAttrCheckList)) {
                checkMsg.append("请上传抬头为企业的发票（仅当科目为6601手机话费、6602手机话费、5301手机话费时，才能关联发票抬头为个人的增值税发票）：第").append(String.join("、", invAttrCheckList)).append("行");
                return FexsUtil.putReturnMap(-1, checkMsg.toString());
            }
            // 总金额校验
            if (totalAmountCheck) {
                return FexsUtil.putReturnMap(-1, checkMsg.toString());
            }


            // 更新是否全电票字段
            updateSomeField(mainId, allElecInvoice, allLineTotalAmount);
        } catch (Exception e) {
            // Any failure in lookups, parsing or arithmetic ends here with a generic message, and
            // the main table is not updated.
            log.error("[FexsInvoiceCheckImpl]报销明细行校验异常", e);
            return FexsUtil.putReturnMap(-1, "报销明细行校验异常");
        }

        return FexsUtil.putReturnMap(0, "success");

    }


    /**
     * Writes the all-electronic flag as 1 or 0 and the summed line amount to the request's main
     * row. The id is passed through SecurityUtil.ecodeForSql before it goes into the SQL text.
     */
    private void updateSomeField(String id, boolean allElecInvoice, BigDecimal totalAmount) {
        // The pattern gives exactly two decimals with no grouping. For example, 1234.5 becomes
        // "1234.50" and zero becomes "0.00", with DecimalFormat's default half-even rounding.
        DecimalFormat df = new DecimalFormat("###########################0.00");

        String isElecInv = allElecInvoice ? "1" : "0";
        String totalAmountStr = df.format(totalAmount);
        String sql = "update bill_hrmfinance set field_1700397263=" + isElecInv + ", amount="+ totalAmountStr +" where id = " + SecurityUtil.ecodeForSql(id);
        Map<String, Object> resultMap = DatabaseUtil.executeSql(DatabaseUtil.getExecuteSqlEntity(sql, "weaver-fna-expense-service"));
        log.info("[FexsInvoiceCheckImpl]更新是否全电票字段:{}", JSONObject.toJSONString(resultMap));

    }

}
