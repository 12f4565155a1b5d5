// Stands in for the host platform: creates, submits, forwards and moves workflow requests in the
// host's workflow tables (wfc_requestbase, wfc_form_data, wfc_currentnode, wfc_operate,
// wfc_requestlog), along the nodes of the request's workflow (wfp_node).
// Rows are found by a plain read and written by key: requests started or moved at once then lock
// none of each other's rows or gaps (an update that scans these unindexed tables locks them all).
package com.zalmevel.workflow.core.api.rest.publicapi;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.common.form.data.FormData;
import com.zalmevel.common.form.data.FormDataService;
import com.zalmevel.common.form.data.detail.FormDataDetail;
import com.zalmevel.common.form.dto.data.FormDataDetailDto;
import com.zalmevel.common.form.dto.data.FormDataDto;
import com.zalmevel.common.form.metadata.field.FormField;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.workflow.common.constant.core.flow.OperateRemarkEnum;
import com.zalmevel.workflow.common.entity.core.flow.RequestCreateParamEntity;
import com.zalmevel.workflow.common.entity.core.flow.RequestOperationResultEntity;
import com.zalmevel.workflow.core.api.rest.flow.entity.operate.WfcRequestOperateParamDataEntity;
import com.zalmevel.workflow.core.api.rest.flow.entity.operate.WfcRequestOperationResultDto;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.simple.SimpleJdbcInsert;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@Service
public class WfcRequestOperateRest {

    /** Log types of wfc_requestlog. */
    private static final int LOG_CREATE = 0;
    private static final int LOG_SUBMIT = 2;
    private static final int LOG_FORWARD = 4;
    private static final int LOG_INTERVENE = 5;

    /** The node types of the create node (its operator is the creator) and of an end (archive) node. */
    private static final int NODE_CREATE = 0;
    private static final int NODE_END = 3;

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Autowired
    private FormDataService formDataService;

    /**
     * Creates a request of the workflow with the given form data as its main form (entries with a
     * dataIndex: rows of its sub forms), at the workflow's first node, and submits it on when
     * {@code isNextFlow} is 1 or {@code src} is "submit".
     */
    @Transactional
    public WeaResult<WfcRequestOperationResultDto> createFlow(WfcRequestOperateParamDataEntity param,
                                                              SimpleEmployee user, FormDataDto formData) {
        Long workflowId = param.getWorkflowId();
        if (workflowId == null || nodes(workflowId).isEmpty()) {
            return WeaResult.fail("workflow " + workflowId + " has no nodes");
        }
        long requestId = startRequest(workflowId, param.getRequestName(), user);
        Long formId = formData == null ? null : formData.getFormId();
        if (formId == null) {
            formId = workflowFormId(workflowId);
        }
        long dataId = insertFormData(requestId, formId, user.getTenantKey());
        if (formData != null && formData.getDataDetails() != null) {
            writeMainForm(formId, dataId, user.getTenantKey(), formData.getDataDetails());
            writeSubForms(formId, dataId, user, formData.getDataDetails());
        }
        if (param.getIsNextFlow() == 1 || "submit".equals(param.getSrc())) {
            RequestOperationResultEntity submitted = submit(requestId, param.getRemark(), user.getId(), null, LOG_SUBMIT);
            if (!submitted.isStatus()) {
                return WeaResult.fail("request " + requestId + " could not be submitted");
            }
        }
        WfcRequestOperationResultDto result = new WfcRequestOperationResultDto();
        result.setRequestId(requestId);
        return WeaResult.success(result);
    }

    /** Creates a request on form data that is saved already, at the workflow's first node. */
    @Transactional
    public RequestOperationResultEntity createRequest(RequestCreateParamEntity param, SimpleEmployee user) {
        RequestOperationResultEntity result = new RequestOperationResultEntity();
        if (param.getWorkflowId() == null || nodes(param.getWorkflowId()).isEmpty()) {
            return result;
        }
        long requestId = startRequest(param.getWorkflowId(), param.getRequestName(), user);
        if (param.getFormDataId() != null && jdbcTemplate.queryForList("select dataid from wfc_form_data where dataid = ?", Long.class,
                param.getFormDataId()).isEmpty()) {
            jdbcTemplate.update("insert into wfc_form_data (dataid, requestid, form_id, tenant_key) values (?, ?, ?, ?)",
                    param.getFormDataId(), requestId, workflowFormId(param.getWorkflowId()), user.getTenantKey());
        } else if (param.getFormDataId() != null) {
            jdbcTemplate.update("update wfc_form_data set requestid = ? where dataid = ?", requestId, param.getFormDataId());
        }
        result.setRequestId(requestId);
        result.setStatus(true);
        return result;
    }

