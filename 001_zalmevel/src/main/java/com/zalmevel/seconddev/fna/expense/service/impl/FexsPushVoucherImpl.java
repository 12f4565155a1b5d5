/*
 * Builds an accounting voucher as XML for one expense-reimbursement request and, when asked,
 * pushes it to a remote voucher web service, answering an RPC call through execute. execute reads
 * the request's main and detail rows, turns the main fields into voucher type, credit account,
 * period, project, customer, document maker, bearer and company, and gathers the tax of special
 * VAT invoices. It then merges detail rows by expense type into debit lines, emits a separate
 * debit line for each invoice tax, and closes with one credit line for the running total, so
 * debits and credit balance. getFSubcompany or getFSubcompanyName resolve the voucher entity (id,
 * name, year, ledger) from formtable_main_568, getNd maps the stored year option to its value, and
 * three private builders make the header, debit and credit elements. A log record holding the XML
 * is written before the push and updated with the service reply if the push fails.
 */
package com.zalmevel.seconddev.fna.expense.service.impl;

import cn.hutool.core.collection.CollectionUtil;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.cache.tablecache.impl.ComInfoCache;
import com.zalmevel.common.hrm.cache.HrmDepartmentComInfo;
import com.zalmevel.common.hrm.service.HrmCommonDepartmentService;
import com.zalmevel.common.hrm.service.HrmCommonEmployeeService;
import com.zalmevel.ebuilder.common.util.DateUtil;
import com.zalmevel.ebuilder.datasource.api.service.DataSetService;
import com.zalmevel.esb.api.rpc.EsbRpcRemoteInterface;
import com.zalmevel.framework.rpc.annotation.RpcReference;
import com.zalmevel.framework.rpc.context.impl.TenantRpcContext;
import com.zalmevel.inc.common.bean.InvoiceInfo;
import com.zalmevel.seconddev.fna.expense.consts.Constants;
import com.zalmevel.seconddev.fna.expense.util.DatabaseUtil;
import com.zalmevel.seconddev.fna.expense.util.FexsUtil;
import com.zalmevel.seconddev.fna.expense.util.ToolUtil;
import com.zalmevel.seconddev.fna.expense.util.U8Soap;
import com.zalmevel.teams.domain.crm.RemoteCustomerService;
import com.zalmevel.teams.domain.crm.SimpleCustomer;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.jdom.Document;
import org.jdom.Element;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * 推送凭证
 */
@Service(value = "EsbRpc_fnaPushVoucher")
public class FexsPushVoucherImpl implements EsbRpcRemoteInterface {

    private static final Logger log = LoggerFactory.getLogger(FexsPushVoucherImpl.class);

    /**
     * Runs the raw SQL lookups against formtable_main_568 in getFSubcompany and
     * getFSubcompanyName.
     */
    @Autowired
    private DataSetService dataSetService;

    /**
     * Resolves the caller, the applicant, the document maker and the expense bearer to employees;
     * the applicant is looked up twice, once here in execute and once in getFSubcompany.
     */
    @Autowired
    private HrmCommonEmployeeService hrmCommonEmployeeService;

    /**
     * Department cache used to read department codes and parent ids, from which the employee,
     * department and company codes of the voucher are taken.
     */
    @Autowired
    private ComInfoCache comInfoCache;

    /**
     * Turns the related-customer id from the main table into the customer name that is put into
     * every debit and tax summary.
     */
    @RpcReference
    private RemoteCustomerService remoteCustomerService;

    /**
     * Supplies the ancestor chain of the applicant's subcompany, so getFSubcompany can blank the
     * voucher entity for DEPARTMENT_ID_9000 and everything beneath it.
     */
    @Autowired
    private HrmCommonDepartmentService hrmCommonDepartmentService;

    /**
     * Fetches invoice details for the collected invoice ids; execute needs their number, common
     * type and ext JSON to find the tax amounts.
     */
    @Autowired
    private ToolUtil toolUtil;

    /** The ERP voucher service address used when the call gives none: the setting fna.u8.url. */
    @Value("${fna.u8.url}")
    private String u8ServiceUrlDefault;

