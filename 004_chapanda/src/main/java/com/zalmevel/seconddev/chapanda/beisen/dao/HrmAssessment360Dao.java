/*
 * Looks up ids and email rows through DatabaseUtils under the form-service group, binding each
 * value to a ? placeholder. The two lookups return the id from the first matching row, or an empty
 * string when nothing matches or the query fails. The email query returns every matching row.
 * Exceptions are logged and not rethrown, and unlike the other DAOs here, no stack trace is
 * printed.
 */
package com.zalmevel.seconddev.chapanda.beisen.dao;

import com.zalmevel.ebuilder.datasource.api.entity.SqlParamEntity;
import com.zalmevel.seconddev.chapanda.beisen.constant.Constants;
import com.zalmevel.seconddev.chapanda.beisen.util.DatabaseUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class HrmAssessment360Dao {
    private static final Logger log = LoggerFactory.getLogger(HrmAssessment360Dao.class);

    @Autowired
    private DatabaseUtils databaseUtils;

    //根据工号、活动和问卷查询360测评
    public String getAssessment360Data(String gh, String hdid, String wjid){
        String groupId = "weaver-ebuilder-form-service";
        String sourceType = "LOGIC";
        // Default empty-string result when there is no match or an error.
        String id = "";
        try {
            // The table name comes from Constants.assessment360Table and is concatenated into the
            // SQL. gh, hdid, wjid and the tenant key are bound in that order.
            String dataSql = " select id" +
                    " from "+Constants.assessment360Table +
                    " where gh = ? " +
                    " and hdid = ? " +
                    " and wjid = ? " +
                    " and tenant_key=? \n" +
                    " and delete_type=0";
            log.error("dataSql:"+dataSql);

            List<String> paramList = new ArrayList(100);
            paramList.add(gh);
            paramList.add(hdid);
            paramList.add(wjid);
            paramList.add(Constants.TENANT_KEY);
            List<SqlParamEntity> sqlParamList = databaseUtils.querySqlParamEntity(paramList);
            Map<String,Object> result = databaseUtils.executeForQuery(sourceType,groupId,dataSql,sqlParamList);
            List<Map<String,Object>> recordList = databaseUtils.getDataSourceList(result);
            log.error("recordList:{}",recordList.size());
            if(recordList.size() > 0){
                // Only the first row's id is used; a null id becomes the text "null".
                id = String.valueOf(recordList.get(0).get("id"));
            }
        } catch (Exception e) {
            log.error("e:{}",e);
        }
        return id;
    }



    //根据工号查询员工id
    public String queryEmployeeJobNumData(String jobNum){
        String groupId = "weaver-ebuilder-form-service";
        String sourceType = "LOGIC";
        String employeeId = "";
        try {
            // Maps a job_num to the employee id, using only the first matching non-deleted row.
            String dataSql = " select id" +
                    " from eteams.employee" +
                    " where job_num = ? and tenant_key=? and delete_type = 0";
            log.error("dataSql:"+dataSql);

            List<String> paramList = new ArrayList<>(100);
            paramList.add(jobNum);
            paramList.add(Constants.TENANT_KEY);

            List<SqlParamEntity> sqlParamList = databaseUtils.querySqlParamEntity(paramList);
            Map<String,Object> result = databaseUtils.executeForQuery(sourceType,groupId,dataSql,sqlParamList);
            List<Map<String,Object>> recordList = databaseUtils.getDataSourceList(result);
            log.error("recordList:"+recordList.size());
            if(recordList.size() > 0){
                employeeId = String.valueOf(recordList.get(0).get("id"));
            }
        } catch (Exception e) {
            log.error("e:{}",e);
        }
        return employeeId;
    }


    //查询所有邮箱
    public List<Map<String,Object>> queryEmployeeEmail(){
        String groupId = "weaver-ebuilder-form-service";
        String sourceType = "LOGIC";
        // Stays empty if the query throws.
        List<Map<String,Object>> recordList = new ArrayList<>();
        try {
            // There is no per-employee filter, so this returns the id and email of every
            // non-deleted employee in the tenant.
            String dataSql = " select id,email from eteams.employee \n" +
                    " where tenant_key=? \n" +
                    " and delete_type=0 ";

            List<String> paramList = new ArrayList<>(100);
            paramList.add(Constants.TENANT_KEY);
            List<SqlParamEntity> sqlParamList = databaseUtils.querySqlParamEntity(paramList);
            Map<String,Object> result = databaseUtils.executeForQuery(sourceType,groupId,dataSql,sqlParamList);
            recordList = databaseUtils.getDataSourceList(result);
            log.error("recordList:{}",recordList.size());
        } catch (Exception e) {
            log.error("e:{}",e);
        }
        return recordList;
    }



}
