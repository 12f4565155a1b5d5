/*
 * Checks, before a cafe request is submitted, the activity request that its xglc links to, reading
 * the same two rows as the other cafe services but writing nothing. It returns code -1 with a
 * message when the linked row's sfysy is "1", or when the row was created on or after a fixed
 * cut-off date and its hdnr is not "3". A blank xglc, no activity row, or a row older than the
 * cut-off passes with code 0, and any exception returns code -1.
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
 * <p>Description:小餐厅提交流程校验活动流程状态</p>
 */
@Service("EsbRpc_activityCafeCheckStatus")
public class FexsActivityCafeCheckStatusImpl implements EsbRpcRemoteInterface {
    private final static Logger log = LoggerFactory.getLogger(FexsActivityCafeCheckStatusImpl.class);

    @Override
    public Map<String, Object> execute(Map<String, Object> params) {
        log.info("小餐厅校验活动流程状态：{}", JSONObject.toJSONString(params));
        Long requestId = FexsUtil.getLong(params.get("requestId"));
        String tenantKey = FexsUtil.getString(params.get("tenantKey"), TenantRpcContext.getCurrentTenantKey());
        FexsUtil.getLong(params.get("employeeId"), TenantRpcContext.getEmployeeIdLong());

        try {
            String tableName = DatabaseUtil.getMainTableNameByRequestId("weaver-workflow-core-service", requestId.toString(), tenantKey);
            // The table name is encoded before it is spliced in, and the row found gives the xglc
            // link.
            String sqlMain = "select a.id, a.yczje,a.xglc from " + SecurityUtil.ecodeForSql(tableName) + " a, wfc_form_data b where a.form_data_id = b.dataid and b.requestId="
                    + requestId + " and b.delete_type = 0 and b.tenant_key = " + FexsUtil.getQuoStr(tenantKey);
            Map<String, Object> map = DatabaseUtil.executeSql(DatabaseUtil.getExecuteSqlEntity(sqlMain, "weaver-workflow-core-service"));
            log.info("[FexsActivityCafeCheckStatusImpl]mainData:{}", JSONObject.toJSONString(map));

            Map<String, Object> mainData = DatabaseUtil.getOneDataSource(map);
            String xglc = FexsUtil.getString(mainData.get("xglc"));
            if (StringUtils.isBlank(xglc)) {
                return FexsUtil.putReturnMap(0, "success");
            }
            String tableNameActivity = DatabaseUtil.getMainTableNameByRequestId("weaver-workflow-core-service", xglc, tenantKey);

            SecurityUtil.numberCheck(xglc);
            // create_time and hdnr are read here only for the checks below.
            String sqlSecond = "select a.id, a.sfysy, a.create_time, a.hdnr from " + SecurityUtil.ecodeForSql(tableNameActivity) + " a, wfc_form_data b where a.form_data_id = b.dataid" +
                    " and b.requestId=" + xglc + " and a.is_delete = 0 and a.tenant_key = " + FexsUtil.getQuoStr(tenantKey);
            Map<String, Object> secondMap = DatabaseUtil.executeSql(DatabaseUtil.getExecuteSqlEntity(sqlSecond, "weaver-workflow-core-service"));
            log.info("[FexsActivityCafeCheckStatusImpl]查询 关联的活动活动申请流程申请{}", secondMap);
            if (CollectionUtil.isEmpty(secondMap)) {
                return FexsUtil.putReturnMap(0, "success");
            }
            Map<String, Object> secondData = DatabaseUtil.getOneDataSource(secondMap);
            FexsUtil.getString(secondData.get("id"));
            String sfysy = FexsUtil.getString(secondData.get("sfysy"));
            String createStr = FexsUtil.getString(secondData.get("create_time"));
            String hdnr = FexsUtil.getString(secondData.get("hdnr"));

            // This test runs first, so a used row fails whatever its date; "1" is the value the
            // cafe update service writes.
            if ("1".equals(sfysy)) {
                return FexsUtil.putReturnMap(-1, "这一笔员工活动费已经使用，请确认");
            }

            // A negative result from compareDate is taken as createStr being before this cut-off,
            // so such rows pass, and later rows go on to the hdnr test.
            String toDay = "2023-03-10";
            int value = FexsUtil.compareDate(createStr, toDay);
            if (value < 0) {
                log.info("2022-03-10之前的活动按照吃饭类型计算");
                return FexsUtil.putReturnMap(0, "success");
            }

            // Only hdnr "3" passes; "2", for example, returns -1 with this message.
            if (!hdnr.equals("3")) {
                return FexsUtil.putReturnMap(-1, "活动申请流程，活动内容不是小餐厅用餐，请重新申请");
            }
        } catch (Exception e) {
            // Any exception is turned into -1, so the check fails rather than passing.
            log.error("小餐厅校验活动流程状态异常", e);
            return FexsUtil.putReturnMap(-1, "小餐厅校验活动流程状态异常，请联系管理员");
        }
        return FexsUtil.putReturnMap(0, "success");
    }
}