    /**
     * Takes requestId plus optional tenantKey, employeeId, logObjId and service settings, and
     * returns a map from FexsUtil.putReturnMap: code -1 with a message when the request has no
     * detail rows, the push fails or anything in the try block throws, otherwise code 0 with the
     * service reply as text. The reply is "1" on a successful push and "" when the push is
     * skipped.
     */
    @Override
    public Map<String, Object> execute(Map<String, Object> params) {
        //日志中不输出接口密钥
        Map<String, Object> logParams = new HashMap<>(params);
        // The copy is what gets trimmed, so params itself still holds u8ServiceKey for the read
        // below while the logged JSON leaves it out.
        logParams.remove("u8ServiceKey");
        log.info("[FexsPushVoucherImpl]params:{}", JSONObject.toJSONString(logParams));
        // requestId has no default; when it is missing, requestId.toString() inside the try block
        // throws and the call ends in the -1 "exception" reply.
        Long requestId = FexsUtil.getLong(params.get("requestId")); //流程id
        // Tenant and employee fall back to the current RPC context when the caller omits them;
        // employeeId is also recorded in the push log.
        String tenantKey = FexsUtil.getString(params.get("tenantKey"), TenantRpcContext.getCurrentTenantKey());
        Long employeeId = FexsUtil.getLong(params.get("employeeId"), TenantRpcContext.getEmployeeIdLong());
        //接口推送参数
        String useWebservice = FexsUtil.getString(params.get("useWebservice"), "1");//1：使用接口，否则跳过接口调用直接记录日志
        // The service address, key and namespace come from params first and otherwise from their
        // defaults; u8ServiceUrlQYS has no default and is passed through to callService unchanged.
        String u8ServiceUrl = FexsUtil.getString(params.get("u8ServiceUrl"), u8ServiceUrlDefault);//u8接口地址
        String u8ServiceKey = FexsUtil.getString(params.get("u8ServiceKey"), "YOUR_U8_SERVICE_KEY");//u8接口密钥
        String u8ServiceNameSpace = FexsUtil.getString(params.get("u8ServiceNameSpace"), "webservices.tou8.example");//u8接口命名空间
        String u8ServiceUrlQYS = FexsUtil.getString(params.get("u8ServiceUrlQYS"));
        // Selects which log object the push record is written to; without a value the constant
        // EB_EXPENSE_VOUCHER_LOG_OBJ_ID is used.
        Long logObjId = FexsUtil.getLong(params.get("logObjId"), Constants.EB_EXPENSE_VOUCHER_LOG_OBJ_ID);//日志对象id

        // Holds the service reply and is the message of the success map; it stays "" when the push
        // is skipped.
        String result = "";
        try {
            // Today's date in yyyy-MM-dd, used as the header date and as document_date of every
            // debit line, and as fallback for the accounting period.
            String currentdate = DateUtil.getCurrentDate();//当前日期  yyyy-MM-dd
            // The caller's user id and employee id are passed to the invoice lookup below.
            SimpleEmployee employee = hrmCommonEmployeeService.getEmployeeById(employeeId, tenantKey);
            // Tenant-specific amount format; its output is later parsed back with new BigDecimal,
            // which works only while it produces no grouping separators.
            DecimalFormat df = DatabaseUtil.getDecimalFormat(tenantKey);
            // Read only for requestname, which goes into the push log.
            Map<String, Object> requestBaseInfo = DatabaseUtil.getRequestBaseEntity(requestId, "weaver-fna-expense-service", tenantKey);

            Map<String, Object> mainTableData = DatabaseUtil.getBillHrmFinanceByRequestId(requestId, tenantKey);
            List<Map<String, Object>> detailTableData = DatabaseUtil.getBillExpenseDetailByRequestId(requestId, tenantKey);

            String requestIdStr = requestId.toString();
            Long applicantValue = null;//申请人
            // Set together with crAccountCode from debitledgeid; an id not listed in the switch
            // leaves both empty, so voucher_type and the credit account_code are written empty.
            String vouchertype = ""; //凭证类别  ：转账-凭证（转）；现金-凭证收（现）；银行-凭证付（银）
            // True only for debitledgeid "4"; it makes the credit line carry the person and
            // department codes and reuse the first debit summary instead of the plain "报销"
            // summary.
            boolean iszhuanzhang = false;
            String zhuanzhangzhaiyao = "";
            String crAccountCode = "";//科目代码
            String accountingPeriodValue = "";//会计期间
            // Stays "" when the main table has no accessory column; the header builder then writes
            // "0".
            String attachmentNumValue = ""; //附件数 默认0
            String projectCodeValue = ""; // 项目
            String relacus = "";//关联客户
            String docMakerValue = "";//制单人
            // Default document-maker name written to the header when field_1707022303 is blank or
            // "0".
            String docMakerName = "张三";//制单人名称
            Long expenseBearerValue = null;
            Long expenseCompanyValue = null;
            String expenseCompanyNameValue = "";

            //整理主表数据
            for (String fieldName : mainTableData.keySet()) {
                // Walking the keys means only columns that are present change the defaults above;
                // each case writes its own variables, so key order does not matter.
                switch (fieldName) {
                    case "resourceid":
                        String applicationValueStr = FexsUtil.getString(mainTableData.get("resourceid"));
                        // A blank or non-numeric applicant id throws here and the outer catch
                        // answers with -1.
                        applicantValue = Long.parseLong(applicationValueStr);
                        break;
                    case "debitledgeid":
                        String debitledgeid = FexsUtil.getString(mainTableData.get("debitledgeid"));
                        if (StringUtils.isNotBlank(debitledgeid)) {
                            switch (debitledgeid) {
                                case "6":
                                    vouchertype = "银";
                                    crAccountCode = "100201";//工行-人民币
                                    break;
                                case "7":
                                    vouchertype = "银";
                                    crAccountCode = "100209";//工行-美欧元
                                    break;
                                // Ids "1" and "5" lead to the same cash voucher type and account.
                                case "1":
                                    vouchertype = "现";
                                    crAccountCode = "100101";//现金-主营
                                    break;
                                case "4":
                                    iszhuanzhang = true;//是否转账
                                    vouchertype = "转";
                                    crAccountCode = "122101";//支付宝
                                    break;
                                case "5":
                                    vouchertype = "现";
                                    crAccountCode = "100101";//现金-主营
                                    break;
                            }
                        }
                        break;
                    case "accountingperiod":
                        String accountingperiod = FexsUtil.getString(mainTableData.get("accountingperiod"));//会计期间
                        log.error("accountingperiod=>{}", accountingperiod);
                        // A value containing "-" is kept as the period, anything else is replaced
                        // by today, so the header can cut the year from characters 0-4 and the
                        // month from 5-7 of a yyyy-MM shaped value.
                        if (StringUtils.isNotBlank(accountingperiod) && accountingperiod.contains("-")) {
                            accountingPeriodValue = FexsUtil.getString(mainTableData.get("accountingperiod"));
                        } else {
                            accountingPeriodValue = DateUtil.getCurrentDate();
                        }
                        break;
                    case "accessory":
                        //附件数 默认0
                        attachmentNumValue = FexsUtil.getString(mainTableData.get("accessory"));
                        // An empty attachment count becomes "0".
                        attachmentNumValue = StringUtils.isBlank(attachmentNumValue) ? "0" : attachmentNumValue;
                        break;
                    case "field_1539128019":
                        //项目
                        projectCodeValue = FexsUtil.getString(mainTableData.get("field_1539128019"));
                        break;
                    case "field_1772107054":
                        //关联客户
                        String refCustomerStr = FexsUtil.getString(mainTableData.get("field_1772107054"));
                        // Blank and "0" both mean no customer; relacus then stays "" and the
                        // summaries go straight from "报销" to the subject name.
                        if (StringUtils.isNotBlank(refCustomerStr) && !"0".equals(refCustomerStr)) {
                            SimpleCustomer refCustomer = remoteCustomerService.get(Long.parseLong(refCustomerStr));
                            relacus = refCustomer.getName();
                        }
                        break;
                    case "field_1707022303":
                        //制单人
                        docMakerValue = FexsUtil.getString(mainTableData.get("field_1707022303"));
                        // Only a real employee id replaces the default maker name with that
                        // employee's username.
                        if (StringUtils.isNotBlank(docMakerValue) && !"0".equals(docMakerValue)) {
                            SimpleEmployee simpleEmployee = hrmCommonEmployeeService.getEmployeeById(Long.valueOf(docMakerValue), tenantKey);
                            docMakerName = simpleEmployee.getUsername();
                        }
                        break;
                    case "field_1400945499":
                        //费用承担人
                        String expenseBearerValueStr = FexsUtil.getString(mainTableData.get("field_1400945499"));
                        // When set, the bearer later overrides the employee, department and
                        // company codes taken from the applicant.
                        if (StringUtils.isNotBlank(expenseBearerValueStr)) {
                            expenseBearerValue = Long.valueOf(expenseBearerValueStr);
                        }
                        break;
                    case "field_1385508322":
                        //费用承担公司
                        String expenseCompanyValueStr = FexsUtil.getString(mainTableData.get("field_1385508322"));
                        // A non-zero company id here picks the voucher entity directly by id
                        // instead of by the applicant's organisation.
                        if (StringUtils.isNotBlank(expenseCompanyValueStr)) {
                            expenseCompanyValue = Long.valueOf(expenseCompanyValueStr);
                        }
                        break;
                }
            }

            //获取发票上的税额  格式，发票id --> 发票号-发票税额
            Set<String> invoiceIdSet = new HashSet<>();
            // taxMap maps invoice id to "number-tax", for example "0123-13.00"; later code splits
            // on "-" and takes parts 0 and 1.
            Map<String, String> taxMap = new HashMap<>();
            for (Map<String, Object> detailTableDatum : detailTableData) {
                String invoiceIdListStr = FexsUtil.getString(detailTableDatum.get("field_1477022998"));//关联发票
                // Splitting an empty string yields one empty element, so a row without invoices
                // adds "" to the set; the set keeps each invoice id once so every invoice is
                // fetched once.
                List<String> invoiceIdStrList = Arrays.asList(invoiceIdListStr.split(","));
                if (CollectionUtil.isNotEmpty(invoiceIdStrList)) {
                    invoiceIdSet.addAll(invoiceIdStrList);
                }
            }
            if (CollectionUtil.isNotEmpty(invoiceIdSet)) {
                List<InvoiceInfo> invoiceInfoList = toolUtil.getInvoiceInfo(new ArrayList<>(invoiceIdSet), tenantKey, employee.getUserId(), employee.getEmployeeId());
                log.error("voucher invoiceInfoList=>{}", JSONObject.toJSONString(invoiceInfoList));
                for (InvoiceInfo invoiceInfo : invoiceInfoList) {
                    String invoiceNumber = invoiceInfo.getNumber();//发票号
                    boolean isZp = false;//是否增票
                    // An invoice without common info counts as type 0 and is not treated as
                    // special.
                    int invoiceType = invoiceInfo.getCommInfo() != null ? FexsUtil.getInteger(invoiceInfo.getCommInfo().getPro().getType()) : 0;//公共发票类别
                    // Only the listed common type codes count as special VAT invoices whose tax is
                    // split off.
                    isZp = invoiceType == 1 || invoiceType == 28 || invoiceType == 32 || invoiceType == 29;//公共发票类别为专用发票、增值税电子专票
                    // Special invoices without ext JSON get no taxMap entry, so their tax stays
                    // inside the debit amount.
                    if (isZp && invoiceInfo.getCommInfo() != null && StringUtils.isNotBlank(invoiceInfo.getExt())) {
                        JSONObject ext = JSONObject.parseObject(invoiceInfo.getExt());
                        taxMap.put(invoiceInfo.getId(), invoiceNumber + "-" + ext.getString("ttax"));//ttax： 总税额
                    }
                }
            }

            //若报销明细是增值税专用发票，凭证借方需要拆分出税额行  格式，发票id --> 发票号-发票税额
            Map<String, String> existsTaxLineMap = new HashMap<>();

            //借方科目集合, 汇总报销明细行数据 科目代码 --> 报销明细行数据Map
            Map<String, Map<String, String>> drDetailMap = new HashMap<>(detailTableData.size());
            // existsTaxLineMap records which invoices have already had their tax deducted, so an
            // invoice shared by several detail rows reduces only the first row that names it; the
            // debit loop later empties it as tax lines are written.
            for (Map<String, Object> detailTableDatum : detailTableData) {
                Map<String, String> detailMap = new HashMap<>();
                // The expense type id is both the merge key of drDetailMap and the key for the
                // subject lookup; being a HashMap, drDetailMap gives debit lines in hash order
                // rather than detail order.
                String drAccountValueStr = FexsUtil.getString(detailTableDatum.get("feetypeid"));
                detailMap.put("drAccount", drAccountValueStr);
                // The detail remark is stored but the debit loop replaces the summary with its own
                // text.
                String drSummaryValueStr = FexsUtil.getString(detailTableDatum.get("detailremark"));
                detailMap.put("drSummary", drSummaryValueStr);
                BigDecimal drAmountValue = FexsUtil.getBigDecimal(detailTableDatum.get("feesum"));

                String invoiceIdListStr = FexsUtil.getString(detailTableDatum.get("field_1477022998"));//关联发票id
                detailMap.put("invoiceIdListStr", invoiceIdListStr);
                List<String> invoiceIdStrList = Arrays.asList(invoiceIdListStr.split(","));

                //借方金额扣除税额，税额单独成行
                for (String invoiceId : invoiceIdStrList) {
                    // Example: feesum 113.00 with a special invoice taxed 13.00 gives a debit of
                    // 100.00 here and a tax line of 13.00 later, so the total stays 113.00.
                    if (taxMap.containsKey(invoiceId) && !existsTaxLineMap.containsKey(invoiceId)) {
                        BigDecimal tax = FexsUtil.getBigDecimal(taxMap.get(invoiceId).split("-")[1]);
                        drAmountValue = drAmountValue.subtract(tax);
                        existsTaxLineMap.put(invoiceId, taxMap.get(invoiceId));
                    }
                }
                // Stored as formatted text because the map holds strings; the merge branch and the
                // debit loop parse it back with new BigDecimal.
                detailMap.put("drAmount", df.format(drAmountValue));
                // Rows with the same expense type merge: amounts add up, stored with toString
                // rather than df, and invoice lists are joined with a comma so their tax lines
                // follow the merged debit line.
                if (drDetailMap.get(drAccountValueStr) != null) {
                    BigDecimal existsAmount = new BigDecimal(drDetailMap.get(drAccountValueStr).get("drAmount"));
                    BigDecimal currentAmount = new BigDecimal(detailMap.get("drAmount"));
                    String existsInvoiceListStr = drDetailMap.get(drAccountValueStr).get("invoiceIdListStr");
                    String currentInvoiceListStr = detailMap.get("invoiceIdListStr");
                    drDetailMap.get(drAccountValueStr).put("drAmount", existsAmount.add(currentAmount).toString());
                    drDetailMap.get(drAccountValueStr).put("invoiceIdListStr", existsInvoiceListStr + "," + currentInvoiceListStr);
                } else {
                    drDetailMap.put(drAccountValueStr, detailMap);
                }
            }
            log.error("voucher existsTaxLineMap=>{}", JSONObject.toJSONString(existsTaxLineMap));
            log.info("[推送凭证]汇总明细行数据：{}", JSONObject.toJSONString(drDetailMap));

            // Holds id, mc, nd and zt of the voucher entity; the ledger and year build the target
            // database name at the push.
            Map<String, String> FSubcompanyMap = new HashMap<>();//凭证主体

            // A chosen expense company wins; otherwise the entity is matched from the applicant,
            // department and subcompany.
            if (expenseCompanyValue != null && expenseCompanyValue != 0) {
                FSubcompanyMap = getFSubcompanyName(expenseCompanyValue, tenantKey);
            } else {
                FSubcompanyMap = getFSubcompany(applicantValue, tenantKey);
            }
            // An empty map or a blanked entity gives a null company id here, which the push log
            // stores and which matches none of the three tax-account companies.
            expenseCompanyValue = StringUtils.isNotBlank(FSubcompanyMap.get("id")) ? Long.valueOf(FSubcompanyMap.get("id")) : null;
            expenseCompanyNameValue = FSubcompanyMap.get("mc");

            Long companyId = null;
            String companyCode = "";//公司代码
            Long departmentId = null;//部门ID
            String departmentCode = "";//部门代码
            String employeeCode = "";//人员代码
            String userName = "";//人员名称
            Long subcompanyid = null;//分部id
            // Codes default to the applicant; departmentId and subcompanyid from here also go into
            // the push log.
            SimpleEmployee applicant = hrmCommonEmployeeService.getEmployeeById(applicantValue, tenantKey);
            if (applicant != null) {
                departmentId = applicant.getDepartment().getId();
                HrmDepartmentComInfo departmentComInfo = comInfoCache.getCacheById(HrmDepartmentComInfo.class, departmentId);
                employeeCode = applicant.getJobNum();//人员代码
                userName = applicant.getUsername();//人员名称
                // Company code starts as the subcompany's code but is replaced by the department
                // parent's code whenever the department has a parent.
                departmentCode = departmentComInfo.getCode();
                subcompanyid = applicant.getDepartment().getSubCompanyId();
                //获取分部编码
                HrmDepartmentComInfo companyInfo = comInfoCache.getCacheById(HrmDepartmentComInfo.class, subcompanyid);
                companyCode = FexsUtil.getString(companyInfo.getCode(), "");
                Long parentDepartmentId = departmentComInfo.getParent();//获取父节点

                if (parentDepartmentId != null) {
                    HrmDepartmentComInfo parentDepartment = comInfoCache.getCacheById(HrmDepartmentComInfo.class, parentDepartmentId);
                    companyCode = FexsUtil.getString(parentDepartment.getCode(), "");
                }

            }

            // When the bearer is found, its job number, department code and parent department code
            // replace the applicant's, while userName, departmentId and subcompanyid stay the
            // applicant's.
            SimpleEmployee expenseBearer = hrmCommonEmployeeService.getEmployeeById(expenseBearerValue, tenantKey);
            if (expenseBearer != null) {
                employeeCode = expenseBearer.getJobNum();//人员代码
                HrmDepartmentComInfo departmentComInfo = comInfoCache.getCacheById(HrmDepartmentComInfo.class, expenseBearer.getDepartment().getId());
                departmentCode = departmentComInfo.getCode();
                Long parentDepartmentId = departmentComInfo.getParent();//获取父节点
                if (parentDepartmentId != null) {
                    HrmDepartmentComInfo parentDepartment = comInfoCache.getCacheById(HrmDepartmentComInfo.class, parentDepartmentId);
                    companyCode = FexsUtil.getString(parentDepartment.getCode(), "");
                }
            }

            // The merged expense type ids, one per future debit line, are the keys for the subject
            // lookup.
            List<String> subjectIdListTemp = drDetailMap.keySet().stream().map(x -> x).collect(Collectors.toList());
            //获取科目相关信息
            Map<String, Map<String, Object>> subjectListMap = DatabaseUtil.getSubjectEntityMap(subjectIdListTemp, tenantKey);

            //xml初始化
            Document document = new Document();
            // Root attributes fix the message as a general-ledger voucher add request, named after
            // the request id.
            Element root = new Element("ufinterface");
            root.setAttribute("roottag", "voucher");
            root.setAttribute("billtype", "gl");//单据类型
            root.setAttribute("replace", "Y");
            root.setAttribute("sender", "vou");
            root.setAttribute("isexchange", "Y");
            root.setAttribute("filename", requestIdStr + ".xml");
            root.setAttribute("proc", "add");//添加
            root.setAttribute("operation", "req");
            document.setRootElement(root);
            Element voucher = new Element("voucher");
            voucher.setAttribute("id", requestIdStr);
            root.addContent(voucher);
            // The receiver is the company code chosen above, the same value written to the
            // header's company element.
            root.setAttribute("receiver", companyCode);
            // Header takes voucher type, period, attachment count, company, maker, today and the
            // request id as voucher id.
            Element voucher_head = getVoucherHeaderElement(vouchertype, accountingPeriodValue, attachmentNumValue, companyCode, currentdate, docMakerName, requestIdStr);
            voucher.addContent(voucher_head);

            // Numbers entries from 1 in the order they are written, debit lines, tax lines and
            // finally the credit line; it also counts them, so 0 after the loop means there were
            // no detail rows.
            int entryid = 0;
            Element voucher_body = new Element("voucher_body");
            voucher.addContent(voucher_body);
            // 借方金额和
            BigDecimal totalAmount = BigDecimal.ZERO;

            //设置借方明细行
            for (String key : drDetailMap.keySet()) {
                // totalAmount sums each merged debit amount and each tax amount; the single credit
                // line carries this sum, so the voucher balances.
                entryid++;
                Map<String, String> drInfo = drDetailMap.get(key);
                Map<String, Object> subjectInfo = subjectListMap.get(key);

                String invoiceIdListStr = FexsUtil.getString(drInfo.get("invoiceIdListStr"));
                List<String> invoiceIdStrList = Arrays.asList(invoiceIdListStr.split(","));

                log.error("voucher invoiceIdListStr=>{}", invoiceIdListStr);
                log.error("voucher invoiceIdStrList=>{}", JSONObject.toJSONString(invoiceIdStrList));

                String accountId = drInfo.get("drAccount");
                String jfabstract = drInfo.get("drSummary");
                // The XML gets the df-formatted amount while the total adds the raw stored text.
                String jffeesum = df.format(new BigDecimal(drInfo.get("drAmount")));
                totalAmount = totalAmount.add(new BigDecimal(drInfo.get("drAmount")));
                // A flag value of "1" makes the debit and its tax lines carry the employee,
                // department or project code in their auxiliary items.
                String hasResource = FexsUtil.getString(subjectInfo.get("resouce_account"));//人员录入
                String hasDepartment = FexsUtil.getString(subjectInfo.get("department_account"));//部门录入
                String hasProject = FexsUtil.getString(subjectInfo.get("project_account"));//项目录入
                String drAccountCode = FexsUtil.getString(subjectInfo.get("account_subject_number"));
                // Leading digits and spaces are stripped from the subject name, so "6602 Travel"
                // becomes "Travel".
                String drAccountName = FexsUtil.getString(subjectInfo.get("subject_name")).replaceAll("^\\d+\\s*", "");
                // The summary is rebuilt as user name, "报销", customer name and subject name,
                // replacing the detail remark.
                jfabstract = userName + "报销" + relacus + drAccountName;
                // Only the first debit summary is kept, and only for a transfer voucher; it
                // becomes the credit summary.
                if (iszhuanzhang && "".equals(zhuanzhangzhaiyao)) {
                    zhuanzhangzhaiyao = jfabstract;
                }

                Element entry = getDrElement(entryid, drAccountCode, jfabstract, jffeesum, currentdate, hasResource, employeeCode, hasDepartment, departmentCode, hasProject, projectCodeValue);
                voucher_body.addContent(entry);

                //发票税额拆分行
                for (String invoiceId : invoiceIdStrList) {
                    // Tax lines are written right after the debit line whose invoice list names
                    // the invoice.
                    log.error("invoiceId=>{}, existsTaxLineMap.containsKey :{}", invoiceId, existsTaxLineMap.containsKey(invoiceId));
                    // The entry is removed once written, so an invoice listed under two expense
                    // types yields one tax line only.
                    if (existsTaxLineMap.containsKey(invoiceId)) {
                        String invoiceNumber = existsTaxLineMap.get(invoiceId).split("-")[0];
                        String taxAmount = existsTaxLineMap.get(invoiceId).split("-")[1];
                        totalAmount = totalAmount.add(new BigDecimal(taxAmount));
                        // The tax summary appends the invoice number; the account then depends on
                        // whether the company id, compared as text so null becomes "null", equals
                        // one of the three CDGS constants.
                        jfabstract = userName + "报销" + relacus + drAccountName + "发票号" + invoiceNumber;

                        //判断是否是3个指定公司，是则使用科目：22210113   否则为22210103
                        if (Constants.CDGS_100542710000000003.toString().equals(String.valueOf(expenseCompanyValue))
                                || Constants.CDGS_100542710000000044.toString().equals(String.valueOf(expenseCompanyValue))
                                || Constants.CDGS_100542710000000047.toString().equals(String.valueOf(expenseCompanyValue))) {
                            drAccountCode = "22210113";
                        } else {
                            drAccountCode = "22210103";
                        }

                        entryid++;
                        // The tax line reuses the debit line's auxiliary flags and codes, only
                        // account, summary and amount differ.
                        Element taxEntry = getDrElement(entryid, drAccountCode, jfabstract, taxAmount, currentdate, hasResource, employeeCode, hasDepartment, departmentCode, hasProject, projectCodeValue);
                        voucher_body.addContent(taxEntry);
                        existsTaxLineMap.remove(invoiceId);
                    }
                }
            }

            // 添加贷方明细行
            if (entryid > 0) {
                // The credit line exists only after at least one debit line; its account comes
                // from debitledgeid.
                entryid++;
                // Example: debit 100.00 plus tax 13.00 gives a credit of 113.00.
                String creditamount = df.format(totalAmount);//贷方金额
                String creditabstract = userName + "报销";
                if (iszhuanzhang) {
                    creditabstract = zhuanzhangzhaiyao;
                }
                Element entry = getCrElement(entryid, crAccountCode, creditabstract, creditamount, iszhuanzhang, employeeCode, departmentCode);
                voucher_body.addContent(entry);
            }

            // The same UTF-8 text is logged and stored in the push log record.
            String code = "UTF-8";
            // 使用U8Soap获取被格式化的字符串
            String xml = new U8Soap().doc2String(document, code);
            log.info("生成报文凭证=>{}", xml);


            // No entries means no detail rows: the call returns -1 before any log record is
            // written or any push happens.
            if (entryid == 0) {
                log.error("{}报销流程没有明细，生成凭证失败！", requestIdStr);
                return FexsUtil.putReturnMap(-1, "报销流程没有明细，生成凭证失败！");
            } else {
                //插入推送日志
                String currentTime = DateUtil.getCurrDateTime();
                // The record is written before the push so the generated XML is kept even when the
                // service call fails; the returned dataId lets a failed push update the same
                // record.
                String dataId = DatabaseUtil.insetHqerVoucherLog(
                        logObjId,
                        "",
                        currentTime,
                        currentTime,
                        employeeId,
                        0,
                        tenantKey,
                        requestId,
                        applicant.getEmployeeId(),
                        subcompanyid,
                        departmentId,
                        "",
                        0,
                        0,
                        "",
                        FexsUtil.getString(requestBaseInfo.get("requestname")),
                        0,
                        1,
                        expenseCompanyValue, //所属公司
                        xml
                );
                // Any value other than "1" skips the call, so the voucher is only generated and
                // logged and the reply stays "".
                if ("1".equals(useWebservice)) {
                    log.info("[总部报销]推送凭证开始{}", requestIdStr);
                    U8Soap u8Soap = new U8Soap();
                    String _requestid = requestIdStr;
                    String nd = FSubcompanyMap.get("nd");//获取报销主体的年度和账套。拼接成下面的格式
                    String zt = FSubcompanyMap.get("zt");
                    // The target database name is "UFDATA_" + ledger + "_" + year; a blanked
                    // entity gives "UFDATA__", and missing keys give the text "null" in both
                    // places.
                    String _db = "UFDATA_" + zt + "_" + nd;
                    result = u8Soap.callService(document, _requestid, _db, u8ServiceUrl, u8ServiceKey, u8ServiceNameSpace, u8ServiceUrlQYS);
                    log.error("result=>{}", result);
                    // Any reply other than "1" is a failure: the log record gets the reply text
                    // and the caller gets -1.
                    if (!"1".equals(result)) {
                        //更改日志
                        DatabaseUtil.updateHqerVoucherLog(dataId, result);
                        return FexsUtil.putReturnMap(-1, "凭证推送失败，请联系管理员");
                    }
                }
            }


        } catch (Exception e) {
            // Any exception in the steps above ends here with -1; a log record already inserted
            // keeps its original state.
            log.error("凭证推送异常", e);
            return FexsUtil.putReturnMap(-1, "凭证推送异常");
        }
        return FexsUtil.putReturnMap(0, "" + result);
    }

