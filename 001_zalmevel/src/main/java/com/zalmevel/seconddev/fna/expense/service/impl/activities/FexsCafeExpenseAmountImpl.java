/*
 * Settles a small-canteen activity expense request against the per-person activity budget rows in
 * uf_hdfzxqkb. execute reads the request's main row and stops unless yclx is "1". It then loads
 * the linked application request (xglc) and compares the applied amount with the actual spend. A
 * surplus is added back across the applying department through shareAmount; an overrun is fetched
 * through getDebtAbout and split off through costAmountExceed. In every branch costAmount then
 * releases the frozen amounts recorded for the application, and the application row is marked
 * sfysy=1. The result map carries 0 and "success", or -1 and a message.
 */
package com.zalmevel.seconddev.fna.expense.service.impl.activities;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.hrm.service.HrmCommonDepartmentService;
import com.zalmevel.common.hrm.service.HrmCommonEmployeeService;
import com.zalmevel.common.security.util.SecurityUtil;
import com.zalmevel.ebuilder.common.util.DateUtil;
import com.zalmevel.ebuilder.form.client.entity.data.EBDataReqDetailDto;
import com.zalmevel.ebuilder.form.client.entity.field.ModuleField;
import com.zalmevel.ebuilder.form.client.service.emobile.IEtFormDatasetService;
import com.zalmevel.esb.api.rpc.EsbRpcRemoteInterface;
import com.zalmevel.framework.rpc.annotation.RpcReference;
import com.zalmevel.framework.rpc.context.impl.TenantRpcContext;
import com.zalmevel.seconddev.fna.expense.util.DatabaseUtil;
import com.zalmevel.seconddev.fna.expense.util.FexsUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/*
 * 小餐厅（活动经费，公共资金）费用扣减
 */

@Service("EsbRpc_cafeExpenseAmount")
public class FexsCafeExpenseAmountImpl implements EsbRpcRemoteInterface {


    private static final Logger log = LoggerFactory.getLogger(FexsCafeExpenseAmountImpl.class);


    @Autowired
    private HrmCommonDepartmentService hrmCommonDepartmentService;
    @Autowired
    private HrmCommonEmployeeService hrmCommonEmployeeService;
    /**
     * Form dataset service reached over RPC with a 30-second timeout; its field list is turned
     * into a data-key to field-id map whenever form records are written.
     */
    @RpcReference(group = "ebuilderform", timeout = 30000)
    private IEtFormDatasetService iEtFormDatasetService;

