/*
 * Reads form metadata and organization tables for one tenant and turns the rows into lookup maps
 * or single values for callers. Every method follows the same sequence through the injected
 * DatabaseUtils. It writes SQL with ? placeholders and adds the arguments to a string list in
 * placeholder order, using Constants.TENANT_KEY for each tenant_key test. It converts that list
 * with querySqlParamEntity, runs it with executeForQuery using source type LOGIC and a group id,
 * and unwraps the rows with getDataSourceList. Each method catches and logs any exception, so
 * callers get an empty map, an empty string or 0L both when nothing matches and when the query
 * fails.
 */
package com.zalmevel.seconddev.chapanda.esign.dao;

import com.zalmevel.ebuilder.datasource.api.entity.SqlParamEntity;
import com.zalmevel.seconddev.chapanda.esign.constant.Constants;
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

@Component
public class FormFieldDao {
    private static final Logger log = LoggerFactory.getLogger(FormFieldDao.class);

    /**
     * Every query method uses this helper to convert the parameter list, run the SQL against the
     * data source chosen by source type and group id, and pull the row list out of the raw result.
     */
    @Autowired
    private DatabaseUtils databaseUtils;

    /**
     *  根据fieldid获取字段选择框的key和name
     * @param fieldId 字段id
     * @return
     */
    public Map<String,Object> queryFieldOptionByFieldid (String fieldId) {
        String groupId = "weaver-ebuilder-form-service";
        String sourceType = "LOGIC";

        // Keyed by each option's value_key, with its name as the value. It stays empty when the
        // field has no live options or the query throws.
        Map<String,Object> optionMap = new HashMap<>();
        try {
            String dataSql = " select name,value_key from field_option where field_id=?  and tenant_key=? \n and delete_type=0";
            log.error("dataSql:"+dataSql);
            // Arguments must follow the placeholder order in dataSql: the field id first, then the
            // tenant key.
            List<String> paramList = new ArrayList<>(100);
            paramList.add(fieldId);
            paramList.add(Constants.TENANT_KEY);
            List<SqlParamEntity> sqlParamList=databaseUtils.querySqlParamEntity(paramList);
            Map<String, Object> result = databaseUtils.executeForQuery(sourceType, groupId, dataSql,sqlParamList);
            List<Map<String, Object>> recordList = databaseUtils.getDataSourceList(result);
            log.error("queryFromTableField:"+recordList.size());

            // String.valueOf turns a null column into the text "null". A repeated value_key keeps
            // the name from the last row. Example: rows (name Yes, value_key 1) and (name No,
            // value_key 0) give {1=Yes, 0=No}.
            for (Map<String, Object> recordMap : recordList) {
                String name = String.valueOf(recordMap.get("name"));
                String value_key = String.valueOf(recordMap.get("value_key"));
                 optionMap.put(value_key,name);
            }
        } catch (Exception e){
            e.printStackTrace();
            log.error("queryFromTableField:e:" + e);
        }
        return optionMap;
    }
    /**
     *  查询主表的formid
     * @param tableName 表名
     * @return
     */
    public Map<String,Object> queryTableFormId (String tableName) {
        String sourceType = "LOGIC";
        String groupId = "weaver-ebuilder-form-service";
        // Holds the first matching ebdf_obj row (id and app_id) as returned by getDataSourceList.
        // It stays an empty map when no live row matches or the query fails, so callers must allow
        // for missing keys. The SQL has no ORDER BY, so if several rows share the table name, the
        // database decides which one comes first.
        Map<String,Object> recordMap = new HashMap<>();
        try {
            String dataSql = " select id,app_id from ebdf_obj where table_name=? and delete_type=0 and tenant_key=?";
            log.error("dataSql:"+dataSql);
            List<String> paramList = new ArrayList<>(100);
            paramList.add(tableName);
            paramList.add(Constants.TENANT_KEY);
            List<SqlParamEntity> sqlParamList=databaseUtils.querySqlParamEntity(paramList);
            Map<String, Object> result = databaseUtils.executeForQuery(sourceType, groupId, dataSql,sqlParamList);
            List<Map<String, Object>> recordList = databaseUtils.getDataSourceList(result);
            log.error("queryTableFormId:"+recordList.size());
            if(recordList.size() > 0){
                recordMap = recordList.get(0);
            }
        } catch (Exception e){
            e.printStackTrace();
            log.error("queryTableFormId:e:" + e);
        }
        return recordMap;
    }

