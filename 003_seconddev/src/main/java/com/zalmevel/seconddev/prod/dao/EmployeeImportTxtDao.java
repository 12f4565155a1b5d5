/*
 * Data access for an employee import: it reads the import record's file field, builds lookup maps
 * (position description to department and position ids, dictionary code to id, property key to
 * value, form field key to field id), checks employees by ID number or id, and writes back the
 * import counts. Each method follows the same path: collect bind values in placeholder order,
 * convert them with querySqlParamEntity, run executeForQuery with a group id and source type, then
 * read rows with getDataSourceList. Every method catches all exceptions and returns its empty
 * default (empty map or empty string), so a failed query looks the same as finding no rows.
 */
package com.zalmevel.seconddev.prod.dao;

import com.zalmevel.ebuilder.datasource.api.entity.SqlParamEntity;
import com.zalmevel.seconddev.prod.util.DatabaseUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * A Spring bean; its only state is the injected DatabaseUtils, so one instance can serve
 * concurrent imports.
 */
@Component
public class EmployeeImportTxtDao {

    private static final Logger log = LoggerFactory.getLogger(EmployeeImportTxtDao.class);

    @Autowired
    private DatabaseUtils databaseUtils;

    public Map<String, Object> queryMainDataByFormDataId(String tenant_key,String form_data_id) {
        String groupId = "weaver-ebuilder-form-service";
        String sourceType = "LOGIC";
        Map<String, Object> recordMap = new HashMap<>();
        try {
            String dataSql = " select drwj  from uf_employee_exp "
                    + " where form_data_id = ?\n"
                    + " and tenant_key=?\n"
                    + " and delete_type=0 \n";
            // SQL text and row counts are logged at error level throughout, so they show in logs
            // even when lower levels are turned off.
            log.error("queryMainDataByFormDataId--dataSql:"+dataSql);
            // Values must be added in the same order as the ? marks in dataSql: form_data_id
            // first, then tenant_key. Swapping them binds each value to the wrong column.
            List<String> paramList = new ArrayList<>(100);
            paramList.add(form_data_id);
            paramList.add(tenant_key);
            List<SqlParamEntity> sqlParamList = this.databaseUtils.querySqlParamEntity(paramList);
            Map<String, Object> result = this.databaseUtils.executeForQuery(sourceType, groupId, dataSql, sqlParamList);
            List<Map<String, Object>> recordList = this.databaseUtils.getDataSourceList(result);
            log.error("queryMainDataByFormDataId-recordList:"+recordList.size());
            // Only the first row is used; with no match the method returns the empty map built
            // above, never null.
            if (recordList.size() > 0) {
                recordMap = recordList.get(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            log.error("queryMainDataByFormDataId-e:"+e);
        }
        return recordMap;
    }

    //按岗位描述获取部门id和岗位id
    public Map<String, Map<String,String>> getHrmDepartmentCode(String tenant_key) {
        String groupId = "weaver-ebuilder-form-service";
        String sourceType = "LOGIC";
        // Keyed by position description; the value map always holds exactly the keys departmentid
        // and positionid.
        Map<String, Map<String,String>> dataMap = new HashMap<>();
        try {
            String dataSql = " select p.description,d.id as departmentid,d.code as departmentcode,d.name as departmentname,p.code as  positioncod,p.name as positionname,p.id as positionid"
                    + "\n from eteams.department d"
                    + "\n inner join eteams.position p on p.DEPARTMENT = d.id"
                    + "\n where d.tenant_key=?"
                    + "\n and d.delete_type=0 \n"
                    + " and p.tenant_key=?"
                    + "\n and p.delete_type=0 \n";
            log.error("dataSql:"+dataSql);
            List<String> paramList = new ArrayList<>(100);
            // The tenant is bound twice because department and position are each filtered by
            // tenant separately.
            paramList.add(tenant_key);
            paramList.add(tenant_key);
            List<SqlParamEntity> sqlParamList = this.databaseUtils.querySqlParamEntity(paramList);
            Map<String, Object> result = this.databaseUtils.executeForQuery(sourceType, groupId, dataSql, sqlParamList);
            List<Map<String, Object>> recordList = this.databaseUtils.getDataSourceList(result);
            log.error("recordList:"+recordList.size());
            for (int i = 0; i < recordList.size(); i++) {
                Map<String, Object> recordMap = recordList.get(i);
                // String.valueOf turns a null column into the text "null", which is not blank, so
                // such a row is still stored under that key.
                String description = String.valueOf(recordMap.get("description"));
                String departmentid = String.valueOf(recordMap.get("departmentid"));
                String positionid = String.valueOf(recordMap.get("positionid"));
                if (StringUtils.isNotBlank(description)) {
                    Map<String,String> postMap = new HashMap<>();
                    postMap.put("departmentid",departmentid);
                    postMap.put("positionid",positionid);
                    // Positions sharing a description overwrite each other, so the last row
                    // returned wins; e.g. two rows with description "Clerk" leave only the second
                    // one's ids.
                    dataMap.put(description, postMap);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            log.error("queryMainDataByFormDataId-e:"+e);
        }
        return dataMap;
    }


    //根据类型查询HrDictionarySetting表数据
    public Map<String, Object> getHrDictionarySetting(String tenant_key,String type) {
        // This and the next three queries use a different group id from the form-table queries, so
        // they go to the dataset the utility maps to that id.
        String groupId = "weaver-hr-service";
        String sourceType = "LOGIC";
        Map<String, Object> dataMap = new HashMap<>();
        try {
            String dataSql = " select code,name,id from hr_dictionary_setting"
                    + " where type=? "
                    + "  and tenant_key = ?"
                    + "  and delete_type=0 ";
            log.error("dataSql:"+dataSql);
            List<String> paramList = new ArrayList<>(100);
            paramList.add(type);
            paramList.add(tenant_key);
            List<SqlParamEntity> sqlParamList = this.databaseUtils.querySqlParamEntity(paramList);
            Map<String, Object> result = this.databaseUtils.executeForQuery(sourceType, groupId, dataSql, sqlParamList);
            List<Map<String, Object>> recordList = this.databaseUtils.getDataSourceList(result);
            log.error("recordList:"+recordList.size());
            for (int i = 0; i < recordList.size(); i++) {
                Map<String, Object> recordMap = recordList.get(i);
                String code = String.valueOf(recordMap.get("code"));
                String id = String.valueOf(recordMap.get("id"));
                // The map is code to id as strings; a repeated code keeps the id from the last row
                // read.
                if (StringUtils.isNotBlank(code)) {
                    dataMap.put(code, id);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            log.error("e:"+e);
        }
        return dataMap;
    }


    //根据身份证查询员工信息
    public String queryHrmUserByNationalId(String tenant_key,String nationalid) {
        String groupId = "weaver-hr-service";
        String sourceType = "LOGIC";
        String employeeid = "";
        try {
            // USER is quoted in the join because it is a reserved word in SQL; the quoted form
            // also makes the match case-sensitive in databases that fold unquoted names.
            String dataSql = " select h.id "
                    + " from eteams.employee h "
                    + " inner join hr_userinfo k on k.\"USER\" = h.id where k.id_no = ? \n"
                    + " and h.delete_type=0 \n"
                    + " and k.delete_type=0 "
                    + " and h.tenant_key = ?"
                    + " and k.tenant_key = ?  ";
            log.error("dataSql:"+dataSql);
            List<String> paramList = new ArrayList<>(100);
            // Bind order is ID number, then tenant for the employee table, then tenant for the
            // user-info table, matching the three ? marks.
            paramList.add(nationalid);
            paramList.add(tenant_key);
            paramList.add(tenant_key);
            List<SqlParamEntity> sqlParamList = this.databaseUtils.querySqlParamEntity(paramList);
            Map<String, Object> result = this.databaseUtils.executeForQuery(sourceType, groupId, dataSql, sqlParamList);
            List<Map<String, Object>> recordList = this.databaseUtils.getDataSourceList(result);
            log.error("queryHrmUserByNationalId-recordList:"+recordList.size());
            // If several employees share the ID number, only the first row's id is returned; with
            // none, the result stays "" so callers can test for empty.
            if (recordList.size() > 0) {
                Map<String, Object> recordMap = recordList.get(0);
                employeeid = String.valueOf(recordMap.get("id"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            log.error("e:"+e);
        }
        return employeeid;
    }


    //根据员工id查询员工信息
    public String queryEmployeeByUser(String tenant_key,String employeeid) {
        String groupId = "weaver-hr-service";
        String sourceType = "LOGIC";
        String newemployeeid = "";
        try {
            String dataSql = " select id \n"
                    + " from eteams.employee \n"
                    + " where id = ? \n"
                    + " and tenant_key = ? "
                    + " and delete_type=0 ";
            log.error("dataSql:"+dataSql);
            List<String> paramList = new ArrayList<>(100);
            paramList.add(employeeid);
            paramList.add(tenant_key);
            List<SqlParamEntity> sqlParamList = this.databaseUtils.querySqlParamEntity(paramList);
            Map<String, Object> result = this.databaseUtils.executeForQuery(sourceType, groupId, dataSql, sqlParamList);
            List<Map<String, Object>> recordList = this.databaseUtils.getDataSourceList(result);
            log.error("recordList:"+recordList.size());
            if (recordList.size() > 0) {
                Map<String, Object> recordMap = recordList.get(0);
                newemployeeid = String.valueOf(recordMap.get("id"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            log.error("e:"+e);
        }
        return newemployeeid;
    }



    //根据dl查询属性表键值
    public Map<String, String> queryPropDataByDl(String tenant_key,String dl) {
        String groupId = "weaver-hr-service";
        String sourceType = "LOGIC";
        // Property key to value for one dl group; a null value becomes the text "null" through
        // String.valueOf.
        Map<String, String> dataMap = new HashMap<>();
        try {
            String dataSql = " select pkey,pvalue "
                    + " from uf_prop "
                    + " where dl = ? "
                    + " and tenant_key = ? "
                    + "\n and delete_type=0 \n";
            log.error("dataSql:"+dataSql);
            List<String> paramList = new ArrayList<>(100);
            paramList.add(dl);
            paramList.add(tenant_key);
            List<SqlParamEntity> sqlParamList = this.databaseUtils.querySqlParamEntity(paramList);
            Map<String, Object> result = this.databaseUtils.executeForQuery(sourceType, groupId, dataSql, sqlParamList);
            List<Map<String, Object>> recordList = this.databaseUtils.getDataSourceList(result);
            log.error("recordList:"+recordList.size());
            for (int i = 0; i < recordList.size(); i++) {
                Map<String, Object> recordMap = recordList.get(i);
                String pkey = String.valueOf(recordMap.get("pkey"));
                String pvalue = String.valueOf(recordMap.get("pvalue"));
                if (StringUtils.isNotBlank(pkey)) {
                    dataMap.put(pkey, pvalue);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            log.error("e:"+e);
        }
        return dataMap;
    }



    //更新导入结果数量
    public Map<String, Object> updateEmployeeImpResult(String tenant_key,String form_data_id,String drsl,String xzsl,String gxsl,String sbsl) {
        String groupId = "weaver-ebuilder-form-service";
        String sourceType = "LOGIC";
        Map<String, Object> result = new HashMap<>();
        try {
            String dataSql = " update  uf_employee_exp set drsl = ?,xzsl = ?,gxsl = ?,sbsl = ? where form_data_id = ?\n"
                    +" and tenant_key=?\n"
                    +" and delete_type=0 \n";
            log.error("queryMainDataByFormDataId--dataSql:"+dataSql);
            List<String> paramList = new ArrayList<>(100);
            // Values follow the SET order drsl, xzsl, gxsl, sbsl, then the two WHERE values
            // form_data_id and tenant_key; six values for six ? marks.
            paramList.add(drsl);
            paramList.add(xzsl);
            paramList.add(gxsl);
            paramList.add(sbsl);
            paramList.add(form_data_id);
            paramList.add(tenant_key);
            List<SqlParamEntity> sqlParamList = this.databaseUtils.querySqlParamEntity(paramList);
            result = this.databaseUtils.executeForQuery(sourceType, groupId, dataSql, sqlParamList);
        } catch (Exception e) {
            e.printStackTrace();
            log.error("queryMainDataByFormDataId-e:"+e);
        }
        return result;
    }


    //查询主表字段信息
    public Map<String, Object> queryFromTableField(String tenant_key,String formName,String dataKey) {
        String groupId = "weaver-ebuilder-form-service";
        String sourceType = "LOGIC";
        Map<String, Object> fieldMap = new HashMap<>();
        try {
            // dataKey is a comma-separated, optionally single-quoted list that is turned into bind
            // values instead of being pasted into the SQL.
            List<String> dataKeyList = splitInValues(dataKey);
            // One ? is generated per key, so for dataKey "'a','b'" the clause reads data_key
            // in(?,?).
            String dataSql = " select id,form_id,title,data_key  from form_field "
                    + " where form_id in(select form_id from form_table where table_name=? and delete_type=0 and tenant_key=?) \n"
                    + " and data_key in("+String.join(",", Collections.nCopies(dataKeyList.size(), "?"))+")\n"
                    + " and sub_form_id is null  and tenant_key=? \n"
                    + " and delete_type=0";
            log.error("queryFromTableField--dataSql:"+dataSql);
            List<String> paramList = new ArrayList<>(100);
            // Bind order follows the SQL: formName and tenant for the subquery, then every key in
            // list order, then the tenant for form_field itself.
            paramList.add(formName);
            paramList.add(tenant_key);
            paramList.addAll(dataKeyList);
            paramList.add(tenant_key);
            List<SqlParamEntity> sqlParamList = this.databaseUtils.querySqlParamEntity(paramList);
            Map<String, Object> result = this.databaseUtils.executeForQuery(sourceType, groupId, dataSql, sqlParamList);
            List<Map<String, Object>> recordList = this.databaseUtils.getDataSourceList(result);
            log.error("queryFromTableField:"+recordList.size());
            for (Map<String, Object> recordMap:recordList) {
                String data_key = String.valueOf(recordMap.get("data_key"));
                String id = String.valueOf(recordMap.get("id"));
                // Keys not found in form_field are simply absent from the result, and a data_key
                // repeated across rows keeps the id from the last row.
                fieldMap.put(data_key, id);
            }
        } catch (Exception e) {
            e.printStackTrace();
            log.error("queryFromTableField:e:"+e);
        }
        return fieldMap;
    }

    /**
     * Splits a comma list into plain values: each part is trimmed, and a part wrapped in single
     * quotes loses them, with doubled quotes inside turned back into one. Example: " 'O''Neil' ,
     * x" gives ["O'Neil", "x"]. Null gives an empty list.
     */
    private static List<String> splitInValues(String values) {
        List<String> list = new ArrayList<>();
        if (values == null) {
            return list;
        }
        // String.split drops trailing empty parts, so "a,," gives ["a"], while an empty string
        // gives a single empty element.
        for (String part : values.split(",")) {
            String v = part.trim();
            // The length check keeps a lone "'" from being treated as both opening and closing
            // quote; it is kept as is.
            if (v.length() >= 2 && v.startsWith("'") && v.endsWith("'")) {
                v = v.substring(1, v.length() - 1).replace("''", "'");
            }
            list.add(v);
        }
        return list;
    }

}
