/*
 * Handles an ESB RPC call that writes a repayment request off against the loan requests it names.
 * It reads the repayment's detail-2 rows and sums the write-off amount for each loan. Each sum is
 * checked against that loan's amount minus what other finished and in-flight requests have already
 * written off. If any loan would be overdrawn, it returns -1 with every message joined and writes
 * nothing. Otherwise it handles each detail row in turn: it appends a row to the loan's form
 * detail through WfcFormFieldRest, then raises the cumulative repaid columns on the loan's main
 * table.
 */
package com.zalmevel.seconddev.fna.expense.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.common.form.data.FormData;
import com.zalmevel.common.form.data.detail.FieldDescribeType;
import com.zalmevel.common.form.data.detail.FormDataDetail;
import com.zalmevel.common.form.data.option.FormDataOption;
import com.zalmevel.common.form.metadata.field.FormField;
import com.zalmevel.common.hrm.service.HrmCommonEmployeeService;
import com.zalmevel.common.security.util.SecurityUtil;
import com.zalmevel.esb.api.rpc.EsbRpcRemoteInterface;
import com.zalmevel.framework.rpc.annotation.RpcReference;
import com.zalmevel.framework.rpc.context.impl.TenantRpcContext;
import com.zalmevel.seconddev.fna.expense.util.DatabaseUtil;
import com.zalmevel.seconddev.fna.expense.util.FexsUtil;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.workflow.core.api.rest.publicapi.WfcFormFieldRest;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 还款
 */
@Service("EsbRpc_fnaRepayment")
public class FexsRepaymentServiceImpl implements EsbRpcRemoteInterface {
    private static final Logger log = LoggerFactory.getLogger(FexsRepaymentServiceImpl.class);

    /**
     * A letter or underscore followed by letters, digits or underscores. checkColumnName uses it
     * to reject any configured column name before that name is joined into SQL text.
     */
    private static final Pattern COLUMN_NAME = Pattern.compile("[A-Za-z_][A-Za-z0-9_]*");

    @Autowired
    private HrmCommonEmployeeService hrmCommonEmployeeService;
    /**
     * Workflow form service from the RPC framework's workflow group. It reads the loan form's
     * fields and data and saves the appended row.
     */
    @RpcReference(group = "workflow")
    private WfcFormFieldRest wfcFormFieldRest;