    /**
     *  查询表单中字段的id
     * @param formTable 表名
     * @param dataKeyList 数据key
     * @return
     */
    public Map<String,Object> queryFromTableField (String formTable,List<String> dataKeyList) {
        String groupId = "weaver-ebuilder-form-service";
        String sourceType = "LOGIC";

        // Maps each field's data_key to its id, both lowercased. It is empty when nothing matches,
        // when the key list is null (the stream call throws and is caught) or when the query
        // fails.
        Map<String,Object> fieldMap = new HashMap<>();
        try {
            // 单引号转义后拼入in条件
            String dataKey = dataKeyList.stream().map(key -> String.valueOf(key).replace("'", "''")).collect(Collectors.joining(","));
            // Every comma from the join becomes quote-comma-quote, and the whole string is wrapped
            // in quotes, producing a quoted IN list. Example: keys [name, o'k] escape and join to
            // name,o''k, then become 'name','o''k'. An empty list yields '', so only an empty
            // data_key could match.
            dataKey = "'" + dataKey.replace(",","','") + "'";

            // The subquery finds the form ids registered in form_table for the table name. The
            // condition sub_form_id is null keeps only fields with no sub form, which is where
            // queryDetailTableField differs. Only the table name and tenant keys are bound; the
            // data keys are part of the SQL text.
            String dataSql = " select id,form_id,title,data_key  from form_field  where form_id in( select form_id from form_table where table_name=? and delete_type=0 and tenant_key=? ) \n" +
                    " and data_key in("+dataKey+")\n" +
                    " and sub_form_id is null " +
                    " and tenant_key=? \n" +
                    " and delete_type=0";
            log.error("queryFromTableField--dataSql:"+dataSql);
            // Three arguments, matching the three placeholders in order: table name, tenant key
            // for form_table, tenant key for form_field.
            List<String> paramList = new ArrayList<>(100);
            paramList.add(formTable);
            paramList.add(Constants.TENANT_KEY);
            paramList.add(Constants.TENANT_KEY);
            List<SqlParamEntity> sqlParamList=databaseUtils.querySqlParamEntity(paramList);
            Map<String, Object> result = databaseUtils.executeForQuery(sourceType, groupId, dataSql,sqlParamList);
            List<Map<String, Object>> recordList = databaseUtils.getDataSourceList(result);
            log.error("queryFromTableField:"+recordList.size());

            // Both key and id are lowercased, so callers must look up with lowercase data keys.
            // Example: data_key UserName with id 123 is stored as username -> 123. A repeated
            // data_key keeps the last row's id.
            for (Map<String, Object> recordMap : recordList) {
                String  data_key = String.valueOf(recordMap.get("data_key")).toLowerCase();
                String id = String.valueOf(recordMap.get("id")).toLowerCase();
                fieldMap.put(data_key,id);
            }
        } catch (Exception e){
            e.printStackTrace();
            log.error("queryFromTableField:e:" + e);
        }

        return fieldMap;
    }
    /**
     *  查询部门编号与id的对应关系
     * @return
     */
    public Map<String,Object> queryDepartmentList() {
        String groupId = "weaver-ebuilder-form-service";
        String sourceType = "LOGIC";

        // Maps department code to department id for every non-deleted department of the tenant,
        // with no status filter (queryDepartmentData adds status = 1). A repeated code keeps the
        // id from the last row read, and a null code becomes the key "null".
        Map<String,Object> dataMap = new HashMap<>();
        try {
            String dataSql = " select code,id from eteams.department where tenant_key=? and delete_type=0";
            log.error("queryDepartmentList--dataSql:"+dataSql);
            List<String> paramList = new ArrayList<>(100);
            paramList.add(Constants.TENANT_KEY);
            List<SqlParamEntity> sqlParamList=databaseUtils.querySqlParamEntity(paramList);
            Map<String, Object> result = databaseUtils.executeForQuery(sourceType, groupId, dataSql,sqlParamList);

            List<Map<String, Object>> recordList = databaseUtils.getDataSourceList(result);
            log.error("queryDepartmentList:"+recordList.size());

            for (Map<String, Object> recordMap : recordList) {
                String code = String.valueOf(recordMap.get("code"));
                String id = String.valueOf(recordMap.get("id"));
                dataMap.put(code,id);
            }


        } catch (Exception e){
            e.printStackTrace();
            log.error("queryDepartmentList:{} " , e);
        }
        return dataMap;
    }
    /**
     *  根据人员id查询邮箱
     * @param employeeId
     * @return
     */
    public String queryEmailByEmployeeId(String employeeId) {
        String groupId = "weaver-ebuilder-form-service";
        String sourceType = "LOGIC";
        // Stays empty unless the first joined row has a non-null gryx value; a failed query also
        // leaves it empty.
        String gryx = "";

        try {
            // The employee row is linked to the second table through t.formdata = k.id, and both
            // sides are limited to the tenant and to non-deleted rows. gryx is read from the
            // second table.
            String dataSql = " select k.gryx from eteams.employee t\n" +
                    " inner join eteams.ft_1152026012537184302 k on k.id = t.formdata\n" +
                    " where t.id=?  and t.tenant_key=? \n" +
                    " and t.delete_type=0 and k.tenant_key=? \n" +
                    " and k.delete_type=0";

            log.error("queryEmailByEmployeeId--dataSql:"+dataSql);
            List<String> paramList = new ArrayList<>(100);
            // Three arguments in placeholder order: employee id, tenant key for t, tenant key for
            // k.
            paramList.add(employeeId);
            paramList.add(Constants.TENANT_KEY);
            paramList.add(Constants.TENANT_KEY);

            List<SqlParamEntity> sqlParamList=databaseUtils.querySqlParamEntity(paramList);
            Map<String, Object> result = databaseUtils.executeForQuery(sourceType, groupId, dataSql,sqlParamList);
            List<Map<String, Object>> recordList = databaseUtils.getDataSourceList(result);
            log.error("queryEmailByEmployeeId:"+recordList.size());
            if(recordList.size() > 0){
                Object email = recordList.get(0).get("gryx");
                // Unlike the other lookups, a null column becomes an empty string here rather than
                // the text "null".
                gryx = email == null ? "" : String.valueOf(email);
            }
        } catch (Exception e){
            log.error("queryEmailByEmployeeId:e:" + e);
        }
        return gryx;
    }

