/*
 * Reconciles the current year's activity-fee rows in uf_hdfzxqkb against the employee table for
 * the current tenant. Both public cleanup methods first page through employees and fee rows with
 * the two query helpers. They then sort fee ids into lists in memory and log each list, and only
 * when the matching flag is true do they pass a list to a batch update helper, so a call with
 * every flag false only reads and logs. The update helpers rewrite kyys and ndkyje, or set
 * is_delete to 3, which drops rows out of later queryEmpFeeList results. bakData copies the whole
 * table into a backup table, and updateSfysy clears sfysy on a workflow request's main form row.
 */
package com.zalmevel.seconddev.fna.expense.service.impl.activities;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.hrm.service.HrmCommonDepartmentService;
import com.zalmevel.common.security.util.SecurityUtil;
import com.zalmevel.ebuilder.common.util.DateUtil;
import com.zalmevel.ebuilder.common.util.TenantContext;
import com.zalmevel.seconddev.fna.expense.consts.Constants;
import com.zalmevel.seconddev.fna.expense.service.FexsCleanDataService;
import com.zalmevel.seconddev.fna.expense.util.DatabaseUtil;
import com.zalmevel.seconddev.fna.expense.util.FexsUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class FexsCleanDataImpl implements FexsCleanDataService {
    private static final Logger log = LoggerFactory.getLogger(FexsCleanDataImpl.class);

    /**
     * Supplies the descendant departments of Constants.QYS_DEPARTMENT_ID, which decide whether an
     * active employee's row is halved or doubled.
     */
    @Autowired
    private HrmCommonDepartmentService hrmCommonDepartmentService;

    /**
     * Sorts each type-"0" fee row into at most one action list, checking in a fixed order: an
     * unknown employee is skipped, then sec_level below zero, then a status other than "normal",
     * then the department tree. Each flag only controls whether its list is written back; every
     * list is logged either way.
     */
    @Override
    public void cleanActivityFee(boolean isCleanUp, boolean isFreeFee, boolean isDivideTwo, boolean multiplyTwo) {
        String tenantKey = TenantContext.getCurrentTenantKey();

        List<Map<String, Object>> employeeList = queryEmpList(tenantKey);
        // Collectors.toMap throws IllegalStateException on a repeated key, so a duplicated
        // employee id aborts the whole run before anything is updated.
        Map<String, Map<String, Object>> empMap = employeeList.stream().collect(Collectors.toMap(x -> FexsUtil.getString(x.get("id")), x -> x));
        Map<String, Integer> levelMap = employeeList.stream().collect(Collectors.toMap(x -> FexsUtil.getString(x.get("id")), x -> FexsUtil.getInteger(x.get("sec_level"))));

        List<Map<String, Object>> empFeeList = queryEmpFeeList("0", tenantKey);

        // Adding the root makes sure that rows booked directly to that department also count as
        // inside the tree.
        List<Long> childDepIdList = hrmCommonDepartmentService.getAllChild(tenantKey, Constants.QYS_DEPARTMENT_ID);
        childDepIdList.add(Constants.QYS_DEPARTMENT_ID);

        List<String> cleanFeeList = new ArrayList<>();
        List<String> freeFeeList = new ArrayList<>();
        List<String> divideTwoList = new ArrayList<>();
        List<String> multiplyTwoList = new ArrayList<>();
        for (Map<String, Object> empFee : empFeeList) {
            String id = FexsUtil.getString(empFee.get("id"));
            String employeeId = FexsUtil.getString(empFee.get("ry"));
            Long departmentId = FexsUtil.getLong(empFee.get("bm"));
            Map<String, Object> employeeObj = empMap.get(employeeId);
            Integer secLevel = levelMap.get(employeeId);
            BigDecimal ndkyje = FexsUtil.getBigDecimal(empFee.get("ndkyje"));
            // Fee rows whose ry is not among the active, departmented employees are left alone
            // here; cleanNotExistEmpFee handles them.
            if (employeeObj == null || !levelMap.containsKey(employeeId)) {
                log.error("人员不存在跳过{}", employeeId);
                continue;
            }
            String type = FexsUtil.getString(employeeObj.get("type"));
            String status = FexsUtil.getString(employeeObj.get("status"));
            // A negative security level takes priority over status and department, so such a row
            // is only ever put in the clean list.
            if (secLevel < 0) {
                cleanFeeList.add(id);
                continue;
            }
            // This check only runs for rows whose sec_level is zero or more.
            if (!"normal".equals(status)) {
                freeFeeList.add(id);
                continue;
            }
            if (childDepIdList.contains(departmentId)) {
                // BigDecimal.compareTo returns -1 when 500 is smaller, so only amounts strictly
                // above 500 are halved: in the tree, 600 is halved and 500 is left as it is.
                if (new BigDecimal("500").compareTo(ndkyje) == -1) {
                    divideTwoList.add(id);
                }
                continue;
            }
            // Greater than -1 means 500 is at least ndkyje, so outside the tree 500 and 200 are
            // doubled while 600 is not.
            if (new BigDecimal("500").compareTo(ndkyje) > -1) {
                multiplyTwoList.add(id);
            }
        }

        // The log text gets a line break after the 1st, 11th, 21st and later ids, because index 0
        // already satisfies index % 10 == 0.
        StringBuilder sb = new StringBuilder();
        int index = 0;
        for (String s : cleanFeeList) {
            sb.append(s + ",");
            if (index % 10 == 0) {
                sb.append(",\n");
            }
            index++;
        }
        log.error("cleanFeeList=>{}", sb);
        if (isCleanUp) {
            cleanEmpFeeByIdList(cleanFeeList, tenantKey);
        }

        sb = new StringBuilder();
        index = 0;
        for (String s : freeFeeList) {
            sb.append(s);
            if (index % 10 == 0) {
                sb.append("\n");
            }
            index++;
        }
        log.error("freeFeeList=>{}", JSONObject.toJSONString(sb));
        if (isFreeFee) {
            freeEmpFeeByIdList(freeFeeList, tenantKey);
        }

        sb = new StringBuilder();
        index = 0;
        for (String s : divideTwoList) {
            sb.append(s);
            if (index % 10 == 0) {
                sb.append("\n");
            }
            index++;
        }
        log.error("divideTwoList=>{}", JSONObject.toJSONString(sb));
        if (isDivideTwo) {
            divideTwoEmpFeeByIdList(divideTwoList, tenantKey);
        }

        sb = new StringBuilder();
        index = 0;
        for (String s : multiplyTwoList) {
            sb.append(s);
            if (index % 10 == 0) {
                sb.append("\n");
            }
            index++;
        }
        log.error("multiplyTwoList=>{}", JSONObject.toJSONString(sb));
        if (multiplyTwo) {
            multiplyEmpFeeByIdList(multiplyTwoList, tenantKey);
        }
    }

    /**
     * Soft-deletes fee rows of both activity types "0" and "1" whose ry is missing from the
     * employee query. That query excludes department 0 and any delete_type other than 0, so rows
     * of such employees are removed too.
     */
    @Override
    public void cleanNotExistEmpFee(boolean isCleanUp) {
        String tenantKey = TenantContext.getCurrentTenantKey();

        List<Map<String, Object>> employeeList = queryEmpList(tenantKey);
        Map<String, Integer> levelMap = employeeList.stream().collect(Collectors.toMap(x -> FexsUtil.getString(x.get("id")), x -> FexsUtil.getInteger(x.get("sec_level"))));

        List<Map<String, Object>> empFeeList = queryEmpFeeList("0", tenantKey);
        List<String> idList = new ArrayList<>();
        for (Map<String, Object> empFee : empFeeList) {
            String id = FexsUtil.getString(empFee.get("id"));
            String employeeId = FexsUtil.getString(empFee.get("ry"));
            if (!levelMap.containsKey(employeeId)) {
                idList.add(id);
            }
        }

        List<Map<String, Object>> empFeeList2 = queryEmpFeeList("1", tenantKey);
        for (Map<String, Object> empFee : empFeeList2) {
            String id = FexsUtil.getString(empFee.get("id"));
            String employeeId = FexsUtil.getString(empFee.get("ry"));
            if (!levelMap.containsKey(employeeId)) {
                log.error("人员不存在跳过{}", employeeId);
                idList.add(id);
            }
        }

        log.error("deleteIdList=>{}", JSONObject.toJSONString(idList));
        if (isCleanUp) {
            deleteEmpFeeByIdList(idList, tenantKey);
        }
    }

    /**
     * Loads id, bm, ry and ndkyje for live rows of one activity type in the current year. It
     * counts first, then fetches pages of 10000 ordered by id so that the pages neither overlap
     * nor skip rows.
     */
    private List<Map<String, Object>> queryEmpFeeList(String activityType, String tenantKey) {
        int pageSize = 10000;
        String currentYear = DateUtil.getCurrentYear();
        String activityAbout = "uf_hdfzxqkb";
        // activityType is concatenated without quotes; callers pass only "0" or "1".
        String sql2 = "select count(*) count from " + activityAbout + "  m where m.nd =" + FexsUtil.getQuoStr(currentYear) + " and m.hdlx=" + activityType + " and m.is_delete = 0 and m.tenant_key= " + FexsUtil.getQuoStr(tenantKey);
        Map<String, Object> countResult2 = DatabaseUtil.executeSql(DatabaseUtil.getExecuteSqlEntity(sql2, "weaver-ebuilder-form-service"));
        Map<String, Object> countMap2 = DatabaseUtil.getOneDataSource(countResult2);
        int count2 = FexsUtil.getInteger(countMap2.get("count"));
        // Ceiling division: a count of 25000 gives 3 pages, 20000 gives 2, and 0 gives none, which
        // returns an empty list.
        int pageNum2 = (count2 % pageSize == 0) ? (count2 / pageSize) : (count2 / pageSize + 1);
        List<Map<String, Object>> empFeeList = new ArrayList<>();
        for (Integer i = 0; i < pageNum2; i++) {
            int pageStart = i * pageSize;
            String sqlR = "select m.id, m.bm, m.ry, m.ndkyje from  " + activityAbout + " m where m.nd =" + FexsUtil.getQuoStr(currentYear) + " and m.hdlx=" + activityType + " and m.is_delete = 0 and m.tenant_key= " + FexsUtil.getQuoStr(tenantKey) + " order by m.id limit " + pageStart + " , " + pageSize;
            Map<String, Object> empFeeMap = DatabaseUtil.executeSql(DatabaseUtil.getExecuteSqlEntity(sqlR, "weaver-ebuilder-form-service"));
            empFeeList.addAll(DatabaseUtil.getDataSourceList(empFeeMap));
        }
        log.error("empFeeList size=>{}", empFeeList.size());
        return empFeeList;
    }

    /**
     * Pages through the employee table the same way as queryEmpFeeList, counting first and then
     * reading 10000 rows at a time. It keeps only rows with a nonzero department and delete_type
     * 0, and returns the sec_level, type and status columns that the cleanup methods read.
     */
    private List<Map<String, Object>> queryEmpList(String tenantKey) {
        int pageSize = 10000;
        String sql1 = "select count(*) count from employee where department != 0 and delete_type = 0 and tenant_key =" + FexsUtil.getQuoStr(tenantKey);
        Map<String, Object> countResult1 = DatabaseUtil.executeSql(DatabaseUtil.getExecuteSqlEntity(sql1, "weaver-hrm-service"));
        Map<String, Object> countMap1 = DatabaseUtil.getOneDataSource(countResult1);
        int count1 = FexsUtil.getInteger(countMap1.get("count"));
        int pageNum1 = (count1 % pageSize == 0) ? (count1 / pageSize) : (count1 / pageSize + 1);
        List<Map<String, Object>> empList = new ArrayList<>();
        for (Integer i = 0; i < pageNum1; i++) {
            int pageStart = i * pageSize;
            String empSql = "select id,created,department, active_date, sec_level, type, status from employee where    department != 0 and delete_type = 0 and tenant_key =" + FexsUtil.getQuoStr(tenantKey) + " order by id limit " + pageStart + " , " + pageSize;
            Map<String, Object> empMap = DatabaseUtil.executeSql(DatabaseUtil.getExecuteSqlEntity(empSql, "weaver-hrm-service"));
            empList.addAll(DatabaseUtil.getDataSourceList(empMap));
        }
        log.error("empList size=>{}", empList.size());
        return empList;
    }

    /**
     * Sets kyys to 0 for the given ids. The kyys > 0 condition means rows that are already zero or
     * negative are not touched.
     */
    private void freeEmpFeeByIdList(List<String> idList, String tenantKey) {
        for (List<String> groupIdList : FexsUtil.splitList(idList, 500)) {
            String idStr = groupIdList.stream().collect(Collectors.joining(","));
            String sql = "update uf_hdfzxqkb set  kyys = 0 where id in (" + SecurityUtil.ecodeForSql(idStr) + ") and kyys > 0 and tenant_key = " + FexsUtil.getQuoStr(tenantKey);
            DatabaseUtil.executeSql(DatabaseUtil.getExecuteSqlEntity(sql, "weaver-ebuilder-form-service"));
        }
    }

    /**
     * Takes the annual amount back out of kyys: kyys 800 with ndkyje 300 becomes kyys 500 with
     * ndkyje 0. The ndkyje > 0 condition means a second run changes nothing.
     */
    private void cleanEmpFeeByIdList(List<String> idList, String tenantKey) {
        for (List<String> groupIdList : FexsUtil.splitList(idList, 500)) {
            String idStr = groupIdList.stream().collect(Collectors.joining(","));
            String sql = "update uf_hdfzxqkb set  kyys = kyys - ndkyje, ndkyje = 0 where id in (" + SecurityUtil.ecodeForSql(idStr) + ") and ndkyje> 0 and tenant_key = " + FexsUtil.getQuoStr(tenantKey);
            DatabaseUtil.executeSql(DatabaseUtil.getExecuteSqlEntity(sql, "weaver-ebuilder-form-service"));
        }
    }

    /**
     * Halves ndkyje and takes the removed half out of kyys: 800/600 becomes 500/300. kyys is
     * listed first so it reads the original ndkyje, even on databases that apply SET assignments
     * left to right. There is no check on the current values, so every run halves again.
     */
    private void divideTwoEmpFeeByIdList(List<String> idList, String tenantKey) {
        for (List<String> groupIdList : FexsUtil.splitList(idList, 500)) {
            String idStr = groupIdList.stream().collect(Collectors.joining(","));
            String sql = "update uf_hdfzxqkb set kyys = kyys - ndkyje/2, ndkyje = ndkyje/2 where id in (" + SecurityUtil.ecodeForSql(idStr) + ") and tenant_key = " + FexsUtil.getQuoStr(tenantKey);
            DatabaseUtil.executeSql(DatabaseUtil.getExecuteSqlEntity(sql, "weaver-ebuilder-form-service"));
        }
    }

    /**
     * Doubles ndkyje and adds the old amount to kyys: kyys 300 with ndkyje 200 becomes 500 with
     * 400. As with halving, a second run doubles again.
     */
    private void multiplyEmpFeeByIdList(List<String> idList, String tenantKey) {
        for (List<String> groupIdList : FexsUtil.splitList(idList, 500)) {
            String idStr = groupIdList.stream().collect(Collectors.joining(","));
            String sql = "update uf_hdfzxqkb set kyys = kyys + ndkyje, ndkyje = ndkyje * 2 where id in (" + SecurityUtil.ecodeForSql(idStr) + ") and tenant_key = " + FexsUtil.getQuoStr(tenantKey);
            DatabaseUtil.executeSql(DatabaseUtil.getExecuteSqlEntity(sql, "weaver-ebuilder-form-service"));
        }
    }

    /**
     * Marks rows with is_delete = 3 instead of removing them; queryEmpFeeList keeps only is_delete
     * = 0, so marked rows no longer appear there.
     */
    private void deleteEmpFeeByIdList(List<String> idList, String tenantKey) {
        for (List<String> groupIdList : FexsUtil.splitList(idList, 500)) {
            String idStr = groupIdList.stream().collect(Collectors.joining(","));
            String sql = "update uf_hdfzxqkb set is_delete = 3 " + " where id in (" + SecurityUtil.ecodeForSql(idStr) + ") and tenant_key = " + FexsUtil.getQuoStr(tenantKey);
            DatabaseUtil.executeSql(DatabaseUtil.getExecuteSqlEntity(sql, "weaver-ebuilder-form-service"));
        }
    }

    /**
     * Copies every row of uf_hdfzxqkb, for all tenants and years, into the backup table, and
     * returns the raw execution result.
     */
    @Override
    public Map<String, Object> bakData() {
        String sql = "insert into uf_uf_hdfzxqkb_bak(id,form_data_id, data_index,create_time,update_time,is_delete,ry, nd,hdlx,kyys,ndkyje,bm,djzys,syys) \n" +
                " select id,form_data_id, data_index,create_time,update_time,is_delete,ry, nd,hdlx,kyys,ndkyje,bm,djzys,syys from uf_hdfzxqkb";
        return DatabaseUtil.executeSql(DatabaseUtil.getExecuteSqlEntity(sql, "weaver-ebuilder-form-service"));
    }

    /**
     * Looks up the form data id for the request, resolves the workflow's main table, and sets
     * sfysy = 0 on the row whose form_data_id matches.
     */
    @Override
    public WeaResult updateSfysy(Long requestId) {
        String tenantKey = TenantContext.getCurrentTenantKey();
        String sql1 = "select dataid from wfc_form_data where requestid = " + requestId;
        Map<String, Object> dataResult = DatabaseUtil.executeSql(DatabaseUtil.getExecuteSqlEntity(sql1, "weaver-ebuilder-form-service"));
        Map<String, Object> dataMap = DatabaseUtil.getOneDataSource(dataResult);
        String dataid = FexsUtil.getString(dataMap.get("dataid"));
        // dataid goes through SecurityUtil.numberCheck because it is concatenated straight into
        // the update statement below.
        SecurityUtil.numberCheck(dataid);
        String tableName = DatabaseUtil.getMainTableNameByRequestId("weaver-workflow-core-service",requestId.toString(),tenantKey);

        String sql2 = "update " + tableName + " set sfysy = 0 where form_data_id = " + dataid;
        dataResult = DatabaseUtil.executeSql(DatabaseUtil.getExecuteSqlEntity(sql2, "weaver-ebuilder-form-service"));
        // The success result carries the executed SQL text and not the update's outcome.
        return WeaResult.success(sql2);
    }
}