    @Override
    public Map<String, Object> execute(Map<String, Object> params) {
        log.info("[还款冲销借款]params=>{}", JSONObject.toJSONString(params));
        // requestId is the repayment being submitted. Tenant and employee fall back to the RPC
        // context when params omit them.
        Long requestId = FexsUtil.getLong(params.get("requestId"));
        String tenantKey = FexsUtil.getString(params.get("tenantKey"), TenantRpcContext.getCurrentTenantKey());
        Long employeeId = FexsUtil.getLong(params.get("employeeId"), TenantRpcContext.getEmployeeIdLong());
        // Column names in the repayment detail table, which params can override. The hk_ pair goes
        // into the aggregate SQL; the fieldName_ values read the fetched rows.
        String hk_field_jklc = FexsUtil.getString(params.get("WfRepayDetail_2_FieldName_WfBorrow"), "jklc");
        String hk_bccxje = FexsUtil.getString(params.get("WfRepayDetail_2_FieldName_WriteOffAmt"), "bccxje");

        String fieldName_jklc = FexsUtil.getString(params.get("WfRepayDetail_2_FieldName_WfBorrow"), "jklc");   //借款流程
        String fieldName_bccxje = FexsUtil.getString(params.get("WfRepayDetail_2_FieldName_WriteOffAmt"), "bccxje");    //本次冲销金额
        String fieldName_cxsm = FexsUtil.getString(params.get("WfRepayDetail_2_FieldName_Declaration"), "cxsm"); //冲销说明
        //借款相关字段
        String field_Type = FexsUtil.getString(params.get("FormBorrowDetailFieldName_Type"), "loanfs");   //loanfs 付款方式
        String field_Amount = FexsUtil.getString(params.get("FormBorrowDetailFieldName_Amount"), "chje");   //chje 金额
        String field_Time = FexsUtil.getString(params.get("FormBorrowDetailFieldName_Time"), "chsj");   //chsj 付款时间
        String field_Explanation = FexsUtil.getString(params.get("FormBorrowDetailFieldName_Explanation"), "loansm");   //loansm 付款说明
        String field_Workflow = FexsUtil.getString(params.get("FormBorrowDetailFieldName_Workflow"), "loanlc");   //loanlc 付款流程

        // Loan main table columns that updateBorrowMainAmount rewrites after each write-off.
        String field_jehj = FexsUtil.getString(params.get("FormBorrowMainFieldName_Jehjx"), "jehjxx"); // 累计还款金额
        String field_jehj2 = FexsUtil.getString(params.get("FormBorrowMainFieldName_Jehjx2"), "jhhjdx");// 累计还款金额2
        String field_sfchwb = FexsUtil.getString(params.get("FormBorrowMainFieldName_Isover"), "sfchwb");// 是否冲销完毕
        // The loan amount query selects only a.amount, so this key finds a value in its result
        // only while it is amount.
        String field_jkje = FexsUtil.getString(params.get("FormBorrowMainFieldName_BorrowAmt"), "amount");// 借款流程表单金额

        // Text written into the loan detail's type field; defaults to 1.
        String expenseIndex = FexsUtil.getString(params.get("FormBorrowDetailField_Type_RepayIndex"), "1");

        // Gives at least one integer digit and exactly two decimals, rounding HALF_EVEN: 1234.5
        // becomes 1234.50 and 0.125 becomes 0.12.
        DecimalFormat df = new DecimalFormat("####################################0.00");

        // 表字段 main
        String formtableName = "formtable_main_394";
        // 表字段 dt2
        String formtableDt2Name = "formtable_main_394_dt2";

        // Any exception from validation, lookups or saving is logged, and the call returns -1.
        try {
            // An invalid name throws IllegalArgumentException before any query runs, so the call
            // returns -1.
            checkColumnName(hk_bccxje);
            checkColumnName(hk_field_jklc);
            checkColumnName(field_jehj);
            checkColumnName(field_jehj2);
            checkColumnName(field_sfchwb);
            // Employee passed as the operator to every WfcFormFieldRest call.
            SimpleEmployee employee = hrmCommonEmployeeService.getEmployeeById(employeeId, tenantKey);
            // The repayment's own request record. Its requestname becomes the option text on each
            // loan's workflow field.
            Map<String, Object> requestBaseInfo = DatabaseUtil.getRequestBaseEntity(requestId, "weaver-workflow-core-service", tenantKey);

            String sql = "";

            //还款流程明细2 数据
            sql = "select a.* from " + formtableDt2Name + " a left join wfc_form_data b on (a.form_data_id = b.dataid) where b.requestid= " + requestId + " and a.is_delete = 0 and a.tenant_key = " + FexsUtil.getQuoStr(tenantKey);
            // This request's non-deleted detail-2 rows for the tenant.
            Map<String, Object> result1 = DatabaseUtil.executeSql(DatabaseUtil.getExecuteSqlEntity(sql, "weaver-workflow-core-service"));
            log.info("[FexsRepaymentServiceImpl]还款流程明细2数据{}", result1);
            List<Map<String, Object>> detail2DataList = DatabaseUtil.getDataSourceList(result1);

            //冲销本次金额总额
            BigDecimal cxSumAmt = BigDecimal.ZERO;
            //借款流程
            List<Long> jklcList = new ArrayList<>();
            List<BigDecimal> bccxjeList = new ArrayList<>();
            List<String> cxsmList = new ArrayList<>();

            //同一借款流程可能录入多笔，需要汇总本次冲销金额
            Map<Long, BigDecimal> dataMap = new HashMap<>();
            Map<String, Object> lineMap = null;
            // dataMap sums amounts per loan for validation, while the three parallel lists keep
            // row order for the write phase. Example: two rows for loan 88 with 100.00 and 50.00
            // give dataMap {88: 150.00} and two entries in each list. A missing loan id becomes 0.
            for (int i = 0; i < detail2DataList.size(); i++) {
                lineMap = detail2DataList.get(i);
                Long _jklc = FexsUtil.getLong(lineMap.get(fieldName_jklc), 0L);
                BigDecimal _bccxje = FexsUtil.getBigDecimal(lineMap.get(fieldName_bccxje));
                String cxsm = FexsUtil.getString(lineMap.get(fieldName_cxsm));

                if (!dataMap.containsKey(_jklc)) {
                    dataMap.put(_jklc, _bccxje);
                } else {
                    dataMap.put(_jklc, dataMap.get(_jklc).add(_bccxje));
                }

                jklcList.add(_jklc);
                bccxjeList.add(_bccxje);
                cxsmList.add(cxsm);
            }

            // Gathers one message per overdrawn loan so that all of them are reported together.
            StringBuffer errorInfo = new StringBuffer();

            //检验本次还款金额是否合理
            Iterator iter = dataMap.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                Long _jklc = (Long) entry.getKey();
                BigDecimal _bccxje = (BigDecimal) entry.getValue();
                // Rows with no loan request (id 0 or below) skip validation and are also skipped
                // in the loop further down.
                if (_jklc > 0) {
                    //查询借款流程
                    sql = "";
                    //借款总金额
                    sql = "select a.amount \n" +
                            "\tfrom fto_23 a \n" + "   left join wfc_form_data b on (a.form_data_id = b.dataid) \n" +
                            "   left join wfc_currentnode c on c.requestid = b.requestid \n" +
                            "\twhere c.nodetype = 3 \n" + "   and c.delete_type = 0 \n" + "\tand b.requestid = " + _jklc + " \n" +
                            "   and a.is_delete = 0 \n" + "   and a.tenant_key = " + FexsUtil.getQuoStr(tenantKey);
                    // Counts the loan amount only when the loan request's current node has
                    // nodetype 3.
                    Map<String, Object> result0 = DatabaseUtil.executeSql(DatabaseUtil.getExecuteSqlEntity(sql, "weaver-workflow-core-service"));
                    Map<String, Object> result0DataMap = DatabaseUtil.getOneDataSource(result0);
                    BigDecimal jkje = FexsUtil.getBigDecimal(result0DataMap.get("amount"));
                    //已还金额
                    BigDecimal yhje = BigDecimal.ZERO;
                    BigDecimal yhje1 = BigDecimal.ZERO;
                    //明细表
                    sql = "\tselect sum(a.bccxje2) amount \n" +
                            "\tfrom Bill_ExpenseDetailCx a \n" + "   left join wfc_form_data b on (a.form_data_id = b.dataid) \n" +
                            "   left join wfc_currentnode c on c.requestid = b.requestid \n" +
                            "\twhere c.nodetype = 3 \n" + "   and c.delete_type = 0 \n" + "\tand b.requestid <> " + requestId + " \n" +
                            "\tand a.jklc2 = " + _jklc + " \n" + "   and a.is_delete = 0 \n" +
                            "   and a.tenant_key = " + FexsUtil.getQuoStr(tenantKey);
                    // Runs on the expense service's data source, unlike the workflow-table
                    // queries.
                    result0 = DatabaseUtil.executeSql(DatabaseUtil.getExecuteSqlEntity(sql, "weaver-fna-expense-service"));
                    result0DataMap = DatabaseUtil.getOneDataSource(result0);
                    BigDecimal yhje2 = FexsUtil.getBigDecimal(result0DataMap.get("amount"));
                    //已还款流程
                    sql = "\tselect sum(b60." + StringEscapeUtils.escapeSql(hk_bccxje) + ") amount \n" +
                            "\tfrom " + StringEscapeUtils.escapeSql(formtableDt2Name) + " b60 \n" + "   left join wfc_form_data b on (b60.form_data_id = b.dataid) \n" +
                            "   left join wfc_currentnode c on c.requestid = b.requestid \n" +
                            "\twhere b.requestid <> " + requestId + " \n" + "\tand c.nodetype = 3 \n" + "   and c.delete_type = 0 \n" +
                            "\tand b60." + StringEscapeUtils.escapeSql(hk_field_jklc) + " = " + _jklc + " \n" + "   and b60.is_delete = 0 \n" + "   and b60.tenant_key = " + FexsUtil.getQuoStr(tenantKey);
                    result0 = DatabaseUtil.executeSql(DatabaseUtil.getExecuteSqlEntity(sql, "weaver-workflow-core-service"));
                    result0DataMap = DatabaseUtil.getOneDataSource(result0);
                    BigDecimal yhje3 = FexsUtil.getBigDecimal(result0DataMap.get("amount"));

                    // Already repaid is yhje2 plus yhje3. yhje2 is the sum of Bill_ExpenseDetailCx
                    // write-offs; yhje3 is the sum of other repayment requests' detail-2 rows.
                    // Both are restricted to other requests whose current node has nodetype 3.
                    yhje = yhje1.add(yhje2).add(yhje3);

                    //待还款金额
                    BigDecimal dhje1 = BigDecimal.ZERO;
                    BigDecimal dhje2 = BigDecimal.ZERO;
                    //明细表
                    sql = "\tselect sum(a.bccxje2) amount \n" +
                            "\tfrom Bill_ExpenseDetailCx a \n" + "   left join wfc_form_data b on (a.form_data_id = b.dataid) \n" +
                            "   left join wfc_currentnode c on c.requestid = b.requestid \n" +
                            "\twhere (c.nodetype <> 0 and c.nodetype <> 3) \n" + "   and c.delete_type = 0 \n" + "\tand b.requestid <> " + requestId + " \n" +
                            "\tand a.jklc2 = " + _jklc + " \n" + "   and a.is_delete = 0 \n" +
                            "   and a.tenant_key = " + FexsUtil.getQuoStr(tenantKey);
                    result0 = DatabaseUtil.executeSql(DatabaseUtil.getExecuteSqlEntity(sql, "weaver-fna-expense-service"));
                    result0DataMap = DatabaseUtil.getOneDataSource(result0);
                    // Same sum as yhje2, but for other requests whose current node type is neither
                    // 0 nor 3.
                    dhje1 = FexsUtil.getBigDecimal(result0DataMap.get("amount"));
                    //在途还款流程
                    sql = "\tselect sum(b60." + StringEscapeUtils.escapeSql(SecurityUtil.ecodeForSql(hk_bccxje)) + ") amount \n" +
                            "\tfrom " + StringEscapeUtils.escapeSql(formtableDt2Name) + " b60 \n" + "   left join wfc_form_data b on (b60.form_data_id = b.dataid) \n" +
                            "   left join wfc_currentnode c on c.requestid = b.requestid \n" +
                            "\twhere b.requestid <> " + requestId + " \n" + "\tand (c.nodetype <> 0 and c.nodetype <> 3) \n" + "   and c.delete_type = 0 \n" +
                            "\tand b60." + StringEscapeUtils.escapeSql(SecurityUtil.ecodeForSql(hk_field_jklc)) + " = " + _jklc + " \n" + "   and b60.is_delete = 0 \n" + "   and b60.tenant_key = " + FexsUtil.getQuoStr(tenantKey);
                    result0 = DatabaseUtil.executeSql(DatabaseUtil.getExecuteSqlEntity(sql, "weaver-workflow-core-service"));
                    result0DataMap = DatabaseUtil.getOneDataSource(result0);
                    // Same sum as yhje3, with the same node-type filter as dhje1.
                    dhje2 = FexsUtil.getBigDecimal(result0DataMap.get("amount"));

                    //本次还款金额可填余额
                    BigDecimal whje = jkje.subtract(yhje).subtract(dhje1).subtract(dhje2);
                    // Rounds the remainder to two decimals through df, so the check compares
                    // against the value shown in the message.
                    whje = new BigDecimal(df.format(whje));
                    // compareTo ignores scale, so 500 and 500.00 count as equal and pass.
                    if (_bccxje.compareTo(whje) > 0) {
                        // The loan's request name is fetched only to build the error message.
                        sql = "select * from wfc_requestbase where requestid = " + _jklc;
                        result0 = DatabaseUtil.executeSql(DatabaseUtil.getExecuteSqlEntity(sql, "weaver-workflow-core-service"));
                        result0DataMap = DatabaseUtil.getOneDataSource(result0);
                        String _jklcName = FexsUtil.getString(result0DataMap.get("requestname"));

                        errorInfo.append("冲销明细中的借款流程：" + _jklcName + "；本次冲销金额（" + df.format(_bccxje) + "）大于 本次批量提交中的未还金额（" + df.format(whje) + "），请重新填写！");
                    }
                }
            }

            // Any message stops the call before a single loan is touched.
            if (!errorInfo.toString().equals("")) {
                return FexsUtil.putReturnMap(-1, errorInfo.toString());
            }

            //获取流程操作日志时间
            String sqlLoan = "select * from wfc_requestLog where logtype = 2 and requestid = " + requestId + " order by operatedatetime";
            Map<String, Object> loanResult = DatabaseUtil.executeSql(DatabaseUtil.getExecuteSqlEntity(sqlLoan, "weaver-workflow-core-service"));
            Map<String, Object> result0DataMap = DatabaseUtil.getOneDataSource(loanResult);
            //无日志时取当天日期
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            String timeVal = FexsUtil.getString(result0DataMap.get("operatedatetime"), sdf.format(new Date()));

            // Hands the main-table column names on to updateBorrowMainAmount.
            Map<String, String> otherParam = new HashMap<>();
            otherParam.put("field_jehj", field_jehj);
            otherParam.put("field_jehj2", field_jehj2);
            otherParam.put("field_sfchwb", field_sfchwb);

            //如果本次还款金额可填余额校验通过，执行还款和累计还款金额
            for (int i = 0; i < jklcList.size(); i++) {
                Long borrowReqId = jklcList.get(i);
                if (borrowReqId <= 0) {
                    continue;
                }
                BigDecimal bccxje = bccxjeList.get(i);
                String cxsm = cxsmList.get(i);
                //借款总金额
                sqlLoan = "select a.amount \n" +
                        "\tfrom fto_23 a \n" + "   left join wfc_form_data b on (a.form_data_id = b.dataid) \n" +
                        "   left join wfc_currentnode c on c.requestid = b.requestid \n" +
                        "\twhere c.nodetype = 3 \n" + "   and c.delete_type = 0 \n" + "\tand b.requestid = " + borrowReqId + " \n" +
                        "   and a.is_delete = 0 \n" + "   and a.tenant_key = " + FexsUtil.getQuoStr(tenantKey);
                loanResult = DatabaseUtil.executeSql(DatabaseUtil.getExecuteSqlEntity(sqlLoan, "weaver-workflow-core-service"));
                result0DataMap = DatabaseUtil.getOneDataSource(loanResult);
                //借款金额
                BigDecimal borrowAmt = FexsUtil.getBigDecimal(result0DataMap.get(field_jkje));

                // The loan's workflowid, used to fetch its form fields.
                Map<String, Object> bRequestBaseInfo = DatabaseUtil.getRequestBaseEntity(borrowReqId, "weaver-workflow-core-service", tenantKey);
                Long bWorkflowId = FexsUtil.getLong(bRequestBaseInfo.get("workflowid"));
                List<FormField> formFields = wfcFormFieldRest.getFormFieldByStates(bWorkflowId, 0, employee);
                FormData formData = wfcFormFieldRest.getFormDataByRequestId(borrowReqId, employee);
                log.info("formData=>{}", JSONObject.toJSONString(formData));
                // Replaces formData's details before saving. Only fields whose key matches one of
                // the five configured names get an entry.
                List<FormDataDetail> dataDetailList = new ArrayList<>();
                // 生成新的明细行ID（本行各字段共用）
                Long rowId = IdGenerator.generate();
                for (FormField field : formFields) {
                    // Configured names are matched against lower-cased keys, so a configured name
                    // containing capitals never matches.
                    String dataKey = StringUtils.lowerCase(field.getDataKey());
                    FormDataDetail dataDetail = new FormDataDetail();
                    dataDetail.setFormField(field);
                    dataDetail.setSubForm(field.getSubForm());
                    dataDetail.setRowId(rowId);
                    if (dataKey.equals(field_Type)) {
                        dataDetail.setFormField(field);
                        dataDetail.setContent(expenseIndex);
                        dataDetailList.add(dataDetail);

                    }
                    // Amount entry, typed as RMB and holding the two-decimal text of this row's
                    // amount.
                    if (dataKey.equals(field_Amount)) {
                        dataDetail.setFormField(field);
                        dataDetail.setType(FieldDescribeType.RMB);
                        dataDetail.setStatDescribe(FieldDescribeType.RMB.getDescription());
                        dataDetail.setContent(df.format(bccxje));
                        dataDetailList.add(dataDetail);

                    }
                    if (dataKey.equals(field_Time)) {
                        dataDetail.setFormField(field);
                        dataDetail.setContent(timeVal);
                        dataDetailList.add(dataDetail);

                    }
                    if (dataKey.equals(field_Explanation)) {
                        dataDetail.setFormField(field);
                        dataDetail.setContent(cxsm);
                        dataDetailList.add(dataDetail);

                    }
                    // Points the loan back to this repayment: option id is the repayment requestId
                    // and the text is its request name.
                    if (dataKey.equals(field_Workflow)) {
                        dataDetail.setFormField(field);
                        List<FormDataOption> dataOptions = new ArrayList<>();
                        FormDataOption dataOption = new FormDataOption();
                        dataOption.setContent(FexsUtil.getString(requestBaseInfo.get("requestname")));
                        dataOption.setOptionId(FexsUtil.getString(requestId));
                        dataOptions.add(dataOption);
                        dataDetail.setDataOptions(dataOptions);
                        dataDetailList.add(dataDetail);

                    }
                }
                formData.setDataDetails(dataDetailList);
                // The form is saved before the main-table update. If that update throws, the saved
                // row stays in place and the call still returns -1.
                wfcFormFieldRest.saveFieldData(formData, employee);
                //更新借款主表金额
                updateBorrowMainAmount(String.valueOf(borrowReqId), bccxje, borrowAmt, otherParam, tenantKey);
            }
        } catch (Exception e) {
            // The caller gets only the generic message; the detail goes to the log.
            log.info("冲销借款异常：{}", e);
            return FexsUtil.putReturnMap(-1, "还款异常");
        }