    /**
     * 查询组织表
     * @return
     */
    public Map<String,Object> queryDepartmentData() {
        String groupId = "weaver-ebuilder-form-service";
        String sourceType = "LOGIC";

        // Builds the same code -> id map as queryDepartmentList, but only for departments with
        // status = 1. A repeated code keeps the last row's id.
        Map<String,Object> dataMap = new HashMap<>();
        try {
            String dataSql = " select code,id from eteams.department where status = 1  and tenant_key=? \n" +
                    " and delete_type=0 " ;
            log.error("dataSql:"+dataSql);

            List<String> paramList = new ArrayList<>(100);
            paramList.add(Constants.TENANT_KEY);
            List<SqlParamEntity> sqlParamList=databaseUtils.querySqlParamEntity(paramList);
            Map<String, Object> result = databaseUtils.executeForQuery(sourceType, groupId, dataSql,sqlParamList);

            List<Map<String, Object>> recordList = databaseUtils.getDataSourceList(result);

            log.error("recordList:"+recordList.size());

            for (int i = 0; i < recordList.size(); i++) {
                Map<String, Object> recordMap = recordList.get(i);
                String code = String.valueOf(recordMap.get("code"));
                String id = String.valueOf(recordMap.get("id"));
                dataMap.put(code,id);

            }
        } catch (Exception e){
            log.error("e:" + e);
        }
        return dataMap;
    }

    /**
     * 查询人员表
     * @return
     */
    public Map<String,Object> queryEmployeeData() {
        String groupId = "weaver-ebuilder-form-service";
        String sourceType = "LOGIC";

        // Maps employee job_num to employee id for every non-deleted employee of the tenant. A
        // repeated job_num keeps the last id, and a null job_num becomes the key "null".
        Map<String,Object> dataMap = new HashMap<>();
        try {
            String dataSql = " select job_num,id from eteams.employee where tenant_key=? and delete_type = 0";
            log.error("dataSql:"+dataSql);

            List<String> paramList = new ArrayList<>(100);
            paramList.add(Constants.TENANT_KEY);
            List<SqlParamEntity> sqlParamList=databaseUtils.querySqlParamEntity(paramList);
            Map<String, Object> result = databaseUtils.executeForQuery(sourceType, groupId, dataSql,sqlParamList);
            List<Map<String, Object>> recordList = databaseUtils.getDataSourceList(result);

            log.error("recordList:"+recordList.size());

            for (int i = 0; i < recordList.size(); i++) {
                Map<String, Object> recordMap = recordList.get(i);
                String job_num = String.valueOf(recordMap.get("job_num"));
                String id = String.valueOf(recordMap.get("id"));
                dataMap.put(job_num,id);

            }
        } catch (Exception e){
            log.error("e:" + e);
        }
        return dataMap;
    }

