/*
 * Reads assessment, form metadata, department and employee rows through the injected
 * DatabaseUtils, and every method uses it the same way. Each method builds a positional parameter
 * list ending with Constants.TENANT_KEY, converts it with querySqlParamEntity and runs the SQL
 * with executeForQuery under the fixed source type and group id. It then unpacks the rows with
 * getDataSourceList. Every query also requires delete_type=0, and the methods share no state
 * besides the helper, so they can be called in any order. Exceptions are caught and logged, so an
 * empty result can mean either no matching row or a failed query.
 */
package com.zalmevel.seconddev.chapanda.beisen.dao;

import com.zalmevel.ebuilder.datasource.api.entity.SqlParamEntity;
import com.zalmevel.seconddev.chapanda.beisen.constant.Constants;
import com.zalmevel.seconddev.chapanda.beisen.util.DatabaseUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 贝森绩效考核数据dao
 *
 *
 **/
@Component
public class HrmAssessmentNewDao {
    private static final Logger log = LoggerFactory.getLogger(HrmAssessmentNewDao.class);

    /**
     * Helper that every method relies on to bind parameters, run the SQL and unpack rows; it must
     * be injected by Spring before any method is called.
     */
    @Autowired
    private DatabaseUtils databaseUtils;

    /**
     * Returns the id of the uf_jxsjtz row matching all four arguments for the current tenant,
     * taking only the first row, so if several rows match, the one chosen depends on the order the
     * database returns them in. The value goes through String.valueOf, so a row id of 123 gives
     * "123" and a null id gives the text "null"; no match or an exception gives "".
     */
    public String getAssessmentData(String khnf, String khzq, String jxhdid, String bkhr) {
        String groupId = "weaver-ebuilder-form-service";
        String sourceType = "LOGIC";
        String id = "";
        try {
            String dataSql = " select id from uf_jxsjtz " +
                    " where khnf = ? " +
                    " and khzq = ? " +
                    " and jxhdid = ? " +
                    " and bkhr = ? " +
                    " and tenant_key=? \n and delete_type=0";
            log.error("dataSql:" + dataSql);
            // Parameters are bound by position, so this list must follow the order of the ? marks:
            // khnf, khzq, jxhdid, bkhr, then the tenant key. The 100 is only an initial capacity.
            List<String> paramList = new ArrayList<String>(100);
            paramList.add(khnf);
            paramList.add(khzq);
            paramList.add(jxhdid);
            paramList.add(bkhr);
            paramList.add(Constants.TENANT_KEY);
            final List<SqlParamEntity> sqlParamList = databaseUtils.querySqlParamEntity(paramList);
            // The raw result map is not read here; getDataSourceList pulls the row list out of it.
            Map<String, Object> result = databaseUtils.executeForQuery(sourceType, groupId, dataSql, sqlParamList);
            List<Map<String, Object>> recordList = databaseUtils.getDataSourceList(result);
            log.error("recordList:{}", recordList.size());
            if (recordList.size() > 0) {
                id = String.valueOf(recordList.get(0).get("id"));
            }
        } catch (Exception e) {
            log.error("e:{}", e);
        }
        return id;
    }