    /**
     * Tries four lookups in turn, each run only while nothing has been found: applicant in sqrdx,
     * department in bm, subcompany in fb, then the default entity CDGS_100542710000000002. The
     * like pattern '%,id,%' matches only ids enclosed in commas, so ",12,34," matches 12 and 34.
     * When several rows match, each overwrites the map and the last returned row wins. Finally the
     * entity is blanked when the applicant's subcompany is DEPARTMENT_ID_9000 or lies beneath it.
     */
    public Map<String, String> getFSubcompany(Long applicantValue, String tenantKey) {
        //按申请人、部门、分部依次匹配凭证主体，均未匹配时使用默认主体
        Map<String, String> hm = new HashMap<>();
        // The applicant's department and subcompany are the keys of the second and third lookup.
        SimpleEmployee applicant = hrmCommonEmployeeService.getEmployeeById(applicantValue, tenantKey);
        log.info("申请人信息=>{}", JSONObject.toJSONString(applicant));
        Long departmentid = applicant.getDepartment().getId();//部门ID
        Long subcompanyid = applicant.getDepartment().getSubCompanyId();//分部ID
        // Tenant key is quoted by getQuoStr; the applicant id is concatenated into the pattern.
        String sql = "select a.id,a.mc,a.bm,a.fb,a.sqrdx,a.nd,a.zt from formtable_main_568 a where a.sqrdx like '%," + applicantValue + ",%' and tenant_key =" + FexsUtil.getQuoStr(tenantKey);
        Map<String, Object> map = dataSetService.executeSql(DatabaseUtil.getExecuteSqlEntity(sql, "weaver-ebuilder-form-service"));
        log.info("map：{}", JSONObject.toJSONString(map));
        List<Map<String, Object>> entityList = DatabaseUtil.getDataSourceList(map);
        String id;//凭证主体id
        String mc;//凭证主体名称
        String nd;//年度
        String zt;//账套
        if (CollectionUtil.isNotEmpty(entityList)) {
            for (Map<String, Object> e : entityList) {
                id = FexsUtil.getString(e.get("id"));
                mc = FexsUtil.getString(e.get("mc"));
                nd = FexsUtil.getString(e.get("nd"));
                zt = FexsUtil.getString(e.get("zt"));
                nd = getNd(nd,tenantKey);
                hm.put("id", id);
                hm.put("mc", mc);
                hm.put("nd", nd);
                hm.put("zt", zt);
            }
        }
        // hm is empty only when no earlier lookup returned a row, which is what moves matching to
        // the next level.
        if (hm.size() == 0) {
            sql = "select a.id,a.mc,a.bm,a.fb,a.sqrdx,a.nd,a.zt from formtable_main_568 a where a.bm like '%," + departmentid + ",%' and tenant_key =" + FexsUtil.getQuoStr(tenantKey);
            map = dataSetService.executeSql(DatabaseUtil.getExecuteSqlEntity(sql, "weaver-ebuilder-form-service"));
            log.info("map：{}", JSONObject.toJSONString(map));
            entityList = DatabaseUtil.getDataSourceList(map);
            if (CollectionUtil.isNotEmpty(entityList)) {
                for (Map<String, Object> e : entityList) {
                    id = FexsUtil.getString(e.get("id"));
                    mc = FexsUtil.getString(e.get("mc"));
                    nd = FexsUtil.getString(e.get("nd"));
                    zt = FexsUtil.getString(e.get("zt"));
                    nd = getNd(nd,tenantKey);
                    hm.put("id", id);
                    hm.put("mc", mc);
                    hm.put("nd", nd);
                    hm.put("zt", zt);
                }
            }
        }
        if (hm.size() == 0) {
            sql = "select a.id,a.mc,a.bm,a.fb,a.sqrdx,a.nd,a.zt from formtable_main_568 a where a.fb like '%," + subcompanyid + ",%' and tenant_key =" + FexsUtil.getQuoStr(tenantKey);
            map = dataSetService.executeSql(DatabaseUtil.getExecuteSqlEntity(sql, "weaver-ebuilder-form-service"));
            log.info("map：{}", JSONObject.toJSONString(map));
            entityList = DatabaseUtil.getDataSourceList(map);
            if (CollectionUtil.isNotEmpty(entityList)) {
                for (Map<String, Object> e : entityList) {
                    id = FexsUtil.getString(e.get("id"));
                    mc = FexsUtil.getString(e.get("mc"));
                    nd = FexsUtil.getString(e.get("nd"));
                    zt = FexsUtil.getString(e.get("zt"));
                    nd = getNd(nd,tenantKey);
                    hm.put("id", id);
                    hm.put("mc", mc);
                    hm.put("nd", nd);
                    hm.put("zt", zt);
                }
            }
        }
        if (hm.size() == 0) {
            // Last resort: the entity with the fixed id CDGS_100542710000000002.
            sql = "select a.id,a.mc,a.bm,a.fb,a.sqrdx,a.nd,a.zt from formtable_main_568 a where a.id = " + Constants.CDGS_100542710000000002 + " and tenant_key =" + FexsUtil.getQuoStr(tenantKey);
            map = dataSetService.executeSql(DatabaseUtil.getExecuteSqlEntity(sql, "weaver-ebuilder-form-service"));
            log.info("map：{}", JSONObject.toJSONString(map));
            entityList = DatabaseUtil.getDataSourceList(map);
            if (CollectionUtil.isNotEmpty(entityList)) {
                for (Map<String, Object> e : entityList) {
                    id = FexsUtil.getString(e.get("id"));
                    mc = FexsUtil.getString(e.get("mc"));
                    nd = FexsUtil.getString(e.get("nd"));
                    zt = FexsUtil.getString(e.get("zt"));
                    nd = getNd(nd,tenantKey);
                    hm.put("id", id);
                    hm.put("mc", mc);
                    hm.put("nd", nd);
                    hm.put("zt", zt);
                }
            }
        }

        //判断申请人所属分部是否为总部，是则清空凭证主体
        Long departmentId9000 = Constants.DEPARTMENT_ID_9000;
        // Ancestors of the subcompany, used to detect membership in the DEPARTMENT_ID_9000
        // subtree.
        List<Long> allParent = hrmCommonDepartmentService.getAllParent(tenantKey, subcompanyid);
        // The check runs after matching, so even a matched or default entity is cleared; execute
        // then sees a blank id, a null company and the database name "UFDATA__".
        if (departmentId9000.equals(subcompanyid) || allParent.contains(departmentId9000)) {
            hm.put("id", "");
            hm.put("mc", "");
            hm.put("nd", "");
            hm.put("zt", "");
        }
        return hm;
    }

