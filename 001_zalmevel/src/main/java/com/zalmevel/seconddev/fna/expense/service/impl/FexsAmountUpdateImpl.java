/*
 * Recomputes an expense bill's total from its detail rows and writes it back to the bill's main
 * row, exposed as an ESB RPC service. execute loads the detail and main rows for the request,
 * copies each row's feesum into a per-row map keyed by data_index, and sums those amounts with
 * BigDecimal. It then passes the main-row id and the total to updateSomeField, which issues one
 * UPDATE on bill_hrmfinance. The caller always gets code 0 with "success" once execute returns
 * without throwing.
 */
package com.zalmevel.seconddev.fna.expense.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.security.util.SecurityUtil;
import com.zalmevel.esb.api.rpc.EsbRpcRemoteInterface;
import com.zalmevel.framework.rpc.context.impl.TenantRpcContext;
import com.zalmevel.seconddev.fna.expense.util.DatabaseUtil;
import com.zalmevel.seconddev.fna.expense.util.FexsUtil;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * 更新主表金额
 **/
@Service(value = "EsbRpc_FexsAmountUpdate")
public class FexsAmountUpdateImpl implements EsbRpcRemoteInterface {
    private static final Logger log = LoggerFactory.getLogger(FexsAmountUpdateImpl.class);


    @Override
    public Map<String, Object> execute(Map<String, Object> params) {
        log.info("[FexsAmountUpdateImpl]更新主表金额params:{}", JSONObject.toJSONString(params));
        Long requestId = FexsUtil.getLong(params.get("requestId"));
        String tenantKey = FexsUtil.getString(params.get("tenantKey"), TenantRpcContext.getCurrentTenantKey());
        List<Map<String, Object>> detailTableData = DatabaseUtil.getBillExpenseDetailByRequestId(requestId, tenantKey);
        log.info("明细表数据：{}", JSONObject.toJSONString(detailTableData));
        String mainTableFiledNames = "a.id, a.debitledgeid,a.field_1772107054,a.field_1385508322,a.field_1400945499";
        Map<String, Object> mainTableData = DatabaseUtil.getBillHrmFinanceByRequestId(requestId, mainTableFiledNames, tenantKey);
        String mainId = FexsUtil.getString(mainTableData.get("id"));
        log.info("mainId=>{}", mainId);

        //初始化行数据
        Map<Long, Map<String, Object>> lineMap = new LinkedHashMap<>();
        // Rows are keyed by data_index in a LinkedHashMap, so iteration follows query order. A
        // later row sharing a data_index replaces the earlier one, and only its amount is then
        // counted.
        for (Map<String, Object> detailTableDatum : detailTableData) {
            Map<String, Object> detailMap = new HashMap<>();
            //明细表行号
            Long index = FexsUtil.getLong(detailTableDatum.get("data_index"));
            log.info("index=>{}", index);
            log.info("data_index=>{}", FexsUtil.getString(detailTableDatum.get("data_index")));
            for (String fieldName : detailTableDatum.keySet()) {
                // Only the feesum column is copied, so a row without feesum yields a detail map
                // with no requestedAmount entry.
                switch (fieldName) {
                    case "feesum":
                        //申请金额 feesum
                        String requestedAmount = FexsUtil.getString(detailTableDatum.get("feesum"));
                        detailMap.put("requestedAmount", requestedAmount);
                    default:

                }
            }
            lineMap.put(index, detailMap);
        }

        log.info("收集到的行数据lineMap=>{}", JSONObject.toJSONString(lineMap));

        //计算所有行报销金额
        BigDecimal allLineTotalAmount = BigDecimal.ZERO;
        // Example: rows with feesum 100.00 and 250.5 sum to exactly 350.50, because BigDecimal
        // addition keeps decimal digits exact.
        for (Long index : lineMap.keySet()) {
            Map<String, Object> detailMap = lineMap.get(index);
            log.info("{}行数据=>{}", index, JSONObject.toJSONString(detailMap));
            BigDecimal lineRequestAmount = FexsUtil.getBigDecimal(detailMap.get("requestedAmount"));
            allLineTotalAmount = allLineTotalAmount.add(lineRequestAmount);
        }
        log.info("allLineTotalAmount=>{}", allLineTotalAmount.doubleValue());

        //更新amount字段, field_1630749550, field_1519959310, field_1557094856, field_1789097348
        updateSomeField(mainId, allLineTotalAmount);

        return FexsUtil.putReturnMap(0, "success");
    }

    /**
     * Writes the same formatted total into amount and four other columns of the main row with this
     * id. The SQL is built by concatenation and id goes unquoted into the where clause, so the
     * numeric check must run before it.
     */
    private void updateSomeField(String id, BigDecimal totalAmount) {
        //防止sql注入
        SecurityUtil.numberCheck(id);
        // The pattern gives exactly two decimals, no grouping separators and DecimalFormat's
        // default HALF_EVEN rounding: 350.5 becomes "350.50" and 0.125 becomes "0.12".
        DecimalFormat df = new DecimalFormat("###########################0.00");
        String totalAmountStr = df.format(totalAmount);
        //更新amount字段, field_1630749550, field_1519959310, field_1557094856, field_1789097348
        String sql = "update bill_hrmfinance set amount=" + totalAmountStr
                + ", field_1630749550=" + totalAmountStr
                + ", field_1519959310=" + totalAmountStr
                + ", field_1557094856=" + totalAmountStr
                + ", field_1789097348=" + totalAmountStr
                + " where id = " + id;

        // The result map is only logged, so a failed update does not change what execute returns.
        Map<String, Object> resultMap = DatabaseUtil.executeSql(DatabaseUtil.getExecuteSqlEntity(sql, "weaver-fna-expense-service"));
        log.info("[FexsInvoiceCheckImpl]更新主表金额合计字段:{}", JSONObject.toJSONString(resultMap));
    }


}
