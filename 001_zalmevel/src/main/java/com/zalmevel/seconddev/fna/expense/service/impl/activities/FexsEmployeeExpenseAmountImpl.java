/*
 * Settles a travel reimbursement against the employee activity applications it links to, as an ESB
 * RPC entry point. execute collects the linked request ids from the reimbursement's detail rows
 * and loads the matching activity rows. It rejects a mix of old-year and current-year activities
 * and any shortfall against the reimbursement amount. For each activity it spreads the unspent
 * remainder across the cost-bearing department's budget rows (shareAmount), then settles that
 * activity's frozen records (costAmount), and finally flags every activity row with sfysy=1. All
 * writes share one Spring transaction: failures mark it rollback-only and return a -1 result map
 * instead of throwing.
 */
package com.zalmevel.seconddev.fna.expense.service.impl.activities;

import cn.hutool.core.collection.CollectionUtil;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.hrm.service.HrmCommonDepartmentService;
import com.zalmevel.common.hrm.service.HrmCommonEmployeeService;
import com.zalmevel.common.security.util.SecurityUtil;
import com.zalmevel.ebuilder.common.util.DateUtil;
import com.zalmevel.ebuilder.form.client.entity.data.EBDataReqDetailDto;
import com.zalmevel.ebuilder.form.client.entity.field.ModuleField;
import com.zalmevel.ebuilder.form.client.service.data.RemoteSimpleDataService;
import com.zalmevel.ebuilder.form.client.service.emobile.IEtFormDatasetService;
import com.zalmevel.esb.api.rpc.EsbRpcRemoteInterface;
import com.zalmevel.framework.rpc.annotation.RpcReference;
import com.zalmevel.framework.rpc.context.impl.TenantRpcContext;
import com.zalmevel.seconddev.fna.expense.util.DatabaseUtil;
import com.zalmevel.seconddev.fna.expense.util.FexsUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.interceptor.TransactionAspectSupport;

/**
 * (旅游)员工活动费用扣减：
 * 校验报销关联的活动申请金额，均摊差额并结算员工冻结预算
 */
@Service("EsbRpc_employeeExpenseAmount")
public class FexsEmployeeExpenseAmountImpl implements EsbRpcRemoteInterface {
    private final static Logger log = LoggerFactory.getLogger(FexsEmployeeExpenseAmountImpl.class);
    @Autowired
    private HrmCommonDepartmentService hrmCommonDepartmentService;
    @Autowired
    private HrmCommonEmployeeService hrmCommonEmployeeService;
    @RpcReference(group = "ebuilderform")
    RemoteSimpleDataService remoteSimpleDataService;
    @RpcReference(group = "ebuilderform", timeout = 30000)
    private IEtFormDatasetService iEtFormDatasetService;