    /**
     * Looks up the entity by its row id; with no match the map stays empty and execute reads null
     * for every value.
     */
    public Map<String, String> getFSubcompanyName(Long expenseCompanyValue, String tenantKey) {
        Map<String, String> hm = new HashMap<>();
        String sql = "";
        sql = "select a.id,a.mc,a.bm,a.fb,a.sqrdx,a.nd,a.zt from formtable_main_568 a where a.id = " + expenseCompanyValue + " and tenant_key =" + FexsUtil.getQuoStr(tenantKey);
        Map<String, Object> map = dataSetService.executeSql(DatabaseUtil.getExecuteSqlEntity(sql, "weaver-ebuilder-form-service"));
        log.info("map：{}", JSONObject.toJSONString(map));
        List<Map<String, Object>> entityList = DatabaseUtil.getDataSourceList(map);
        String id;//凭证主体id
        String mc;//凭证主体名称
        String nd;//年度
        String zt;//账套
        if (CollectionUtil.isNotEmpty(entityList)) {
            for (Map<String, Object> e : entityList) {
                id = FexsUtil.getString(e.get("id"));
                mc = FexsUtil.getString(e.get("mc"));
                nd = FexsUtil.getString(e.get("nd"));
                zt = FexsUtil.getString(e.get("zt"));
                nd = getNd(nd,tenantKey);
                hm.put("id", id);
                hm.put("mc", mc);
                hm.put("nd", nd);
                hm.put("zt", zt);
            }
        }
        return hm;
    }



