/*
 * Looks up form metadata for the configured tenant: the option labels of a field, the object
 * record of a table, and a table's field ids by data key. Each method runs one parameterized query
 * through DatabaseUtils on the "LOGIC" source. Each returns an empty map when nothing matches or
 * the query fails, so callers cannot tell the two cases apart.
 */
package com.zalmevel.seconddev.chapanda.sap.dao;

import com.zalmevel.ebuilder.datasource.api.entity.SqlParamEntity;
import com.zalmevel.seconddev.chapanda.sap.constant.Constants;
import com.zalmevel.seconddev.chapanda.sap.util.DatabaseUtils;

import java.util.ArrayList;
import java.util.Arrays;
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
    @Autowired
    private DatabaseUtils databaseUtils;

    /**
     * Returns each option's value_key mapped to its display name. A value_key seen twice keeps the
     * name from the later row, and null columns become the text "null".
     */
    public Map<String, Object> queryFieldOptionByFieldid(String fieldId) {
        String groupId = "weaver-ebuilder-form-service";
        String sourceType = "LOGIC";
        Map<String, Object> optionMap = new HashMap<String, Object>();

        try {

            String dataSql = " select name,value_key from field_option where field_id=?  and tenant_key=? \n" +
                    " and delete_type=0";

            log.error("dataSql:" + dataSql);
            List<String> paramList = new ArrayList<>(100);
            paramList.add(fieldId);
            paramList.add(Constants.TENANT_KEY);
            List<SqlParamEntity> sqlParamList = databaseUtils.querySqlParamEntity(paramList);
            Map<String, Object> result = databaseUtils.executeForQuery(sourceType, groupId, dataSql, sqlParamList);
            List<Map<String, Object>> recordList = databaseUtils.getDataSourceList(result);
            log.error("queryFromTableField:" + recordList.size());
            for (Map<String, Object> recordMap : recordList) {
                String name = String.valueOf(recordMap.get("name"));
                String value_key = String.valueOf(recordMap.get("value_key"));
                optionMap.put(value_key, name);
            }
        } catch (Exception e) {
            e.printStackTrace();
            log.error("queryFromTableField:e:" + e);
        }

        return optionMap;
    }


    /**
     * Returns the first live ebdf_obj row for the table name, holding id and app_id, or an empty
     * map.
     */
    public Map<String, Object> queryTableFormId(String tableName) {
        String sourceType ="LOGIC";
        String groupId = "weaver-ebuilder-form-service";
        Map<String, Object> recordMap = new HashMap<>();
        try {
            String dataSql = " select id,app_id from ebdf_obj where table_name=? and delete_type=0 and tenant_key=?";
            log.error("dataSql:" + dataSql);
            List<String> paramList = new ArrayList<>(100);
            paramList.add(tableName);
            paramList.add(Constants.TENANT_KEY);
            List<SqlParamEntity> sqlParamList = databaseUtils.querySqlParamEntity(paramList);
            Map<String, Object> result = databaseUtils.executeForQuery(sourceType, groupId, dataSql, sqlParamList);
            List<Map<String, Object>> recordList = databaseUtils.getDataSourceList(result);
            log.error("queryTableFormId:" + recordList.size());
            if (recordList.size() > 0) {
                recordMap = recordList.get(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            log.error("queryTableFormId:e:" + e);
        }
        return recordMap;
    }

    /**
     * Returns data_key mapped to field id for the main-form fields (sub_form_id null) of the forms
     * behind formTable. Keys with no field are absent, and when several forms match one key, the
     * later row overwrites the earlier one.
     */
    public Map<String, Object> queryFromTableField(String formTable , List<String> dataKeyList) {
        String groupId = "weaver-ebuilder-form-service";
        String sourceType = "LOGIC";
        Map<String, Object> fieldMap = new HashMap<String, Object>();

        try {

            // Joining and then splitting with limit -1 turns the keys into one bind value each. A
            // key that itself contains a comma becomes two values. An empty list yields a single
            // empty-string value and one placeholder.
            String dataKey = dataKeyList.stream().collect(Collectors.joining(","));
            List<String> dataKeyParams = Arrays.asList(dataKey.split(",", -1));
            // Produces one ? per key. For ["sealid","orgNo"] the clause is in(?,?), and the
            // parameters become formTable, tenant, sealid, orgNo, tenant, in the order the
            // placeholders appear.
            dataKey = dataKeyParams.stream().map(k -> "?").collect(Collectors.joining(","));
            String dataSql = " select id,form_id,title,data_key  from form_field  where form_id in( select form_id from form_table where table_name=? and delete_type=0 and tenant_key=? ) \n" +
                    " and data_key in(" + dataKey + ")\n" +
                    " and sub_form_id is null  and tenant_key=? \n" +
                    " and delete_type=0";
            log.error("queryFromTableField--dataSql:" + dataSql);
            List<String> paramList = new ArrayList<>(100);
            paramList.add(formTable);
            paramList.add(Constants.TENANT_KEY);
            paramList.addAll(dataKeyParams);
            paramList.add(Constants.TENANT_KEY);
            List<SqlParamEntity> sqlParamList = databaseUtils.querySqlParamEntity(paramList);
            Map<String, Object> result = databaseUtils.executeForQuery(sourceType, groupId, dataSql, sqlParamList);
            List<Map<String, Object>> recordList = databaseUtils.getDataSourceList(result);
            log.error("queryFromTableField:" + recordList.size());
            for (Map<String, Object> recordMap : recordList) {
                String data_key = String.valueOf(recordMap.get("data_key"));
                String id = String.valueOf(recordMap.get("id"));
                fieldMap.put(data_key, id);
            }
        } catch (Exception e) {
            e.printStackTrace();
            log.error("queryFromTableField:e:" + e);
        }

        return fieldMap;
    }
}
