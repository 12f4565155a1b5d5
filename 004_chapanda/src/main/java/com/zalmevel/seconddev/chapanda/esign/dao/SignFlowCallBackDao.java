/*
 * Supports handling of a signing-flow result. It finds the uf_jcl_rshtgl row whose qslcid equals
 * the flow id, reads a request's name from wfc_requestbase, and writes the signed file key and
 * file id back to a uf_jcl_rshtgl row. The two reads bind their parameters through
 * querySqlParamEntity and executeForQuery. The update is built as a SQL string with single quotes
 * doubled and is run through executeUpdate. Every method logs and swallows exceptions, so the
 * update gives the caller no sign of success or failure.
 */
package com.zalmevel.seconddev.chapanda.esign.dao;

import com.zalmevel.ebuilder.datasource.api.entity.SqlParamEntity;
import com.zalmevel.seconddev.chapanda.esign.constant.Constants;
import com.zalmevel.seconddev.chapanda.beisen.util.DatabaseUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class SignFlowCallBackDao {
    private static final Logger log = LoggerFactory.getLogger(SignFlowCallBackDao.class);

    @Autowired
    private DatabaseUtils databaseUtils;


    /**
     * 根据签署流程id获取主表字段数据
     * @param flowId
     * @return
     */
    public Map<String,Object> queryFlowInfo(String flowId) {
        String groupId = "weaver-ebuilder-form-service";
        String sourceType = "LOGIC";

        // Becomes the first row for the flow id (form_data_id and glhtlylc), or stays empty when
        // there is none or the query fails. Its form_data_id is the kind of value
        // updateFormTableInfo uses to find the row to change.
        Map<String,Object> dataMap = new HashMap<>();
        try {
            String dataSql = " select form_data_id,glhtlylc from uf_jcl_rshtgl where qslcid =? and tenant_key=? \n" +
                    " and delete_type=0";

            log.error("dataSql:"+dataSql);

            List<String> paramList = new ArrayList<>(100);
            paramList.add(flowId);
            paramList.add(Constants.TENANT_KEY);
            List<SqlParamEntity> sqlParamList=databaseUtils.querySqlParamEntity(paramList);
            Map<String, Object> result = databaseUtils.executeForQuery(sourceType, groupId, dataSql,sqlParamList);

            List<Map<String, Object>> recordList = databaseUtils.getDataSourceList(result);
            if(recordList.size() > 0){
                dataMap = recordList.get(0);
            }
        } catch (Exception e){
            log.error("getDepartmentCodeById:e:" + e);
        }
        return dataMap;
    }

    /**
     * 根据requestid查询requestname
     * @param requestid
     * @return
     */
    public String queryRequestName(String requestid) {
        // This group id differs from the one used by the other methods, so the request table is
        // read from a different data source group.
        String groupId = "weaver-workflow-report-serviceworkflowreport";
        String sourceType = "LOGIC";

        String requestname = "";

        try {
            String dataSql = " select requestname from wfc_requestbase wr where requestid =? and tenant_key=? \n" +
                    " and delete_type=0";

            log.error("dataSql:"+dataSql);

            List<String> paramList = new ArrayList<>(100);
            paramList.add(requestid);
            paramList.add(Constants.TENANT_KEY);
            List<SqlParamEntity> sqlParamList=databaseUtils.querySqlParamEntity(paramList);
            Map<String, Object> result = databaseUtils.executeForQuery(sourceType, groupId, dataSql,sqlParamList);

            List<Map<String, Object>> recordList = databaseUtils.getDataSourceList(result);
            if (recordList.size() > 0) {
                // A null requestname becomes the text "null"; no row or a failed query leaves an
                // empty string.
                requestname = String.valueOf(recordList.get(0).get("requestname"));
            }
        } catch (Exception e){
            log.error("getDepartmentCodeById:e:" + e);
        }
        return requestname;
    }

    /**
     * 修改主表-已签署pdf字段
     * @param form_data_id
     * @param fileid
     * @param finishFileKey
     */
    public void updateFormTableInfo(String form_data_id, Long fileid, String finishFileKey) {
        String groupId = "weaver-ebuilder-form-service";
        String sourceType="LOGIC";
        try {
            // 单引号转义后拼入sql
            String safeFileKey = String.valueOf(finishFileKey).replace("'", "''");
            String safeFormDataId = String.valueOf(form_data_id).replace("'", "''");
            String dataSql = " update uf_jcl_rshtgl set wjid='" + safeFileKey + "',fj_6pgb='" + String.valueOf(fileid) + "' where form_data_id ='" + safeFormDataId + "' and tenant_key='" + Constants.TENANT_KEY + "' \n" +
                    " and delete_type=0";

            log.error("dataSql:{}",dataSql);
            Map<String, Object> result = databaseUtils.executeUpdate(sourceType, groupId, dataSql);

            // 打印Map中的内容
            for (Map.Entry<String, Object> entry : result.entrySet()) {
                log.error(entry.getKey() + ": " + String.valueOf(entry.getValue()));
            }
        } catch (Exception e){
            log.error("e:{}",e);
        }
    }

}
