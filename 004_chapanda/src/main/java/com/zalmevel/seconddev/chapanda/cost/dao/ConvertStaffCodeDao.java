/*
 * Looks up rows of eteams.employee by job_num for the tenant set in Constants. It does this
 * through DatabaseUtils in three steps: build the bound parameters, run the query, then extract
 * the row list. One method returns the first matching row as a map of id and username. The other
 * returns only the id as a Long. Both catch and log every exception instead of throwing it.
 */
package com.zalmevel.seconddev.chapanda.cost.dao;

import com.zalmevel.ebuilder.datasource.api.entity.SqlParamEntity;
import com.zalmevel.seconddev.chapanda.cost.constant.Constants;
import com.zalmevel.seconddev.chapanda.cost.util.DatabaseUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 转换工号
 */

@Component
public class ConvertStaffCodeDao {
    private static final Logger log = LoggerFactory.getLogger(ConvertStaffCodeDao.class);

    @Autowired
    private DatabaseUtils databaseUtils;

    /*
     * 按工号查询员工信息
     **/
    public Map<String, Object> queryEmployeeById(String staffcode){
        String groupId="weaver-ebuilder-form-service";
        String sourceType="LOGIC";
        Map<String, Object> recordMap = new HashMap<>();
        try {
            if (StringUtils.isNotBlank(staffcode)){
                // The two placeholders are bound in list order: first the staff code to job_num,
                // then the tenant key. Only rows with delete_type 0 match. When several rows
                // match, only the first returned row is used.
                String dataSql = " select id,username  from eteams.employee   where job_num = ? \n" +
                        " and delete_type = 0 \n" +
                        " and tenant_key = ? ";
                log.error("dataSql:"+dataSql);
                List<String> paramList=new ArrayList<>(100);
                paramList.add(staffcode);
                // Constants.TENANT_KEY is filled in when the Constants bean is constructed, and it
                // is null before that.
                paramList.add(Constants.TENANT_KEY);
                List<SqlParamEntity> sqlParamList=databaseUtils.querySqlParamEntity(paramList);
                //查询
                Map<String, Object> result = databaseUtils.executeForQuery(sourceType, groupId, dataSql, sqlParamList);
                List<Map<String, Object>> recordList = databaseUtils.getDataSourceList(result);
                log.error("recordList:"+recordList.size());
                if(recordList.size()>0){
                    recordMap = recordList.get(0);
                }else{
                    // No matching row and a blank code both give id and username as empty strings,
                    // rather than leaving the keys out.
                    recordMap.put("id","");
                    recordMap.put("username","");
                }
            }else {
                recordMap.put("id","");
                recordMap.put("username","");
            }
        }catch (Exception e){
            // After an exception the map is returned as it stands. Every statement that can throw
            // runs before anything is stored, so that map is empty and has no id key.
            e.printStackTrace();
            log.error("e:"+e);
        }
        return recordMap;
    }


    /*
     * 按工号查询员工id，未找到时返回0
     **/
    public Long queryEmployeeByCode(String staffcode){
        String groupId="weaver-ebuilder-form-service";
        String sourceType="LOGIC";
        // 0 is the not-found result. It is kept for a blank code, for no matching row and after
        // any exception.
        Long employeeId = 0L;
        try {
            if (StringUtils.isNotBlank(staffcode)) {
                String dataSql = " select id,username  from eteams.employee   where job_num = ? \n" +
                        " and delete_type = 0 \n" +
                        " and tenant_key = ? ";
                log.error("dataSql:" + dataSql);
                List<String> paramList = new ArrayList<>(100);
                paramList.add(staffcode);
                paramList.add(Constants.TENANT_KEY);
                List<SqlParamEntity> sqlParamList = databaseUtils.querySqlParamEntity(paramList);
                //查询
                Map<String, Object> result = databaseUtils.executeForQuery(sourceType, groupId, dataSql, sqlParamList);
                List<Map<String, Object>> recordList = databaseUtils.getDataSourceList(result);
                log.error("recordList:" + recordList.size());
                if (!recordList.isEmpty()) {
                    // The id is parsed from its text form, so an id of 1234 gives 1234L. A null id
                    // becomes "null", throws, and the exception is caught, which leaves 0.
                    employeeId = Long.valueOf(String.valueOf(recordList.get(0).get("id")));
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            log.error("e:"+e);
        }
        return employeeId;
    }

}
