/*
 * Reads single values for one employee through DatabaseUtils. Each method builds a SELECT, turns
 * its bind values into SqlParamEntity objects with querySqlParamEntity, runs the query with
 * executeForQuery under the LOGIC source type and a group id, and reads only the first row
 * returned by getDataSourceList. Exceptions are caught and logged, so callers get an empty string
 * or 0.0 rather than an exception.
 */
package com.zalmevel.seconddev.chapanda.beisen.dao;

import com.zalmevel.ebuilder.datasource.api.entity.SqlParamEntity;
import com.zalmevel.seconddev.chapanda.beisen.constant.Constants;
import com.zalmevel.seconddev.chapanda.beisen.util.DatabaseUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ConversionResignDao {
    private static final Logger log = LoggerFactory.getLogger(ConversionResignDao.class);

    @Autowired
    private DatabaseUtils databaseUtils;

    //根据id查询员工信息sql
    public String queryEmployeeById(String employeeId){
        // groupId and sourceType are passed unchanged to executeForQuery; the vacation query below
        // uses a different group id from this one.
        String groupId = "weaver-ebuilder-form-service";
        String sourceType = "LOGIC";

        // Returned as-is when no row matches or the query throws.
        String hiredate = "";
        try {
            // Only the employee id is bound; the tenant key is written into the SQL text, so the
            // parameter list holds exactly one entry.
            String dataSql = " select hiredate " +
                    " from eteams.employee " +
                    "  where id = ? \n" +
                    " and delete_type = 0 \n" +
                    " and tenant_key = '"+Constants.TENANT_KEY+"' " +
                    " ";

            log.error("dataSql:"+dataSql);

            List<String> paramList = new ArrayList(100);
            paramList.add(employeeId);
            List<SqlParamEntity> sqlParamList = databaseUtils.querySqlParamEntity(paramList);
            Map<String,Object> result = databaseUtils.executeForQuery(sourceType,groupId,dataSql,sqlParamList);
            List<Map<String,Object>> recordList = databaseUtils.getDataSourceList(result);
            log.error("recordList:"+recordList.size());
            // Only the first row is read; any further matches are ignored.
            if(recordList.size() > 0){
                Map<String,Object> recordMap = recordList.get(0);
                // String.valueOf turns a null column value into the text "null", not an empty
                // string.
                hiredate = String.valueOf(recordMap.get("hiredate"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            log.error("e:"+e);
        }
        return hiredate;
    }
    //获取员工法定年假
    public Double queryEmployeeAnnualLeave(String employeeid,String lznf) {
        String groupId = "weaver-salary-report";
        String sourceType = "LOGIC";
        // Default result when there is no row, the base is blank, or anything fails.
        Double annualBase = 0.0;
        try {
            // The placeholders are, in order, employee, year and tenant_key, so paramList must be
            // filled in that same order.
            String dataSql = " select base " +
                    " from attend_vacation_info_v2 " +
                    " where employee = ? \n" +
                    " and year = ? " +
                    " and tenant_key= ?\n" +
                    " and DELETE_TYPE = 0";
            log.error("dataSql:" + dataSql);

            List<String> paramList = new ArrayList(100);
            paramList.add(employeeid);
            // lznf is bound to the year column.
            paramList.add(lznf);
            paramList.add(Constants.TENANT_KEY);
            List<SqlParamEntity> sqlParamList = databaseUtils.querySqlParamEntity(paramList);
            Map<String, Object> result = databaseUtils.executeForQuery(sourceType, groupId, dataSql, sqlParamList);
            List<Map<String, Object>> recordList = databaseUtils.getDataSourceList(result);
            log.error("recordList:" + recordList.size());
            if (recordList.size() > 0) {
                Map<String, Object> recordMap = recordList.get(0);
                String base = String.valueOf(recordMap.get("base"));
                // A blank base keeps 0.0. A null base becomes "null", which passes this check;
                // Double.valueOf then throws, and the catch block returns 0.0. For example, "5.5"
                // gives 5.5.
                if(StringUtils.isNotBlank(base)){
                    annualBase = Double.valueOf(base);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Makes sure a failure anywhere in the try block, including the parse above, still
            // yields 0.0.
            annualBase = 0.0;
            log.error("e:" + e);
        }
        return annualBase;
    }

}
