/*
 * Archives a finished expense-reimbursement workflow request when called over ESB serverless RPC.
 * execute reads the request header, then the form rows from getFromData, then gets a PDF of the
 * request, builds archive XML and archives the invoices that detail rows reference. getFromData
 * returns a map with the main row under "0" and each detail row under its data_index. execute and
 * getArchiveXml both walk that map, and four mapping methods turn column keys into archive field
 * names and titles. The steps run in order: without a PDF id the method stops before the XML and
 * invoice steps. Every outcome returns WeaResult.success, and the map's code (0 or -1) carries the
 * real result.
 */
package com.zalmevel.seconddev.fna.expense.service.impl;

import cn.hutool.core.collection.CollectionUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.hrm.service.HrmCommonEmployeeService;
import com.zalmevel.esb.api.rpc.EsbServerlessRpcRemoteInterface;
import com.zalmevel.framework.rpc.annotation.RpcReference;
import com.zalmevel.framework.rpc.context.impl.TenantRpcContext;
import com.zalmevel.inc.biz.api.rest.BizServiceForOthersRest;
import com.zalmevel.inc.proxy.api.entity.TokenRes;
import com.zalmevel.inc.proxy.api.rest.ThridInvokeRest;
import com.zalmevel.seconddev.fna.expense.service.FexsExpenseBatchGeneratePdfService;
import com.zalmevel.seconddev.fna.expense.util.DatabaseUtil;
import com.zalmevel.seconddev.fna.expense.util.FexsUtil;
import com.zalmevel.seconddev.fna.expense.util.XmlUtil;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.workflow.common.entity.org.WeaUser;
import com.zalmevel.workflow.common.util.OrgUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * The explicit bean name, not the class name, identifies this service in the Spring context.
 */
@Service(value = "EsbRpc_wechatProcessArchiving")
public class FexsWechatProcessArchivingServiceImpl implements EsbServerlessRpcRemoteInterface {

    private static final Logger log = LoggerFactory.getLogger(FexsWechatProcessArchivingServiceImpl.class);

    /**
     * Loads the SimpleEmployee whose employee and user ids are used to request the
     * invoice-archiving token.
     */
    @Autowired
    private HrmCommonEmployeeService hrmCommonEmployeeService;

    /**
     * Issues the per-tenant token that doArchiveByFids needs.
     */
    @RpcReference
    private ThridInvokeRest thridInvokeRest;

    @RpcReference
    private BizServiceForOthersRest bizServiceForOthersRest;

    /**
     * Turns the archived request into a PDF and returns its file id.
     */
    @Autowired
    private FexsExpenseBatchGeneratePdfService fexsExpenseBatchGeneratePdfService;