    /** Submits the request as this employee, who must be an operator of its current node still to act. */
    @Transactional
    public RequestOperationResultEntity submitRequest(long requestId, String remark, SimpleEmployee user) {
        return submit(requestId, remark, user == null ? null : user.getId(), null, LOG_SUBMIT);
    }

    /** Submits the request as the employee with this id, who must be an operator of its current node still to act. */
    @Transactional
    public RequestOperationResultEntity submitRequest(long requestId, String remark, Long userId) {
        return submit(requestId, remark, userId, null, LOG_SUBMIT);
    }

    /**
     * Forwards the request to the employees whose ids {@code receiveOperatorInfos} lists (comma
     * separated): each becomes an operator of the current node.
     */
    @Transactional
    public WeaResult<WfcRequestOperationResultDto> doForward(WfcRequestOperateParamDataEntity param, SimpleEmployee user) {
        Map<String, Object> request = request(param.getRequestId());
        if (request == null) {
            return WeaResult.fail("no request " + param.getRequestId());
        }
        Long nodeId = toLong(request.get("currentnodeid"));
        String tenantKey = (String) request.get("tenant_key");
        Timestamp now = now();
        if (param.getReceiveOperatorInfos() != null) {
            for (String receiver : param.getReceiveOperatorInfos().split(",")) {
                if (!receiver.trim().isEmpty()) {
                    addOperator(param.getRequestId(), nodeId, Long.valueOf(receiver.trim()), OperateRemarkEnum.FORWARD, tenantKey, now);
                }
            }
        }
        log(param.getRequestId(), nodeId, LOG_FORWARD, user.getId(), param.getRemark(), tenantKey, now);
        return success(param.getRequestId());
    }

    /**
     * Moves the request to node {@code submitToNodeId} of its workflow, as this employee, when the
     * intervention is enabled; the node's operators get rows.
     */
    @Transactional
    public WeaResult<WfcRequestOperationResultDto> intervention(WfcRequestOperateParamDataEntity param, SimpleEmployee user) {
        if (!param.isEnableIntervention()) {
            return WeaResult.fail("intervention is not enabled");
        }
        Map<String, Object> request = request(param.getRequestId());
        if (request == null) {
            return WeaResult.fail("no request " + param.getRequestId());
        }
        Map<String, Object> target = null;
        for (Map<String, Object> node : nodes(toLong(request.get("workflowid")))) {
            if (toLong(node.get("id")).equals(param.getSubmitToNodeId())) {
                target = node;
            }
        }
        if (target == null) {
            return WeaResult.fail("node " + param.getSubmitToNodeId() + " is not on the request's workflow");
        }
        RequestOperationResultEntity moved = submit(param.getRequestId(), param.getRemark(), user.getId(), target, LOG_INTERVENE);
        return moved.isStatus() ? success(param.getRequestId()) : WeaResult.fail("request " + param.getRequestId() + " is finished");
    }

    /**
     * Moves the request from its current node to {@code target} (the next node when null): the
     * acting employee's rows become handled, the other pending operators of the node are removed,
     * and the new node's operators get rows. An intervention needs no operator row; a submit does.
     */
    private RequestOperationResultEntity submit(long requestId, String remark, Long userId, Map<String, Object> target, int logType) {
        RequestOperationResultEntity result = new RequestOperationResultEntity();
        result.setRequestId(requestId);
        Map<String, Object> request = request(requestId);
        if (request == null || userId == null) {
            return result;
        }
        Long nodeId = toLong(request.get("currentnodeid"));
        String tenantKey = (String) request.get("tenant_key");
        Timestamp now = now();
        int handled = 0;
        for (Long id : jdbcTemplate.queryForList("select id from wfc_operate where requestid = ? and nodeid = ? and userid = ? and isremark = ?"
                + " and delete_type = 0", Long.class, requestId, nodeId, userId, OperateRemarkEnum.NODE_OPERATOR.getCode())) {
            handled += jdbcTemplate.update("update wfc_operate set preisremark = isremark, isremark = ?, operatedatetime = ? where id = ?",
                    OperateRemarkEnum.HANDLED.getCode(), now, id);
        }
        if (target == null) {
            if (handled == 0) {
                return result;
            }
            target = nextNode(toLong(request.get("workflowid")), nodeId);
        }
        if (target == null) {
            return result;
        }
        for (Long id : jdbcTemplate.queryForList("select id from wfc_operate where requestid = ? and nodeid = ? and isremark in (?, ?)"
                + " and delete_type = 0", Long.class, requestId, nodeId,
                OperateRemarkEnum.NODE_OPERATOR.getCode(), OperateRemarkEnum.FORWARD.getCode())) {
            jdbcTemplate.update("update wfc_operate set delete_type = 1 where id = ?", id);
        }
        enterNode(requestId, target, toLong(request.get("creater")), tenantKey, now);
        jdbcTemplate.update("update wfc_requestbase set lastoperator = ?, lastoperatedatetime = ? where requestid = ?",
                userId, now, requestId);
        log(requestId, nodeId, logType, userId, remark, tenantKey, now);
        result.setStatus(true);
        return result;
    }

