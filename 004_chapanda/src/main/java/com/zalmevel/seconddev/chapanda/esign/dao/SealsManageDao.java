/*
 * Reads seal-related records for the tenant: the legal entity list, the row id of a seal by its
 * seal id, and the seal usage detail rows of a request. Each method binds its arguments together
 * with the tenant key through querySqlParamEntity, runs executeForQuery and unwraps the rows with
 * getDataSourceList. Exceptions are logged and turned into an empty list or an empty string.
 */
package com.zalmevel.seconddev.chapanda.esign.dao;

import com.zalmevel.ebuilder.datasource.api.entity.SqlParamEntity;
import com.zalmevel.seconddev.chapanda.esign.constant.Constants;
import com.zalmevel.seconddev.chapanda.beisen.util.DatabaseUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 印章数据查询操作类
 */
@Component
public class SealsManageDao {
    private static final Logger log = LoggerFactory.getLogger(SealsManageDao.class);

    @Autowired
    private DatabaseUtils databaseUtils;

    /**
     * 查询法人实体
     * @return
     */
    public List<Map<String, Object>> queryLegalEntityList() {
        String groupId = "weaver-ebuilder-form-service";
        String sourceType="LOGIC";
        List<Map<String, Object>> recordList = new ArrayList<>();
        try{
            // Returns every non-deleted bh, mc row of the tenant, with no ordering. The list is
            // empty on failure.
            String dataSql = " select bh,mc from uf_legal_entity where tenant_key=? \n" +
                    " and delete_type=0";

            log.error("dataSql:"+dataSql);

            List<String> paramList = new ArrayList<>(100);
            paramList.add(Constants.TENANT_KEY);
            List<SqlParamEntity> sqlParamList=databaseUtils.querySqlParamEntity(paramList);
            Map<String, Object> result = databaseUtils.executeForQuery(sourceType, groupId, dataSql,sqlParamList);

            recordList = databaseUtils.getDataSourceList(result);
        } catch (Exception e){
            log.error("getDepartmentCodeById:e:" + e);
        }
        return recordList;
    }

    /**
     * 根据sealid查询id
     * @param sealid
     * @return
     */
    public String querySealsDataBySealId(String sealid) {
        String groupId = "weaver-ebuilder-form-service";
        String sourceType = "LOGIC";
        String dataid = "";
        try {

            // The table name comes from Constants.sealTable and is joined into the text; sealid
            // and the tenant key are bound in that order.
            String dataSql = " select id from " + Constants.sealTable + " where sealid = ? and  tenant_key=? \n" +
                    " and delete_type=0 ";

            log.error("dataSql:" + dataSql);
            List<String> paramList = new ArrayList<>(100);
            paramList.add(sealid);
            paramList.add(Constants.TENANT_KEY);
            List<SqlParamEntity> sqlParamList=databaseUtils.querySqlParamEntity(paramList);
            Map<String, Object> result = databaseUtils.executeForQuery(sourceType, groupId, dataSql,sqlParamList);

            List<Map<String, Object>> recordList = databaseUtils.getDataSourceList(result);
            // Uses only the first row's id. The result is an empty string when nothing matches,
            // and the text "null" when the id column is null.
            if (recordList.size() > 0) {
                dataid = String.valueOf(recordList.get(0).get("id"));
            }

        } catch (Exception e){
            log.error("getDepartmentCodeById:e:" + e);
        }
        return dataid;
    }

    /**
     * 根据流程requestid查询用印明细（印章id ykyyzid、用印数量 yysl、骑缝章次数 qfzcs）
     * @param requestid
     * @return
     */
    public List<Map<String, Object>> querySealsDetailByRequestid(String requestid) {
        String groupId = "weaver-ebuilder-form-service";
        String sourceType = "LOGIC";
        List<Map<String, Object>> recordList = new ArrayList<>();
        try {
            // Detail rows are linked to wfc_form_data through form_data_id = dataid so they can be
            // selected by request id. The tenant and delete_type filters apply only to the detail
            // table a, not to b.
            String dataSql = " select a.ykyyzid,a.yysl,a.qfzcs from " + Constants.sealApplyDetailTable + " a \n" +
                    " join wfc_form_data b on a.form_data_id = b.dataid \n" +
                    " where b.requestid = ? and a.tenant_key = ? and a.delete_type = 0 ";
            List<String> paramList = new ArrayList<>(100);
            paramList.add(requestid);
            paramList.add(Constants.TENANT_KEY);
            List<SqlParamEntity> sqlParamList = databaseUtils.querySqlParamEntity(paramList);
            Map<String, Object> result = databaseUtils.executeForQuery(sourceType, groupId, dataSql, sqlParamList);
            // All matching detail rows are returned; the list stays empty when nothing matches or
            // the query fails.
            recordList = databaseUtils.getDataSourceList(result);
        } catch (Exception e) {
            log.error("querySealsDetailByRequestid:e:" + e);
        }
        return recordList;
    }
}