    @Override
    public WeaResult<Map<String, Object>> execute(Map<String, Object> params) {
        try {
            log.info("EsbRpcWechatProcessArchivingImpl=>{}", JSONObject.toJSONString(params));
            Long requestId = FexsUtil.getLong(params.get("requestId"));
            // When params lack employeeId or tenantKey, the second argument, taken from the
            // current TenantRpcContext, is used instead.
            Long employeeId = FexsUtil.getLong(params.get("employeeId"), TenantRpcContext.getEmployeeIdLong());
            String tenantKey = FexsUtil.getString(params.get("tenantKey"), TenantRpcContext.getCurrentTenantKey());

            SimpleEmployee employee = hrmCommonEmployeeService.getEmployeeById(employeeId, tenantKey);
            // weaUser is used only for PDF generation, and employee only for invoice archiving.
            WeaUser weaUser = OrgUtil.getUser(employeeId);

            //1-流程基本信息
            Map<String, Object> requestBaseInfo = DatabaseUtil.getRequestBaseEntity(requestId, "weaver-fna-expense-service", tenantKey);
            // If workflowid is missing, workflowId.toString() below throws, and the catch block
            // turns that into code -1.
            Long workflowId = FexsUtil.getLong(requestBaseInfo.get("workflowid"));
            Long reqEmpId = FexsUtil.getLong(requestBaseInfo.get("creator"));
            String requestName = FexsUtil.getString(requestBaseInfo.get("requestname"));
            String reqCreatTime = FexsUtil.getString(requestBaseInfo.get("createdatetime"));
            // A create time made only of digits, such as "1700000000000", is treated as a numeric
            // timestamp and reformatted by getDateToString. Any other non-blank text is passed to
            // the XML unchanged.
            if (StringUtils.isNotBlank(reqCreatTime) && reqCreatTime.matches("[0-9]+")) {
                reqCreatTime = FexsUtil.getDateToString(FexsUtil.getLong(requestBaseInfo.get("createdatetime")));
            }

            //2-表单信息
            Map<String, Map<String, Object>> dataMap = getFromData(requestId, tenantKey);
            // field_1630749550 is selected in getFromData but is not in the main mapping, so it
            // reaches the XML only through this value, as reim_amout.
            BigDecimal totalAmount = FexsUtil.getBigDecimal(dataMap.get("0").get("field_1630749550"));

            //3-发票信息
            List<String> invoiceIdList = new ArrayList<>();
            // Skips the main row "0" and any detail row with a blank invoice field. A value is
            // kept whole here because it may hold several comma-separated ids.
            for (String index : dataMap.keySet()) {
                if (!"0".equals(index) && StringUtils.isNotBlank(FexsUtil.getString(dataMap.get(index).get("field_1477022998")))) {
                    invoiceIdList.add(FexsUtil.getString(dataMap.get(index).get("field_1477022998")));
                }
            }

            //4. 将归档流程转文档生成pdf
            String pdfFileId = fexsExpenseBatchGeneratePdfService.getPdfFieldId(requestId, workflowId.toString(), weaUser);
            Long startTime = System.currentTimeMillis();
            // A blank id or "0" counts as failure. The method returns before building the XML, so
            // invoices are not archived either.
            if (!StringUtils.isNotBlank(pdfFileId) || "0".equals(pdfFileId)) {
                return WeaResult.success(FexsUtil.putReturnMap(-1, "小程序报销流程归档流程转文档异常"));
            }

//            5.生成xml
            log.info("dataMap=>{}", JSONObject.toJSONString(dataMap));
            // requestId becomes both the metadata's uniqueV and its source_request_id field.
            String xml = getArchiveXml(requestId.toString(), pdfFileId, dataMap, reqEmpId, requestName, reqCreatTime, totalAmount);
            log.info("流程归档xml=>{}", xml);

//            6.归档流程
            startTime = System.currentTimeMillis();
            WeaResult result = WeaResult.success(xml);
            log.info("流程归档result=>{}", JSONObject.toJSONString(result));
            log.info("流程归档共耗时{}ms", System.currentTimeMillis() - startTime);

//            7.发票归档
            startTime = System.currentTimeMillis();
            // Runs last. An exception here is caught below after the XML has already been built
            // and logged.
            invoiceArchiving(invoiceIdList, employee, tenantKey);
            log.info("发票归档共耗时{}ms", System.currentTimeMillis() - startTime);

        } catch (Exception e) {
            // Any exception, including a null lookup result, ends here as code -1 with one generic
            // message.
            log.info("小程序报销流程归档异常", e);
            return WeaResult.success(FexsUtil.putReturnMap(-1, "小程序报销流程归档异常"));
        }
        // Reached only when every step above finished without throwing.
        return WeaResult.success(FexsUtil.putReturnMap(0, "success"));
    }

    /**
     * 发票归档
     *
     * @param invoiceIdList
     * @param employee
     * @param tenantKey
     */
    private void invoiceArchiving(List<String> invoiceIdList, SimpleEmployee employee, String tenantKey) {
        if (CollectionUtil.isNotEmpty(invoiceIdList)) {
            log.info("invoiceIdList=>{}", JSONObject.toJSONString(invoiceIdList));
            WeaResult<TokenRes> tokenResult = thridInvokeRest.getToken(tenantKey, employee.getEmployeeId(), employee.getUserId());
            log.info("tokenResult obtained=>{}", tokenResult != null && tokenResult.getData() != null);
            // If the token call returns null or has no data, this throws, and execute reports code
            // -1.
            String token = tokenResult.getData().getToken();
            List<Long> fidList = new ArrayList<>();
            for (String str : invoiceIdList) {
                // Each stored value is split with "," as separator, and all parts go into one
                // list. For example, rows holding "12,34" and "56" give [12, 34, 56].
                fidList.addAll(FexsUtil.splitToLongList(str, ","));
            }
            // The response is only logged. execute still returns code 0 whatever this call
            // reports.
            WeaResult invArchiveResult = bizServiceForOthersRest.doArchiveByFids(token, fidList);
            log.info("invArchiveResult=>{}", JSON.toJSONString(invArchiveResult));
        } else {
            log.info("未选择发票，无需归档");
        }
    }