    /**
     * nd is stored as an option key of the nd field on formtable_main_568; this returns the
     * option's value, which is the year used in the database name.
     */
    public String getNd(String nd ,String tenantKey){
        return DatabaseUtil.getFieldOptionValue( "weaver-ebuilder-form-service", "formtable_main_568", "nd", nd, true, tenantKey);
    }


    /**
     * Builds the voucher head; fiscal_year is characters 0-4 of the period and accounting_period
     * is characters 5-7 parsed as an integer, so a month "03" is written as "3" and a non-numeric
     * month as 0.
     */
    private Element getVoucherHeaderElement(String vouchertype, String accountingPeriodValue, String attachmentNumValue, String companyCode, String currentdate, String docMakerName, String requestIdStr) {
        Element voucher_head = new Element("voucher_head");
        voucher_head.addContent(new Element("voucher_type").addContent(vouchertype));
        // Blank periods fall back to today here as well, since execute keeps "" when the main
        // table has no accountingperiod column.
        accountingPeriodValue = StringUtils.isBlank(accountingPeriodValue) ? DateUtil.getCurrentDate() : accountingPeriodValue;
        voucher_head.addContent(new Element("fiscal_year").addContent(accountingPeriodValue.substring(0, 4)));
        voucher_head.addContent(new Element("accounting_period").addContent(FexsUtil.getInteger(accountingPeriodValue.substring(5, 7), 0) + ""));//会计期间
        attachmentNumValue = StringUtils.isBlank(attachmentNumValue) ? "0" : attachmentNumValue;
        voucher_head.addContent(new Element("attachment_number").addContent(attachmentNumValue));//附件数量 默认0
        voucher_head.addContent(new Element("company").addContent(companyCode));
        voucher_head.addContent(new Element("checker").addContent(""));
        voucher_head.addContent(new Element("enter").addContent(docMakerName));
        voucher_head.addContent(new Element("date").addContent(currentdate));
        voucher_head.addContent(new Element("signature").addContent(""));
        voucher_head.addContent(new Element("voucher_making_system").addContent(""));
        voucher_head.addContent(new Element("voucher_id").addContent(requestIdStr));
        voucher_head.addContent(new Element("cashier").addContent(""));
        voucher_head.addContent(new Element("posting_date").addContent(""));
        voucher_head.addContent(new Element("posting_person").addContent(""));
        voucher_head.addContent(new Element("memo1").addContent(""));
        voucher_head.addContent(new Element("memo2").addContent(""));
        voucher_head.addContent(new Element("reserve1").addContent(""));
        voucher_head.addContent(new Element("reserve2").addContent(""));
        voucher_head.addContent(new Element("auditdate").addContent(""));
        voucher_head.addContent(new Element("revokeflag").addContent(""));
        return voucher_head;
    }

