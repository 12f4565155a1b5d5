/*
 * Checks whether an expense reimbursement may use the activity application requests linked from
 * its expense detail rows. execute reads the request's detail rows and collects every linked
 * request id from the comma-separated relaterequest column. It also adds each row's amount under
 * every id that row links. It then loads the linked rows from the activity table named by
 * DatabaseUtil.getActivityTableName and checks them one by one. The first row that is already
 * used, has activity content 3, or whose sqje is below the summed amount ends the check with -1.
 * Otherwise, or when nothing is linked, it returns 0 with success.
 */
package com.zalmevel.seconddev.fna.expense.service.impl.activities;

import cn.hutool.core.collection.CollectionUtil;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.security.util.SecurityUtil;
import com.zalmevel.esb.api.rpc.EsbRpcRemoteInterface;
import com.zalmevel.framework.rpc.context.impl.TenantRpcContext;
import com.zalmevel.seconddev.fna.expense.util.DatabaseUtil;
import com.zalmevel.seconddev.fna.expense.util.FexsUtil;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lombok.extern.slf4j.Slf4j;
import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

/**
 * 报销检验活动二开
 *
 */
@Slf4j
@Service("EsbRpc_activityCheckStatus")
public class FexsActivityCheckStatusImpl implements EsbRpcRemoteInterface {

    @Override
    public Map<String, Object> execute(Map<String, Object> paramsMap) {
        log.info("报销校验更改活动流程状态：{}", JSONObject.toJSONString(paramsMap));
        // 解析参数
        Long requestId = FexsUtil.getLong(paramsMap.get("requestId"));
        // tenantKey and employeeId fall back to the current RPC context when paramsMap does not
        // carry them.
        String tenantKey = FexsUtil.getString(paramsMap.get("tenantKey"), TenantRpcContext.getCurrentTenantKey());
        Long employeeId = FexsUtil.getLong(paramsMap.get("employeeId"), TenantRpcContext.getEmployeeIdLong());

        try {
            // 申请流程金额map
            Map<String, BigDecimal> reqAmountMap = new HashMap<>();
            // 这里反向的去费用明细的数据
            String sqlMain = "select a.id, a.relaterequest, a.shenQingJe as amount from bill_expenseDetail  a, wfc_form_data b "
                    + "where a.form_data_id = b.dataid and b.requestId=" + requestId + " and a.is_delete = 0 and b.delete_type = 0 and b.tenant_key = " + FexsUtil.getQuoStr(tenantKey);
            // Detail rows are read through the expense service datasource, while the linked
            // activity rows below are read through the workflow core service.
            Map<String, Object> map = DatabaseUtil.executeSql(DatabaseUtil.getExecuteSqlEntity(sqlMain, "weaver-fna-expense-service"));
            log.info("[FexsActivityCheckStatusImpl]mainData:{}", JSONObject.toJSONString(map));
            List<Map<String, Object>> mainDataList = DatabaseUtil.getDataSourceList(map);

            // 所有的关联流程ID
            Set<String> reRequestIdSet = new HashSet<>();
            for (Map<String, Object> e : mainDataList) {
                String relaterequest = FexsUtil.getString(e.get("relaterequest"));
                BigDecimal amount = FexsUtil.getBigDecimal(e.get("amount"));

                if (StringUtils.isNotBlank(relaterequest)) {
                    // The id string passes SecurityUtil.numberCheck before it can reach the set,
                    // whose joined contents later go straight into an SQL IN list.
                    SecurityUtil.numberCheck(relaterequest);
                    if (relaterequest.contains(",")) {
                        reRequestIdSet.addAll(Arrays.asList(StringUtils.split(relaterequest, ",")));
                    } else {
                        reRequestIdSet.add(relaterequest);
                    }
                }

                //计算关联流程金额
                for (String id : StringUtils.split(StringUtils.defaultString(relaterequest), ",")) {
                    if (reqAmountMap.get(id) == null) {
                        reqAmountMap.put(id, amount);
                    } else {
                        reqAmountMap.put(id, reqAmountMap.get(id).add(amount));
                    }
                }
            }

            if (CollectionUtil.isEmpty(reRequestIdSet)) {
                //如果未关联流程，则跳过
                log.info("未关联流程，跳过");
                // An empty detail result, or detail rows without links, end here before the
                // activity table name is looked up.
                return FexsUtil.putReturnMap(0, "success");
            }

            // Duplicate ids collapse in the set, so "11,12" and "12" yield the list 11,12.
            String finalStr = StringUtils.join(reRequestIdSet, ",");
            //获取活动申请流程申请表名
            String tableNameActivity = DatabaseUtil.getActivityTableName(requestId, tenantKey);
            String sqlSecond = "select a.sfysy, a.id, a.sqje,a.jhsj ,a.hdnr, b.requestid from " + SecurityUtil.ecodeForSql(tableNameActivity)
                    + " a, wfc_form_data b where a.form_data_id = b.dataid "
                    + "and b.requestId in (" + finalStr + ") "
                    + "and a.is_delete = 0 and a.tenant_key = " + FexsUtil.getQuoStr(tenantKey);
            Map<String, Object> secondMap = DatabaseUtil.executeSql(DatabaseUtil.getExecuteSqlEntity(sqlSecond, "weaver-workflow-core-service"));
            log.info("[FexsActivityCheckStatusImpl]查询 关联的活动活动申请流程申请{}", secondMap);
            List<Map<String, Object>> secondDataList = DatabaseUtil.getDataSourceList(secondMap);

            // 逐条校验所有的关联流程
            for (Map<String, Object> secondData : secondDataList) {

                // requestid comes from wfc_form_data and is the key that ties each activity row
                // back to its summed amount in reqAmountMap.
                String reqId = FexsUtil.getString(secondData.get("requestid"));
                String sfysy = FexsUtil.getString(secondData.get("sfysy"));
                String hdnr = FexsUtil.getString(secondData.get("hdnr"));
                BigDecimal amount = FexsUtil.getBigDecimal(secondData.get("sqje"));
                // The checks run in this order and the loop returns on the first failing row, so
                // later linked rows are not examined.
                if ("1".equals(sfysy)) {
                    return FexsUtil.putReturnMap(-1, "这一笔员工活动费已经使用，请确认");
                }
                if (hdnr.equals("3")) {
                    return FexsUtil.putReturnMap(-1, "关联流程存在小餐厅相关活动，请确认");
                }
                // reqAmountMap is keyed by each linked request id, summing the amounts of every
                // detail row that links it.
                if (amount.compareTo(reqAmountMap.get(reqId)) < 0) {
                    // A strictly smaller sqje fails: sqje 120 against a summed 150 returns -1,
                    // while sqje 150 against 150 passes.
                    return FexsUtil.putReturnMap(-1, "报销相关活动金额不足，请检查活动ID");
                }
            }
        } catch (Exception e) {
            // Any exception from parsing, validation or the queries becomes a -1 result instead of
            // reaching the caller.
            log.error("报销校验更改活动流程状态异常", e);
            return FexsUtil.putReturnMap(-1, "报销校验更改活动流程状态异常，请联系管理员");
        }
        return FexsUtil.putReturnMap(0, "success");
    }

}