    /**
     * ESB entry point. Every failure inside the outer try becomes a -1 result map rather than an
     * exception, so callers must check the returned code.
     */
    @Override
    public Map<String, Object> execute(Map<String, Object> map) {
        log.info("(小餐厅)活动费用扣减开始：{}", JSONObject.toJSONString(map));
        Long requestId = FexsUtil.getLong(map.get("requestId"));
        // The second argument supplies the value from the tenant RPC context, used when the
        // incoming map does not carry this key; employeeId is resolved the same way.
        String tenantKey = FexsUtil.getString(map.get("tenantKey"),
                TenantRpcContext.getCurrentTenantKey());
        Long employeeId = FexsUtil.getLong(map.get("employeeId"),
                TenantRpcContext.getEmployeeIdLong());
        // Current year, used as the activity year unless the plan date falls in an earlier year.
        String currentYear = DateUtil.getCurrentYear();
        Long objId = FexsUtil.getLong(map.get("objId"));
        // Passed unchanged to every query that filters on hdlx, so only rows of type 0 are read or
        // changed.
        String activityType = "0";  //默认是活动经费 0
        try {
            // The main table is resolved from the request id and escaped before being concatenated
            // into the query; the join through wfc_form_data ties the row to this request.
            String tableName = DatabaseUtil.getMainTableNameByRequestId("weaver-workflow-core-service", requestId.toString(), tenantKey);
            String sqlMain = "select a.id, a.yczje,a.xglc,a.yclx from " + SecurityUtil.ecodeForSql(tableName) + " a left join wfc_form_data b on (a.form_data_id = b.dataid) where b.requestid= " + requestId + " and a.is_delete = 0 and a.tenant_key = " + FexsUtil.getQuoStr(tenantKey);
            Map<String, Object> map1 = DatabaseUtil.executeSql(DatabaseUtil.getExecuteSqlEntity(sqlMain, "weaver-workflow-core-service"));
            log.info("[FexsCafeExpenseAmountImpl]mainData:{}", JSONObject.toJSONString(map1));
            Map<String, Object> mainData = DatabaseUtil.getOneDataSource(map1);
            String id = FexsUtil.getString(mainData.get("id"));
            String realMoney = FexsUtil.getString(mainData.get("yczje"));  //实际开销
            String xglc = FexsUtil.getString(mainData.get("xglc"));
            String yclx = FexsUtil.getString(mainData.get("yclx"));
            // Any yclx other than "1" ends with success and touches no budget data.
            if (!yclx.equals("1")) {    //1费用扣减
                return FexsUtil.putReturnMap(0, "success");
            }
            // Parsed before the xglc check; a blank or non-numeric amount throws
            // NumberFormatException, which the outer catch turns into the -1 "执行异常" result.
            BigDecimal realAmount = new BigDecimal(realMoney);
            if (xglc.equals("")) {
                return FexsUtil.putReturnMap(-1, "没有关联相关活动费用，请检查");
            }
            //查询申请时表单费用信息
            String tableNameActivity = DatabaseUtil.getMainTableNameByRequestId("weaver-workflow-core-service", xglc, tenantKey);
            SecurityUtil.numberCheck(xglc);
            String sqlX = "select a.id,a.fycdbm,a.sqje,a.jhsj,a.hdnr from " + tableNameActivity + " a left join wfc_form_data b on (a.form_data_id = b.dataid) where b.requestid= " + xglc + " and a.is_delete = 0 and a.tenant_key = " + FexsUtil.getQuoStr(tenantKey);
            Map<String, Object> actReq = DatabaseUtil.executeSql(DatabaseUtil.getExecuteSqlEntity(sqlX, "weaver-workflow-core-service"));
            log.info("[FexsCafeExpenseAmountImpl]mainData:{}", JSONObject.toJSONString(actReq));
            Map<String, Object> actReqData = DatabaseUtil.getOneDataSource(actReq);
            String dataId = FexsUtil.getString(actReqData.get("id"));
            String deptId = FexsUtil.getString(actReqData.get("fycdbm"));
            String totalApplyMoney = FexsUtil.getString(actReqData.get("sqje"));  //申请开销
            String planDate = FexsUtil.getString(actReqData.get("jhsj"));
            String yearDate = FexsUtil.getYearFirstDay();
            // A negative compareDate result means the plan date lies before the first day of the
            // current year, so that earlier year's budget rows are used, taken from the first four
            // characters of planDate.
            int value = FexsUtil.compareDate(planDate, yearDate);   //判断申请归属年份
            String activityYear = value < 0 ? planDate.substring(0, 4) : currentYear;
            BigDecimal totalApplyAmount = new BigDecimal(totalApplyMoney);

            // Three cases follow: applied above actual returns the surplus, equal only releases
            // the freeze, below actual charges the overrun.
            if (totalApplyAmount.compareTo(realAmount) > 0) {   //申请金额大于实际开销，差额部分均摊到部门人员
                BigDecimal differenceAmount = totalApplyAmount.subtract(realAmount);
                // Both calls share one try, so an error in either yields the "均摊金额异常" result, even
                // if shareAmount has already written some rows.
                try {
                    // For example, applied 300 and actual 200 gives a difference of 100, which
                    // shareAmount spreads over the department's budget rows for activityYear.
                    shareAmount(deptId, differenceAmount, tenantKey, activityType, activityYear);
                    costAmount(objId, dataId, tenantKey, activityType, employeeId);
                } catch (Exception e) {
                    log.error("均摊金额异常", e);
                    return FexsUtil.putReturnMap(-1, "均摊金额异常，请检查");
                }
            } else if (totalApplyAmount.compareTo(realAmount) == 0) {
                costAmount(objId, dataId, tenantKey, activityType, employeeId);
            } else {    //超额
                List<Map<String, Object>> infoList = null;
                try {
                    // A failure in the department lookup or query returns the "部门信息异常" result
                    // before any budget row is changed.
                    infoList = getDebtAbout(deptId, value, tenantKey, activityYear, activityType);
                } catch (Exception e) {
                    return FexsUtil.putReturnMap(-1, "部门信息异常，请检查");
                }
                // Always positive here, because this branch is reached only when the actual spend
                // exceeds the applied amount.
                BigDecimal exceedAmount = realAmount.subtract(totalApplyAmount);
                // The overrun log entries are linked to this request's id, while costAmount links
                // its entries to the application row id.
                costAmountExceed(objId, exceedAmount, infoList, requestId.toString(), value, tenantKey, employeeId);
                costAmount(objId, dataId, tenantKey, activityType, employeeId);
            }
            // Reached after every branch unless an inner catch has already returned; it sets
            // sfysy=1 on the application row that was just settled.
            SecurityUtil.numberCheck(dataId);
            String sqlUpdate = "update " + tableNameActivity + " set sfysy=1 where id = " + dataId + " and tenant_key = " + FexsUtil.getQuoStr(tenantKey);
            DatabaseUtil.executeSql(DatabaseUtil.getExecuteSqlEntity(sqlUpdate, "weaver-workflow-core-service"));
        } catch (Exception e) {
            log.error("小餐厅活动费用扣减执行异常", e);
            return FexsUtil.putReturnMap(-1, "小餐厅活动费用扣减执行异常，请联系管理员");
        }
        return FexsUtil.putReturnMap(0, "success");
    }


