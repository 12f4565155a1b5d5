/*
 * Spring component that reads and updates form tables through the injected DatabaseUtils, always
 * with source type "LOGIC" and group "weaver-ebuilder-form-service". Every method follows the same
 * steps: it builds SQL with ? placeholders, collects string parameters in placeholder order,
 * converts them with querySqlParamEntity and runs them with executeForQuery. Read methods then
 * unpack rows with getDataSourceList and catch every exception, returning their empty default. The
 * two update methods have no try block, so failures reach the caller. Apart from the injected
 * helper, no state is shared, and no call order is required.
 */
package com.zalmevel.seconddev.meishi.esb.dao;

import com.alibaba.fastjson.JSON;
import com.zalmevel.ebuilder.datasource.api.entity.SqlParamEntity;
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
public class UpdatePerformanceDao {

    private static final Logger log = LoggerFactory.getLogger(UpdatePerformanceDao.class);

    /**
     * The only field with state; Spring injects it, so an instance made with new has it null and
     * every method fails at its first use.
     */
    @Autowired
    private DatabaseUtils databaseUtils;

    /**
     * Returns only the first matching row of ft_msmbjx, or an empty map when nothing matches or
     * any exception is thrown, so callers cannot tell a missing record from a failed query.
     */
    public Map<String, Object> queryMainDataByFormDataId(String tenant_key, String form_data_id) {
        String groupId = "weaver-ebuilder-form-service";
        String sourceType = "LOGIC";
        Map<String, Object> recordMap = new HashMap<>();
        try {
            // Only rows with delete_type 0 match; placeholders are bound form_data_id first, then
            // tenant_key.
            String dataSql = " select bm,yjtbnf,zq,dxwb_p8r4,txktbt,qz,dxwb_3m7o,txkt2bt,qz2,kts,txkt3bt,qz3  from ft_msmbjx  where form_data_id = ?\n" +
                    " and tenant_key=?\n" +
                    " and delete_type=0 ";
            log.error("queryMainDataByFormDataId--dataSql:" + dataSql);
            // 100 is only the initial capacity; the list holds two values.
            List<String> paramList = new ArrayList<>(100);
            paramList.add(form_data_id);
            paramList.add(tenant_key);
            List<SqlParamEntity> sqlParamList = databaseUtils.querySqlParamEntity(paramList);
            Map<String, Object> result = databaseUtils.executeForQuery(sourceType, groupId, dataSql, sqlParamList);
            List<Map<String, Object>> recordList = databaseUtils.getDataSourceList(result);
            log.error("queryMainDataByFormDataId-recordList:" + recordList.size());
            // The query has no ORDER BY, so if several rows match, which one is first is up to the
            // database.
            if (recordList.size() > 0) {
                recordMap = recordList.get(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            log.error("queryMainDataByFormDataId-e:" + e);
        }
        return recordMap;
    }

    /**
     * Reads the two columns of ft_msmbjx_kty for one form, ordered by data_index, with the same
     * parameter order as the main query; any exception yields the empty list created above.
     */
    public List<Map<String, Object>> queryDt1DataByFormDataId(String tenant_key, String form_data_id) {
        String groupId = "weaver-ebuilder-form-service";
        String sourceType = "LOGIC";
        List<Map<String, Object>> recordList = new ArrayList<>();
        try {
            String dataSql = " select t.dxwb_ckts,t.dxwb_07dy\n" +
                    " from ft_msmbjx_kty t \n" +
                    " where t.form_data_id = ? \n" +
                    " and t.tenant_key=? \n" +
                    " and t.delete_type=0 \n" +
                    " order by data_index\n";
            log.error("queryDt1DataByFormDataId--dataSql:" + dataSql);
            List<String> paramList = new ArrayList<>(100);
            paramList.add(form_data_id);
            paramList.add(tenant_key);
            List<SqlParamEntity> sqlParamList = databaseUtils.querySqlParamEntity(paramList);
            Map<String, Object> result = databaseUtils.executeForQuery(sourceType, groupId, dataSql, sqlParamList);
            recordList = databaseUtils.getDataSourceList(result);
            log.error("queryDt1DataByFormDataId-recordList:" + recordList.size());
        } catch (Exception e) {
            e.printStackTrace();
            log.error("querykhfl--hiredate:" + e);
        }
        return recordList;
    }

    /**
     * Identical to queryDt1DataByFormDataId except that it reads table ft_msmbjx_kte.
     */
    public List<Map<String, Object>> queryDt2DataByFormDataId(String tenant_key, String form_data_id) {
        String groupId = "weaver-ebuilder-form-service";
        String sourceType = "LOGIC";
        List<Map<String, Object>> recordList = new ArrayList<>();
        try {
            String dataSql = " select t.dxwb_ckts,t.dxwb_07dy\n" +
                    " from ft_msmbjx_kte t \n" +
                    " where t.form_data_id = ? \n" +
                    " and t.tenant_key=? \n" +
                    " and t.delete_type=0 \n" +
                    " order by data_index\n";
            log.error("queryDt1DataByFormDataId--dataSql:" + dataSql);
            List<String> paramList = new ArrayList<>(100);
            paramList.add(form_data_id);
            paramList.add(tenant_key);
            List<SqlParamEntity> sqlParamList = databaseUtils.querySqlParamEntity(paramList);
            Map<String, Object> result = databaseUtils.executeForQuery(sourceType, groupId, dataSql, sqlParamList);
            recordList = databaseUtils.getDataSourceList(result);
            log.error("queryDt1DataByFormDataId-recordList:" + recordList.size());
        } catch (Exception e) {
            e.printStackTrace();
            log.error("querykhfl--hiredate:" + e);
        }
        return recordList;
    }

    /**
     * Identical to queryDt1DataByFormDataId except that it reads table ft_msmbjx_kts.
     */
    public List<Map<String, Object>> queryDt3DataByFormDataId(String tenant_key, String form_data_id) {
        String groupId = "weaver-ebuilder-form-service";
        String sourceType = "LOGIC";
        List<Map<String, Object>> recordList = new ArrayList<>();
        try {
            String dataSql = " select t.dxwb_ckts,t.dxwb_07dy\n" +
                    " from ft_msmbjx_kts t \n" +
                    " where t.form_data_id = ? \n" +
                    " and t.tenant_key=? \n" +
                    " and t.delete_type=0 \n" +
                    " order by data_index\n";
            log.error("queryDt1DataByFormDataId--dataSql:" + dataSql);
            List<String> paramList = new ArrayList<>(100);
            paramList.add(form_data_id);
            paramList.add(tenant_key);
            List<SqlParamEntity> sqlParamList = databaseUtils.querySqlParamEntity(paramList);
            Map<String, Object> result = databaseUtils.executeForQuery(sourceType, groupId, dataSql, sqlParamList);
            recordList = databaseUtils.getDataSourceList(result);
            log.error("queryDt1DataByFormDataId-recordList:" + recordList.size());
        } catch (Exception e) {
            e.printStackTrace();
            log.error("querykhfl--hiredate:" + e);
        }
        return recordList;
    }

    /**
     * Updates ft_msmbjx rows whose tjr equals bmfzr and whose bm, tenant_key, yjtbnf and zq match;
     * form_data_id plays no part. upSet is pasted in verbatim as the SET clause and must contain
     * exactly upSetParams.size() placeholders. When bm is blank, no SQL runs and an empty map
     * comes back.
     */
    public Map<String, Object> updateFormDataByFormdataid(String tenant_key, String upSet, List<String> upSetParams, String bm, String yjtbnf, String zq, String bmfzr) {
        String groupId = "weaver-ebuilder-form-service";
        String sourceType = "LOGIC";
        Map<String, Object> result = new HashMap<>();
        // 更新数据2
        if (StringUtils.isNotBlank(bm)) {
            // The WHERE text starts with spaces, so upSet needs no trailing space before it.
            String upSql2 = "  update ft_msmbjx set \n" +
                    upSet +
                    "  where tjr = ? \n" +
                    "  and bm = ? \n" +
                    "  and tenant_key = ?" +
                    " and delete_type = 0 " +
                    " \n" +
                    "  and yjtbnf = ?" +
                    " and zq = ?";
            log.error("upSql22:" + upSql2);
            // The SET values must come first because their placeholders precede the WHERE ones.
            // For example, upSet "qz = ?, kts = ?" with ["0.3","5"] gives
            // ["0.3","5",bmfzr,bm,tenant_key,yjtbnf,zq] for seven placeholders. Copying into a new
            // list leaves the caller's list unchanged.
            List<String> paramList2 = new ArrayList<>(upSetParams);
            paramList2.add(bmfzr);
            paramList2.add(bm);
            paramList2.add(tenant_key);
            paramList2.add(yjtbnf);
            paramList2.add(zq);
            List<SqlParamEntity> sqlParamList2 = databaseUtils.querySqlParamEntity(paramList2);
            // The update goes through executeForQuery, and its result map is returned untouched;
            // what it holds is decided by DatabaseUtils.
            result = databaseUtils.executeForQuery(sourceType, groupId, upSql2, sqlParamList2);
        }

        return result;
    }

    /**
     * Counterpart of updateFormDataByFormdataid: it uses the same bm, tenant_key, yjtbnf and zq
     * filter but matches rows whose tjr differs from userid. Under SQL comparison rules, rows with
     * a NULL tjr match neither this filter nor the tjr = ? one. A blank bm skips the update and
     * returns an empty map.
     */
    public Map<String, Object> updateFormDataByDeptManager(String tenant_key, String upSet, List<String> upSetParams, String bm, String yjtbnf, String zq, Long userid) {
        String groupId = "weaver-ebuilder-form-service";
        String sourceType = "LOGIC";
        Map<String, Object> result = new HashMap<>();
        // 更新数据2
        if (StringUtils.isNotBlank(bm)) {
            String upSql2 = "  update ft_msmbjx set \n" +
                    upSet +
                    "  where bm = ? " +
                    " and tjr <> ? " +
                    " and tenant_key = ?" +
                    " and delete_type = 0  " +
                    " " +
                    " and yjtbnf = ? " +
                    "and zq = ? ";
            log.error("upSql2:" + upSql2);
            // Parameter order mirrors the WHERE clause, which lists bm before tjr, unlike the
            // other update.
            List<String> paramList2 = new ArrayList<>(upSetParams);
            paramList2.add(bm);
            // userid is bound as text, so tjr is compared against its decimal string, e.g. 42
            // becomes "42".
            paramList2.add(String.valueOf(userid));
            paramList2.add(tenant_key);
            paramList2.add(yjtbnf);
            paramList2.add(zq);
            List<SqlParamEntity> sqlParamList2 = databaseUtils.querySqlParamEntity(paramList2);
            result = databaseUtils.executeForQuery(sourceType, groupId, upSql2, sqlParamList2);
            // The update result is logged as JSON before it is returned.
            log.error(JSON.toJSONString(result));
        }

        return result;
    }

    /**
     * Returns true when at least one row of ft_1090502818035523594 with bmfzr equal to userid is
     * joined to the department whose id is deptid through formdata = form_data_id, with both sides
     * live (delete_type 0) in the tenant. Returns false when nothing matches or an exception is
     * caught.
     */
    public boolean compareDepartmentManagerByUser(String tenant_key, long userid, String deptid) {
        String groupId = "weaver-ebuilder-form-service";
        String sourceType = "LOGIC";
        boolean isTrue = false;
        try {
            String dataSql = " select t2.id\n" +
                    " from ft_1090502818035523594 t2\n" +
                    " inner join eteams.department k on k.formdata = t2.form_data_id\n" +
                    " where t2.bmfzr = ? \n" +
                    " and k.id= ? " +
                    " and k.tenant_key=? \n" +
                    " and k.delete_type=0 and t2.tenant_key=? \n" +
                    " and t2.delete_type=0";
            log.error("compareDepartmentManagerByUser--dataSql:" + dataSql);
            List<String> paramList = new ArrayList<>(100);
            paramList.add(String.valueOf(userid));
            // deptid is already a String; String.valueOf turns a null into the text "null", so the
            // query then matches nothing instead of failing.
            paramList.add(String.valueOf(deptid));
            // tenant_key is bound twice because the department and the form table are each
            // filtered by tenant.
            paramList.add(tenant_key);
            paramList.add(tenant_key);
            List<SqlParamEntity> sqlParamList = databaseUtils.querySqlParamEntity(paramList);
            Map<String, Object> result = databaseUtils.executeForQuery(sourceType, groupId, dataSql, sqlParamList);
            List<Map<String, Object>> recordList = databaseUtils.getDataSourceList(result);
            log.error("compareDepartmentManagerByUser:" + recordList.size());
            if (recordList.size() > 0) {
                isTrue = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            log.error("compareDepartmentManagerByUser:e:" + e);
        }
        return isTrue;
    }

    /**
     * Lists id, name and bmfzr for departments whose parent equals deptid. The inner join drops
     * departments that have no live row in ft_1090502818035523594, and any exception yields an
     * empty list.
     */
    public List<Map<String, Object>> queryDepartmentManager(String tenant_key, String deptid) {
        String groupId = "weaver-ebuilder-form-service";
        String sourceType = "LOGIC";
        List<Map<String, Object>> recordList = new ArrayList<>();
        try {
            String dataSql = " select k.id,k.name,t2.bmfzr \n" +
                    "    from eteams.department k\n" +
                    "    inner join ft_1090502818035523594 t2 on k.formdata = t2.form_data_id\n" +
                    "    where k.parent = ? \n" +
                    "    and k.tenant_key = ? " + " and k.delete_type = 0\n" +
                    "    and t2.tenant_key = ? " + " and t2.delete_type = 0";
            log.error("queryDepartmentManager--dataSql:" + dataSql);
            List<String> paramList = new ArrayList<>(100);
            // Parameters are bound as deptid, then the tenant for department, then the tenant for
            // the form table, matching the placeholder order.
            paramList.add(String.valueOf(deptid));
            paramList.add(tenant_key);
            paramList.add(tenant_key);
            List<SqlParamEntity> sqlParamList = databaseUtils.querySqlParamEntity(paramList);
            Map<String, Object> result = databaseUtils.executeForQuery(sourceType, groupId, dataSql, sqlParamList);
            recordList = databaseUtils.getDataSourceList(result);
        } catch (Exception e) {
            e.printStackTrace();
            log.error("queryDepartmentManager:e:" + e);
        }
        return recordList;
    }
}
