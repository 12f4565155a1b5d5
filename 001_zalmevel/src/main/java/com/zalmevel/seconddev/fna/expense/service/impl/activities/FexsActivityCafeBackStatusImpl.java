/*
 * Handles a cafe return: it reads the request's own main-table row, takes its xglc value as the id
 * of a linked request, and sets sfysy to 0 on that request's activity row. Each table name is
 * looked up by request id, first for requestId and then for xglc. A blank xglc or no activity row
 * returns code 0, and any exception returns code -1.
 */
package com.zalmevel.seconddev.fna.expense.service.impl.activities;

import cn.hutool.core.collection.CollectionUtil;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.security.util.SecurityUtil;
import com.zalmevel.esb.api.rpc.EsbRpcRemoteInterface;
import com.zalmevel.framework.rpc.context.impl.TenantRpcContext;
import com.zalmevel.seconddev.fna.expense.util.DatabaseUtil;
import com.zalmevel.seconddev.fna.expense.util.FexsUtil;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * <p>Description:小餐厅退回，更新活动流程状态</p>
 */
@Service("EsbRpc_activityCafeBackStatus")
public class FexsActivityCafeBackStatusImpl implements EsbRpcRemoteInterface {
    private final static Logger log = LoggerFactory.getLogger(FexsActivityCafeBackStatusImpl.class);

    @Override
    public Map<String, Object> execute(Map<String, Object> params) {
        log.info("小餐厅退回更改活动流程状态：{}", JSONObject.toJSONString(params));
        Long requestId = FexsUtil.getLong(params.get("requestId"));
        String tenantKey = FexsUtil.getString(params.get("tenantKey"), TenantRpcContext.getCurrentTenantKey());
        FexsUtil.getLong(params.get("employeeId"), TenantRpcContext.getEmployeeIdLong());

        try {
            // Looks up the form table that holds this request's main data.
            String tableName = DatabaseUtil.getMainTableNameByRequestId("weaver-workflow-core-service", requestId.toString(), tenantKey);
            String sqlMain = "select a.id, a.yczje,a.xglc from " + tableName + " a, wfc_form_data b where a.form_data_id = b.dataid and b.requestId="
                    + requestId + " and b.delete_type = 0 and b.tenant_key = " + FexsUtil.getQuoStr(tenantKey);
            Map<String, Object> map = DatabaseUtil.executeSql(DatabaseUtil.getExecuteSqlEntity(sqlMain, "weaver-workflow-core-service"));
            log.info("[FexsActivityCafeBackStatusImpl]mainData:{}", JSONObject.toJSONString(map));

            // Only one row of the result is read, and its xglc links to the activity request.
            Map<String, Object> mainData = DatabaseUtil.getOneDataSource(map);
            String xglc = FexsUtil.getString(mainData.get("xglc"));
            // xglc passes numberCheck before it is used as a request id in the lookup and the SQL
            // below.
            SecurityUtil.numberCheck(xglc);
            if (StringUtils.isBlank(xglc)) {
                return FexsUtil.putReturnMap(0, "success");
            }
            // Looked up with xglc, so this table can differ from tableName; the encoded name is
            // used in both the select and the update.
            String tableNameActivity = DatabaseUtil.getMainTableNameByRequestId("weaver-workflow-core-service", xglc, tenantKey);
            tableNameActivity = SecurityUtil.ecodeForSql(tableNameActivity);

            String sqlSecond = "select a.id, a.sfysy from " + tableNameActivity + " a, wfc_form_data b where a.form_data_id = b.dataid" +
                    " and b.requestId=" + SecurityUtil.ecodeForSql(xglc) + " and a.is_delete = 0 and a.tenant_key = " + FexsUtil.getQuoStr(tenantKey);
            Map<String, Object> secondMap = DatabaseUtil.executeSql(DatabaseUtil.getExecuteSqlEntity(sqlSecond, "weaver-workflow-core-service"));
            if (CollectionUtil.isEmpty(secondMap)) {
                return FexsUtil.putReturnMap(0, "success");
            }
            log.info("[FexsActivityCafeBackStatusImpl]查询 关联的活动活动申请流程申请{}", secondMap);
            // Unlike the expense return, only one activity row is reset here.
            Map<String, Object> secondData = DatabaseUtil.getOneDataSource(secondMap);
            String reqMainId = FexsUtil.getString(secondData.get("id"));
            SecurityUtil.numberCheck(reqMainId);
            // Writing 0 undoes the 1 that the cafe update service writes to the same column.
            String sqlX = "update " + tableNameActivity + " a  set a.sfysy=0  where a.id =" + reqMainId + " and a.is_delete = 0";
            DatabaseUtil.executeSql(DatabaseUtil.getExecuteSqlEntity(sqlX, "weaver-workflow-core-service"));
        } catch (Exception e) {
            // Any failure, including one in the table lookups, ends with code -1 and this message.
            log.error("小餐厅退回更改活动流程状态异常", e);
            return FexsUtil.putReturnMap(-1, "小餐厅退回更改活动流程状态异常，请联系管理员");
        }
        return FexsUtil.putReturnMap(0, "success");
    }
}
