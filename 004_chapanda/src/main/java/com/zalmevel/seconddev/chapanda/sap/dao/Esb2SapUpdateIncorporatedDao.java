/*
 * Reads and updates legal-entity, cost-center and department rows through DatabaseUtils. Every
 * method uses the "LOGIC" source of the form-service group and is limited to the configured tenant
 * and to rows with delete_type 0. The three query methods bind their inputs as parameters and
 * return the first matching id as a string, or "" when nothing matches or the query fails. The
 * three update methods build their SQL by concatenation, passing caller values through escapeSql.
 * They return the map from DatabaseUtils.execute, or an empty map on failure.
 */
package com.zalmevel.seconddev.chapanda.sap.dao;

import com.alibaba.fastjson.JSON;
import com.zalmevel.ebuilder.datasource.api.entity.SqlParamEntity;
import com.zalmevel.seconddev.chapanda.sap.constant.Constants;
import com.zalmevel.seconddev.chapanda.sap.util.DatabaseUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class Esb2SapUpdateIncorporatedDao {
    private static final Logger log = LoggerFactory.getLogger(Esb2SapUpdateIncorporatedDao.class);

    @Autowired
    private DatabaseUtils databaseUtils;

    // doubles single quotes so a value cannot leave its SQL string literal
    private static String escapeSql(String value) {
        // A null input stays null, and string concatenation then puts the text null between the
        // quotes. The SQL therefore compares against that word, not SQL NULL.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Writes the company code BUKRS into sapbm of every live legal-entity row whose mc equals the
     * name BUKRS_T, so several rows with the same name are all updated. For BUKRS "1000" and the
     * name "A'B" the condition becomes mc ='A''B'.
     */
    public Map<String, Object> updateIncorporatedCompany(String BUKRS_T, String BUKRS) {
        String groupId = "weaver-ebuilder-form-service";
        String sourceType = "LOGIC";
        Map<String, Object> result = new HashMap<>();

        try {
            String dataSql = " update " + Constants.hrmLegalEntity + " set sapbm = '" + escapeSql(BUKRS) + "' " +
                    " where delete_type = 0\n" +
                    " and mc ='" + escapeSql(BUKRS_T) + "' " +
                    "and tenant_key = '" + Constants.TENANT_KEY + "'";
            log.error("dataSql:" + dataSql);
            result = databaseUtils.execute(sourceType, groupId, dataSql);
            log.error("result:{}", JSON.toJSONString(result));
        } catch (Exception e) {
            log.error("e:" + e);
        }

        return result;
    }

    /**
     * Finds the cost center whose bh equals KOSTL and returns its id. With several matches the
     * first row returned wins, and a null id column comes back as the text "null".
     */
    public String queryCostCenterDataId(String KOSTL) {
        String groupId = "weaver-ebuilder-form-service";
        String sourceType = "LOGIC";
        String dataid = "";
        try {
            String dataSql = " select id from " + Constants.cosCenterTable + " " +
                    "where bh = ? and  tenant_key=? \n" +
                    " and delete_type=0 ";
            log.error("dataSql:{}", dataSql);
            // The two values fill the two ? placeholders in order: first the code, then the
            // tenant.
            List<String> paramList = new ArrayList<>(100);
            paramList.add(KOSTL);
            paramList.add(Constants.TENANT_KEY);
            List<SqlParamEntity> sqlParamList = databaseUtils.querySqlParamEntity(paramList);
            Map<String, Object> result = databaseUtils.executeForQuery(sourceType, groupId, dataSql, sqlParamList);
            List<Map<String, Object>> recordList = databaseUtils.getDataSourceList(result);
            log.error("recordList:{}", recordList.size());
            if (recordList.size() > 0) {
                dataid = String.valueOf(recordList.get(0).get("id"));
            }

        } catch (Exception e) {
            log.error("e:{}", e);
        }
        return dataid;
    }

    /**
     * Runs the same lookup against the department custom table, matching oid on KOSTL and
     * returning form_data_id. That is the column updateHrmDepartment filters on.
     */
    public String queryHrmDepartmentCustomId(String KOSTL) {
        String groupId = "weaver-ebuilder-form-service";
        String sourceType = "LOGIC";
        String dataid = "";
        try {
            String dataSql = " select form_data_id from eteams." + Constants.hrmDepartmentCustomTable + " " +
                    "where oid = ? and  tenant_key=? \n" +
                    " and delete_type=0 ";
            log.error("dataSql:{}", dataSql);
            List<String> paramList = new ArrayList<>(100);
            paramList.add(KOSTL);
            paramList.add(Constants.TENANT_KEY);
            List<SqlParamEntity> sqlParamList = databaseUtils.querySqlParamEntity(paramList);
            Map<String, Object> result = databaseUtils.executeForQuery(sourceType, groupId, dataSql, sqlParamList);
            List<Map<String, Object>> recordList = databaseUtils.getDataSourceList(result);
            log.error("recordList:{}", recordList.size());
            if (recordList.size() > 0) {
                dataid = String.valueOf(recordList.get(0).get("form_data_id"));
            }

        } catch (Exception e) {
            log.error("e:{}", e);
        }
        return dataid;
    }

    /**
     * Returns the id of the live legal-entity row named BUKRS_T, the same name column
     * updateIncorporatedCompany matches on.
     */
    public String queryHrmIncorporatedCompany(String BUKRS_T) {
        String groupId = "weaver-ebuilder-form-service";
        String sourceType = "LOGIC";
        String dataid = "";
        try {
            String dataSql = " select id from " + Constants.hrmLegalEntity + " " +
                    "where mc = ? and  tenant_key=? \n" +
                    " and delete_type=0 ";
            log.error("dataSql:{}", dataSql);
            List<String> paramList = new ArrayList<>(100);
            paramList.add(BUKRS_T);
            paramList.add(Constants.TENANT_KEY);
            List<SqlParamEntity> sqlParamList = databaseUtils.querySqlParamEntity(paramList);
            Map<String, Object> result = databaseUtils.executeForQuery(sourceType, groupId, dataSql, sqlParamList);
            List<Map<String, Object>> recordList = databaseUtils.getDataSourceList(result);
            log.error("recordList:{}", recordList.size());
            if (recordList.size() > 0) {
                dataid = String.valueOf(recordList.get(0).get("id"));
            }

        } catch (Exception e) {
            log.error("e:{}", e);
        }
        return dataid;
    }

    /**
     * Sets frgs to companyId and cbzx to costCenterId on the live department custom row with the
     * given form_data_id.
     */
    public Map<String, Object> updateHrmDepartment(String deptFormDataId, String costCenterId, String companyId) {
        String groupId = "weaver-ebuilder-form-service";
        String sourceType = "LOGIC";
        Map<String, Object> result = new HashMap<>();
        try {
            String dataSql = " update eteams." + Constants.hrmDepartmentCustomTable + " " +
                    "set frgs='" + escapeSql(companyId) + "',cbzx='" + escapeSql(costCenterId) + "' " +
                    " where form_data_id ='" + escapeSql(deptFormDataId) + "' and tenant_key='" + Constants.TENANT_KEY + "' \n" +
                    " and delete_type=0 ";
            log.error("dataSql:{}", dataSql);
            result = databaseUtils.execute(sourceType, groupId, dataSql);
            log.error("result:{}", JSON.toJSONString(result));
        } catch (Exception e) {
            log.error("e:{}", e);
        }
        return result;
    }

    /**
     * Writes the same frgs and cbzx values onto every live row of a second fixed table whose
     * department column holds the id of a department row with formdata equal to deptFormDataId.
     * The subquery can match several departments, and rows under all of them are updated.
     */
    public Map<String, Object> updateHrmEmployee(String deptFormDataId, String costCenterId, String companyId) {
        String groupId = "weaver-ebuilder-form-service";
        String sourceType = "LOGIC";
        Map<String, Object> result = new HashMap<>();
        try {
            String dataSql = " update eteams." + "ft_1152026012537184302" + " " +
                    "set frgs='" + escapeSql(companyId) + "',cbzx='" + escapeSql(costCenterId) + "' " +
                    " where department in( select id from eteams.department where formdata='" + escapeSql(deptFormDataId) + "' and tenant_key='" + Constants.TENANT_KEY + "' and delete_type=0 ) and tenant_key='" + Constants.TENANT_KEY + "' \n" +
                    " and delete_type=0 ";
            log.error("dataSql:{}", dataSql);
            result = databaseUtils.execute(sourceType, groupId, dataSql);
            log.error("result:{}", JSON.toJSONString(result));
        } catch (Exception e) {
            log.error("e:{}", e);
        }
        return result;
    }


}