    private Element getDrElement(int entryid, String drAccountCode, String jfabstract, String jffeesum, String currentdate, String hasResource, String employeeCode, String hasDepartment, String departmentCode, String hasProject, String projectCodeValue) {
        //借方分录
        Element entry = new Element("entry");
        // Builds one debit entry: the amount goes into both debit fields and both credit fields
        // are "0".
        Element entry_id = new Element("entry_id");
        entry_id.addContent(entryid + "");
        entry.addContent(entry_id);//分录id
        entry.addContent(new Element("account_code").addContent(drAccountCode));//科目代码
        entry.addContent(new Element("abstract").addContent(jfabstract)); //摘要
        entry.addContent(new Element("primary_debit_amount").addContent(jffeesum)); //借方合计
        entry.addContent(new Element("natural_debit_currency").addContent(jffeesum));

        entry.addContent(new Element("primary_credit_amount").addContent("0"));
        entry.addContent(new Element("natural_credit_currency").addContent("0"));

        entry.addContent(new Element("currency").addContent(""));
        entry.addContent(new Element("settlement").addContent(""));
        entry.addContent(new Element("document_id").addContent(""));
        entry.addContent(new Element("document_date").addContent(currentdate));
        entry.addContent(new Element("unit_price").addContent(""));
        entry.addContent(new Element("exchange_rate1").addContent(""));
        entry.addContent(new Element("exchange_rate2").addContent(""));
        entry.addContent(new Element("debit_quantity").addContent(""));
        entry.addContent(new Element("secondary_debit_amount").addContent(""));
        entry.addContent(new Element("credit_quantity").addContent(""));
        entry.addContent(new Element("secondary_credit_amount").addContent(""));
        entry.addContent(new Element("bill_type").addContent(""));
        entry.addContent(new Element("bill_id").addContent(""));
        entry.addContent(new Element("bill_date").addContent(""));


        //辅助核算
        Element auxiliary = new Element("auxiliary_accounting");
        // Auxiliary items are always written in the same order, filled only where the subject's
        // flag is "1" and left empty otherwise.
        entry.addContent(auxiliary);
        //personnel_id
        if ("1".equals(hasResource)) {
            // Employee code is the applicant's job number, or the bearer's when a bearer is set.
            auxiliary.addContent(new Element("item").addContent(employeeCode).setAttribute("name", "personnel_id"));
        } else {
            auxiliary.addContent(new Element("item").addContent("").setAttribute("name", "personnel_id"));
        }

        //dept_id
        if ("1".equals(hasDepartment)) {
            auxiliary.addContent(new Element("item").addContent(departmentCode).setAttribute("name", "dept_id"));
        } else {
            auxiliary.addContent(new Element("item").addContent("").setAttribute("name", "dept_id"));
        }

        //item_id item_class
        if ("1".equals(hasProject)) {
            // A project code is always paired with item_class "00"; without the project flag both
            // stay empty.
            auxiliary.addContent(new Element("item").addContent(projectCodeValue).setAttribute("name", "item_id"));
            auxiliary.addContent(new Element("item").addContent("00").setAttribute("name", "item_class"));
        } else {
            auxiliary.addContent(new Element("item").addContent("").setAttribute("name", "item_id"));
            auxiliary.addContent(new Element("item").addContent("").setAttribute("name", "item_class"));
        }
        auxiliary.addContent(new Element("item").addContent("").setAttribute("name", "cust_id"));
        auxiliary.addContent(new Element("item").addContent("").setAttribute("name", "supplier_id"));
        auxiliary.addContent(new Element("item").addContent("").setAttribute("name", "operator"));
        //自定义辅助核算项，共16个
        for (int item = 1; item <= 16; item++) {
            // Writes the sixteen empty self-defined items self_define1 to self_define16.
            auxiliary.addContent(new Element("item").addContent("").setAttribute("name", "self_define" + item));
        }

        Element detail = new Element("detail");
        entry.addContent(detail);
        detail.addContent(new Element("cash_flow_statement").addContent(""));
        detail.addContent(new Element("code_remark_statement").addContent(""));
        return entry;
    }

