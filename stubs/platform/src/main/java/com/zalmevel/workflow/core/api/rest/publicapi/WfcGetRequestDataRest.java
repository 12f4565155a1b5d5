// Stands in for the host platform: reads requests, their form data and their operators from the
// host's workflow tables.
package com.zalmevel.workflow.core.api.rest.publicapi;

import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.workflow.common.constant.core.flow.OperateRemarkEnum;
import com.zalmevel.workflow.common.entity.core.flow.OperateEntity;
import com.zalmevel.workflow.common.entity.formdef.RequestFormInfoEntity;
import com.zalmevel.workflow.common.entity.rpc.WfcRequestRpcEntity;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@Service
public class WfcGetRequestDataRest {

    @Autowired
    private JdbcTemplate jdbcTemplate;

    /** The request with its main form data ids, or null when there is no such request. */
    public WfcRequestRpcEntity getRequestEntity(long requestId, SimpleEmployee user) {
        List<Map<String, Object>> rows = jdbcTemplate.queryForList(
                "select workflowid, requestname, creater from wfc_requestbase where requestid = ? and delete_type = 0", requestId);
        if (rows.isEmpty()) {
            return null;
        }
        Map<String, Object> row = rows.get(0);
        WfcRequestRpcEntity entity = new WfcRequestRpcEntity();
        entity.setWorkflowId(toLong(row.get("workflowid")));
        entity.setRequestName((String) row.get("requestname"));
        entity.setCreator(toLong(row.get("creater")));
        List<RequestFormInfoEntity> formInfos = new ArrayList<>();
        for (Long dataId : dataIds(requestId)) {
            RequestFormInfoEntity formInfo = new RequestFormInfoEntity();
            formInfo.setDataId(dataId);
            formInfos.add(formInfo);
        }
        entity.setFormInfos(formInfos);
        return entity;
    }

    /** The id of the request's main form data, or 0 when it has none. */
    public long getFormDataIdByRequestId(long requestId, SimpleEmployee user) {
        List<Long> dataIds = dataIds(requestId);
        return dataIds.isEmpty() ? 0L : dataIds.get(0);
    }

    /** Every operator row of the request's current node: those still to act first, each in the order they were added. */
    public List<OperateEntity> queryCurrentNodeAllOperators(long requestId, SimpleEmployee user) {
        List<OperateEntity> operators = new ArrayList<>();
        for (Map<String, Object> row : jdbcTemplate.queryForList("select o.userid, o.nodeid, o.isremark from wfc_operate o"
                + " join wfc_requestbase r on r.requestid = o.requestid and r.currentnodeid = o.nodeid"
                + " where o.requestid = ? and o.delete_type = 0 order by o.isremark = 2, o.id", requestId)) {
            OperateEntity operator = new OperateEntity();
            operator.setUserId(toLong(row.get("userid")));
            operator.setNodeId(toLong(row.get("nodeid")));
            operator.setIsRemark(OperateRemarkEnum.of(((Number) row.get("isremark")).intValue()));
            operators.add(operator);
        }
        return operators;
    }

    /**
     * The request's row (its columns by name) with {@code formDatas}: one entry per column of its
     * main form row (the row of the form's table whose id, else whose form_data_id, is the data
     * id), {@code fieldId} the column's name and {@code content} its value as text.
     */
    public Map<String, Object> getRequestInfoAndFormDataNameMap(SimpleEmployee user, long requestId) {
        Map<String, Object> result = new LinkedHashMap<>();
        List<Map<String, Object>> rows = jdbcTemplate.queryForList(
                "select * from wfc_requestbase where requestid = ? and delete_type = 0", requestId);
        if (rows.isEmpty()) {
            return result;
        }
        result.putAll(rows.get(0));
        List<Map<String, Object>> formDatas = new ArrayList<>();
        List<Map<String, Object>> forms = jdbcTemplate.queryForList("select d.dataid, t.table_name from wfc_form_data d"
                + " join form_table t on t.form_id = d.form_id where d.requestid = ? and d.delete_type = 0", requestId);
        if (!forms.isEmpty()) {
            String table = (String) forms.get(0).get("table_name");
            Object dataId = forms.get(0).get("dataid");
            List<Map<String, Object>> data = jdbcTemplate.queryForList("select * from " + table + " where id = ?", dataId);
            if (data.isEmpty() && hasColumn(table, "form_data_id")) {
                data = jdbcTemplate.queryForList("select * from " + table + " where form_data_id = ? order by id", dataId);
            }
            if (!data.isEmpty()) {
                for (Map.Entry<String, Object> column : data.get(0).entrySet()) {
                    Map<String, Object> formData = new LinkedHashMap<>();
                    formData.put("fieldId", column.getKey());
                    formData.put("content", column.getValue() == null ? "" : String.valueOf(column.getValue()));
                    formDatas.add(formData);
                }
            }
        }
        result.put("formDatas", formDatas);
        return result;
    }

    private boolean hasColumn(String table, String column) {
        return jdbcTemplate.queryForObject("select count(*) from information_schema.columns where table_schema = database()"
                + " and table_name = ? and column_name = ?", Integer.class, table, column) > 0;
    }

    private List<Long> dataIds(long requestId) {
        return jdbcTemplate.queryForList("select dataid from wfc_form_data where requestid = ? and delete_type = 0 order by dataid",
                Long.class, requestId);
    }

    private static Long toLong(Object value) {
        return value == null ? null : ((Number) value).longValue();
    }
}