    /**
     * 生成xml
     *
     * @param requestId
     * @param dataMap
     * @return
     */
    private String getArchiveXml(String requestId, String pdfFileId, Map<String, Map<String, Object>> dataMap, Long reqEmpId, String requestName, String createTime, BigDecimal totalAmount) {
        XmlUtil datas = new XmlUtil("datas", null);
        XmlUtil data = new XmlUtil("data", null);
        XmlUtil arc = new XmlUtil("arc", null);
        arc.setAttribute("appId", "arc2023009");
        XmlUtil files = new XmlUtil("files", null);
        XmlUtil file = new XmlUtil("file", null);
        XmlUtil document = new XmlUtil("document", null);
        document.setAttribute("ftpName", "");
        document.setAttribute("needDownLoad", "false");

        // The document name is the request name plus ".pdf", so "Trip" becomes "Trip.pdf".
        XmlUtil param1 = new XmlUtil("param", requestName + ".pdf");
        param1.setAttribute("name", "arc_document_name");
        param1.setAttribute("title", "文件名称");
        document.addSubXmlObject(param1);

        // Links the archive document to the generated PDF through its file id.
        XmlUtil param2 = new XmlUtil("param", pdfFileId);
        param2.setAttribute("name", "arc_document");
        param2.setAttribute("title", "附件上传");
        document.addSubXmlObject(param2);

        XmlUtil metadata = new XmlUtil("metadata", null);
        metadata.setAttribute("type", "uf_arc_expense_reimbursement");
        metadata.setAttribute("uniqueK", "source_request_id");
        // uniqueK and uniqueV identify the archive record by the source request id, which the
        // field below repeats.
        metadata.setAttribute("uniqueV", requestId);

        XmlUtil reqField = new XmlUtil("field", requestId);
        reqField.setAttribute("name", "source_request_id");
        reqField.setAttribute("title", "流程标识");
        metadata.addSubXmlObject(reqField);

        XmlUtil details = new XmlUtil("details", null);
        // HashMap key order is unspecified, so main fields and detail elements are not emitted
        // sorted by data_index.
        for (String index : dataMap.keySet()) {
            Map<String, Object> detailMap = dataMap.get(index);
            if ("0".equals(index)) {
                Map<String, String> fieldNameMapping = getMainFieldNameMapping();
                Map<String, String> fieldNameMulti = getMainFieldNameMulti();
                for (String key : detailMap.keySet()) {
                    // Keys without a mapping are skipped. Examples are field_1630749550 in the
                    // main row and data_index in detail rows.
                    if (!fieldNameMapping.containsKey(key)) {
                        continue;
                    }
                    // Main values are converted to strings. Detail columns at the column step pass
                    // the raw object to XmlUtil.
                    XmlUtil field = new XmlUtil("field", FexsUtil.getString(detailMap.get(key)));
                    field.setAttribute("name", fieldNameMapping.get(key));
                    // The title comes from the parallel title map, so a key added to one map but
                    // not the other gets a null title.
                    field.setAttribute("title", fieldNameMulti.get(key));
                    metadata.addSubXmlObject(field);
                }
                // owner_user is the request creator, not the employeeId that called the service.
                XmlUtil field = new XmlUtil("field", FexsUtil.getString(reqEmpId));
                field.setAttribute("name", "owner_user");
                field.setAttribute("title", "所属人员");
                XmlUtil requestNameField = new XmlUtil("field", requestName);
                requestNameField.setAttribute("name", "reim_title");
                requestNameField.setAttribute("title", "报销标题");
                XmlUtil requestTimeField = new XmlUtil("field", createTime);
                requestTimeField.setAttribute("name", "reim_time");
                requestTimeField.setAttribute("title", "报销日期");
                XmlUtil amountField = new XmlUtil("field", totalAmount);
                amountField.setAttribute("name", "reim_amout");
                amountField.setAttribute("title", "报销金额");
                metadata.addSubXmlObject(field);
                metadata.addSubXmlObject(requestNameField);
                metadata.addSubXmlObject(requestTimeField);
                metadata.addSubXmlObject(amountField);
            } else {
                Map<String, String> fieldNameMapping = getDetailFieldNameMapping();
                Map<String, String> fieldNameMulti = getDetailFieldNameMulti();
                XmlUtil detail = new XmlUtil("detail", null);
                // Every detail row gets type "1".
                detail.setAttribute("type", "1");
                for (String key : detailMap.keySet()) {
                    if (!fieldNameMapping.containsKey(key)) {
                        continue;
                    }
                    XmlUtil column = new XmlUtil("column", detailMap.get(key));
                    column.setAttribute("name", fieldNameMapping.get(key));
                    column.setAttribute("title", fieldNameMulti.get(key));
                    detail.addSubXmlObject(column);

                }
                details.addSubXmlObject(detail);
            }
        }

        // Added after all field elements, so details follows the metadata fields.
        metadata.addSubXmlObject(details);
        // The tree is assembled from the inner nodes outward once all children exist.
        file.addSubXmlObject(document);
        file.addSubXmlObject(metadata);
        files.addSubXmlObject(file);
        data.addSubXmlObject(arc);
        data.addSubXmlObject(files);
        datas.addSubXmlObject(data);

        return datas.toFormatXml();
    }