    /**
     * 公共资金扣减均摊
     */
    public void shareAmount(String deptId, BigDecimal otherAmount, String tenantKey, String activityType, String currentYear) throws Exception {
        List<Long> childDepIdList = hrmCommonDepartmentService.getAllChild(tenantKey, Long.valueOf(deptId));
        // Appends the parent itself to the list returned by getAllChild, because that list holds
        // only the children.
        childDepIdList.add(Long.valueOf(deptId));
        List<Long> employeeIdList = hrmCommonEmployeeService.getEmployeeIdsByTenantDepts(childDepIdList, tenantKey);
        // Each employee id is quoted and the ids are joined into the IN list; an empty employee
        // list produces an empty IN clause.
        String userIds = String.join(",", employeeIdList.stream().map(x -> FexsUtil.getQuoStr(x.toString())).collect(Collectors.toList()));
        String sqlFourth = "select a.id, a.ry,a.ndkyje,a.syys,a.kyys,a.djzys from uf_hdfzxqkb a where  a.ry in ( " + userIds + " )  and a.nd =" + FexsUtil.getQuoStr(currentYear) + " and a.hdlx= " + SecurityUtil.ecodeForSql(activityType) + " and a.is_delete = 0 and a.tenant_key= " + FexsUtil.getQuoStr(tenantKey);
        Map<String, Object> map = DatabaseUtil.executeSql(DatabaseUtil.getExecuteSqlEntity(sqlFourth, "weaver-ebuilder-form-service"));
        log.info("[FexsCafeExpenseAmountImpl]mainData:{}", JSONObject.toJSONString(map));
        List<Map<String, Object>> actReqDataList = DatabaseUtil.getDataSourceList(map);
        int userSize = actReqDataList.size();
        // Share rounded half-up to two decimals. Example: 100 over 3 rows gives 33.33 each, 99.99
        // in total, so the 0.01 remainder is not assigned. With zero rows the divide throws
        // ArithmeticException, which execute reports as "均摊金额异常".
        BigDecimal averageAmount = otherAmount.divide(BigDecimal.valueOf(userSize), 2, BigDecimal.ROUND_HALF_UP);  //平均每人可分摊金额
        log.info("[FexsCafeExpenseAmountImpl]更新每个人的可用预算开始");
        for (Map<String, Object> actReqData : actReqDataList) {
            String id = FexsUtil.getString(actReqData.get("id"));
            String userId = FexsUtil.getString(actReqData.get("ry"));
            String availableAmountStr = FexsUtil.getString(actReqData.get("kyys"));
            BigDecimal availableAmount = new BigDecimal(availableAmountStr);
            availableAmount = availableAmount.add(averageAmount);
            SecurityUtil.numberCheck(id);
            // Only kyys changes; the row is chosen by id alone, and the id has been number-checked
            // before concatenation.
            String sql = "update uf_hdfzxqkb set kyys =" + availableAmount + " where id = " + id;
            DatabaseUtil.executeSql(DatabaseUtil.getExecuteSqlEntity(sql, "weaver-ebuilder-form-service"));
        }
        log.info("[FexsCafeExpenseAmountImpl]更新每个人的可用预算结束");
    }