    private Element getCrElement(int entryid, String crAccountCode, String creditabstract, String creditamount, boolean iszhuanzhang, String employeeCode, String departmentCode) {
        //贷方分录
        Element entry = new Element("entry");
        // Builds the single credit entry: debit fields are "0", the total goes into both credit
        // fields, and document_date stays empty unlike on debit lines.
        Element entry_id = new Element("entry_id");
        entry_id.addContent(entryid + "");
        //分录id
        entry.addContent(entry_id);
        //科目代码
        entry.addContent(new Element("account_code").addContent(crAccountCode));
        //摘要
        entry.addContent(new Element("abstract").addContent(creditabstract));
        //借方合计
        entry.addContent(new Element("primary_debit_amount").addContent("0"));
        entry.addContent(new Element("natural_debit_currency").addContent("0"));

        entry.addContent(new Element("primary_credit_amount").addContent(creditamount));
        entry.addContent(new Element("natural_credit_currency").addContent(creditamount));

        entry.addContent(new Element("currency").addContent(""));
        entry.addContent(new Element("settlement").addContent(""));
        entry.addContent(new Element("document_id").addContent(""));
        entry.addContent(new Element("document_date").addContent(""));
        entry.addContent(new Element("unit_price").addContent(""));
        entry.addContent(new Element("exchange_rate1").addContent(""));
        entry.addContent(new Element("exchange_rate2").addContent(""));
        entry.addContent(new Element("debit_quantity").addContent(""));
        entry.addContent(new Element("secondary_debit_amount").addContent(""));
        entry.addContent(new Element("credit_quantity").addContent(""));
        entry.addContent(new Element("secondary_credit_amount").addContent(""));
        entry.addContent(new Element("bill_type").addContent(""));
        entry.addContent(new Element("bill_id").addContent(""));
        entry.addContent(new Element("bill_date").addContent(""));


        //辅助核算
        Element auxiliary = new Element("auxiliary_accounting");
        entry.addContent(auxiliary);

        // Only a transfer voucher fills person and department on the credit side; every other
        // auxiliary item is written empty.
        if (iszhuanzhang) {
            //人员id
            auxiliary.addContent(new Element("item").addContent(employeeCode).setAttribute("name", "personnel_id"));
            //部门id
            auxiliary.addContent(new Element("item").addContent(departmentCode).setAttribute("name", "dept_id"));
        } else {
            //人员id
            auxiliary.addContent(new Element("item").addContent("").setAttribute("name", "personnel_id"));
            //部门id
            auxiliary.addContent(new Element("item").addContent("").setAttribute("name", "dept_id"));
        }
        auxiliary.addContent(new Element("item").addContent("").setAttribute("name", "item_id"));
        auxiliary.addContent(new Element("item").addContent("").setAttribute("name", "item_class"));
        auxiliary.addContent(new Element("item").addContent("").setAttribute("name", "cust_id"));
        auxiliary.addContent(new Element("item").addContent("").setAttribute("name", "supplier_id"));
        auxiliary.addContent(new Element("item").addContent("").setAttribute("name", "operator"));
        //自定义辅助核算项，共16个
        for (int item = 1; item <= 16; item++) {
            auxiliary.addContent(new Element("item").addContent("").setAttribute("name", "self_define" + item));
        }
        return entry;
    }


}
