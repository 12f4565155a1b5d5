/*
 * Reads departments and employees of the current tenant through DatabaseUtils. One method looks up
 * a single department code by id, and the other two build whole-table lookup maps (department code
 * to id, employee job_num to id) that a caller can load once and then consult by code. Each binds
 * the tenant key as the last parameter and skips rows whose delete_type is not 0. On an exception,
 * each logs it and returns its starting value, an empty string or map.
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
 * @Description: 部门数据dao
 *
 *
 **/
@Component
public class HrmDepartmentDao {

    private static final Logger log = LoggerFactory.getLogger(HrmDepartmentDao.class);

    /**
     * Injected helper that each method uses to bind parameters, run the query and unpack rows.
     */
    @Autowired
    private DatabaseUtils databaseUtils;

    /**
     * 查询部门编码
     * @param deptId 部门id
     */
    public String getDepartmentCodeById(String deptId) {
        // Unlike queryDepartmentData, this lookup has no status filter, so it also finds
        // departments whose status is not 1. The first row's code goes through String.valueOf, so
        // a null code becomes "null"; no row or an exception gives "".
        String groupId = "weaver-ebuilder-form-service";
        String sourceType = "LOGIC";
        String code = "";
        try {
            String dataSql = " select code from eteams.department where id=? " +
                    " and tenant_key=? \n and delete_type=0";
            log.error("dataSql:" + dataSql);
            List<String> paramList = new ArrayList<String>(100);
            paramList.add(deptId);
            paramList.add(Constants.TENANT_KEY);
            final List<SqlParamEntity> sqlParamList = databaseUtils.querySqlParamEntity(paramList);
            Map<String, Object> result = databaseUtils.executeForQuery(sourceType, groupId, dataSql, sqlParamList);
            List<Map<String, Object>> recordList = databaseUtils.getDataSourceList(result);
            log.error("getDepartmentCodeById:" + recordList.size());
            if (recordList.size() > 0) {
                code = String.valueOf(recordList.get(0).get("code"));
            }
        } catch (Exception e) {
            log.error("getDepartmentCodeById:e:" + e);
        }
        return code;
    }

    /**
     * 查询启用部门的编码与id对应数据，以便于后续通过编码拿到部门id
     */
    public Map<String, Object> queryDepartmentData() {
        // Loads only departments with status 1. Every code and id passes through String.valueOf,
        // so the values are strings despite the Object type; a repeated code keeps the id of the
        // last row read, and a null code is stored under the key "null".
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
     * 查询员工编码和id关系对应的数据
     */
    public Map<String, Object> queryEmployeeData() {
        // Loads all non-deleted employees of the tenant, with no status filter, into a map from
        // job_num to id. Employees without a job number all share the key "null", so only the last
        // of them survives, and the same holds for any repeated job_num.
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