    /** Writes the request row and puts it on the workflow's first node. */
    private long startRequest(long workflowId, String requestName, SimpleEmployee user) {
        Timestamp now = now();
        long requestId = IdGenerator.generate();
        jdbcTemplate.update("insert into wfc_requestbase (requestid, workflowid, requestname, creater, createdatetime, lastoperator,"
                        + " lastoperatedatetime, tenant_key) values (?, ?, ?, ?, ?, ?, ?, ?)",
                requestId, workflowId, requestName, user.getId(), now, user.getId(), now, user.getTenantKey());
        Map<String, Object> first = nodes(workflowId).get(0);
        enterNode(requestId, first, user.getId(), user.getTenantKey(), now);
        log(requestId, toLong(first.get("id")), LOG_CREATE, user.getId(), null, user.getTenantKey(), now);
        return requestId;
    }

    /** Makes the node the request's current node and gives its operators rows. */
    private void enterNode(long requestId, Map<String, Object> node, Long creator, String tenantKey, Timestamp now) {
        Long nodeId = toLong(node.get("id"));
        Integer nodeType = node.get("nodetype") == null ? null : ((Number) node.get("nodetype")).intValue();
        for (Long id : jdbcTemplate.queryForList("select id from wfc_currentnode where requestid = ? and delete_type = 0", Long.class, requestId)) {
            jdbcTemplate.update("update wfc_currentnode set delete_type = 1 where id = ?", id);
        }
        jdbcTemplate.update("insert into wfc_currentnode (requestid, nodeid, nodetype, tenant_key) values (?, ?, ?, ?)",
                requestId, nodeId, nodeType, tenantKey);
        jdbcTemplate.update("update wfc_requestbase set currentnodeid = ?, currentnodetype = ? where requestid = ?",
                nodeId, nodeType, requestId);
        if (nodeType != null && nodeType == NODE_END) {
            return;
        }
        for (Long operator : nodeType != null && nodeType == NODE_CREATE ? Collections.singletonList(creator) : operators(node, creator)) {
            addOperator(requestId, nodeId, operator, OperateRemarkEnum.NODE_OPERATOR, tenantKey, now);
        }
    }

    /** The employee ids that {@code operatorids} lists, or the creator when it lists none. */
    private static List<Long> operators(Map<String, Object> node, Long creator) {
        List<Long> operators = new ArrayList<>();
        String ids = (String) node.get("operatorids");
        if (ids != null) {
            for (String id : ids.split(",")) {
                if (!id.trim().isEmpty()) {
                    operators.add(Long.valueOf(id.trim()));
                }
            }
        }
        if (operators.isEmpty()) {
            operators.add(creator);
        }
        return operators;
    }

    private void addOperator(long requestId, Long nodeId, Long userId, OperateRemarkEnum remark, String tenantKey, Timestamp now) {
        jdbcTemplate.update("insert into wfc_operate (requestid, nodeid, userid, isremark, receivedatetime, tenant_key)"
                + " values (?, ?, ?, ?, ?, ?)", requestId, nodeId, userId, remark.getCode(), now, tenantKey);
    }

    private void log(long requestId, Long nodeId, int logType, Long operator, String remark, String tenantKey, Timestamp now) {
        jdbcTemplate.update("insert into wfc_requestlog (requestid, nodeid, logtype, operator, operatedatetime, remark, tenant_key)"
                + " values (?, ?, ?, ?, ?, ?, ?)", requestId, nodeId, logType, operator, now, remark, tenantKey);
    }

    /** The node after this one on the workflow, or null at the last node. */
    private Map<String, Object> nextNode(Long workflowId, Long nodeId) {
        List<Map<String, Object>> nodes = nodes(workflowId);
        for (int i = 0; i < nodes.size() - 1; i++) {
            if (toLong(nodes.get(i).get("id")).equals(nodeId)) {
                return nodes.get(i + 1);
            }
        }
        return null;
    }

    private List<Map<String, Object>> nodes(Long workflowId) {
        return jdbcTemplate.queryForList("select id, nodetype, operatorids from wfp_node where workflowid = ? and delete_type = 0"
                + " order by nodeorder, id", workflowId);
    }