    /**
     * 员工信息表--冻结金额消耗
     */
    public void costAmount(Long objId, String dataId, String tenantKey, String activityType, Long employeeId) {
        // Fallback year for freeze records whose nd is blank.
        String currentYear = FexsUtil.getCurrentYear();
        SecurityUtil.numberCheck(dataId);
        String sql = "select a.ry,a.jebd,a.nd from uf_yghdxfjl a where a.czdz =0 and a.lcsjid= " + dataId + " and a.is_delete = 0 and a.tenant_key= " + FexsUtil.getQuoStr(tenantKey);
        Map<String, Object> recordDataMap = DatabaseUtil.executeSql(DatabaseUtil.getExecuteSqlEntity(sql, "weaver-ebuilder-form-service"));
        log.info("[FexsCafeExpenseAmountImpl]查询员工冻结记录:{}", JSONObject.toJSONString(recordDataMap));
        List<Map<String, Object>> recordDataList = DatabaseUtil.getDataSourceList(recordDataMap);
        List<ModuleField> ebField = iEtFormDatasetService.getFields("fna", objId, "0");
        // Collectors.toMap throws IllegalStateException if two fields share a data key; blank keys
        // are filtered out first.
        Map<String, String> ebFieldMap = ebField.stream().filter(x -> StringUtils.isNotBlank(x.getDataKey())).collect(Collectors.toMap(x -> x.getDataKey(), x -> x.getFieldId()));
        List<List<EBDataReqDetailDto>> dataList = new ArrayList<>();
        for (Map<String, Object> recordData : recordDataList) {
            String empId = FexsUtil.getString(recordData.get("ry"));
            String money = FexsUtil.getString(recordData.get("jebd"));
            String recordYear = StringUtils.defaultIfBlank(FexsUtil.getString(recordData.get("nd")), currentYear);
            BigDecimal amount = new BigDecimal(money);
            //人员信息
            String sqlSecond = "select a.id, a.ry,a.ndkyje,a.syys,a.kyys,a.djzys from uf_hdfzxqkb a where  a.ry =" + FexsUtil.getQuoStr(empId) + " and a.nd =" + FexsUtil.getQuoStr(recordYear) + " and a.hdlx=" + SecurityUtil.ecodeForSql(activityType) + " and a.is_delete = 0 and a.tenant_key= " + FexsUtil.getQuoStr(tenantKey);
            Map<String, Object> feeDataMap = DatabaseUtil.executeSql(DatabaseUtil.getExecuteSqlEntity(sqlSecond, "weaver-ebuilder-form-service"));
            log.info("[FexsCafeExpenseAmountImpl]查询员工冻结记录:{}", JSONObject.toJSONString(feeDataMap));
            // The budget row is looked up by the person and by the record's own year, so each
            // freeze is released in the year it was made.
            Map<String, Object> feeData = DatabaseUtil.getOneDataSource(feeDataMap);
            String id = FexsUtil.getString(feeData.get("id"));
            // With no matching budget row the djzys update is skipped, but the release record
            // below is still queued.
            if (StringUtils.isNotBlank(id)) {
                String frozenAmountStr = FexsUtil.getString(feeData.get("djzys"));
                BigDecimal frozenAmount = new BigDecimal(frozenAmountStr);
                // Example: djzys 500 and a freeze record of 120 leave 380.
                frozenAmount = frozenAmount.subtract(amount);
                SecurityUtil.numberCheck(id);
                String sqlThird = "update uf_hdfzxqkb  set djzys = " + frozenAmount + " where id = " + id + " and is_delete = 0 and tenant_key= " + FexsUtil.getQuoStr(tenantKey);
                Map<String, Object> updateResult = DatabaseUtil.executeSql(DatabaseUtil.getExecuteSqlEntity(sqlThird, "weaver-ebuilder-form-service"));
                log.info("[FexsCafeExpenseAmountImpl]更新员工冻结费用:{}", JSONObject.toJSONString(updateResult));
            }
            dataList.add(FexsUtil.getCostLog(empId, amount.toString(), 2, dataId, ebFieldMap, "0"));
        }
        // All queued release records are written in one batch after the loop, so an exception
        // inside the loop means none are saved, although earlier djzys updates have already run.
        DatabaseUtil.batchSaveEbData(objId, employeeId, tenantKey, dataList);

    }