    /**
     *  查询主表的formid
     * @param tableName 表名
     * @return
     */
    public Long queryTableFormIdByEb(String tableName) {
        String sourceType = "LOGIC";
        String groupId = "weaver-ebuilder-form-service";
        // Returns 0 both when no row matches and when the query fails, so callers should treat 0
        // as not found.
        Long form_id = 0L;
        try {
            String dataSql = " select form_id from form_table where table_name=? and delete_type=0 and tenant_key=?";
            log.error("dataSql:"+dataSql);
            List<String> paramList = new ArrayList<>(100);
            paramList.add(tableName);
            paramList.add(Constants.TENANT_KEY);
            List<SqlParamEntity> sqlParamList=databaseUtils.querySqlParamEntity(paramList);
            Map<String, Object> result = databaseUtils.executeForQuery(sourceType, groupId, dataSql,sqlParamList);
            List<Map<String, Object>> recordList = databaseUtils.getDataSourceList(result);
            log.error("queryTableFormId:"+recordList.size());
            if(recordList.size() > 0){
                Map<String, Object> recordMap = recordList.get(0);
                // A null form_id becomes the text "null", Long.valueOf throws
                // NumberFormatException, and the catch leaves form_id at 0. Any non-numeric value
                // takes the same path.
                form_id = Long.valueOf(String.valueOf(recordMap.get("form_id")));
            }
        } catch (Exception e){
            e.printStackTrace();
            log.error("queryTableFormId:e:" + e);
        }
        return form_id;
    }
    /**
     *  查询明细表字段的id
     * @param mainTable 主表表名
     * @param detailTable 明细表表名
     * @param dataKeyList 数据key
     * @return
     */
    public Map<String,Object> queryDetailTableField (String mainTable,String detailTable,List<String> dataKeyList) {
        String groupId = "weaver-ebuilder-form-service";
        String sourceType = "LOGIC";

        // Maps each detail field's data_key to its id and keeps the original case, unlike
        // queryFromTableField, which lowercases. It is empty when nothing matches or the query
        // fails.
        Map<String,Object> fieldMap = new HashMap<>();
        try {
            // 单引号转义后拼入in条件
            String dataKey = dataKeyList.stream().map(key -> String.valueOf(key).replace("'", "''")).collect(Collectors.joining(","));
            dataKey = "'" + dataKey.replace(",","','") + "'";

            // form_id must belong to the main table's form and sub_form_id to the detail table's
            // form; both are looked up in form_table by table name. The quoted data key list is
            // built the same way as in queryFromTableField.
            String dataSql = " select id,form_id,title,data_key  from form_field  where form_id in(select form_id from form_table where table_name=? and delete_type=0 and tenant_key=? ) \n" +
                    " and data_key in("+dataKey+")\n" +
                    " and sub_form_id in(select form_id from form_table where table_name=? and delete_type=0 and tenant_key=? )\n" +
                    " and tenant_key=? \n" +
                    " and delete_type=0";
            log.error("queryFromTableField--dataSql:"+dataSql);
            // Five arguments in placeholder order: main table name, its tenant key, detail table
            // name, its tenant key, then the tenant key for form_field. Swapping any of them gives
            // wrong or empty results without an error.
            List<String> paramList = new ArrayList<>(100);
            paramList.add(mainTable);
            paramList.add(Constants.TENANT_KEY);
            paramList.add(detailTable);
            paramList.add(Constants.TENANT_KEY);
            paramList.add(Constants.TENANT_KEY);
            List<SqlParamEntity> sqlParamList=databaseUtils.querySqlParamEntity(paramList);
            Map<String, Object> result = databaseUtils.executeForQuery(sourceType, groupId, dataSql,sqlParamList);

            List<Map<String, Object>> recordList = databaseUtils.getDataSourceList(result);
            log.error("queryDetailTableField:"+recordList.size());

            for (Map<String, Object> recordMap : recordList) {
                String  data_key = String.valueOf(recordMap.get("data_key"));
                String id = String.valueOf(recordMap.get("id"));
                fieldMap.put(data_key,id);
            }
        } catch (Exception e){
            e.printStackTrace();
            log.error("queryFromTableField:e:" + e);
        }

        return fieldMap;
    }



}