    private Map<String, Object> request(Long requestId) {
        List<Map<String, Object>> rows = jdbcTemplate.queryForList(
                "select * from wfc_requestbase where requestid = ? and delete_type = 0", requestId);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** The form of the workflow (wfp_relateform), or null when it has none. */
    private Long workflowFormId(long workflowId) {
        List<Long> ids = jdbcTemplate.queryForList("select relatekey from wfp_relateform where workflowid = ? and delete_type = 0",
                Long.class, workflowId);
        return ids.isEmpty() ? null : ids.get(0);
    }

    private long insertFormData(long requestId, Long formId, String tenantKey) {
        long dataId = IdGenerator.generate();
        jdbcTemplate.update("insert into wfc_form_data (dataid, requestid, form_id, tenant_key) values (?, ?, ?, ?)",
                dataId, requestId, formId, tenantKey);
        return dataId;
    }

    /**
     * Writes the main form row (id and form_data_id: the data id; the creator's tenant_key) into the form's table
     * (form_table), with each main detail's content (no dataIndex) in the column of its data key, or
     * of the data key of its field (form_field). Details whose column the table lacks are left out.
     */
    private void writeMainForm(Long formId, long dataId, String tenantKey, List<FormDataDetailDto> details) {
        if (formId == null) {
            return;
        }
        List<String> tables = jdbcTemplate.queryForList("select table_name from form_table where form_id = ?", String.class, formId);
        if (tables.isEmpty()) {
            return;
        }
        String table = tables.get(0);
        List<String> columns = columns(table);
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("id", dataId);
        if (columns.contains("form_data_id")) {
            row.put("form_data_id", dataId);
        }
        if (columns.contains("tenant_key")) {
            row.put("tenant_key", tenantKey);
        }
        for (FormDataDetailDto detail : details) {
            String key = detail.getDataKey();
            if (key == null && detail.getFieldId() != null) {
                List<String> keys = jdbcTemplate.queryForList("select data_key from form_field where id = ?", String.class, detail.getFieldId());
                key = keys.isEmpty() ? null : keys.get(0);
            }
            if (key != null && detail.getDataIndex() == null && columns.contains(key.toLowerCase())) {
                row.put(key.toLowerCase(), detail.getContent());
            }
        }
        new SimpleJdbcInsert(jdbcTemplate).withTableName(table).usingColumns(row.keySet().toArray(new String[0])).execute(row);
    }

    /**
     * Hands the details with a dataIndex on to the form data service, which writes them as rows of
     * their sub forms' tables (form_data_id: the data id; one row a dataIndex); each row gets the
     * creator's tenant_key where its table has that column.
     */
    private void writeSubForms(Long formId, long dataId, SimpleEmployee user, List<FormDataDetailDto> details) {
        FormData formData = new FormData();
        formData.setId(dataId);
        formData.setFormId(formId);
        for (FormDataDetailDto dto : details) {
            if (dto.getDataIndex() != null) {
                FormDataDetail detail = new FormDataDetail();
                detail.setFormField(dto.getFieldId() != null ? new FormField(dto.getFieldId()) : formDataService.field(formId, dto.getDataKey()));
                detail.setDataIndex(dto.getDataIndex());
                detail.setContent(dto.getContent());
                formData.getDataDetails().add(detail);
            }
        }
        if (formData.getDataDetails().isEmpty()) {
            return;
        }
        formDataService.saveFieldData(formData, user);
        for (FormDataDetail detail : formData.getDataDetails()) {
            String table = jdbcTemplate.queryForObject("select t.table_name from form_field f join form_table t on t.form_id = f.sub_form_id"
                    + " where f.id = ?", String.class, detail.getFormField().getId());
            if (columns(table).contains("tenant_key")) {
                jdbcTemplate.update("update " + table + " set tenant_key = ? where id = ?", user.getTenantKey(), detail.getRowId());
            }
        }
    }

    /** The table's columns, in lower case. */
    private List<String> columns(String table) {
        List<String> columns = new ArrayList<>();
        for (String column : jdbcTemplate.queryForList("select column_name from information_schema.columns"
                + " where table_schema = database() and table_name = ?", String.class, table)) {
            columns.add(column.toLowerCase());
        }
        return columns;
    }

    private static WeaResult<WfcRequestOperationResultDto> success(Long requestId) {
        WfcRequestOperationResultDto result = new WfcRequestOperationResultDto();
        result.setRequestId(requestId);
        return WeaResult.success(result);
    }

    private static Long toLong(Object value) {
        return value == null ? null : ((Number) value).longValue();
    }

    private static Timestamp now() {
        return new Timestamp(System.currentTimeMillis());
    }
}