    /**
     * Maps a table name to its form_id in form_table for the current tenant, returning the first
     * row's value as text, or "" when nothing matches or the query fails.
     */
    public String queryTableFormId(String tableName) {
        String sourceType = "LOGIC";
        String groupId = "weaver-ebuilder-form-service";
        String form_id = "";
        try {
            String dataSql = " select form_id from form_table where table_name=? and delete_type=0 and tenant_key=?";
            log.error("dataSql:" + dataSql);
            List<String> paramList = new ArrayList<String>(100);
            paramList.add(tableName);
            paramList.add(Constants.TENANT_KEY);
            final List<SqlParamEntity> sqlParamList = databaseUtils.querySqlParamEntity(paramList);
            Map<String, Object> result = databaseUtils.executeForQuery(sourceType, groupId, dataSql, sqlParamList);
            List<Map<String, Object>> recordList = databaseUtils.getDataSourceList(result);
            log.error("queryTableFormId:" + recordList.size());
            if (recordList.size() > 0) {
                Map<String, Object> recordMap = recordList.get(0);
                form_id = String.valueOf(recordMap.get("form_id"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            log.error("queryTableFormId:e:" + e);
        }
        return form_id;
    }

    /**
     * Returns a map from data_key to field id in eteams.form_field, limited to non-deleted fields
     * of the form whose table is formTable and to rows with sub_form_id null. title and form_id
     * are selected but not copied into the map, and a repeated data_key keeps the id of the last
     * row read.
     */
    public Map<String, Object> queryFromTableField(String formTable, List<String> dataKeyList) {
        String groupId = "weaver-ebuilder-form-service";
        String sourceType = "LOGIC";
        Map<String, Object> fieldMap = new HashMap<>();
        try {
            // The keys are joined with commas and written into the SQL text as they stand, not
            // bound as parameters, so each entry must already be written the way the in(...) list
            // needs it; for example, "'a'" and "'b'" give data_key in('a','b'). An empty list
            // yields in() in the SQL.
            String dataKey = dataKeyList.stream().collect(Collectors.joining(","));
            String dataSql = " select id,form_id,title,data_key  from eteams.form_field " +
                    " where form_id in( select form_id from eteams.form_table where table_name=? and delete_type=0 and tenant_key=? )" +
                    " \n and data_key in(" + dataKey + ")" +
                    "\n and sub_form_id is null " +
                    " and tenant_key=? \n and delete_type=0";
            log.error("queryFromTableField--dataSql:" + dataSql);
            // Three parameters for three ? marks: the table name and tenant key for the subquery,
            // then the tenant key again for the outer form_field filter.
            List<String> paramList = new ArrayList<String>(100);
            paramList.add(formTable);
            paramList.add(Constants.TENANT_KEY);
            paramList.add(Constants.TENANT_KEY);
            final List<SqlParamEntity> sqlParamList = databaseUtils.querySqlParamEntity(paramList);
            Map<String, Object> result = databaseUtils.executeForQuery(sourceType, groupId, dataSql, sqlParamList);
            List<Map<String, Object>> recordList = databaseUtils.getDataSourceList(result);
            log.error("queryFromTableField:" + recordList.size());
            for (Map<String, Object> recordMap : recordList) {
                String data_key = String.valueOf(recordMap.get("data_key"));
                String id = String.valueOf(recordMap.get("id"));
                fieldMap.put(data_key, id);
            }
        } catch (Exception e) {
            log.error("queryFromTableField:e:" + e);
        }
        return fieldMap;
    }

    /**
     * 通过员工id查询其个人邮箱
     *
     * @param employeeId 员工id
     */
    public String queryEmailByEmployeeId(String employeeId) {
        String groupId = "weaver-ebuilder-form-service";
        String sourceType = "LOGIC";
        String gryx = "";
        try {
            // Reads gryx from the ft_1152026012537184302 row whose id equals employee.formdata.
            // Both tables are filtered by tenant and delete_type, which is why the tenant key is
            // bound twice, and an employee with no joined row yields no record and so "".
            String dataSql = " select k.gryx from eteams.employee t\n" +
                    " inner join eteams.ft_1152026012537184302 k on k.id = t.formdata\n" +
                    " where t.id=? " +
                    " and t.tenant_key=?" +
                    " \n and t.delete_type=0" +
                    " and k.tenant_key=?" +
                    " \n and k.delete_type=0";
            log.error("queryEmailByEmployeeId--dataSql:" + dataSql);
            List<String> paramList = new ArrayList<String>(100);
            paramList.add(employeeId);
            paramList.add(Constants.TENANT_KEY);
            paramList.add(Constants.TENANT_KEY);
            final List<SqlParamEntity> sqlParamList = databaseUtils.querySqlParamEntity(paramList);
            Map<String, Object> result = databaseUtils.executeForQuery(sourceType, groupId, dataSql, sqlParamList);
            List<Map<String, Object>> recordList = databaseUtils.getDataSourceList(result);
            log.error("queryEmailByEmployeeId:" + recordList.size());
            if (recordList.size() > 0) {
                Object email = recordList.get(0).get("gryx");
                // A null gryx becomes "" instead of the text "null" that String.valueOf alone
                // would give.
                gryx = email == null ? "" : String.valueOf(email);
            }
        } catch (Exception e) {
            log.error("queryEmailByEmployeeId:e:" + e);
        }
        return gryx;
    }

    /**
     * 查询启用部门的编码与id对应数据，以便于后续通过编码拿到部门id
     * **/
    public Map<String, Object> queryDepartmentData() {
        // Builds a code-to-id map of departments with status 1, with the same query and mapping as
        // HrmDepartmentDao.queryDepartmentData. A null code becomes the key "null", and a repeated
        // code keeps the id of the last row read.
        String groupId = "weaver-ebuilder-form-service";
        String sourceType = "LOGIC";
        Map<String, Object> dataMap = new HashMap<>();
        try {
            String dataSql = " select code,id from eteams.department where status = 1 " +
                    " and tenant_key=? \n and delete_type=0 ";
            log.error("dataSql:" + dataSql);
            List<String> paramList = new ArrayList<String>(100);
            paramList.add(Constants.TENANT_KEY);
            final List<SqlParamEntity> sqlParamList = databaseUtils.querySqlParamEntity(paramList);
            Map<String, Object> result = databaseUtils.executeForQuery(sourceType, groupId, dataSql, sqlParamList);
            List<Map<String, Object>> recordList = databaseUtils.getDataSourceList(result);
            log.error("recordList:" + recordList.size());
            for (int i = 0; i < recordList.size(); i++) {
                Map<String, Object> recordMap = recordList.get(i);
                String code = String.valueOf(recordMap.get("code"));
                String id = String.valueOf(recordMap.get("id"));
                dataMap.put(code, id);
            }
        } catch (Exception e) {
            log.error("e:" + e);
        }
        return dataMap;
    }

    /**
     * 查询员工入职日期、离职日期、转正日期、人员状态、公司、各级部门、人员类别、工作地点
     *
     * @param employeeid 员工id
     */
    public Map<String, Object> queryEmployeeAssessmentOtherInfo(String employeeid) {
        String groupId = "weaver-ebuilder-form-service";
        String sourceType = "LOGIC";
        Map<String, Object> employeeMap = new HashMap<>();
        try {
            // The select renames columns to short aliases (hiredate as rzrq, zhgzr as lzrq, yjbm
            // through sijbm as bm1 to bm4, location as gzdd and so on). The returned map is keyed
            // by these labels, so renaming an alias changes the key a caller must read.
            String dataSql = " select hiredate as rzrq,zhgzr as lzrq,zzrq,personnel_status as ryzt,subcompany as gs,yjbm as bm1,ejbm as bm2,sanjbm as bm3,sijbm as bm4,rylb,location as gzdd from uf_jcl_employee_information \n" +
                    " where id = ? " +
                    " and tenant_key = ? " +
                    " \n and delete_type = 0 ";
            log.error("dataSql:{}", dataSql);
            List<String> paramList = new ArrayList<String>(100);
            paramList.add(employeeid);
            paramList.add(Constants.TENANT_KEY);
            final List<SqlParamEntity> sqlParamList = databaseUtils.querySqlParamEntity(paramList);
            Map<String, Object> result = databaseUtils.executeForQuery(sourceType, groupId, dataSql, sqlParamList);
            List<Map<String, Object>> recordList = databaseUtils.getDataSourceList(result);
            log.error("recordList:{}", recordList.size());
            if (recordList.size() > 0) {
                // The first row map from getDataSourceList is returned itself rather than copied;
                // with no row, or after an exception, the empty HashMap created above is returned.
                employeeMap = recordList.get(0);
            }
        } catch (Exception e) {
            log.error("e:{}", e);
        }
        return employeeMap;
    }

    /**
     * 查询员工id和邮箱
     */
    public List<Map<String, Object>> queryEmployeeEmail() {
        String groupId = "weaver-ebuilder-form-service";
        String sourceType = "LOGIC";
        List<Map<String, Object>> recordList = new ArrayList<>();
        try {
            // Loads every non-deleted employee of the tenant as one id/email map per row, with no
            // status filter and no check for empty emails. If the query throws before the list is
            // replaced, the empty ArrayList above is returned.
            String dataSql = " select id,email from eteams.employee " +
                    "\n where tenant_key=? " +
                    "\n and delete_type=0 ";
            List<String> paramList = new ArrayList<String>(100);
            paramList.add(Constants.TENANT_KEY);
            final List<SqlParamEntity> sqlParamList = databaseUtils.querySqlParamEntity(paramList);
            Map<String, Object> result = databaseUtils.executeForQuery(sourceType, groupId, dataSql, sqlParamList);
            recordList = databaseUtils.getDataSourceList(result);
            log.error("recordList:{}", recordList.size());
        } catch (Exception e) {
            log.error("e:{}", e);
        }
        return recordList;
    }

}