    @Override
    @Transactional
    public Map<String, Object> execute(Map<String, Object> params) {
        log.info("(旅游)活动费用扣减开始：{}", JSONObject.toJSONString(params));
        Long requestId = FexsUtil.getLong(params.get("requestId"));
        // tenantKey and employeeId fall back to the current RPC tenant context when the params do
        // not carry them.
        String tenantKey = FexsUtil.getString(params.get("tenantKey"), TenantRpcContext.getCurrentTenantKey());
        Long employeeId = FexsUtil.getLong(params.get("employeeId"),TenantRpcContext.getEmployeeIdLong());
        // Current year, used as the budget year for activities planned within this year. Older
        // activities use their own plan year instead (see activityYear below).
        String year = DateUtil.getCurrentYear();
        Long objId = FexsUtil.getLong(params.get("objId"));
        try {
            //获取报销流程中关联的费用申请流程id
            String sql = "select a.relaterequest from bill_expenseDetail a left join wfc_form_data b on (a.form_data_id = b.dataid) where b.requestid= "
                    + requestId + " and a.is_delete = 0 and a.tenant_key = " + FexsUtil.getQuoStr(tenantKey) + "order by a.id";
            Map<String, Object> map = DatabaseUtil.executeSql(DatabaseUtil.getExecuteSqlEntity(sql, "weaver-fna-expense-service"));
            log.info("[FexsEmployeeExpenseAmountImpl]报销流程中关联的费用申请流程requestId:{}", JSONObject.toJSONString(map));
            List<Map<String, Object>> expenseDetailList = DatabaseUtil.getDataSourceList(map);
            List<String> allList = new ArrayList<>();
            // Each relaterequest cell may hold one id or a comma-separated list. All parts go
            // through addNumericId, so for example "12, ab,34" contributes 12 and 34 and drops
            // "ab".
            for (Map<String, Object> expenseDetail : expenseDetailList) {
                String relaterequest = FexsUtil.getString(expenseDetail.get("relaterequest"));
                SecurityUtil.numberCheck(relaterequest);
                if (StringUtils.isNotBlank(relaterequest)) {
                    if (relaterequest.contains(",")) {
                        for (String part : Arrays.asList(StringUtils.split(relaterequest, ","))) {
                            addNumericId(allList, part);
                        }
                    } else {
                        addNumericId(allList, relaterequest);
                    }
                }
            }
            // A reimbursement with no linked request returns success before any write. Nothing is
            // flagged or settled.
            if (CollectionUtil.isEmpty(allList)) {
                log.info("未关联流程，跳过");
                return FexsUtil.putReturnMap(0, "success");
            }
            //去重后拼接为查询条件
            List<String> finalStringList = allList.stream().distinct().collect(Collectors.toList());
            String finalStr = String.join(",", finalStringList);
                BigDecimal totalApplyAmount = BigDecimal.ZERO;
                // The activity table name is resolved per reimbursement request and tenant, and
                // the same name is reused for the final sfysy update.
                String activityTableName = DatabaseUtil.getActivityTableName(requestId, tenantKey);
                String actSql = "select a.id,a.sqje,a.jhsj ,a.hdnr, b.requestid from " + activityTableName + " a left join wfc_form_data b on (a.form_data_id = b.dataid) where b.requestid in(" + finalStr + ")and a.is_delete = 0 and a.tenant_key = " + FexsUtil.getQuoStr(tenantKey);
                Map<String, Object> actReqMap = DatabaseUtil.executeSql(DatabaseUtil.getExecuteSqlEntity(actSql, "weaver-workflow-core-service"));
                log.info("[FexsEmployeeExpenseAmountImpl]报销关联员工活动费用申请:{}", JSONObject.toJSONString(actReqMap));
                List<Map<String, Object>> actReqDataList = DatabaseUtil.getDataSourceList(actReqMap);
                // When none of the linked requests has an activity row, the method skips to
                // success without touching any budget.
                if (CollectionUtil.isNotEmpty(actReqDataList)) {
                    //判断费用申请是否存在不在统一年度的场景
                    int value = 0;
                    int count = 0;
                    List<String> mainIdList = new ArrayList<>();
                    for (Map<String, Object> actReqData : actReqDataList) {
                        String applyRequestId = FexsUtil.getString(actReqData.get("id"));
                        String money = FexsUtil.getString(actReqData.get("sqje"));
                        // A blank or non-numeric sqje makes new BigDecimal throw
                        // NumberFormatException. The outer catch turns that into a rollback and a
                        // -1 result.
                        BigDecimal amount = new BigDecimal(money);
                        totalApplyAmount = totalApplyAmount.add(amount);
                        mainIdList.add(applyRequestId);
                        //获取计划时间 判断是否 不在统一年度
                        String planDate = FexsUtil.getString(actReqData.get("jhsj"));
                        String yearDate = FexsUtil.getYearFirstDay();
                        // A negative result means jhsj falls before FexsUtil.getYearFirstDay().
                        // Such a row counts as old-year in the check below.
                        value = FexsUtil.compareDate(planDate, yearDate);
                        if (value < 0) {
                            count++;
                        }
                    }
                    // count is the number of activity rows planned before 1 January of the current
                    // year. A mix of old and current rows is rejected. When every row is old, or
                    // none is, the check passes. The comparison is against the number of activity
                    // rows.
                    if (count != 0 && count < actReqDataList.size()) {
                        // No data has been written at this point, so returning without setting
                        // rollback-only leaves nothing behind.
                        return FexsUtil.putReturnMap(-1, "存在不在统一年度的活动申请");
                    }
                    //查询报销金额，费用承担部门
                    String sqlThird = "select a.realamount,a.amount,a.departmentid from bill_hrmfinance a left join wfc_form_data b on (a.form_data_id = b.dataid) where b.requestid= "
                            + requestId + " and a.is_delete = 0 and a.tenant_key = " + FexsUtil.getQuoStr(tenantKey);
                    Map<String, Object> expenseInfoMap = DatabaseUtil.executeSql(DatabaseUtil.getExecuteSqlEntity(sqlThird, "weaver-fna-expense-service"));
                    log.info("[FexsEmployeeExpenseAmountImpl]报销流程查询报销金额、费用承担部门:{}", JSONObject.toJSONString(expenseInfoMap));
                    // Only one bill_hrmfinance row is read. Its amount column is the reimbursement
                    // total and departmentid is the department whose budget receives the shared
                    // remainders.
                    Map<String, Object> expenseInfo = DatabaseUtil.getOneDataSource(expenseInfoMap);
                    String realAmountStr = FexsUtil.getString(expenseInfo.get("amount"));
                    String deptId = FexsUtil.getString(expenseInfo.get("departmentid"));
                    BigDecimal realAmount = new BigDecimal(realAmountStr);
                    //如果活动费申请总金额小于报销金额
                    if (totalApplyAmount.compareTo(realAmount) < 0) {
                        return FexsUtil.putReturnMap(-1, "报销相关活动金额不足，请检查");
                    } else {
                        for (Map<String, Object> actReqData : actReqDataList) {
                            String mainId = FexsUtil.getString(actReqData.get("id"));
                            String requestIdStr = FexsUtil.getString(actReqData.get("requestid"));
                            String money = FexsUtil.getString(actReqData.get("sqje"));
                            String activityType = "0";
                            String hdnr = FexsUtil.getString(actReqData.get("hdnr"));
                            // hdnr equal to "4" gives activityType "0", and any other value gives
                            // "1". This type selects which hdlx budget rows shareAmount and
                            // costAmount touch.
                            if (!hdnr.equals("4")) {
                                activityType = "1";
                            }
                            BigDecimal amount = new BigDecimal(money);

                            // Re-reads every detail row of this reimbursement, with its amount and
                            // its linked ids, so that each activity can sum only the rows that
                            // reference it.
                            String sqlSelect = "select a.shenQingJe detail_amount, a.relaterequest from bill_expenseDetail a left join wfc_form_data b on (a.form_data_id = b.dataid) where b.requestid= "
                                    + requestId + " and a.is_delete = 0 and a.tenant_key = " + FexsUtil.getQuoStr(tenantKey);
                            Map<String, Object> sumDetailAmountMap = DatabaseUtil.executeSql(DatabaseUtil.getExecuteSqlEntity(sqlSelect, "weaver-fna-expense-service"));
                            log.info("[FexsEmployeeExpenseAmountImpl]报销明细行汇总金额:{}", JSONObject.toJSONString(sumDetailAmountMap));
                            BigDecimal realAmountDetail = BigDecimal.ZERO;
                            for (Map<String, Object> detail : DatabaseUtil.getDataSourceList(sumDetailAmountMap)) {
                                String[] parts = StringUtils.split(FexsUtil.getString(detail.get("relaterequest")), ",");
                                // A detail row counts toward this activity when any trimmed part
                                // of its relaterequest equals the activity's requestid. For
                                // example, "101, 102" matches request 102. A row linked to several
                                // activities counts in full toward each of them.
                                if (parts != null && Arrays.stream(parts).map(StringUtils::trim).anyMatch(requestIdStr::equals)) {
                                    realAmountDetail = realAmountDetail.add(FexsUtil.getBigDecimal(detail.get("detail_amount")));
                                }
                            }

                            //活动申请金额小于报销明细汇总金额时不进行扣减
                            if (amount.compareTo(realAmountDetail) < 0) {
                                TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
                                return FexsUtil.putReturnMap(-1, "报销相关活动金额不足，请检查活动ID");
                            }
                            // This is the part of the activity's application not used by this
                            // reimbursement. For example, sqje 500 with linked details of 300
                            // leaves 200 to hand back.
                            BigDecimal differenceAmount = amount.subtract(realAmountDetail);
                            String planDate = FexsUtil.getString(actReqData.get("jhsj"));
                            // Activities planned before this year settle against the budget year
                            // taken from the first four characters of jhsj. Current-year
                            // activities use the current year.
                            String activityYear = FexsUtil.compareDate(planDate, FexsUtil.getYearFirstDay()) < 0 ? planDate.substring(0, 4) : year;

                            try {
                                //未报销完的差额均摊回部门员工
                                if (differenceAmount.compareTo(BigDecimal.ZERO) > 0) {
                                    shareAmount(deptId, differenceAmount, activityType, tenantKey, activityYear);
                                }
                                //记录每个活动的消耗金额
                                costAmount(objId, mainId, activityType, tenantKey, employeeId);
                            } catch (Exception e) {
                                TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
                                return FexsUtil.putReturnMap(-1, "均摊金额异常，请检查");
                            }
                        }
                    }

                    //活动申请流程 更新 关联标识
                    for (String id : mainIdList) {
                        SecurityUtil.numberCheck(id);
                        String sqlUpdate = "update " + activityTableName + " set sfysy=1 where id =" + id;
                        Map<String, Object> updateResult = DatabaseUtil.executeSql(DatabaseUtil.getExecuteSqlEntity(sqlUpdate, "weaver-workflow-core-service"));
                        log.info("[FexsEmployeeExpenseAmountImpl] 更新 活动申请流程 关联标识:{}", JSONObject.toJSONString(updateResult));
                    }
                }
            }catch(Exception e){
                log.error("(旅游)活动费用扣减异常", e);
                TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
                return FexsUtil.putReturnMap(-1, "(旅游)活动费用扣减异常，请联系管理员");
            }
            return FexsUtil.putReturnMap(0, "success");
        }

