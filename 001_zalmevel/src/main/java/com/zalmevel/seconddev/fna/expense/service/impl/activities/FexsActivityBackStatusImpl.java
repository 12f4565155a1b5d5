/*
 * Handles an expense return: it collects the request ids named in relaterequest on the expense
 * detail rows of the given request, then resets sfysy to 0 on each matching row of the activity
 * table. Data passes through three SQL steps: a select on bill_expenseDetail, a select on the
 * activity table for the related requests, and one update per row found. No related request or no
 * activity row still returns code 0, and any exception returns code -1.
 */
package com.zalmevel.seconddev.fna.expense.service.impl.activities;

import cn.hutool.core.collection.CollectionUtil;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.security.util.SecurityUtil;
import com.zalmevel.esb.api.rpc.EsbRpcRemoteInterface;
import com.zalmevel.framework.rpc.context.impl.TenantRpcContext;
import com.zalmevel.seconddev.fna.expense.util.DatabaseUtil;
import com.zalmevel.seconddev.fna.expense.util.FexsUtil;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * <p>Description:报销退回，更新活动流程状态</p>
 */
@Service("EsbRpc_activityBackStatus")
public class FexsActivityBackStatusImpl implements EsbRpcRemoteInterface {
    private final static Logger log = LoggerFactory.getLogger(FexsActivityBackStatusImpl.class);

    /**
     * Every path returns a map from FexsUtil.putReturnMap, either code 0 with "success" or code -1
     * with a message, so callers never see an exception.
     */
    @Override
    public Map<String, Object> execute(Map<String, Object> params) {
        log.info("报销退回更改活动流程状态：{}", JSONObject.toJSONString(params));
        Long requestId = FexsUtil.getLong(params.get("requestId"));
        // The second argument is the fallback taken from the current RPC context.
        String tenantKey = FexsUtil.getString(params.get("tenantKey"), TenantRpcContext.getCurrentTenantKey());
        FexsUtil.getLong(params.get("employeeId"), TenantRpcContext.getEmployeeIdLong());

        try {
            // Only detail rows of this request and tenant that are not deleted on either side of
            // the join are read.
            String sqlMain = "select a.id, a.relaterequest from bill_expenseDetail  a, wfc_form_data b where a.form_data_id = b.dataid and b.requestId="
                    + requestId + " and a.is_delete = 0 and b.delete_type = 0 and b.tenant_key = " + FexsUtil.getQuoStr(tenantKey);
            Map<String, Object> map = DatabaseUtil.executeSql(DatabaseUtil.getExecuteSqlEntity(sqlMain, "weaver-fna-expense-service"));
            log.info("[FexsActivityBackStatusImpl]mainData:{}", JSONObject.toJSONString(map));

            List<Map<String, Object>> mainDataList = DatabaseUtil.getDataSourceList(map);
            // The set drops duplicates: relaterequest values "101,102" and "102" give {101, 102}.
            Set<String> reRequestIdSet = new HashSet<>();
            for (Map<String, Object> e :
                    mainDataList) {
                String relaterequest = FexsUtil.getString(e.get("relaterequest"));
                if (StringUtils.isNotBlank(relaterequest)) {
                    SecurityUtil.numberCheck(relaterequest);
                    if (relaterequest.contains(",")) {
                        // StringUtils.split skips empty tokens, so "101,,102" adds only 101 and
                        // 102.
                        reRequestIdSet.addAll(Arrays.asList(StringUtils.split(relaterequest, ",")));
                    } else {
                        reRequestIdSet.add(relaterequest);
                    }
                }
            }

            // Returning here also keeps the IN list below from being empty.
            if (CollectionUtil.isEmpty(reRequestIdSet)) {
                log.info("未关联流程，跳过");
                return FexsUtil.putReturnMap(0, "success");
            }

            String finalStr = StringUtils.join(reRequestIdSet, ",");
            // The table name comes from this request's id, not from the related ones, and the
            // select and every update use it.
            String tableNameActivity = DatabaseUtil.getActivityTableName(requestId, tenantKey);


            String sqlSecond = "select a.id, a.sfysy from " + tableNameActivity + " a, wfc_form_data b where a.form_data_id = b.dataid" +
                    " and b.requestId in (" + finalStr + ") and a.is_delete = 0 and a.tenant_key = " + FexsUtil.getQuoStr(tenantKey);
            Map<String, Object> secondMap = DatabaseUtil.executeSql(DatabaseUtil.getExecuteSqlEntity(sqlSecond, "weaver-workflow-core-service"));
            if (CollectionUtil.isEmpty(secondMap)) {
                return FexsUtil.putReturnMap(0, "success");
            }
            log.info("[FexsActivityBackStatusImpl]查询 关联的活动活动申请流程申请{}", secondMap);
            List<Map<String, Object>> secondDataList = DatabaseUtil.getDataSourceList(secondMap);
            // Rows are updated one at a time, and each id passes numberCheck first.
            for (Map<String, Object> secondData : secondDataList) {
                String reqMainId = FexsUtil.getString(secondData.get("id"));
                SecurityUtil.numberCheck(reqMainId);
                String sqlX = "update " + tableNameActivity + " a  set a.sfysy=0  where a.id =" + reqMainId + " and a.is_delete = 0";
                DatabaseUtil.executeSql(DatabaseUtil.getExecuteSqlEntity(sqlX, "weaver-workflow-core-service"));
            }
        } catch (Exception e) {
            log.error("报销退回更改活动流程状态异常", e);
            return FexsUtil.putReturnMap(-1, "报销退回更改活动流程状态异常，请联系管理员");
        }
        return FexsUtil.putReturnMap(0, "success");
    }
}
