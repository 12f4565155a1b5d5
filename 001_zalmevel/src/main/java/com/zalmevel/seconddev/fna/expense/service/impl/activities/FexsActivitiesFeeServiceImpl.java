/*
 * Builds each employee's yearly activity-fee record and sums those records per department.
 * initPersonActivityFee reads the current year's amount standards and pages through all active
 * internal employees. For each activity type it either syncs the department on existing
 * uf_hdfzxqkb rows or builds new rows with a prorated amount, then hands them to a thread pool for
 * insertion. getTotalByDeptIdCmd sums the stored rows over a department subtree for the context
 * tenant and returns the totals keyed by a workflow form's field ids. The two methods share only
 * the injected services, so totals reflect whatever rows initialization has written so far.
 */
package com.zalmevel.seconddev.fna.expense.service.impl.activities;

import cn.hutool.core.collection.CollectionUtil;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.cache.base.BaseCache;
import com.zalmevel.common.cache.tablecache.impl.ComInfoCache;
import com.zalmevel.common.hrm.cache.HrmDepartmentComInfo;
import com.zalmevel.common.hrm.service.HrmCommonDepartmentService;
import com.zalmevel.common.hrm.service.HrmCommonEmployeeService;
import com.zalmevel.common.security.util.SecurityUtil;
import com.zalmevel.common.threadPool.ThreadPoolUtil;
import com.zalmevel.common.threadPool.entity.LocalRunnable;
import com.zalmevel.ebuilder.common.util.DateUtil;
import com.zalmevel.ebuilder.form.client.entity.data.EBDataReqDetailDto;
import com.zalmevel.ebuilder.form.client.entity.field.ModuleField;
import com.zalmevel.ebuilder.form.client.service.data.RemoteSimpleDataService;
import com.zalmevel.ebuilder.form.client.service.emobile.IEtFormDatasetService;
import com.zalmevel.framework.rpc.annotation.RpcReference;
import com.zalmevel.seconddev.fna.expense.consts.Constants;
import com.zalmevel.seconddev.fna.expense.service.FexsActivitiesFeeService;
import com.zalmevel.seconddev.fna.expense.util.DatabaseUtil;
import com.zalmevel.seconddev.fna.expense.util.FexsUtil;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.context.TenantContext;
import com.zalmevel.teams.security.context.UserContext;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class FexsActivitiesFeeServiceImpl implements FexsActivitiesFeeService {

    Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * Status codes passed to FexsUtil.putReturnMap; every early failure return uses CODE_FAIL.
     */
    public static final int CODE_FAIL = -1;

    public static final int CODE_SUCCESS = 0;

    public static final String SUCCESS_MSG = "success";

    @Autowired
    private HrmCommonEmployeeService hrmCommonEmployeeService;

    @Autowired
    private HrmCommonDepartmentService hrmCommonDepartmentService;

    @Autowired
    private ComInfoCache comInfoCache;

    /**
     * Reads the field definitions of the target form so rows can be built by field id; calls wait
     * up to 30 seconds.
     */
    @RpcReference(group = "ebuilderform", timeout = 30000)
    private IEtFormDatasetService iEtFormDatasetService;

    @RpcReference(group = "ebuilderform")
    private RemoteSimpleDataService remoteSimpleDataService;

    @Autowired
    private BaseCache baseCache;

    /**
     * Returns a failure map only when the year's standards are missing or repeat an activity type;
     * otherwise it returns success as soon as the insert tasks are queued, so new rows may still
     * be landing after it returns.
     */
    @Override
    public Map<String, Object> initPersonActivityFee(Map<String, Object> params) {
        long startTime = System.currentTimeMillis();
        logger.info("startTime=>{}", startTime);
        String activityStandard = "uf_hdfqjsz";
        String activityAbout = "uf_hdfzxqkb";
        String currentYear = DateUtil.getCurrentYear();
        String dateStr = currentYear + "-01-01";
        long dataSearchStime = FexsUtil.getTimeStampByDateStr(dateStr);
        // Shared page size for both the employee query and the existing-record query.
        int pageSize = 10000;
        // appId and objId fall back to constants; objId selects the form whose fields are read and
        // into which rows are saved.
        String modelId = FexsUtil.getString(params.get("appId"), Constants.EB_ACTIVITY_APP_ID);
        Long objId = FexsUtil.getLong(params.get("objId"), Constants.EB_ACTIVITY_OBJ_ID_0);
        // 管理员工号，用于确定批量写入数据的操作人
        String jobNum = FexsUtil.getString(params.get("jobNum"));
        // Escaped because tenantKey is concatenated into every SQL statement below.
        String tenantKey = SecurityUtil.ecodeForSql(FexsUtil.getString(params.get("tenantKey")));
        logger.info("params=>{}", JSONObject.toJSONString(params));
        // The asynchronous insert uses the first id as the operator, so jobNum must match at least
        // one employee.
        List<Long> adminEmpId = hrmCommonEmployeeService.getEmpIdsByJobNum(jobNum, tenantKey);
        // The subtree of QYS_DEPARTMENT_ID plus the root itself; membership decides the 500 versus
        // 1000 standard for regular activities. The returned list must be mutable for the add
        // below.
        List<Long> childDepIdList = hrmCommonDepartmentService.getAllChild(tenantKey, Constants.QYS_DEPARTMENT_ID);
        childDepIdList.add(Constants.QYS_DEPARTMENT_ID);

        // One row per activity type for the current year, holding its amount standard jebz.
        String sql = "select b.jebz,b.hdlx from  " + activityStandard + "  b  where b.nd = "
                + SecurityUtil.ecodeForSql(currentYear) + " and b.is_delete = 0 and b.tenant_key= "
                + FexsUtil.getQuoStr(tenantKey);
        Map<String, Object> map = DatabaseUtil.executeSql(DatabaseUtil.getExecuteSqlEntity(sql, "weaver-ebuilder-form-service"));
        logger.info("[活动费job]活动费控制全局设置:{}", JSONObject.toJSONString(map));
        List<Map<String, Object>> gobalSetList = DatabaseUtil.getDataSourceList(map);
        if (CollectionUtil.isEmpty(gobalSetList)) {
            return FexsUtil.putReturnMap(CODE_FAIL, currentYear + "年度启用金额标准不存在");
        }
        Set<String> hdlxSet = gobalSetList.stream().map(x -> FexsUtil.getString(x.get("hdlx")))
                .collect(Collectors.toSet());
        // A repeated activity type shrinks the set, e.g. two rows both with hdlx 0 give list size
        // 2 and set size 1, so the run stops.
        if (gobalSetList.size() != hdlxSet.size()) {
            return FexsUtil.putReturnMap(CODE_FAIL, currentYear + "年度启用金额标准不唯一,请检查");
        }
        List<ModuleField> ebField = iEtFormDatasetService.getFields("fna", objId, "0");
        logger.info("ModuleField=>{}", JSONObject.toJSONString(ebField));
        // Maps each form dataKey to its field id; Collectors.toMap throws if two fields share a
        // dataKey.
        Map<String, String> ebFieldMap = ebField.stream().filter(x -> StringUtils.isNotBlank(x.getDataKey()))
                .collect(Collectors.toMap(x -> x.getDataKey(), x -> x.getFieldId()));
        String sql1 = "select count(*) count from employee where sec_level >= 0 and  status = 'normal' and type = 'inside' and department != 0 and delete_type = 0 and tenant_key ="
                + FexsUtil.getQuoStr(tenantKey);
        Map<String, Object> countResult1 = DatabaseUtil
                .executeSql(DatabaseUtil.getExecuteSqlEntity(sql1, "weaver-hrm-service"));
        Map<String, Object> countMap1 = DatabaseUtil.getOneDataSource(countResult1);
        int count1 = FexsUtil.getInteger(countMap1.get("count"));
        // Ceiling division: 25000 employees give 2 full pages plus a remainder, so 3 pages;
        // exactly 20000 gives 2; zero employees give no pages and an empty list.
        int pageNum1 = count1 % pageSize == 0 ? (count1 / pageSize) : (count1 / pageSize + 1);
        List<Map<String, Object>> empList = new ArrayList<>();
        for (Integer i = 0; i < pageNum1; i++) {
            int pageStart = i * pageSize;
            // Ordering by id keeps the offset pages stable so no employee is skipped or read
            // twice.
            String empSql = "select id,created,department, active_date from employee where sec_level >= 0 and  status = 'normal' and type = 'inside' and department != 0 and delete_type = 0 and tenant_key ="
                    + FexsUtil.getQuoStr(tenantKey) + " order by id limit " + pageStart + " , " + pageSize;
            Map<String, Object> empMap = DatabaseUtil.executeSql(DatabaseUtil.getExecuteSqlEntity(empSql, "weaver-hrm-service"));
            empList.addAll(DatabaseUtil.getDataSourceList(empMap));
        }
        logger.error("[活动费job]查询满足条件的员工共:{}", empList.size());
        if (empList.size() > 0) {
            logger.info("[活动费job]查询满足条件的员工:{}", JSONObject.toJSONString(empList.get(0)));
        }
        // Each activity type is processed on its own, with its own batch of new rows and its own
        // insert task.
        for (Map<String, Object> gobal : gobalSetList) {
            List<List<EBDataReqDetailDto>> dataList = new ArrayList<>();
            String moneyStandard = FexsUtil.getString(gobal.get("jebz"));
            // new BigDecimal throws NumberFormatException if jebz is blank or not numeric.
            BigDecimal standard = new BigDecimal(moneyStandard);
            String gobalActivityType = FexsUtil.getString(gobal.get("hdlx"));
            // 初始化 默认是常规
            String activityType = "0";
            if ("0".equals(gobalActivityType)) {
                activityType = "0";
            } else if ("1".equals(gobalActivityType)) {
                activityType = "1";
            }
            // Counts this year's existing records of this type to size the paging below.
            String sql2 = "select count(*) count from uf_hdfzxqkb m where m.nd ="
                    + FexsUtil.getQuoStr(currentYear) + " and m.hdlx=" + activityType + " and m.is_delete = 0 and m.tenant_key= "
                    + FexsUtil.getQuoStr(tenantKey);
            Map<String, Object> countResult2 = DatabaseUtil
                    .executeSql(DatabaseUtil.getExecuteSqlEntity(sql2, "weaver-ebuilder-form-service"));
            Map<String, Object> countMap2 = DatabaseUtil.getOneDataSource(countResult2);
            int count2 = FexsUtil.getInteger(countMap2.get("count"));
            int pageNum2 = count2 % pageSize == 0 ? (count2 / pageSize) : (count2 / pageSize + 1);
            List<Map<String, Object>> empFeeList = new ArrayList<>();
            for (Integer i = 0; i < pageNum2; i++) {
                int pageStart = i * pageSize;
                String sqlR = "select m.id, m.bm, m.ry from  " + activityAbout + " m where m.nd ="
                        + FexsUtil.getQuoStr(currentYear) + " and m.hdlx=" + activityType + " and m.is_delete = 0 and m.tenant_key= "
                        + FexsUtil.getQuoStr(tenantKey) + " order by m.id limit " + pageStart + " , " + pageSize;
                Map<String, Object> empFeeMap = DatabaseUtil.executeSql(DatabaseUtil.getExecuteSqlEntity(sqlR, "weaver-ebuilder-form-service"));
                empFeeList.addAll(DatabaseUtil.getDataSourceList(empFeeMap));
            }
            // Keyed by employee id; Collectors.toMap throws if one employee already has two
            // records for the same year and type.
            Map<String, String> existsEmpIdMap = empFeeList.stream()
                    .collect(Collectors.toMap(x -> FexsUtil.getString(x.get("ry")), x -> FexsUtil.getString(x.get("id"))));
            Map<String, String> existsDepIdMap = empFeeList.stream()
                    .collect(Collectors.toMap(x -> FexsUtil.getString(x.get("ry")), x -> FexsUtil.getString(x.get("bm"))));
            for (Map<String, Object> emp : empList) {
                List<EBDataReqDetailDto> ebDataReqDetailDtoList = new ArrayList<>();
                String empId = FexsUtil.getString(emp.get("id"));
                String created = FexsUtil.getString(emp.get("active_date"));
                String deptId = FexsUtil.getString(emp.get("department"));
                if ("0".equals(gobalActivityType)) { // 常规类型按部门确定标准：指定部门及其下级为500，其余为1000
                    // The employee query excludes department 0, so deptId is a real department id
                    // here. For type 0 this overwrites the standard for every employee, so jebz
                    // only takes effect when hdlx is not 0.
                    if (childDepIdList.contains(Long.parseLong(deptId))) {
                        standard = new BigDecimal("500");
                    } else {
                        standard = new BigDecimal("1000");
                    }
                }
                // 如果存在则不再追加
                if (CollectionUtil.isNotEmpty(existsEmpIdMap) && existsEmpIdMap.keySet().contains(empId)) {
                    // 数字校验
                    SecurityUtil.numberCheck(existsEmpIdMap.get(empId));
                    if (!deptId.equals(existsDepIdMap.get(empId))) { // 如果不是同一部门则修改当前部门
                        logger.info("[活动费job]有需要变更部门的员工{}", empId);
                        // Existing records are never recomputed; only their department is synced,
                        // one synchronous update per moved employee. The record id passed
                        // numberCheck before being concatenated.
                        String updateSql = "update uf_hdfzxqkb set bm =" + FexsUtil.getQuoStr(deptId)
                                + " where id=" + existsEmpIdMap.get(empId);
                        DatabaseUtil.executeSql(
                                DatabaseUtil.getExecuteSqlEntity(updateSql, "weaver-ebuilder-form-service"));
                    }
                    // Employees who already have a record get no new row.
                    continue;
                }
                logger.info("[活动费job]有员工活动费人员ID{}", empId);
                // Counts months from the employee's active date to the end of the year, capped
                // below at 12.
                String dateStr2 = FexsUtil.getYearEnd();
                int months = FexsUtil.getMonths(FexsUtil.stringToDate(created),
                        FexsUtil.stringToDate(dateStr2));
                if (months > 12) { // 最多按12个月计算
                    months = 12;
                }
                // The rate is rounded to two places before multiplying: 6 months gives 0.50 and
                // 1000 × 0.50 = 500.00, while 7 months gives 0.58 and 1000 × 0.58 = 580.00, not
                // 583.33.
                BigDecimal rate = BigDecimal.valueOf(months).divide(BigDecimal.valueOf(12), 2, BigDecimal.ROUND_HALF_UP);

                BigDecimal totalMoney = standard.multiply(rate).setScale(2, BigDecimal.ROUND_HALF_UP);

                // A new record starts with the annual amount, the remaining budget syys and the
                // available budget kyys all equal to the prorated total, and the frozen amount
                // djzys at 0. A dataKey missing from the form yields a null field id.
                ebDataReqDetailDtoList.add(new EBDataReqDetailDto(ebFieldMap.get("nd"), currentYear, false));
                ebDataReqDetailDtoList.add(new EBDataReqDetailDto(ebFieldMap.get("ry"), empId, false));
                ebDataReqDetailDtoList.add(new EBDataReqDetailDto(ebFieldMap.get("ndkyje"), totalMoney.toString(), false));
                ebDataReqDetailDtoList.add(new EBDataReqDetailDto(ebFieldMap.get("syys"), totalMoney.toString(), false));
                ebDataReqDetailDtoList.add(new EBDataReqDetailDto(ebFieldMap.get("kyys"), totalMoney.toString(), false));
                ebDataReqDetailDtoList.add(new EBDataReqDetailDto(ebFieldMap.get("hdlx"), activityType, false));
                ebDataReqDetailDtoList.add(new EBDataReqDetailDto(ebFieldMap.get("djzys"), "0", false));
                ebDataReqDetailDtoList.add(new EBDataReqDetailDto(ebFieldMap.get("bm"), deptId, false));
                dataList.add(ebDataReqDetailDtoList);
            }
            logger.error("本次共插入数据{}", dataList.size());
            // Rows are saved in groups of 200 on a pool thread; a failing group is logged and
            // skipped, and the later groups are still attempted.
            if (CollectionUtil.isNotEmpty(dataList)) {
                ThreadPoolUtil.execute(new LocalRunnable() {
                    @Override
                    public void execute() throws Exception {
                        for (List<List<EBDataReqDetailDto>> group : FexsUtil.splitList(dataList, 200)) {
                            try {
                                long dataInsertStime = System.currentTimeMillis();
                                DatabaseUtil.batchSaveEbData(objId, adminEmpId.get(0), tenantKey, group);
                                logger.error("插入200条数据共花费=>{}", System.currentTimeMillis() - dataInsertStime);
                            } catch (Exception e) {
                                logger.error("插入活动费", e);
                            }
                        }
                    }
                });
            }
        }
        logger.info("endTime=>{}", System.currentTimeMillis());
        logger.info("costTime=>{}", (System.currentTimeMillis() - startTime));
        return FexsUtil.putReturnMap(0, SUCCESS_MSG);
    }


    @Override
    public Map<String, Object> annualCarryForwardCmd(Long employeeId, String tenantKey) {
        return null;
    }

    /**
     * Reads tenant and user from the security context and returns a map under "datas" holding code
     * 0 and one "field"+id entry per output field; only a missing workflowId or an unknown
     * department returns a failure map.
     */
    @Override
    public Map<String, Object> getTotalByDeptIdCmd(String workflowId, String hdlx, Long departmentId) {
        SimpleEmployee simpleEmployee = UserContext.getCurrentUser();
        logger.info("simpleEmployee:{}", JSONObject.toJSONString(simpleEmployee));
        String tenantKey = TenantContext.getCurrentTenantKey();
        Long employeeId = UserContext.getCurrentEmployeeId();
        logger.info("[获取部门活动费]hdlx{},departmentId{}", hdlx, departmentId);
        Map<String, Object> resultMap = new HashMap<>();
        workflowId = SecurityUtil.ecodeForSql(workflowId);
        hdlx = SecurityUtil.ecodeForSql(hdlx);

        if (workflowId == null) {
            return FexsUtil.putReturnMap(CODE_FAIL, "缺失参数");
        }
        // Resolves the workflow's main table, then the field ids of bmys, bmyyje and bmsyje, which
        // become the response keys.
        String mainTableName = DatabaseUtil.getMainTableName("weaver-workflow-core-service", workflowId, tenantKey);
        String fieldId1 = DatabaseUtil.getFieldIdByDataKey("weaver-workflow-core-service", mainTableName, "bmys", true, tenantKey);
        String fieldId2 = DatabaseUtil.getFieldIdByDataKey("weaver-workflow-core-service", mainTableName, "bmyyje", true, tenantKey);
        String fieldId3 = DatabaseUtil.getFieldIdByDataKey("weaver-workflow-core-service", mainTableName, "bmsyje", true, tenantKey);

        // 缺少参数时返回空值
        if (hdlx == null || departmentId == null) {
            // With no activity type or department, the three fields come back as empty strings
            // under a success code.
            resultMap.put("code", 0);
            resultMap.put("field" + fieldId1, Collections.singletonMap("value", ""));
            resultMap.put("field" + fieldId2, Collections.singletonMap("value", ""));
            resultMap.put("field" + fieldId3, Collections.singletonMap("value", ""));
            return Collections.singletonMap("datas", resultMap);
        }
        // 默认设置为常规
        String activityType = "";
        // Only hdlx 5 maps to type 1; every other value, including unknown ones, reads type 0
        // records.
        if (!hdlx.equals("5")) {
            activityType = "0";
        } else {
            activityType = "1";
        }
        // The department must exist in the department cache before its subtree is queried.
        HrmDepartmentComInfo departmentComInfo = comInfoCache.getCacheById(HrmDepartmentComInfo.class, departmentId);

        if (departmentComInfo == null) {
            return FexsUtil.putReturnMap(CODE_FAIL, "部门信息异常");
        }
        // 部门及其所有下级部门
        List<Long> childDepIdList = hrmCommonDepartmentService.getAllChild(tenantKey, departmentId);
        childDepIdList.add(departmentId);
        // Builds a quoted IN list, e.g. ids 10 and 11 become '10','11'.
        String allDeptId = String.join(",", childDepIdList.stream().map(x -> FexsUtil.getQuoStr(x.toString())).collect(Collectors.toList()));
        // There is no year condition, so records of every year for these departments and this type
        // are summed.
        String sqlFourth = "select a.ry,a.ndkyje,a.syys,a.kyys,a.djzys from uf_hdfzxqkb a where  a.bm in ( " + allDeptId + " ) and a.hdlx=" + activityType + " and a.is_delete = 0 and a.tenant_key= " + FexsUtil.getQuoStr(tenantKey);
        Map<String, Object> dataMap = DatabaseUtil.executeSql(DatabaseUtil.getExecuteSqlEntity(sqlFourth, "weaver-ebuilder-form-service"));
        logger.info("[获取部门活动费]人员活动费:{}", JSONObject.toJSONString(dataMap));

        List<Map<String, Object>> dataList = DatabaseUtil.getDataSourceList(dataMap);
        BigDecimal totalAvailableAmount = BigDecimal.ZERO;
        BigDecimal totalNdkyAmount = BigDecimal.ZERO;
        BigDecimal totalFrozenAmount = BigDecimal.ZERO;
        // new BigDecimal throws if any amount column is empty or not numeric.
        for (Map<String, Object> data : dataList) {
            String ndkyAmount = FexsUtil.getString(data.get("ndkyje"));
            String availableAmount = FexsUtil.getString(data.get("kyys"));
            String frozenAmount = FexsUtil.getString(data.get("djzys"));
            totalAvailableAmount = totalAvailableAmount.add(new BigDecimal(availableAmount));
            totalNdkyAmount = totalNdkyAmount.add(new BigDecimal(ndkyAmount));
            totalFrozenAmount = totalFrozenAmount.add(new BigDecimal(frozenAmount));
        }
        // Two fixed decimals and no grouping separators, e.g. 1234.5 prints as 1234.50.
        DecimalFormat df = new DecimalFormat("#######################################0.00");
        resultMap.put("code", 0);
        // bmys gets the annual total, bmyyje the used part (annual minus available) and bmsyje the
        // available total, e.g. annual 1500 and available 900 give 1500.00, 600.00 and 900.00.
        resultMap.put("field" + fieldId1, Collections.singletonMap("value", df.format(totalNdkyAmount)));
        resultMap.put("field" + fieldId2, Collections.singletonMap("value", df.format(totalNdkyAmount.subtract(totalAvailableAmount))));
        resultMap.put("field" + fieldId3, Collections.singletonMap("value", df.format(totalAvailableAmount)));
        return Collections.singletonMap("datas", resultMap);
    }
}