        return FexsUtil.putReturnMap(0, "success");
    }

    /**
     * 更新借款主表金额
     */
    private void updateBorrowMainAmount(String borrowReqId, BigDecimal bccxje, BigDecimal borrowAmt, Map<String, String> otherParam, String tenantKey) {
        // Column names arrive through otherParam and are validated again here before use.
        String sqlLoan = "";
        String field_jehj = otherParam.get("field_jehj");
        String field_jehj2 = otherParam.get("field_jehj2");
        String field_sfchwb = otherParam.get("field_sfchwb");
        checkColumnName(field_jehj);
        checkColumnName(field_jehj2);
        checkColumnName(field_sfchwb);

        DecimalFormat df = new DecimalFormat("#################################0.00");
        // Loan main row by request id. Unlike the validation queries, this one has no node-type
        // filter.
        sqlLoan = "select a.* \n" +
                "\tfrom fto_23 a \n" +
                "   left join wfc_form_data b on (a.form_data_id = b.dataid) \n" +
                "\twhere b.requestid = " + SecurityUtil.ecodeForSql(borrowReqId) + " \n" +
                "   and a.is_delete = 0 \n" +
                "   and a.tenant_key = " + FexsUtil.getQuoStr(tenantKey);
        Map<String, Object> loanResult = DatabaseUtil.executeSql(DatabaseUtil.getExecuteSqlEntity(sqlLoan, "weaver-workflow-core-service"));

        Map<String, Object> result0DataMap = DatabaseUtil.getOneDataSource(loanResult);
        //借款表单id
        String id = FexsUtil.getString(result0DataMap.get("id"));

        //累计还款金额
        BigDecimal sumAmt = FexsUtil.getBigDecimal(result0DataMap.get(field_jehj));
        sumAmt = sumAmt.add(bccxje);

        sqlLoan = "select * from fto_23 where requestid = " + StringEscapeUtils.escapeSql(SecurityUtil.ecodeForSql(borrowReqId));
        // Runs id through SecurityUtil.numberCheck before it is joined into the WHERE clause.
        SecurityUtil.numberCheck(id);
        // Both cumulative columns receive the same total.
        sqlLoan = "update fto_23  set " + StringEscapeUtils.escapeSql(SecurityUtil.ecodeForSql(field_jehj)) + " = " + sumAmt + "," +
                StringEscapeUtils.escapeSql(SecurityUtil.ecodeForSql(field_jehj2)) + " = " + sumAmt + " where id = " + id;
        DatabaseUtil.executeSql(DatabaseUtil.getExecuteSqlEntity(sqlLoan, "weaver-workflow-core-service"));

        //如果累计还款金额=借款金额，置是否冲销完毕为是
        int sfcxwb = 1;
        if (sumAmt.compareTo(borrowAmt) == 0) {
            sfcxwb = 0;
            sqlLoan = "update fto_23 set " + StringEscapeUtils.escapeSql(SecurityUtil.ecodeForSql(field_sfchwb)) + " = '" + sfcxwb + "' where id = " + id;
            DatabaseUtil.executeSql(DatabaseUtil.getExecuteSqlEntity(sqlLoan, "weaver-workflow-core-service"));
        }
    }

    /**
     * Throws IllegalArgumentException for null or any name outside the pattern. bccxje passes; a.b
     * or x y fails.
     */
    private static void checkColumnName(String name) {
        if (name == null || !COLUMN_NAME.matcher(name).matches()) {
            throw new IllegalArgumentException("invalid column name: " + name);
        }
    }
}
