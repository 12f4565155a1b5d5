/*
 * Reads and updates a uf_jfgl master row and its uf_jfgl_mxb1 detail rows, and lists candidate
 * rows from the uf_rcrt tables, all through DatabaseUtils under the form-service group. A caller
 * can fetch the master row by employee to get its form_data_id, then use that id with an rcxx
 * value to look up a detail row or set its hqjf. updatePointsTotalByFormDataId then writes the sum
 * of the detail hqjf values into the master jf. That total is recalculated only when that method
 * runs, so it has to be called after detail updates. Every method catches and logs its exceptions
 * and returns an empty default instead.
 */
package com.zalmevel.seconddev.chapanda.beisen.dao;

import com.zalmevel.ebuilder.datasource.api.entity.SqlParamEntity;
import com.zalmevel.seconddev.chapanda.beisen.constant.Constants;
import com.zalmevel.seconddev.chapanda.beisen.util.DatabaseUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class EmployeePointsDao {
    private static final Logger log = LoggerFactory.getLogger(EmployeePointsDao.class);

    @Autowired
    private DatabaseUtils databaseUtils;

    //根据人员id查询积分总表信息-sql
    public Map<String,Object> queryPointsByEmployeeId(String employeeId){
        String groupId = "weaver-ebuilder-form-service";
        String sourceType = "LOGIC";
        // Stays an empty map when no row matches or the query fails, so callers should check for
        // keys rather than for null.
        Map<String,Object> recordMap = new HashMap<>();
        try {
            // The form_data_id read here is the value the detail and total methods below filter
            // on.
            String dataSql = " select id,form_data_id " +
                    " from uf_jfgl " +
                    " where ry = ? \n"+
                    " and delete_type=0 \n"+
                    " and tenant_key = ? " +
                    " ";
            log.error("dataSql:{}",dataSql);
            List<String> paramList = new ArrayList<>(100);
            paramList.add(employeeId);
            paramList.add(Constants.TENANT_KEY);
            List<SqlParamEntity> sqlParamList = databaseUtils.querySqlParamEntity(paramList);
            Map<String,Object> result = databaseUtils.executeForQuery(sourceType,groupId,dataSql,sqlParamList);
            List<Map<String,Object>> recordList = databaseUtils.getDataSourceList(result);
            log.error("recordList:{}",recordList.size());
            if(recordList.size() > 0){
                // Only the first match is kept; the map returned is the row object from
                // getDataSourceList.
                recordMap = recordList.get(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            log.error("e:{}",e);
        }
        return recordMap;
    }


    //查询给面试人员加分的人员列表
    public List<Map<String,Object>> queryInterviewerList(){
        String groupId = "weaver-ebuilder-form-service";
        String sourceType = "LOGIC";
        // Returned empty when the query throws.
        List<Map<String,Object>> recordList = new ArrayList<>(100);
        try {
            // The inner join keeps only stages that have a batch row. The left join to talent
            // supplies referrer_id, but the k.delete_type and k.tenant_key conditions in WHERE
            // also remove stages with no talent row.
            String dataSql = " select t.id,\n" +
                    "       t.talent_id,\n" +
                    "       t.stage_id,\n" +
                    "       t.candidate_id,\n" +
                    "       k.referrer_id\n" +
                    " from uf_rcrt_candidate_stage t \n" +
                    " inner join uf_rcrt_candidate_batch p on p.id = t.candidate_id\n" +
                    " left join uf_rcrt_talent k on k.id = t.talent_id\n" +
                    " where t.arrive_status =1\n" +
                    " and p.archive_status = '840811264954613765'  and t.delete_type=0 \n" +
                    " and t.tenant_key = '"+Constants.TENANT_KEY+"'  and k.delete_type=0 \n" +
                    " and k.tenant_key = '"+Constants.TENANT_KEY+"'  and p.delete_type=0 \n" +
                    " and p.tenant_key = '"+Constants.TENANT_KEY+"' " +
                    " ";
            log.error("dataSql:{}",dataSql);
            // The SQL has no placeholders because the tenant key is written in three times, so an
            // empty parameter list is passed.
            List<String> paramList = new ArrayList<>(100);
            List<SqlParamEntity> sqlParamList = databaseUtils.querySqlParamEntity(paramList);
            Map<String,Object> result = databaseUtils.executeForQuery(sourceType,groupId,dataSql,sqlParamList);
            recordList = databaseUtils.getDataSourceList(result);
            log.error("recordList:{}",recordList.size());
        } catch (Exception e) {
            e.printStackTrace();
            log.error("e:{}",e);
        }
        return recordList;
    }


    //根据rcxx和form_data_id查询 日常规则明细信息-sql
    public String queryPointsDeatilByEmployeeId(String rcid,String form_data_id){
        String groupId = "weaver-ebuilder-form-service";
        String sourceType = "LOGIC";
        // Empty string means no detail row matched or the query failed.
        String detailId = "";
        try {
            // Both columns are selected, but only id is read from the result.
            String dataSql = " select id,form_data_id " +
                    " from uf_jfgl_mxb1 " +
                    " where rcxx = ? " +
                    " and form_data_id = ? \n" +
                    " and delete_type=0 \n"+
                    " and tenant_key = ? " +
                    " ";
            log.error("dataSql:{}",dataSql);
            List<String> paramList = new ArrayList<>(100);
            paramList.add(rcid);
            paramList.add(form_data_id);
            paramList.add(Constants.TENANT_KEY);
            List<SqlParamEntity> sqlParamList = databaseUtils.querySqlParamEntity(paramList);
            Map<String,Object> result = databaseUtils.executeForQuery(sourceType,groupId,dataSql,sqlParamList);
            List<Map<String,Object>> recordList = databaseUtils.getDataSourceList(result);
            log.error("recordList:{}",recordList.size());
            if(recordList.size() > 0){
                Map<String,Object> recordMap = recordList.get(0);
                detailId = String.valueOf(recordMap.get("id"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            log.error("e:{}",e);
        }
        return detailId;
    }



    //根据rcxx和form_data_id修改日常规则明细信息-sql
    public Map<String,Object> updatePointsDeatilByFormDataId(String rcid,String form_data_id,int jf){
        String groupId = "weaver-ebuilder-form-service";
        String sourceType = "LOGIC";
        Map<String,Object> result = new HashMap<>();
        try {
            // jf is an int written straight into the SQL text, for example jf = 5 gives "hqjf =
            // 5". Only rcid, form_data_id and the tenant key are bound.
            String dataSql = " update uf_jfgl_mxb1 set " +
                    "hqjf = "+jf+" " +
                    "where rcxx = ? and form_data_id = ? \n"+
                    " and delete_type = 0 \n" +
                    " and tenant_key = ? " +
                    " ";
            log.error("dataSql:"+dataSql);
            List<String> paramList = new ArrayList(100);
            paramList.add(rcid);
            paramList.add(form_data_id);
            paramList.add(Constants.TENANT_KEY);

            List<SqlParamEntity> sqlParamList = databaseUtils.querySqlParamEntity(paramList);
            // The update goes through the same executeForQuery call as the selects.
            result = databaseUtils.executeForQuery(sourceType,groupId,dataSql,sqlParamList);
        } catch (Exception e) {
            e.printStackTrace();
            log.error("e:"+e);
        }
        return result;
    }



    //修改总积分记录-sql
    public Map<String,Object> updatePointsTotalByFormDataId(String form_data_id){
        String groupId = "weaver-ebuilder-form-service";
        String sourceType = "LOGIC";
        Map<String,Object> result = new HashMap<>();
        try {
            // The subquery sums hqjf over the non-deleted details, and ifnull turns an empty sum
            // into 0. Details of 3 and 5 give jf = 8; no details give jf = 0.
            String dataSql = " update uf_jfgl set " +
                    "jf = (select ifnull(sum(hqjf),0) as hqjf from uf_jfgl_mxb1 where form_data_id= ? and delete_type = 0 " +
                    " and tenant_key = ? " +
                    " ) " +
                    " where form_data_id = ? \n"+
                    " and delete_type = 0 \n" +
                    " and tenant_key = ? " +
                    " ";
            log.error("dataSql:"+dataSql);
            // Four placeholders: form_data_id and tenant key for the subquery, then the same pair
            // for the outer WHERE, which is why each value is added twice in this order.
            List<String> paramList = new ArrayList(100);
            paramList.add(form_data_id);
            paramList.add(Constants.TENANT_KEY);
            paramList.add(form_data_id);
            paramList.add(Constants.TENANT_KEY);

            List<SqlParamEntity> sqlParamList = databaseUtils.querySqlParamEntity(paramList);
            result = databaseUtils.executeForQuery(sourceType,groupId,dataSql,sqlParamList);
        } catch (Exception e) {
            e.printStackTrace();
            log.error("e:"+e);
        }
        return result;
    }




    //获取员工法定年假
    public Double queryEmployeeAnnualLeave(String employeeid,String lznf) {
        // Same query, parsing and defaults as ConversionResignDao.queryEmployeeAnnualLeave,
        // including the 0.0 result when base is "null" and Double.valueOf throws.
        String groupId = "weaver-salary-report";
        String sourceType = "LOGIC";
        Double annualBase = 0.0;
        try {
            String dataSql = " select base " +
                    " from attend_vacation_info_v2 " +
                    " where employee = ? \n" +
                    " and year = ? " +
                    " and tenant_key= ?\n" +
                    " and DELETE_TYPE = 0";
            log.error("dataSql:" + dataSql);

            List<String> paramList = new ArrayList(100);
            paramList.add(employeeid);
            paramList.add(lznf);
            paramList.add(Constants.TENANT_KEY);
            List<SqlParamEntity> sqlParamList = databaseUtils.querySqlParamEntity(paramList);
            Map<String, Object> result = databaseUtils.executeForQuery(sourceType, groupId, dataSql, sqlParamList);
            List<Map<String, Object>> recordList = databaseUtils.getDataSourceList(result);
            log.error("recordList:" + recordList.size());
            if (recordList.size() > 0) {
                Map<String, Object> recordMap = recordList.get(0);
                String base = String.valueOf(recordMap.get("base"));
                if(StringUtils.isNotBlank(base)){
                    annualBase = Double.valueOf(base);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            annualBase = 0.0;
            log.error("e:" + e);
        }
        return annualBase;
    }





}