        /**
         * StringUtils.isNumeric is false for null, empty, signed or decimal text, so only plain
         * digit strings are kept. The trimmed value is stored.
         */
        private static void addNumericId(List<String> target, String value) {
            String trimmed = StringUtils.trim(value);
            if (StringUtils.isNumeric(trimmed)) {
                target.add(trimmed);
            }
        }

        /**
         * 将差额均摊到费用承担部门及下属部门员工的可用预算
         *
         * @param deptId         费用承担部门id
         * @param otherAmount    均摊金额
         * @param activityType   活动类型
         * @param tenantKey      租户编号
         * @param currentYear    费用所属年份
         */
        public void shareAmount (String deptId, BigDecimal otherAmount, String activityType, String tenantKey, String currentYear){
            //查询当前活动部门以及下属部门
            List<Long> childDepIdList = hrmCommonDepartmentService.getAllChild(tenantKey, Long.valueOf(deptId));
            childDepIdList.add(Long.valueOf(deptId));
            //查询部门下所有员工
            List<Long> employeeIdList = hrmCommonEmployeeService.getEmployeeIdsByTenantDepts(childDepIdList, tenantKey);
            // Employee ids are quoted and joined for the IN clause on column ry.
            String userIds = String.join(",", employeeIdList.stream().map(x -> FexsUtil.getQuoStr(x.toString())).collect(Collectors.toList()));
            String sqlFourth = "select a.id, a.ry,a.ndkyje,a.syys,a.kyys,a.djzys from uf_hdfzxqkb a where  a.ry in ( " + userIds + " ) and a.nd =" + FexsUtil.getQuoStr(currentYear) + " and a.hdlx=" + SecurityUtil.ecodeForSql(activityType)
                    + " and a.is_delete = 0 and a.tenant_key= " + FexsUtil.getQuoStr(tenantKey);
            Map<String, Object> map = DatabaseUtil.executeSql(DatabaseUtil.getExecuteSqlEntity(sqlFourth, "weaver-ebuilder-form-service"));
            log.info("[FexsCafeExpenseAmountImpl]mainData:{}", JSONObject.toJSONString(map));
            List<Map<String, Object>> actReqDataList = DatabaseUtil.getDataSourceList(map);
            // The divisor is the number of budget rows found for this year and hdlx, not the
            // number of employees. An employee without a matching row gets nothing.
            int userSize = actReqDataList.size();
            // Divides to scale 2 with rounding mode 4, which is HALF_UP in BigDecimal's legacy
            // constants. For example, 100.00 over 3 rows gives 33.33 each, so 99.99 is handed out.
            // When no row matches, dividing by zero throws ArithmeticException, which the caller's
            // inner catch turns into the sharing error.
            BigDecimal averageAmount = otherAmount.divide(BigDecimal.valueOf(userSize), 2, 4);
            log.info("[FexsCafeExpenseAmountImpl]更新可用预算开始");
            for (Map<String, Object> actReqData : actReqDataList) {
                String id = FexsUtil.getString(actReqData.get("id"));
                String empId = FexsUtil.getString(actReqData.get("ry"));
                String availableAmountStr = FexsUtil.getString(actReqData.get("kyys"));
                BigDecimal availableAmount = new BigDecimal(availableAmountStr);
                // Only kyys grows. ndkyje, syys and djzys are read by the query but left
                // unchanged.
                availableAmount = availableAmount.add(averageAmount);
                SecurityUtil.numberCheck(id);
                // Each budget row is written with its own recomputed value, one update per row.
                String sql = "update uf_hdfzxqkb set kyys =" + availableAmount + " where id= " + id;
                DatabaseUtil.executeSql(DatabaseUtil.getExecuteSqlEntity(sql, "weaver-ebuilder-form-service"));
            }
            log.info("[FexsCafeExpenseAmountImpl]更新可用预算结束");
        }

