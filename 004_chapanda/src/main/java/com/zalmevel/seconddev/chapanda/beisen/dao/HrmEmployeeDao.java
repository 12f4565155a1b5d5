/*
 * Reads employee data for the current tenant through DatabaseUtils: the personal email of one
 * employee, and a job-number-to-id map for all employees. The two methods run the same SQL as
 * HrmAssessmentNewDao.queryEmailByEmployeeId and HrmDepartmentDao.queryEmployeeData, so a change
 * to one copy needs the same change in the other. Exceptions are logged, and the empty starting
 * value is returned.
 */
package com.zalmevel.seconddev.chapanda.beisen.dao;

import com.zalmevel.ebuilder.datasource.api.entity.SqlParamEntity;
import com.zalmevel.seconddev.chapanda.beisen.constant.Constants;
import com.zalmevel.seconddev.chapanda.beisen.util.DatabaseUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * @Description: 员工表dao
 *
 *
 **/
@Component
public class HrmEmployeeDao {

    private static final Logger log = LoggerFactory.getLogger(HrmEmployeeDao.class);

    @Autowired
    private DatabaseUtils databaseUtils;

    /**
     * 通过员工id查询其个人邮箱
     *
     * @param employeeId 员工id
     */
    public String queryPersonalEmailByEmployeeId(String employeeId) {
        String groupId = "weaver-ebuilder-form-service";
        String sourceType = "LOGIC";
        String gryx = "";
        try {
            // Reads gryx from the ft_1152026012537184302 row whose id equals employee.formdata; an
            // employee without such a row yields no record and so "". The tenant key is bound
            // twice because both the employee table and the joined table are filtered by tenant.
            String dataSql = " select k.gryx from eteams.employee t\n" +
                    " inner join eteams.ft_1152026012537184302 k on k.id = t.formdata\n" +
                    " where t.id=? " +
                    " and t.tenant_key=?" +
                    " \n and t.delete_type=0" +
                    " and k.tenant_key=?" +
                    " \n and k.delete_type=0";
            // The log labels read queryEmailByEmployeeId, the name of the matching method in
            // HrmAssessmentNewDao, so log output from both methods carries the same label.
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
     * 查询员工编码和id关系对应的数据
     */
    public Map<String, Object> queryEmployeeData() {
        // Builds a map from job_num to id for all non-deleted employees, with values converted to
        // strings by String.valueOf. A repeated job_num, or a missing one stored under the key
        // "null", keeps only the id of the last row read.
        String groupId = "weaver-ebuilder-form-service";
        String sourceType = "LOGIC";
        Map<String, Object> dataMap = new HashMap<>();
        try {
            String dataSql = " select job_num,id from eteams.employee where tenant_key=? and delete_type = 0";
            log.error("dataSql:" + dataSql);
            List<String> paramList = new ArrayList<String>(100);
            paramList.add(Constants.TENANT_KEY);
            final List<SqlParamEntity> sqlParamList = databaseUtils.querySqlParamEntity(paramList);
            Map<String, Object> result = databaseUtils.executeForQuery(sourceType, groupId, dataSql, sqlParamList);
            List<Map<String, Object>> recordList = databaseUtils.getDataSourceList(result);
            log.error("recordList:" + recordList.size());
            for (int i = 0; i < recordList.size(); i++) {
                Map<String, Object> recordMap = recordList.get(i);
                String job_num = String.valueOf(recordMap.get("job_num"));
                String id = String.valueOf(recordMap.get("id"));
                dataMap.put(job_num, id);
            }
        } catch (Exception e) {
            log.error("e:" + e);
        }
        return dataMap;
    }


}
