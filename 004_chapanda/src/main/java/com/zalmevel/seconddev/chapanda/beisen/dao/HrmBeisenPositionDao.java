/*
 * Reads and updates position rows through DatabaseUtils, taking table names from Constants instead
 * of literals. getPositionIdByGwId reads Constants.beisenPostionTable, while
 * updateHrmPositionByBensen writes Constants.hrmPostionTable. Both bind the tenant key last, touch
 * only rows with delete_type=0, and log exceptions instead of throwing.
 */
package com.zalmevel.seconddev.chapanda.beisen.dao;

import com.zalmevel.ebuilder.datasource.api.entity.SqlParamEntity;
import com.zalmevel.seconddev.chapanda.beisen.constant.Constants;
import com.zalmevel.seconddev.chapanda.beisen.util.DatabaseUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * @Description: 贝森岗位数据dao
 *
 *
 **/
@Component
public class HrmBeisenPositionDao {

    private static final Logger log = LoggerFactory.getLogger(HrmBeisenPositionDao.class);

    @Autowired
    private DatabaseUtils databaseUtils;


    /**
     * Returns the id of the first row whose bs_gwid equals gwid, as text via String.valueOf, or ""
     * when none matches or the query fails.
     */
    public String getPositionIdByGwId(String gwid) {
        String groupId = "weaver-ebuilder-form-service";
        String sourceType = "LOGIC";
        String id = "";
        try {
            String dataSql = " select id from " + Constants.beisenPostionTable + " where bs_gwid = ? " +
                    " and tenant_key = ?" +
                    " \n and delete_type=0";
            log.error("dataSql:" + dataSql);
            List<String> paramList = new ArrayList<String>(100);
            paramList.add(gwid);
            paramList.add(Constants.TENANT_KEY);
            final List<SqlParamEntity> sqlParamList = databaseUtils.querySqlParamEntity(paramList);
            Map<String, Object> result = databaseUtils.executeForQuery(sourceType, groupId, dataSql, sqlParamList);
            List<Map<String, Object>> recordList = databaseUtils.getDataSourceList(result);
            log.error("recordList:{}", recordList.size());
            if (recordList.size() > 0) {
                id = String.valueOf(recordList.get(0).get("id"));
            }
        } catch (Exception e) {
            log.error("e:{}", e);
        }
        return id;
    }


    /**
     * 按岗位编码更新泛微岗位表中对应的贝森id和贝森部门
     *
     * @param code          岗位编码
     * @param objectId      贝森对应的id
     * @param oIdOrganization 贝森部门
     */
    public Map<String, Object> updateHrmPositionByBensen(String code, String objectId, String oIdOrganization) {
        String groupId = "weaver-ebuilder-form-service";
        String sourceType = "LOGIC";
        Map<String, Object> result = new HashMap<>();
        try {
            // Sets oid and odeptid on every non-deleted row of the tenant with the given code, so
            // all rows sharing a code are updated. The parameter list must follow the ? order:
            // objectId, oIdOrganization, code, tenant key.
            String dataSql = " update " + Constants.hrmPostionTable + " set oid=?,odeptid=? " +
                    " where code = ? " +
                    " and tenant_key = ?" +
                    " \n and delete_type=0";
            log.error("dataSql:" + dataSql);
            List<String> paramList = new ArrayList<String>(100);
            paramList.add(objectId);
            paramList.add(oIdOrganization);
            paramList.add(code);
            paramList.add(Constants.TENANT_KEY);
            final List<SqlParamEntity> sqlParamList = databaseUtils.querySqlParamEntity(paramList);
            // The map from executeForUpdate is returned as is; an exception leaves the empty
            // HashMap created above as the result.
            result = databaseUtils.executeForUpdate(sourceType, groupId, dataSql, sqlParamList);
        } catch (Exception e) {
            log.error("e:{}", e);
        }
        return result;
    }


}