    /**
     * 写入员工费用冻结记录
     */
    public void costLog(Long objId, String ry, String jebd, int operate, String mainId, String tenantKey) {
        int formmodeid = 2256;
        int modedatacreater = 1;
        int modedatacreatertype = 0;
        String currDate = DateUtil.getCurrDate();
        String currTime = DateUtil.getCurrTime();
        String sfysf = "0";
        String year = DateUtil.getCurrentYear();
        //操作到账（冻结）
        String czdz = "0";
        // Operate codes 0, 1 and 2 become the matching czdz digit; any other code keeps the
        // default "0".
        switch (operate) {
            case 0:
                czdz = "0";
                break;
            case 1:
                czdz = "1";
                break;
            case 2:
                czdz = "2";
                break;
        }

        List<ModuleField> ebField = iEtFormDatasetService.getFields("fna", objId, "0");
        Map<String, String> ebFieldMap = ebField.stream().filter(x -> StringUtils.isNotBlank(x.getDataKey())).collect(Collectors.toMap(x -> x.getDataKey(), x -> x.getFieldId()));
        Map<String, Object> valueMap = new HashMap<>();
        valueMap.put(ebFieldMap.get("ry"), ry);
        valueMap.put(ebFieldMap.get("jebd"), jebd);
        valueMap.put(ebFieldMap.get("lcsjid"), mainId);
        valueMap.put(ebFieldMap.get("czdz"), czdz);
        valueMap.put(ebFieldMap.get("nd"), year);

        // The person id doubles as the record creator, so a non-numeric ry makes Long.valueOf
        // throw NumberFormatException.
        WeaResult result = DatabaseUtil.saveEbData(objId, valueMap, Long.valueOf(ry), tenantKey);
        log.info("[FexsActivityFeeFreezeImpl]insert uf_yghdxfjl:{}", JSONObject.toJSONString(result));
    }