    /**
     * Maps main-table column keys, without the "a." prefix, to archive field names. Each key must
     * also be selected in getFromData and have a title in getMainFieldNameMulti.
     */
    private Map<String, String> getMainFieldNameMapping() {
        Map<String, String> mapping = new HashMap<>();
        mapping.put("resourceid", "reimbursement_user");
        mapping.put("departmentid", "reimbursement_dept");
        mapping.put("debitledgeid", "reim_type");
        mapping.put("field_1539128019", "contract_num");
        mapping.put("qc556099_bankname", "depositary_name");
        mapping.put("qc556099_acnttoname", "account_name");
        mapping.put("qc556099_explain", "abstract");
        mapping.put("qc556099_acnttono", "account_num");
        mapping.put("field_1400945499", "undertake_user");
        mapping.put("field_1385508322", "undertake_company");
        mapping.put("relatedproject", "project_rela");
        mapping.put("field_1772107054", "client_rela");
        mapping.put("description", "reason");
        return mapping;
    }

    /**
     * Titles for the same 13 keys as getMainFieldNameMapping, used as each field's title
     * attribute.
     */
    private Map<String, String> getMainFieldNameMulti() {
        Map<String, String> multi = new HashMap<>();
        multi.put("resourceid", "报销人员");
        multi.put("departmentid", "报销部门");
        multi.put("debitledgeid", "报销方式");
        multi.put("field_1539128019", "合同编号");
        multi.put("qc556099_bankname", "开户机构名称");
        multi.put("qc556099_acnttoname", "账户名称");
        multi.put("qc556099_explain", "摘要/用途");
        multi.put("qc556099_acnttono", "账号");
        multi.put("field_1400945499", "承担主体");
        multi.put("field_1385508322", "承担公司");
        multi.put("relatedproject", "相关项目");
        multi.put("field_1772107054", "相关客户");
        multi.put("description", "报销事由");
        return multi;
    }

    /**
     * Maps detail-table column keys to archive column names. The same 7 keys appear in
     * getDetailFieldNameMulti and in the detail column list of getFromData.
     */
    private Map<String, String> getDetailFieldNameMapping() {
        Map<String, String> mapping = new HashMap<>();
        mapping.put("field_1477022998", "invoice_rela");
        mapping.put("relaterequest", "workflow_rela");
        mapping.put("feetypeid", "invoice_subject");
        mapping.put("relatedate", "invoice_date");
        mapping.put("feesum", "invoice_amount");
        mapping.put("shenqingje", "apply_amount");
        mapping.put("detailremark", "invoice_memo");
        return mapping;
    }

    private Map<String, String> getDetailFieldNameMulti() {
        Map<String, String> multi = new HashMap<>();
        multi.put("field_1477022998", "相关发票");
        multi.put("relaterequest", "相关流程");
        multi.put("feetypeid", "费用科目");
        multi.put("relatedate", "费用日期");
        multi.put("feesum", "实报金额");
        multi.put("shenqingje", "申请金额");
        multi.put("detailremark", "费用说明");
        return multi;
    }

    /**
     * Returns one map holding the main row under "0" and each detail row under its data_index
     * string.
     */
    private Map<String, Map<String, Object>> getFromData(Long requestId, String tenantKey) {
        Map<String, Map<String, Object>> dataMap = new HashMap<>();
        // These column names, without the "a." prefix, are the keys that the mapping methods and
        // execute look up in the returned rows.
        String mainTableFiledNames = "a.resourceid,a.departmentid, a.debitledgeid, a.field_1539128019,a.qc556099_bankname,a.qc556099_acnttoname, \n" +
                "a.qc556099_explain,a.qc556099_acnttono,a.field_1400945499,a.field_1385508322,a.relatedproject,a.field_1772107054,a.description,a.field_1630749550 ";
        Map<String, Object> mainTableData = DatabaseUtil.getBillHrmFinanceByRequestId(requestId, mainTableFiledNames, tenantKey);
        // The "0" key is what execute and getArchiveXml use to tell the main row from detail rows.
        dataMap.put("0", mainTableData);

        String detailFieldNames = "a.data_index,a.field_1477022998,a.relaterequest,a.feetypeid,a.relatedate,a.feesum, a.shenqingje, a.detailremark ";
        List<Map<String, Object>> detailTableDataList = DatabaseUtil.getBillExpenseDetailByRequestId(requestId, detailFieldNames, tenantKey);
        for (Map<String, Object> stringObjectMap : detailTableDataList
        ) {
            // Rows that share a data_index overwrite each other, and a detail row whose index is
            // "0" would replace the main row.
            String index = FexsUtil.getString(stringObjectMap.get("data_index"));
            dataMap.put(index, stringObjectMap);
        }
        return dataMap;
    }

}
