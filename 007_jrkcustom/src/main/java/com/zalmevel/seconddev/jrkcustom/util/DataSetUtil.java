/*
 * Static helpers that read dataset SQL results and workflow metadata. The get* converters turn
 * loose values from result maps into typed values and fall back to a default when the value is
 * missing or malformed. The query methods build SQL by string concatenation and wrap it with
 * getExecuteSqlEntity, which Base64-encodes the SQL and sets the group id and source type. They
 * run it through the DataSetService they are given and take the first row via getOneDataSource.
 * When the status is not OK or the count is zero, that row is an empty map rather than null.
 * putReturnMap and date build small response maps and timestamp strings.
 */
package com.zalmevel.seconddev.jrkcustom.util;

import cn.hutool.core.codec.Base64;

import com.zalmevel.ebuilder.datasource.api.entity.ExecuteSqlEntity;
import com.zalmevel.ebuilder.datasource.api.enums.SourceType;
import com.zalmevel.ebuilder.datasource.api.service.DataSetService;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class DataSetUtil {
    public static final String OK_RET = "OK";

    public static String getString(Object value) {
        return getString(value, "");
    }

    /**
     * Null gives def; anything else goes through String.valueOf, so getString(12) is "12".
     */
    public static String getString(Object value, String def) {
        try {
            return value == null ? def : String.valueOf(value);
        } catch (Exception e) {
            return def;
        }
    }

    public static BigDecimal getBigDecimal(Object value) {
        return getBigDecimal(value, BigDecimal.ZERO);
    }

    /**
     * Parses the string form of the value; null or unparsable text gives def, e.g.
     * getBigDecimal("abc") is 0 and getBigDecimal(7) is 7.
     */
    public static BigDecimal getBigDecimal(Object value, BigDecimal def) {
        try {
            return value == null ? def : new BigDecimal(String.valueOf(value));
        } catch (Exception e) {
            return def;
        }
    }

    public static boolean getBool(Object value) {
        return getBool(value, false);
    }

    /**
     * Only null gives def: Boolean.valueOf is true only for "true" in any letter case, so "yes" or
     * "1" give false even when def is true.
     */
    public static boolean getBool(Object value, boolean def) {
        try {
            return value == null ? def : Boolean.valueOf(String.valueOf(value)).booleanValue();
        } catch (Exception e) {
            return def;
        }
    }

    public static Integer getInteger(Object value) {
        return getInteger(value, null);
    }

    /**
     * Parse failures fall back to def, e.g. "12" gives 12 but "1.5" or "12 " give def, which is
     * null in the one-argument form.
     */
    public static Integer getInteger(Object value, Integer def) {
        try {
            return value == null ? def : Integer.valueOf(String.valueOf(value));
        } catch (Exception e) {
            return def;
        }
    }

    public static Long getLong(Object value) {
        return getLong(value, null);
    }

    /**
     * Same rule as getInteger but with a long range, so "3000000000" parses here while getInteger
     * would return def.
     */
    public static Long getLong(Object value, Long def) {
        try {
            return value == null ? def : Long.valueOf(String.valueOf(value));
        } catch (Exception e) {
            return def;
        }
    }


    public static String getMainTableName(DataSetService dataSetService, String dataSetGroupId, String workflowId, String tenantKey) {
        // workflowId is placed unquoted and so must be numeric text, while tenantKey goes inside
        // single quotes; rows with a delete_type other than 0 are excluded.
        String sql = "select b.table_name from wfp_relateform a left join form_table b on (a.relatekey = b.form_id) where a.workflowid = " + workflowId + " and a.tenant_key = '" + tenantKey + "' and a.delete_type = 0";
        Map<String, Object> map = dataSetService.executeSql(getExecuteSqlEntity(sql, dataSetGroupId, SourceType.EXTERNAL));
        Map<String, Object> data = getOneDataSource(map);
        // When no row matches, data is an empty map, so the result is "" rather than null.
        return getString(data.get("table_name"), "");
    }

    public static String getMainTableNameByRequestId(DataSetService dataSetService, String dataSetGroupId, String requestId, String tenantKey) {
        // Same lookup as getMainTableName, but it first reaches the workflow through
        // wfc_requestbase by request id.
        String sql = "select b.table_name from wfp_relateform a left join form_table b on (a.relatekey = b.form_id) left join wfc_requestbase c on (a.workflowid = c.workflowid) where c.requestid = " + requestId + " and a.tenant_key = '" + tenantKey + "' and a.delete_type = 0";
        Map<String, Object> map = dataSetService.executeSql(getExecuteSqlEntity(sql, dataSetGroupId, SourceType.EXTERNAL));
        Map<String, Object> data = getOneDataSource(map);
        return getString(data.get("table_name"), "");
    }

    public static Map<String, Object> putReturnMap(int code, String msg) {
        Map<String, Object> returnMap = new HashMap<>();
        returnMap.put("code", code);
        returnMap.put("msg", msg);
        return returnMap;
    }

    /**
     * Pattern by type: 1 is yyyy-MM-dd, 2 is yyyy-MM-dd HH:mm:ss and 3 is yyyy-MM-dd-HH-mm-ss, all
     * formatted in the default time zone.
     */
    public static String date(int type) {
        String result = "";
        SimpleDateFormat format = null;
        if (type == 1) {
            format = new SimpleDateFormat("yyyy-MM-dd");
        } else if (type == 2) {
            format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        } else if (type == 3) {
            format = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
        }

        Date now = new Date();
        result = format.format(now);
        return result;
    }

    public static String base64(String sql) {
        return Base64.encode(sql);
    }

    /**
     * Every query in this class passes SourceType.EXTERNAL here; the SQL is carried as the Base64
     * text from base64.
     */
    public static ExecuteSqlEntity getExecuteSqlEntity(String sql, String groupId, SourceType sourceType) {
        ExecuteSqlEntity executeSqlEntity = new ExecuteSqlEntity();
        executeSqlEntity.setSql(base64(sql));
        executeSqlEntity.setGroupId(groupId);
        executeSqlEntity.setSourceType(sourceType);
        return executeSqlEntity;
    }

    public static List<Map<String, Object>> getDataSourceList(Map<String, Object> map) {
        List<Map<String, Object>> entity = new ArrayList<>();
        // Records come back only when the status is OK in any letter case and the count is above
        // zero. For example, status "ok" with count "2" passes, while count "0" gives an empty
        // list. The records list itself is returned, not a copy.
        if ("OK".equals(getString(map.get("status")).toUpperCase(Locale.ROOT)) && map.get("count") != null && getInteger(map.get("count")) > 0) {
            entity = (List<Map<String, Object>>) map.get("records");
        }

        return entity;
    }

    public static Map<String, Object> getOneDataSource(Map<String, Object> map) {
        List<Map<String, Object>> entity = getDataSourceList(map);
        // Returns the first record, or a new empty map when there are none, so callers can read
        // columns without a null check.
        return entity != null && entity.size() > 0 ? entity.get(0) : new HashMap<>();
    }

    public static Map<String, Object> getRequestBaseEntity(DataSetService dataSetService, String dataSetGroupId, Long requestId, String tenantKey) {
        // Loads the whole wfc_requestbase row of one request with delete_type 0 for the tenant, or
        // an empty map when none matches.
        String sql = "select * from wfc_requestbase where requestid = " + requestId + " and delete_type = 0 and tenant_key = '" + tenantKey + "'";
        Map<String, Object> map = dataSetService.executeSql(getExecuteSqlEntity(sql, dataSetGroupId, SourceType.EXTERNAL));
        return getOneDataSource(map);
    }

    public static String getFormOptionValue(DataSetService dataSetService, String dataSetGroupId, String id, String tenantKey) {
        // id is spliced in unquoted and must be numeric text; the row's content column is
        // returned, or "" when no row matches.
        String sql = "select * from formdata_option where id = " + id + " and delete_type = 0 and tenant_key = '" + tenantKey + "'";
        Map<String, Object> map = dataSetService.executeSql(getExecuteSqlEntity(sql, dataSetGroupId, SourceType.EXTERNAL));
        Map<String, Object> entity =  getOneDataSource(map);
        if (entity != null) {
            return getString(entity.get("content"), "");
        }
        return "";
    }

    public static String getCurrentNodeId(DataSetService dataSetService, String dataSetGroupId, Long requestId, String tenantKey) {
        // Only the first matching current node is read; the query has no ORDER BY, so when there
        // are several, the database decides which one comes first.
        String sql = "select a.id from wfp_node a left join wfc_currentnode b on (a.id = b.nodeid) where b.requestid = " + requestId + " and b.tenant_key = '" + tenantKey + "' and b.delete_type = 0";
        Map<String, Object> map = dataSetService.executeSql(getExecuteSqlEntity(sql, dataSetGroupId, SourceType.EXTERNAL));
        Map<String, Object> data = getOneDataSource(map);
        return getString(data.get("id"), "");
    }
}