    /**
     * 获取部门人员剩余经费
     */
    public List<Map<String, Object>> getDebtAbout(String deptId, int value, String tenantKey, String currentYear, String activityType) throws Exception {
        List<Long> childDepIdList = hrmCommonDepartmentService.getAllChild(tenantKey, Long.valueOf(deptId));
        childDepIdList.add(Long.valueOf(deptId));
        List<Long> employeeIdList = hrmCommonEmployeeService.getEmployeeIdsByTenantDepts(childDepIdList, tenantKey);
        String userIds = String.join(",", employeeIdList.stream().map(x -> FexsUtil.getQuoStr(x.toString())).collect(Collectors.toList()));
        String sqlFourth = "select a.ry,a.ndkyje,a.syys,a.kyys,a.djzys,a.kyfdys,a.nd,a.hdlx from uf_hdfzxqkb a where  a.ry in ( " + userIds + " ) and a.nd=" + SecurityUtil.ecodeForSql(currentYear) + " and a.hdlx=" + SecurityUtil.ecodeForSql(activityType) + " and a.is_delete = 0 and a.tenant_key= " + FexsUtil.getQuoStr(tenantKey);
        Map<String, Object> map = DatabaseUtil.executeSql(DatabaseUtil.getExecuteSqlEntity(sqlFourth, "weaver-ebuilder-form-service"));
        log.info("[FexsCafeExpenseAmountImpl]获取部门所有人活动经费使用情况:{}", JSONObject.toJSONString(map));
        return DatabaseUtil.getDataSourceList(map);
    }

    /**
     * 超出负债均摊
     */
    public void costAmountExceed(Long objId, BigDecimal exceedAmount, List<Map<String, Object>> resultObjectFourthList, String mainId, int value, String tenantKey, Long employeeId) {
        // A zero or negative overrun leaves everything untouched; from execute the value is always
        // positive.
        if (exceedAmount.compareTo(BigDecimal.ZERO) <= 0) {
            return;
        }
        int size = resultObjectFourthList.size();
        // Example: 10 over 4 rows gives 2.50 each. With an empty list the divide throws
        // ArithmeticException, which reaches execute's outer catch.
        BigDecimal averageApplyAmount = exceedAmount.divide(BigDecimal.valueOf(size), 2, BigDecimal.ROUND_HALF_UP);
        List<ModuleField> ebField = iEtFormDatasetService.getFields("fna", objId, "0");
        Map<String, String> ebFieldMap = ebField.stream().filter(x -> StringUtils.isNotBlank(x.getDataKey())).collect(Collectors.toMap(x -> x.getDataKey(), x -> x.getFieldId()));
        List<List<EBDataReqDetailDto>> dataList = new ArrayList<>();
        for (Map<String, Object> map : resultObjectFourthList) {
            String userId = FexsUtil.getString(map.get("ry"));
            String availableMoney = FexsUtil.getString(map.get("kyys"));
            String nd = FexsUtil.getString(map.get("nd"));
            String hdlx = FexsUtil.getString(map.get("hdlx"));
            BigDecimal availableAmount = new BigDecimal(availableMoney);
            // kyys can go negative when a person's share exceeds what is left; nothing here stops
            // that.
            availableAmount = availableAmount.subtract(averageApplyAmount);
            // The update is keyed by person, year and type rather than by row id, so it affects
            // every row with that combination.
            String sql = "update uf_hdfzxqkb set kyys=" + availableAmount + " where ry = " + FexsUtil.getQuoStr(userId) + " and nd=" + SecurityUtil.ecodeForSql(nd) + " and hdlx=" + SecurityUtil.ecodeForSql(hdlx);
            DatabaseUtil.executeSql(DatabaseUtil.getExecuteSqlEntity(sql, "weaver-ebuilder-form-service"));
            // Each record carries the rounded share, so the records may add up to a few cents more
            // or less than exceedAmount.
            dataList.add(FexsUtil.getCostLog(userId, averageApplyAmount.toString(), 2, mainId, ebFieldMap, "0"));
        }
        // Records are saved together only after every kyys update has run.
        DatabaseUtil.batchSaveEbData(objId, employeeId, tenantKey, dataList);
    }
}
