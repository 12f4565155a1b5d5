/*
 * Marks as used the activity application requests linked from an expense reimbursement. execute
 * reads the reimbursement's expense detail rows and collects every linked request id from the
 * comma-separated relaterequest column. It loads the matching rows of the activity table named by
 * DatabaseUtil.getActivityTableName and sets sfysy to 1 on each one with its own update. It
 * returns 0 with success when nothing is linked or every update ran, and -1 when any step throws.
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

import lombok.extern.slf4j.Slf4j;
import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

/**
 * 报销更改活动流程状态二开
 * 
 */
@Slf4j
@Service("EsbRpc_activityUpdateStatus")
public class FexsActivityUpdateStatusImpl implements EsbRpcRemoteInterface {

    @Override
    public Map<String, Object> execute(Map<String, Object> paramsMap) {
        log.info("报销更改活动流程状态：{}", JSONObject.toJSONString(paramsMap));
        // 解析参数
        Long requestId = FexsUtil.getLong(paramsMap.get("requestId"));
        // tenantKey and employeeId fall back to the current RPC context when paramsMap does not
        // carry them.
        String tenantKey = FexsUtil.getString(paramsMap.get("tenantKey"), TenantRpcContext.getCurrentTenantKey());
        Long employeeId = FexsUtil.getLong(paramsMap.get("employeeId"), TenantRpcContext.getEmployeeIdLong());

        try {
            // 这里反向的去费用明细的数据
            String sqlMain = "select a.id, a.relaterequest from bill_expenseDetail a, wfc_form_data b "
                    + "where a.form_data_id = b.dataid and b.requestId=" + requestId + " and a.is_delete = 0 and b.delete_type = 0 and b.tenant_key = " + FexsUtil.getQuoStr(tenantKey);
            Map<String, Object> map = DatabaseUtil.executeSql(DatabaseUtil.getExecuteSqlEntity(sqlMain, "weaver-fna-expense-service"));
            log.info("[FexsActivityUpdateStatusImpl]mainData:{}", JSONObject.toJSONString(map));
            List<Map<String, Object>> mainDataList = DatabaseUtil.getDataSourceList(map);

            // 所有的关联流程ID
            Set<String> reRequestIdSet = new HashSet<>();
            for (Map<String, Object> e : mainDataList) {
                String relaterequest = FexsUtil.getString(e.get("relaterequest"));
                // The value is checked before the blank test, so blank and null relaterequest
                // values also pass through numberCheck.
                SecurityUtil.numberCheck(relaterequest);
                if (StringUtils.isNotBlank(relaterequest)) {
                    if (relaterequest.contains(",")) {
                        reRequestIdSet.addAll(Arrays.asList(StringUtils.split(relaterequest, ",")));
                    } else {
                        reRequestIdSet.add(relaterequest);
                    }

                }
            }

            // An empty detail result, or detail rows without links, end here before the activity
            // table is looked up.
            if (CollectionUtil.isEmpty(reRequestIdSet)) {
                //如果未关联流程，则跳过
                log.info("未关联流程，跳过");
                return FexsUtil.putReturnMap(0, "success");
            }

            // The set removes duplicates across rows, so "11,12" and "12" produce the list 11,12;
            // the ids go unquoted into the IN list.
            String finalStr = StringUtils.join(reRequestIdSet, ",");
            //获取活动申请流程申请表名
            String tableNameActivity = DatabaseUtil.getActivityTableName(requestId, tenantKey);
            String sqlSecond = "select a.id, a.sfysy from " + SecurityUtil.ecodeForSql(tableNameActivity)
                    + " a, wfc_form_data b where a.form_data_id = b.dataid "
                    + "and b.requestId in (" + finalStr + ") "
                    + "and a.is_delete = 0 and a.tenant_key = " + FexsUtil.getQuoStr(tenantKey);
            Map<String, Object> secondMap = DatabaseUtil.executeSql(DatabaseUtil.getExecuteSqlEntity(sqlSecond, "weaver-workflow-core-service"));
            log.info("[FexsActivityUpdateStatusImpl]查询 关联的活动活动申请流程申请{}", secondMap);
            List<Map<String, Object>> secondDataList = DatabaseUtil.getDataSourceList(secondMap);

            // 将所有关联的活动申请标记为已使用
            for (Map<String, Object> secondData : secondDataList) {
                // Each linked activity row is updated by its own id, one statement per row.
                String reqMainId = FexsUtil.getString(secondData.get("id"));
                SecurityUtil.numberCheck(reqMainId);
                String sqlX = "update " + SecurityUtil.ecodeForSql(tableNameActivity) + " a  set a.sfysy=1  where a.id =" + reqMainId;
                // The update result is not inspected, so only a thrown exception reports a
                // failure.
                DatabaseUtil.executeSql(DatabaseUtil.getExecuteSqlEntity(sqlX, "weaver-workflow-core-service"));
            }

        } catch (Exception e) {
        	// A failure midway leaves the rows that were updated before it in place and returns
        	// -1.
        	log.error("报销更改活动流程状态异常", e);
            return FexsUtil.putReturnMap(-1, "报销更改活动流程状态异常，请联系管理员");
        }
        return FexsUtil.putReturnMap(0, "success");
    }


}