        /**
         * 结算活动的冻结记录：扣减员工冻结预算并写入消耗记录
         *
         * @param objId        消费记录表单对象id
         * @param dataId       数据标识
         * @param activityType 活动类型
         */
        public void costAmount (Long objId, String dataId, String activityType, String
        tenantKey, Long employeeId){
            //查询费用所属年份
            String currentYear = FexsUtil.getCurrentYear();
            //查询该活动的员工冻结记录
            SecurityUtil.numberCheck(dataId);
            // Selects records with czdz 0 whose lcsjid is this activity's row id. Each such record
            // holds one employee's frozen amount in jebd.
            String sql = "select a.ry,a.jebd,a.nd from uf_yghdxfjl a where a.czdz =0 and a.lcsjid= " + dataId +
                    " and a.is_delete = 0 and a.tenant_key= " + FexsUtil.getQuoStr(tenantKey);
            Map<String, Object> recordDataMap = DatabaseUtil.executeSql(DatabaseUtil.getExecuteSqlEntity(sql,
                    "weaver-ebuilder-form-service"));
            log.info("[FexsCafeExpenseAmountImpl]查询员工冻结记录:{}", JSONObject.toJSONString(recordDataMap));
            List<Map<String, Object>> recordDataList = DatabaseUtil.getDataSourceList(recordDataMap);
            List<ModuleField> ebField = iEtFormDatasetService.getFields("fna", objId, "0");
            // Maps each field's dataKey to its fieldId so that FexsUtil.getCostLog can address
            // form fields by key. Collectors.toMap throws IllegalStateException if two fields
            // share a dataKey.
            Map<String, String> ebFieldMap = ebField.stream().filter(x -> StringUtils.isNotBlank(x.getDataKey())).collect(Collectors.toMap(ModuleField::getDataKey, ModuleField::getFieldId));
            List<List<EBDataReqDetailDto>> dataList = new ArrayList<>();

            for (Map<String, Object> recordData : recordDataList) {
                String empId = FexsUtil.getString(recordData.get("ry"));
                String money = FexsUtil.getString(recordData.get("jebd"));
                String recordYear = StringUtils.defaultIfBlank(FexsUtil.getString(recordData.get("nd")), currentYear);
                // The amount is parsed before the budget lookup, so a non-numeric jebd aborts the
                // whole settlement through the caller's catch.
                BigDecimal amount = new BigDecimal(money);
                //查询员工费用信息
                String sqlSecond = "select a.id,a.ry,a.ndkyje,a.syys,a.kyys,a.djzys from uf_hdfzxqkb a where  a.ry =" + FexsUtil.getQuoStr(empId) + " and a.nd =" + FexsUtil.getQuoStr(recordYear) + " and a.hdlx=" + SecurityUtil.ecodeForSql(activityType) + " and a.is_delete = 0 and a.tenant_key= " + FexsUtil.getQuoStr(tenantKey);
                Map<String, Object> feeDataMap = DatabaseUtil.executeSql(DatabaseUtil.getExecuteSqlEntity(sqlSecond, "weaver-ebuilder-form-service"));
                log.info("[FexsCafeExpenseAmountImpl]查询员工冻结记录:{}", JSONObject.toJSONString(feeDataMap));
                // One budget row per employee, year and hdlx is expected. djzys is reduced by the
                // frozen jebd. For example, djzys 800 with jebd 300 becomes 500.
                Map<String, Object> feeData = DatabaseUtil.getOneDataSource(feeDataMap);
                String id = FexsUtil.getString(feeData.get("id"));
                String frozenAmountStr = FexsUtil.getString(feeData.get("djzys"));
                BigDecimal frozenAmount = new BigDecimal(frozenAmountStr);
                frozenAmount = frozenAmount.subtract(amount);

                //更新冻结费用
                if (StringUtils.isNotBlank(id)) {
                    SecurityUtil.numberCheck(id);
                    String sqlThird = "update uf_hdfzxqkb  set djzys = " + frozenAmount + " where id = " + id;
                    Map<String, Object> updateResult = DatabaseUtil.executeSql(DatabaseUtil.getExecuteSqlEntity(sqlThird, "weaver-ebuilder-form-service"));
                    log.info("[FexsCafeExpenseAmountImpl]更新员工冻结费用:{}", JSONObject.toJSONString(updateResult));
                }
                //消耗记录
                dataList.add(FexsUtil.getCostLog(empId, amount.toString(), 2, dataId, ebFieldMap, null));
            }
            // Every log entry is saved in one batch after the loop, with employeeId as the acting
            // user.
            DatabaseUtil.batchSaveEbData(objId, employeeId, tenantKey, dataList);
        }

        /**
         * 活动消耗费用记录
         *
         * @param objId     消费记录表单对象id
         * @param ry        人员
         * @param jebd      金额变动
         * @param operate   操作动作，写入 czdz
         * @param mainId    流程数据id
         * @param tenantKey 租户编号
         */
        public void costLog (Long objId, String ry, String jebd,int operate, String mainId, String tenantKey){
            // These locals are assigned values but are not used to build the saved record.
            int formmodeid = 2256;
            int modedatacreater = 1;
            int modedatacreatertype = 0;
            String date = DateUtil.getCurrDate();
            String time = DateUtil.getCurrTime();
            String year = DateUtil.getCurrentYear();
            String czdz = "0";
            // Codes 0, 1 and 2 map to the matching czdz text. Any other code keeps the default
            // "0".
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
                default:
                    break;
            }
            // Field ids are looked up by dataKey in the same way costAmount does, so the valueMap
            // keys are field ids rather than column names.
            List<ModuleField> ebField = iEtFormDatasetService.getFields("fna", objId, "0");
            Map<String, String> ebFieldMap = ebField.stream().filter(x -> StringUtils.isNotBlank(x.getDataKey())).collect(Collectors.toMap(ModuleField::getDataKey, ModuleField::getFieldId));
            Map<String, Object> valueMap = new HashMap<>();
            valueMap.put(ebFieldMap.get("ry"), ry);
            valueMap.put(ebFieldMap.get("jebd"), jebd);
            valueMap.put(ebFieldMap.get("lcsjid"), mainId);
            valueMap.put(ebFieldMap.get("czdz"), czdz);
            // nd is always the current year here, regardless of the activity's plan year.
            valueMap.put(ebFieldMap.get("nd"), year);
            // ry is parsed as a Long to serve as the record creator, so a non-numeric ry throws
            // NumberFormatException before the save.
            WeaResult result = DatabaseUtil.saveEbData(objId, valueMap, Long.valueOf(ry), tenantKey);
            log.info("[FexsActivityFeeFreezeImpl]insert uf_yghdxfjl:{}", JSONObject.toJSONString(result));
        }
    }
