/*
 * Wraps the data-set SQL service and the form data services in static helpers that the expense
 * code uses to read workflow, form, subject and layout rows and to write records into form
 * objects. Spring injects the services through instance setters into static fields, so every
 * static method needs the bean to have been created first. Reads follow one path. A method builds
 * SQL text with the tenant key quoted in, getExecuteSqlEntity Base64-encodes it into an
 * ExecuteSqlEntity, and executeSql runs it and throws on a FAIL status. getDataSourceList or
 * getOneDataSource then pull the records out of the result map. Writes go either through
 * saveEbData, which sends one main-table map keyed by field id, or through the batch methods,
 * which send one request holding many rows.
 */
package com.zalmevel.seconddev.fna.expense.util;

import cn.hutool.core.codec.Base64;
import cn.hutool.core.collection.CollectionUtil;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.hrm.service.HrmCommonDepartmentService;
import com.zalmevel.common.security.util.SecurityUtil;
import com.zalmevel.ebuilder.datasource.api.entity.ExecuteSqlEntity;
import com.zalmevel.ebuilder.datasource.api.enums.SourceType;
import com.zalmevel.ebuilder.datasource.api.service.DataSetService;
import com.zalmevel.ebuilder.form.client.entity.data.EBDataChangeReqDto;
import com.zalmevel.ebuilder.form.client.entity.data.EBDataChangeResult;
import com.zalmevel.ebuilder.form.client.entity.data.EBDataReqDetailDto;
import com.zalmevel.ebuilder.form.client.entity.data.EBDataReqDto;
import com.zalmevel.ebuilder.form.client.entity.data.EBDataReqHeader;
import com.zalmevel.ebuilder.form.client.entity.data.EBDataReqOperation;
import com.zalmevel.ebuilder.form.client.entity.data.EBDataReqOperationInfo;
import com.zalmevel.ebuilder.form.client.entity.data.EBDataUpdateType;
import com.zalmevel.ebuilder.form.client.entity.field.ModuleField;
import com.zalmevel.ebuilder.form.client.service.data.RemoteSimpleDataService;
import com.zalmevel.ebuilder.form.client.service.emobile.IEtFormDatasetService;
import com.zalmevel.framework.rpc.annotation.RpcReference;
import com.zalmevel.seconddev.fna.expense.consts.Constants;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Registered as a Spring component so that its setters run; callers use only the static methods.
 */
@Component
public class DatabaseUtil {

    private final static Logger log = LoggerFactory.getLogger(DatabaseUtil.class);

    /**
     * Runs the SQL built by the query helpers; every read and the direct update in this class go
     * through executeSql and this service.
     */
    private static DataSetService dataSetService;

    /**
     * Used for field metadata and single-record saves in the voucher log and exception writers.
     */
    private static IEtFormDatasetService iEtFormDatasetService;

    /**
     * Used only by the batch save and batch update methods.
     */
    private static RemoteSimpleDataService remoteSimpleDataService;

    /**
     * This instance setter stores the injected bean in the static field. A static call made before
     * injection finds the field null and fails with a NullPointerException.
     */
    @Autowired
    public void setDataSetService(DataSetService dataSetService) {
        DatabaseUtil.dataSetService = dataSetService;
    }

    /**
     * Wired as a remote reference with timeout 30000, which covers the getFields and saveFormData
     * calls made through this field.
     */
    @RpcReference(group = "ebuilderform", timeout = 30000)
    public void setIEtFormDatasetService(IEtFormDatasetService iEtFormDatasetService) {
        DatabaseUtil.iEtFormDatasetService = iEtFormDatasetService;
    }

    /**
     * Remote reference without an explicit timeout, so the annotation's default applies to batch
     * saves and updates.
     */
    @RpcReference(group = "ebuilderform")
    public void setRemoteSimpleDataService(RemoteSimpleDataService remoteSimpleDataService){
        DatabaseUtil.remoteSimpleDataService = remoteSimpleDataService;
    }


    /**
     * Used only to list child departments when deciding whether a department sits under
     * Constants.QYS_DEPARTMENT_ID.
     */
    private static HrmCommonDepartmentService hrmCommonDepartmentService;

    @Autowired
    public void setHrmCommonDepartmentService(HrmCommonDepartmentService hrmCommonDepartmentService) {
        DatabaseUtil.hrmCommonDepartmentService = hrmCommonDepartmentService;
    }


    /**
     *  执行sql
     * @param entity
     * @return
     */
    public static Map<String, Object> executeSql(ExecuteSqlEntity entity){
        // The status is compared in upper case, so fail or Fail also counts as failure. Any other
        // status, including OK, returns the map unchanged.
        Map<String, Object> map = dataSetService.executeSql(entity);
        // 执行语句有异常
        if ("FAIL".equals(FexsUtil.getString(map.get("status")).toUpperCase(Locale.ROOT))){
            log.error("sql执行失败=>{}", JSONObject.toJSONString(map));
            // Because this throws, any caller that builds on executeSql never receives a failed
            // result map. The full map is logged first, since the exception text carries no
            // detail.
            throw new RuntimeException("sql执行异常");
        }
        return map;
    }

    /**
     *  执行查询
     * @param entity
     * @return
     */
    public static Map<String, Object> executeSql(ExecuteSqlEntity entity,int pageNo,int pageSize){
        // 设置分页参数
        entity.setPageNo(pageNo);
        // Paging values are written onto the caller's entity, so reusing the same entity later
        // keeps these page settings.
        entity.setPageSize(pageSize);
        // Uses executeForQuery instead of executeSql, then applies the same FAIL check as the
        // single-argument overload.
        Map<String, Object> map = dataSetService.executeForQuery(entity);
        if ("FAIL".equals(FexsUtil.getString(map.get("status")).toUpperCase(Locale.ROOT))){
            log.error("sql执行失败=>{}", JSONObject.toJSONString(map));
            throw new RuntimeException("sql执行异常");
        }
        return map;
    }

    public static String base64(String sql){
        return Base64.encode(sql);
    }

    public static ExecuteSqlEntity getExecuteSqlEntity(String sql,String groupId){
        // Logs the plain SQL before it is encoded, since the entity only holds the Base64 form.
        log.error("sql=>{}",sql);
        ExecuteSqlEntity executeSqlEntity = new ExecuteSqlEntity();
        // The SQL is stored Base64-encoded; every query helper in this class relies on this
        // encoding step.
        executeSqlEntity.setSql(base64(sql));
        executeSqlEntity.setGroupId(groupId);
        // Every entity built here uses the LOGIC source type and group key 0; only the SQL and
        // group id vary per call.
        executeSqlEntity.setSourceType(SourceType.LOGIC);
        executeSqlEntity.setGroupKey("0");
        return executeSqlEntity;
    }





    /**
     * 从接口返回的Map中获取List<Map<String, Object>>
     * @param map
     * @return
     */
    public static List<Map<String, Object>> getDataSourceList(Map<String, Object> map){
        List<Map<String, Object>> entity = new ArrayList<>();
        // Records are taken only when status is OK and count is above zero; otherwise an empty
        // list goes on. For example, a count of 0 with records present still yields an empty list.
        if ("OK".equals(FexsUtil.getString(map.get("status")).toUpperCase(Locale.ROOT)) &&
                (map.get("count") != null && FexsUtil.getInteger(map.get("count")) > 0)){
            // Unchecked cast: records must be a list of maps, or callers fail later when they read
            // rows.
            entity = (List<Map<String, Object>>) map.get("records");
        }
        // Callers read keys such as requestid and table_name in lower case, which relies on this
        // pass through FexsUtil.keyToLowerCase.
        return FexsUtil.keyToLowerCase(entity);
    }

    /**
     * 从接口返回的Map中获取Map<String, Object>
     * @param map
     * @return
     */
    public static Map<String, Object> getOneDataSource(Map<String, Object> map){

        List<Map<String, Object>> entity = getDataSourceList(map);

        // Only the first row counts and further rows are dropped. No rows gives a new empty map
        // instead of null, so callers can call get on the result directly.
        return CollectionUtil.isNotEmpty(entity) ? entity.get(0) : new HashMap<>();
    }

    /**
     *  根据requestId查询wfc_requestbase数据
     * @param requestId
     * @return
     */
    public static Map<String, Object> getRequestBaseEntity(Long requestId,String groupId,String tenantKey){

        // Returns every column of the first matching live row for the tenant, or an empty map.
        String sql = "select * from wfc_requestbase where requestid = " + requestId +
                " and delete_type = 0 and tenant_key = " + FexsUtil.getQuoStr(tenantKey);

        Map<String, Object> map = executeSql(getExecuteSqlEntity(sql,groupId));

        // 返回requestbase所有信息
        return getOneDataSource(map);
    }

    /**
     *  批量查询流程id
     * @param requestIdList
     * @param groupId
     * @param tenantKey
     * @return
     */
    public static Map<String,String> getRequestId2WorkflowIdMap(Collection<String> requestIdList,String groupId,String tenantKey){

        // An empty or null collection returns at once, which also keeps an empty in ( ) list out
        // of the SQL.
        if (CollectionUtil.isEmpty(requestIdList)){
            return new HashMap<>();
        }

        Map<String,String> reqIdMap = new HashMap<>();

        // Ids are joined with commas, e.g. ["12","34"] becomes 12,34 inside in ( ). The joined
        // text goes through SecurityUtil.numberCheck before it is used.
        String requestIdStr = requestIdList.stream().collect(Collectors.joining(","));
        SecurityUtil.numberCheck(requestIdStr);
        String sql = "select requestid, workflowid from wfc_requestbase where requestid in ( " + requestIdStr +
                ") and delete_type = 0 and tenant_key = " + FexsUtil.getQuoStr(tenantKey);

        Map<String, Object> map = executeSql(getExecuteSqlEntity(sql,groupId));

        List<Map<String, Object>> entityList = getDataSourceList(map);

        // Ids with no live row are absent from the map. If the table holds a requestid twice, the
        // later row wins.
        for (Map<String, Object> entity : entityList) {
            reqIdMap.put(
                    FexsUtil.getString(entity.get("requestid")),
                    FexsUtil.getString(entity.get("workflowid"))
            );
        }

        return reqIdMap;
    }

    /**
     *  根据requestId查询wfc_requestbase流程id
     * @param requestId
     * @return
     */
    public static String getRequestWorkflowId(Long requestId,String groupId,String tenantKey){

        // Reuses the batch lookup with a one-item list. The result is null when no row matches,
        // and a null requestId throws at toString.
        return getRequestId2WorkflowIdMap(Collections.singletonList(requestId.toString()), groupId, tenantKey).get(requestId.toString());

    }


    /**
     * 返回requestMark与requestId的map
     * @param requestMarkList
     * @param groupId
     * @param tenantKey
     * @return
     */
    public static Map<String,String> getMapByRequestMark(Collection<String> requestMarkList,String groupId,String tenantKey){

        if (CollectionUtil.isEmpty(requestMarkList)){
            return new HashMap<>();
        }

        Map<String,String> reqIdMap = new HashMap<>();

        // Each mark is quoted with FexsUtil.getQuoStr before joining, since marks are compared as
        // text while the requestid lookup joins bare numbers.
        String requestMarkStr = String.join(",", requestMarkList.stream().map(x -> FexsUtil.getQuoStr(x)).collect(Collectors.toList()));

        String sql = "select requestid, requestmark from wfc_requestbase where requestmark in ( " + requestMarkStr +
                ") and delete_type = 0 and tenant_key = " + FexsUtil.getQuoStr(tenantKey);

        Map<String, Object> map = executeSql(getExecuteSqlEntity(sql,groupId));

        List<Map<String, Object>> entityList = getDataSourceList(map);

        // The map is keyed by mark and holds requestids as strings; marks without a live row are
        // absent.
        for (Map<String, Object> entity : entityList) {
            reqIdMap.put(
                    FexsUtil.getString(entity.get("requestmark")),
                    FexsUtil.getString(entity.get("requestid"))
            );
        }

        return reqIdMap;
    }


    /**
     * 根据流程id获取自定义表名
     * @param workflowId
     * @return
     */
    public static String getMainTableName(String groupId,String workflowId,String tenantKey){

        // A blank id returns an empty name without a query.
        if (StringUtils.isBlank(workflowId)){
            return "";
        }

        SecurityUtil.numberCheck(workflowId);

        // Links the workflow to its form through wfp_relateform.relatekey and form_table.form_id,
        // and takes the physical table name.
        String sql = "select b.table_name from wfp_relateform a " +
                " left join form_table b" +
                " on (a.relatekey = b.form_id) " +
                " where a.workflowid = " + SecurityUtil.ecodeForSql(workflowId) +
                " and a.tenant_key = " + FexsUtil.getQuoStr(tenantKey) +
                " and a.delete_type = 0";

        log.info("sql=>{}",sql);

        Map<String, Object> map = executeSql(getExecuteSqlEntity(sql,groupId));

        log.info("查询自定义表单物理表名数据=>{}",JSONObject.toJSONString(map));

        // If the workflow relates to several forms, only the first row's name is used; no row
        // yields an empty string.
        Map<String, Object> data = getOneDataSource(map);

        return FexsUtil.getString(data.get("table_name"),"");
    }

    /**
     * 通过requestId获取自定义表名
     * @param groupId
     * @param requestId
     * @return
     */
    public static String getMainTableNameByRequestId(String groupId,String requestId,String tenantKey){
        if (StringUtils.isBlank(requestId)){
            return "";
        }
        SecurityUtil.numberCheck(requestId);
        // Same join as getMainTableName, but it reaches the workflow through wfc_requestbase, so
        // one query resolves a requestid to a table name.
        String sql = "select b.table_name from wfp_relateform a " +
                "left join form_table b " +
                "on (a.relatekey = b.form_id) " +
                " left join wfc_requestbase c on (a.workflowid = c.workflowid) where c.requestid = " + requestId +
                " and a.tenant_key = " + FexsUtil.getQuoStr(tenantKey) +
                " and a.delete_type = 0";

        Map<String, Object> map = executeSql(getExecuteSqlEntity(sql,groupId));
        Map<String, Object> data = getOneDataSource(map);
        return FexsUtil.getString(data.get("table_name"),"");
    }

    /**
     *  根据requestId获取bill_hrmfinance表数据
     * @param requestId
     * @return
     */
    public static Map<String, Object> getBillHrmFinanceByRequestId(Long requestId,String tenantKey){
        // Delegates to getFormData with the expense service group, so it returns all columns of
        // the first bill_hrmfinance row for the request.
        return getFormData("weaver-fna-expense-service", "bill_hrmfinance", requestId, tenantKey);
    }

    /**
     *  根据requestId获取bill_expenseDetail表数据
     * @param requestId
     * @return
     */
    public static List<Map<String, Object>> getBillExpenseDetailByRequestId(Long requestId,String tenantKey){

        // Detail rows link to wfc_form_data through form_data_id = dataid, which is how a request
        // id reaches rows in the bill table. All matching rows are returned.
        String sql = "select * from bill_expenseDetail a " +
                "        left join wfc_form_data b on (a.form_data_id = b.dataid)" +
                " where b.requestid = " + requestId + "  and a.is_delete = 0 " + " and a.tenant_key = " + FexsUtil.getQuoStr(tenantKey);

        Map<String, Object> map = executeSql(getExecuteSqlEntity(sql, "weaver-fna-expense-service"));

        log.info("[报销]明细表数据：{}", JSONObject.toJSONString(map));

        return getDataSourceList(map);

    }


    /**
     *  根据requestId获取bill_hrmfinance表数据指定字段
     * @param requestId
     * @param fieldNames
     * @return
     */
    public static Map<String, Object> getBillHrmFinanceByRequestId(Long requestId,String fieldNames,String tenantKey){

        // fieldNames is raw select-list text such as a.departmentid. Row keys come back in lower
        // case, so the caller reads departmentid.
        List<Map<String, Object>> result = getFormDataByFieldNames("weaver-fna-expense-service", "bill_hrmfinance", fieldNames, requestId.toString(), tenantKey);

        // Only the first row is kept; no row gives an empty map.
        return CollectionUtil.isEmpty(result) ? new HashMap<>() : result.get(0);
    }


    /**
     *  根据requestId获取bill_expenseDetail表数据指定字段
     * @param requestId
     * @param fieldNames
     * @return
     */
    public static List<Map<String, Object>> getBillExpenseDetailByRequestId(Long requestId,String fieldNames,String tenantKey){
        List<Map<String, Object>> result = getFormDataByFieldNames("weaver-fna-expense-service", "bill_expenseDetail", fieldNames, requestId.toString(), tenantKey);
        // Turns an empty result into a fresh list, so the caller always gets a list back.
        return CollectionUtil.isEmpty(result) ? new ArrayList<>() : result;
    }


    /**
     * 根据groupId和表名以及请求id获取数据
     * @param groupId
     * @param tableName
     * @param requestId
     * @return
     */
    public static Map<String, Object> getFormData(String groupId,String tableName,Long requestId,String tenantKey){

        // The table name passes through SecurityUtil.ecodeForSql, while the Long request id is
        // appended as it is.
        String sql = "select a.* from " + SecurityUtil.ecodeForSql(tableName) +
                " a " +
                "        left join wfc_form_data b on (a.form_data_id = b.dataid)" +
                " where b.requestid = " + requestId + "  and a.is_delete = 0 " + " and a.tenant_key = " + FexsUtil.getQuoStr(tenantKey);

        Map<String, Object> map = executeSql(getExecuteSqlEntity(sql,groupId));

        log.error("流程自定义表单-物理表-{}-数据：{}", tableName, JSONObject.toJSONString(map));

        // 返回表的所有字段信息
        return getOneDataSource(map);
    }


    /**
     * 根据groupId和表名以及请求id获取数据
     * @param groupId
     * @param tableName
     * @param fieldNames
     * @param requestIdStr
     * @return
     */
    public static List<Map<String, Object>> getFormDataByFieldNames(String groupId,String tableName,String fieldNames,String requestIdStr,String tenantKey){
        // requestIdStr may hold several ids, e.g. 101,102, which match through in ( ). It is
        // checked with SecurityUtil.numberCheck before use.
        SecurityUtil.numberCheck(requestIdStr);

        // The form table is aliased a and wfc_form_data is aliased b, so fieldNames refer to
        // columns through these aliases, e.g. a.departmentid.
        String sql = "select " +
                SecurityUtil.ecodeForSql(fieldNames) + "\n" +
                " from " + SecurityUtil.ecodeForSql(tableName) + " a\n" +
                "         left join wfc_form_data b on (a.form_data_id = b.dataid)\n" +
                " where b.requestid in ( " + requestIdStr + ")\n" +
                "  and a.is_delete = 0\n" + "  and a.tenant_key = " + FexsUtil.getQuoStr(tenantKey);


        Map<String, Object> map = executeSql(getExecuteSqlEntity(sql,groupId));

        log.error("流程自定义表单-物理表-{}-数据：{}", tableName, JSONObject.toJSONString(map));

        // 返回表的所有字段信息
        return getDataSourceList(map);
    }

    /**
     * 根据id查询科目名称
     * @param id
     * @return
     */
    public static String getSubjectName(String id,String tenantKey){

        // A blank id returns an empty name without querying.
        if (StringUtils.isBlank(id)){
            return "";
        }

        SecurityUtil.numberCheck(id);
        String sql = "select subject_name from fexs_subject where id = " + SecurityUtil.ecodeForSql(id) + " and delete_type = 0 and tenant_key = " + FexsUtil.getQuoStr(tenantKey);

        Map<String, Object> map = executeSql(getExecuteSqlEntity(sql,"weaver-fna-expense-service"));

        log.info("[报销]科目名称：{}", JSONObject.toJSONString(map));

        // A missing subject gives an empty map here, and the getString default turns it into an
        // empty string.
        Map<String, Object> entity = getOneDataSource(map);

        if (entity != null){
            return FexsUtil.getString(entity.get("subject_name"),"");
        }

        return "";
    }

    /**
     * 查询科目map
     * @param idList
     * @return
     */
    public static Map<String,String> getSubjectName(Collection<String> idList,String tenantKey){

        if (CollectionUtil.isEmpty(idList)){
            return new HashMap<>();
        }

        Map<String,String> idMap = new HashMap<>();

        // Ids are joined with commas into the in list, e.g. 5,7,9. The returned map is keyed by id
        // text and lacks any id with no live subject.
        String idStr = idList.stream().collect(Collectors.joining(","));

        SecurityUtil.numberCheck(idStr);

        String sql = "select id, subject_name from fexs_subject where id in ( " + idStr + " ) and delete_type = 0 and tenant_key = " + FexsUtil.getQuoStr(tenantKey);

        Map<String, Object> map = executeSql(getExecuteSqlEntity(sql,"weaver-fna-expense-service"));

        log.info("[报销]科目名称：{}",JSONObject.toJSONString(map));

        List<Map<String, Object>> entityList = getDataSourceList(map);

        for (Map<String, Object> entity : entityList) {
            idMap.put(FexsUtil.getString(entity.get("id")),FexsUtil.getString(entity.get("subject_name")));
        }

        return idMap;
    }



    /**
     * 根据科目名称查询科目id
     * @param name
     * @return
     */
    public static String getSubjectId(String name,String tenantKey){
        if (StringUtils.isBlank(name)){
            return "";
        }
        // The name is matched exactly after quoting. When several subjects share the name, the
        // first row's id is returned.
        String sql = "select id from fexs_subject where subject_name = " + FexsUtil.getQuoStr(name) + " and delete_type = 0 and tenant_key = " + FexsUtil.getQuoStr(tenantKey);

        Map<String, Object> map = executeSql(getExecuteSqlEntity(sql,"weaver-fna-expense-service"));

        log.info("[报销]科目id：{}",JSONObject.toJSONString(map));

        Map<String, Object> entity = getOneDataSource(map);

        if (entity != null){
            return FexsUtil.getString(entity.get("id"),"");
        }

        return "";
    }

    /**
     * 返回科目id为key，科目对象的map
     * @param idList
     * @param tenantKey
     * @return
     */
    public static Map<String, Map<String,Object>> getSubjectEntityMap(List<String> idList, String tenantKey){
        List<Map<String, Object>> entityList = getSubjectEntity(idList, tenantKey);
        // Rows are keyed by their id as text. Collectors.toMap throws IllegalStateException if two
        // rows share an id.
        return entityList.stream().collect(Collectors.toMap(x -> FexsUtil.getString(x.get("id")), x -> x));
    }

    /**
     * 根据科目id查询科目对象
     * @param idList
     * @return
     */
    public static List<Map<String,Object>> getSubjectEntity(List<String> idList,String tenantKey){
        // Precondition: idList needs at least one id, since the joined text becomes the in list
        // directly.
        String idStr = String.join(",", idList);

        SecurityUtil.numberCheck(idStr);
        String sql = "select * from fexs_subject where id in (" + idStr + ") and delete_type = 0 and tenant_key = " + FexsUtil.getQuoStr(tenantKey);

        Map<String, Object> map = executeSql(getExecuteSqlEntity(sql,"weaver-fna-expense-service"));

        log.info("[报销]科目对象：{}",JSONObject.toJSONString(map));


        return getDataSourceList(map);
    }


    /**
     *  根据id查询表单浏览框的值
     * @param groupId
     * @param id
     * @return
     */
    public static String getFormOptionValue(String groupId,String id,String tenantKey){

        if (StringUtils.isBlank(id)){
            return "";
        }
        SecurityUtil.numberCheck(id);

        // Reads the option row by id for the tenant and returns its content column, or an empty
        // string when no row exists.
        String sql = "select * from formdata_option where id = " + id + " and tenant_key = " + FexsUtil.getQuoStr(tenantKey);

        Map<String, Object> map = executeSql(getExecuteSqlEntity(sql,groupId));

        log.info("[报销]表单浏览框中文id=>{},名称=>{}", id, JSONObject.toJSONString(map));

        Map<String, Object> entity = getOneDataSource(map);

        if (entity != null){
            return FexsUtil.getString(entity.get("content"),"");
        }
        return "";
    }

    /**
     * 查询表单下拉框的值
     * @param groupId
     * @param tableName
     * @param dataKey
     * @param valueKey
     * @param isMain
     * @return
     */
    public static String getFieldOptionValue(String groupId,String tableName,String dataKey,String valueKey,boolean isMain,String tenantKey){

        if (StringUtils.isBlank(valueKey)){
            return "";
        }

        // The option lookup needs the numeric field id, so the table and data key are resolved
        // first. That call throws when either is missing, and the exception propagates from here.
        String fieldId = getFieldIdByDataKey(groupId,tableName,dataKey,isMain, tenantKey);

        SecurityUtil.numberCheck(fieldId);

        // value_key is the stored option value; the query returns its display name from
        // field_option for that field.
        String sql = "select name from field_option where field_id = " + fieldId + " and value_key = " + FexsUtil.getQuoStr(valueKey) + " and tenant_key = " + FexsUtil.getQuoStr(tenantKey);

        Map<String, Object> map = executeSql(getExecuteSqlEntity(sql,groupId));

        log.info("[报销]表单下拉框中文fieldId=>{},value_key=>{},名称=>{}",fieldId,valueKey,JSONObject.toJSONString(map));

        Map<String, Object> entity = getOneDataSource(map);

        if (entity != null){
            return FexsUtil.getString(entity.get("name"),"");
        }
        return "";
    }

    /**
     * 查询保留小数位，获取decimalFormat
     * @param tenantKey
     * @return
     */
    public static DecimalFormat getDecimalFormat(String tenantKey){
        // Reads the tenant's decimal-places setting; only the first live row is used.
        String sql = "select * from fexs_decimalpalces where delete_type = 0 and tenant_key = " + FexsUtil.getQuoStr(tenantKey);

        Map<String, Object> map = executeSql(getExecuteSqlEntity(sql, "weaver-fna-expense-service"));

        // When no row exists, the result is an empty map, so the pattern keeps the "0.00"
        // default.
        Map<String, Object> entity = getOneDataSource(map);

        String pattern = "0.00";
        if (entity != null && !entity.isEmpty()){
           // Builds the pattern from the digit count: 3 gives 0.000 and 0 gives 0. A missing value
           // defaults to 0, and a negative count leaves 0. with no fraction digits.
           int decimalpalces = FexsUtil.getInteger(entity.get("decimalpalces"),0);
           if (decimalpalces == 0){
               pattern = "0";
           }else {
               pattern = "0.";
               for (int i = 0; i < decimalpalces; i++) {
                   pattern += "0";
               }
           }
        }

        DecimalFormat df = new DecimalFormat(pattern);
        //设置四舍五入模式
        df.setRoundingMode(RoundingMode.HALF_UP);

        return df;
    }

    /**
     * 插入凭证日志
     * @param objId
     * @param dataId
     * @param createTime
     * @param updateTime
     * @param creator
     * @param deleteType
     * @param tenantKey
     * @param requestId
     * @param applicant
     * @param subcompany
     * @param department
     * @param xmlPath
     * @param issubcompany
     * @param ismerge
     * @param filename
     * @param realname
     * @param isdownload
     * @param vouchercompany
     * @param fsubcompany
     * @param message
     * @return
     */
    public static String insetHqerVoucherLog(Long objId,String dataId, String createTime, String updateTime, Long creator, int deleteType, String tenantKey, Long requestId, Long applicant, Long subcompany, Long department, String xmlPath, int issubcompany, int ismerge, String filename, String realname, int isdownload, int vouchercompany, Long fsubcompany, String message) {

        String sql = "insert into uf_fexs_hqer_voucher_log (id, create_time, update_time, creator, delete_type, tenant_key, " +
                "request_id applicant, subcompany, department, xml_path, issubcompany, ismerge, " +
                "filename, realname, isdownload, vouchercompany fsubcompany, message) " +
                "values(" + objId + "," +
                createTime + "," +
                updateTime + "," +
                creator + "," +
                deleteType + "," +
                tenantKey + "," +
                requestId + "," +
                applicant + "," +
                subcompany + "," +
                department + "," +
                xmlPath + "," +
                issubcompany + "," +
                ismerge + "," +
                filename + "," +
                realname + "," +
                isdownload + "," +
                vouchercompany + "," +
                fsubcompany + "," +
                message + ")";
        log.info("fexs_hqer_voucher_log=>{}",sql);


        // Field metadata for form object objId is loaded on each call. Data keys are mapped to
        // field ids because the saved value map must be keyed by field id, not by column name.
        List<ModuleField> ebField = iEtFormDatasetService.getFields("fna", objId, "0");

        // 属性信息
        Map<String, String> ebFieldMap = ebField.stream()
                .filter(x -> StringUtils.isNotBlank(x.getDataKey()))
                .collect(Collectors.toMap(ModuleField::getDataKey, ModuleField::getFieldId));

        Map<String, Object> valueMap = new HashMap<>();

        // A non-blank dataId targets the existing record: only the id and push_status -1 are sent,
        // and the other arguments are ignored. A blank dataId creates a record with push_status 1
        // and every column filled.
        if (StringUtils.isNotBlank(dataId)){
            // If a data key has no field, ebFieldMap.get returns null, and HashMap stores the
            // value under a null key.
            valueMap.put(ebFieldMap.get("id"), dataId);
            // 推送状态
            valueMap.put(ebFieldMap.get("push_status"), "-1");
        }else {
            // 推送状态
            valueMap.put(ebFieldMap.get("push_status"), "1");
            // 来源流程requestId
            valueMap.put(ebFieldMap.get("request_id"), FexsUtil.getString(requestId));
            // 申请人 ID
            valueMap.put(ebFieldMap.get("applicant"), FexsUtil.getString(applicant));
            //subcompany 申请人分部
            valueMap.put(ebFieldMap.get("subcompany"), FexsUtil.getString(subcompany));
            //department 申请人部门
            valueMap.put(ebFieldMap.get("department"), FexsUtil.getString(department));
            //xml_path 文件路径
            valueMap.put(ebFieldMap.get("xml_path"),xmlPath);
            //issubcompany 按分部生成
            valueMap.put(ebFieldMap.get("issubcompany"),FexsUtil.getString(issubcompany));
            //ismerge    是否合并凭证
            valueMap.put(ebFieldMap.get("ismerge"),FexsUtil.getString(ismerge));
            //filename 文件名称
            valueMap.put(ebFieldMap.get("filename"),filename);
            //realname 文件全路径
            valueMap.put(ebFieldMap.get("realname"),realname);
            //isdownload 是否下载
            valueMap.put(ebFieldMap.get("isdownload"),FexsUtil.getString(isdownload));
            //凭证归属公司
            valueMap.put(ebFieldMap.get("vouchercompany"), FexsUtil.getString(vouchercompany));
            //凭证报销分部（冲销分部）
            valueMap.put(ebFieldMap.get("fsubcompany"),FexsUtil.getString(fsubcompany));
            //message 消息
            valueMap.put(ebFieldMap.get("message"),message);
        }

        // The creator id becomes the operator in the save header.
        WeaResult result = saveEbData(objId,valueMap,creator,tenantKey);
        log.info("[fexs_hqer_voucher_log ] =>{}", JSONObject.toJSONString(result));

        // The new or existing record id is read from the dataId entry of the result data; the cast
        // requires getData to return a map.
        return FexsUtil.getString(((Map<?, ?>) result.getData()).get("dataId"));
    }

    /**
     * 回传凭证生成日志更新
     * @param dataId
     * @param message
     */
    public static void updateHqerVoucherLog(String dataId,String message) {

        // dataId goes through SecurityUtil.numberCheck before the blank check; the update then
        // runs only for a non-blank id.
        SecurityUtil.numberCheck(dataId);

        if (StringUtils.isNotBlank(dataId)){
            // Updates the row directly by SQL through the form service group. It sets push_status
            // to -1 together with the message, the same status the writer above sends for existing
            // records.
            String sql = "update uf_fexs_hqer_voucher_log set message = " + FexsUtil.getQuoStr(message) + " , push_status = " + FexsUtil.getQuoStr("-1") + " where id = " + dataId;
            Map<String, Object> resultMap = executeSql(getExecuteSqlEntity(sql, "weaver-ebuilder-form-service"));
            log.error("更新EB uf_fexs_hqer_voucher_log:{}",JSONObject.toJSONString(resultMap));
        }
    }

    /**
     * 插入质控异常
     * @param objId
     * @param requestId
     * @param dataId
     * @param tenantKey
     * @param employeeId
     * @param date
     * @param time
     * @param system_ip
     * @param json
     * @param exception
     * @param local_ip
     * @return
     */
    public static String insertQCExceptionStatics(Long objId,String requestId,String dataId,String tenantKey,Long employeeId,
                                                  String date,String time,String system_ip,String json,String exception,String local_ip) {

        // Uses the same field-id mapping as insetHqerVoucherLog, and toMap again throws on
        // duplicate data keys.
        List<ModuleField> ebField = iEtFormDatasetService.getFields("fna", objId, "0");

        // 属性信息
        Map<String, String> ebFieldMap = ebField.stream()
                .filter(x -> StringUtils.isNotBlank(x.getDataKey()))
                .collect(Collectors.toMap(ModuleField::getDataKey, ModuleField::getFieldId));

        Map<String, Object> valueMap = new HashMap<>();

        // With a dataId, the existing record gets push_status -1 and a new exception text. Without
        // one, a new record stores push_status 1 plus the request, date, time, addresses, payload
        // and exception values.
        if (StringUtils.isNotBlank(dataId)){
            valueMap.put(ebFieldMap.get("id"), dataId);
            // 推送状态
            valueMap.put(ebFieldMap.get("push_status"), "-1");
            //异常情况
            valueMap.put(ebFieldMap.get("exception"),exception);
        }else {
            // 推送状态
            valueMap.put(ebFieldMap.get("push_status"), "1");
            //流程requestId
            valueMap.put(ebFieldMap.get("source_request_id"), requestId);
            // 时间
            valueMap.put(ebFieldMap.get("date"), date);
            // 时分秒
            valueMap.put(ebFieldMap.get("time"), time);
            //system_ip 系统ip
            valueMap.put(ebFieldMap.get("system_ip"), system_ip);
            //json 报文
            valueMap.put(ebFieldMap.get("json"), json);
            //local_ip 本地ip
            valueMap.put(ebFieldMap.get("local_ip"),local_ip);
            //exception 异常
            valueMap.put(ebFieldMap.get("exception"),exception);
        }

        // employeeId is sent as the operator of the save.
        WeaResult result = saveEbData(objId,valueMap,employeeId,tenantKey);
        log.info("[qc_exception_statics ]=>{}", JSONObject.toJSONString(result));

        // Returns the dataId entry of the result data, which must be a map for this cast.
        return FexsUtil.getString(((Map<?, ?>) result.getData()).get("dataId"));
    }
    /**
     * 获取当前节点id
     * @param requestId
     * @param groupId
     * @param tenantKey
     * @return
     */
    public static String getCurrentNodeId(Long requestId,String groupId,String tenantKey){

        // A null requestId returns an empty id without querying.
        if (requestId == null){
            return "";
        }

        // Joins the wfc_currentnode rows for the request to wfp_node. If the request sits at
        // several nodes, only the first row's id is returned.
        String sql = "select a.id from wfp_node a left join wfc_currentnode b on (a.id = b.nodeid) where b.requestid = " + requestId +
                " and b.tenant_key = " + FexsUtil.getQuoStr(tenantKey) + " and b.delete_type = 0";

        Map<String, Object> map = executeSql(getExecuteSqlEntity(sql,groupId));

        Map<String, Object> data = getOneDataSource(map);

        return FexsUtil.getString(data.get("id"),"");
    }

    /**
     * 生成eb数据
     * @param objId
     * @return
     */
    public static WeaResult<Map<String, Object>> saveEbData(Long objId, Map<String, Object> dataMap,Long employeeId,String tenantKey) {
        // Builds a nested payload. The header holds tenantKey, objId and operator, and datas holds
        // operationinfo and mainTable; dataMap goes in as mainTable unchanged, keyed by field id.
        Map<String, Object> datajson = new HashMap<>();
        Map<String, Object> datasMap = new HashMap<>();
        Map<String, Object> operationinfoMap = new HashMap<>();
        // The four operation flags are fixed strings, the same for every save made through this
        // method.
        operationinfoMap.put("optionNoFindIgnore", "true");
        operationinfoMap.put("checkRight", "n");
        operationinfoMap.put("doAction", "n");
        operationinfoMap.put("needAdd", "y");
        datasMap.put("operationinfo", operationinfoMap);
        datasMap.put("mainTable", dataMap);
        Map<String, Object> headerMap = new HashMap<>();
        headerMap.put("tenantKey", tenantKey);
        headerMap.put("objId", objId);
        // 创建人id
        headerMap.put("operator", employeeId);
        datajson.put("header", headerMap);
        datajson.put("datas", datasMap);
        log.info("入参：{}", JSONObject.toJSONString(datajson));

        // Returns the service result as it is, so callers read dataId from its data map.
        return iEtFormDatasetService.saveFormData(datajson);
    }

    /**
     * 批量新增eb对象
     * @param objId
     * @param employeeId
     * @param tenantKey
     * @param dataList
     */
    public static void batchSaveEbData(Long objId,Long employeeId,String tenantKey,List<List<EBDataReqDetailDto>> dataList){

        // One request carries every row. The header names the object, operator and tenant, and the
        // operation holds an empty main-data info.
        EBDataChangeReqDto ebDataChangeReqDto = new EBDataChangeReqDto();
        EBDataReqHeader ebDataReqHeader = new EBDataReqHeader();
        EBDataReqOperation ebDataReqOperation = new EBDataReqOperation();
        List<EBDataReqDto> reqDtoList = new ArrayList<>();

        ebDataReqOperation.setMainData(new EBDataReqOperationInfo());
        ebDataReqHeader.setObjId(FexsUtil.getString(objId));
        ebDataReqHeader.setOperator(FexsUtil.getString(employeeId));
        ebDataReqHeader.setTenantKey(tenantKey);

        ebDataChangeReqDto.setHeader(ebDataReqHeader);
        ebDataChangeReqDto.setOperation(ebDataReqOperation);
        ebDataChangeReqDto.setDatas(reqDtoList);

        int i = 0;
        // Each inner list holds one row's field values and becomes one EBDataReqDto. The request
        // is logged only in the first pass, when it holds just the first row, because reqDtoList
        // is already attached. An empty dataList skips the log but still sends a request with no
        // rows.
        for (List<EBDataReqDetailDto> ebDataReqDetailDtoList : dataList) {
            EBDataReqDto ebDataReqDto = new EBDataReqDto();
            ebDataReqDto.setMainDatas(ebDataReqDetailDtoList);
            reqDtoList.add(ebDataReqDto);
            if (i == 0){
                log.error("批量插入eb数据：入参=>{}",JSONObject.toJSONString(ebDataChangeReqDto));
            }
            i++;
        }

        // The result is only logged; nothing is returned to the caller.
        EBDataChangeResult result = remoteSimpleDataService.saveFormData(ebDataChangeReqDto);
        log.error("eb insert result=>{}",JSONObject.toJSONString(result));

    }

    /**
     *  批量更新eb对象
     * @param objId
     * @param employeeId
     * @param tenantKey
     * @param dataList  每对象必须有id字段指向数据唯一id
     */
    public static void batchUpdateEbData(Long objId,Long employeeId,String tenantKey,List<List<EBDataReqDetailDto>> dataList){

        EBDataChangeReqDto ebDataChangeReqDto = new EBDataChangeReqDto();
        EBDataReqHeader ebDataReqHeader = new EBDataReqHeader();
        EBDataReqOperation ebDataReqOperation = new EBDataReqOperation();
        List<EBDataReqDto> reqDtoList = new ArrayList<>();

        ebDataReqOperation.setMainData(new EBDataReqOperationInfo());
        // The ids update type goes with the rule in the doc comment that every row carries an id
        // field.
        ebDataReqOperation.setUpdateType(EBDataUpdateType.ids);
        ebDataReqHeader.setObjId(FexsUtil.getString(objId));
        ebDataReqHeader.setOperator(FexsUtil.getString(employeeId));
        ebDataReqHeader.setTenantKey(tenantKey);

        ebDataChangeReqDto.setHeader(ebDataReqHeader);
        ebDataChangeReqDto.setOperation(ebDataReqOperation);
        ebDataChangeReqDto.setDatas(reqDtoList);


        int i = 0;
        // Rows are packed and logged as in batchSaveEbData; the first-row log appears only for a
        // non-empty list.
        for (List<EBDataReqDetailDto> ebDataReqDetailDtoList : dataList) {
            EBDataReqDto ebDataReqDto = new EBDataReqDto();
            ebDataReqDto.setMainDatas(ebDataReqDetailDtoList);
            reqDtoList.add(ebDataReqDto);
            if (i == 0){
                log.error("批量更新eb数据：入参=>{}",JSONObject.toJSONString(ebDataChangeReqDto));
            }
            i++;
        }

        // Sent through updateFormData rather than saveFormData; the result is only logged.
        EBDataChangeResult result = remoteSimpleDataService.updateFormData(ebDataChangeReqDto);
        log.error("eb 更新 result=>{}",JSONObject.toJSONString(result));
    }

    /**
     * 查询字段id
     * @param groupId
     * @param tableName
     * @param dataKey
     * @param isMain
     * @return
     */
    public static String getFieldIdByDataKey(String groupId,String tableName,String dataKey,boolean isMain,String tenantKey) {

        // Step one finds the form id for the physical table name within the tenant; only the first
        // match is used.
        String tSql = "select form_id from form_table where  table_name = " + FexsUtil.getQuoStr(tableName) + " and tenant_key = " + FexsUtil.getQuoStr(tenantKey);
        Map<String, Object> map = executeSql(getExecuteSqlEntity(tSql,groupId));

        Map<String, Object> formIdMap = getOneDataSource(map);

        log.info("formIdMap=>{}",JSONObject.toJSONString(formIdMap));

        String formId = FexsUtil.getString(formIdMap.get("form_id"));

        // A missing table stops the lookup with a RuntimeException instead of returning a blank
        // id.
        if (StringUtils.isBlank(formId)){
            log.info( "表" + tableName + "未找到");
            throw new RuntimeException("表" + tableName + "未找到");
        }

        SecurityUtil.numberCheck(formId);
        String fSql = "";
        // isMain picks the column to match. Main-table fields match form_id and detail fields
        // match sub_form_id, both limited to non-deleted fields with the given data key.
        if (isMain){
            fSql = "select id from form_field where form_id = " + formId + " and data_key = " + FexsUtil.getQuoStr(dataKey) + " and tenant_key = " + FexsUtil.getQuoStr(tenantKey) + " and is_delete = 0";
        }else {
            fSql = "select id from form_field where sub_form_id = " + formId + " and data_key = " + FexsUtil.getQuoStr(dataKey) + " and tenant_key = " + FexsUtil.getQuoStr(tenantKey) + " and is_delete = 0";
        }

        map = executeSql(getExecuteSqlEntity(fSql,groupId));

        Map<String, Object> fieldIdMap = getOneDataSource(map);

        log.info("fieldIdMap=>{}",JSONObject.toJSONString(fieldIdMap));

        String fieldId = FexsUtil.getString(fieldIdMap.get("id"));

        // A missing field also throws, with the table, form id and data key in the message.
        // Callers therefore get either a non-blank id or an exception.
        if (StringUtils.isBlank(fieldId)){
            log.info("表" + tableName + "=>表单id" + formId + "=>字段" + dataKey + "未找到");
            throw new RuntimeException("表" + tableName + "=>表单id" + formId + "=>字段" + dataKey + "未找到");
        }

        return fieldId;
    }

    /**
     * 根据流程id获取表单id formid
     * @param groupId
     * @param workflowId
     * @param tenantKey
     * @return
     */
    public static Long getFormIdByWorkflowId(String groupId,String workflowId,String tenantKey) {
        // workflowId goes through SecurityUtil.numberCheck before it is put into the SQL.
        SecurityUtil.numberCheck(workflowId);

        // formid = workflow_formid
        String sql = "select workflow_formid from fexs_defaultwf where id = " + workflowId + " and tenant_key = " + FexsUtil.getQuoStr(tenantKey);

        Map<String, Object> map = executeSql(getExecuteSqlEntity(sql, groupId));

        Map<String, Object> dataMap = getOneDataSource(map);

        log.info("getFormIdByWorkflowId=>{}",JSONObject.toJSONString(dataMap));

        // When no row matches, FexsUtil.getLong receives null, so the result is whatever that
        // method returns for null.
        return FexsUtil.getLong(dataMap.get("workflow_formid"));
    }



    /**
     * 获取表单版本id
     * @param groupId
     * @param workflowId
     * @param tenantKey
     * @return
     */
    public static Long getLayoutVersionIdByWorkflowId(String groupId,String workflowId,String tenantKey) {
        SecurityUtil.numberCheck(workflowId);

        // Walks from node to node-form relation to layout to layout version, keeping only the
        // workflow's nodetype 0 node. It returns the first version id found.
        String sql = "select v.id from wfp_node_form_relate r," +
                "      wfp_node n," +
                "     form_layout_multiple m," +
                "     form_layout_version v" +
                "  where r.nodeid = n.id" +
                "  and n.workflowid =  " + workflowId +
                "  and n.nodetype = 0" +
                "     and r.layoutid = m.id" +
                "    and m.VERSION_ID = v.id and n.delete_type = 0 and n.tenant_key = " + FexsUtil.getQuoStr(tenantKey);

        Map<String, Object> map = executeSql(getExecuteSqlEntity(sql, groupId));

        Map<String, Object> dataMap = getOneDataSource(map);

        log.info("getLayoutVersionIdByWorkflowId=>{}",JSONObject.toJSONString(dataMap));

        return FexsUtil.getLong(dataMap.get("id"));
    }


    /**
     发起、撤回、归档防重表名
     根据单据部门是否属于 QYS_DEPARTMENT_ID 及其下级部门返回对应的表名。
     */
    public static String getActivityTableName(Long requestId, String tenantKey) {
        // Only the department column is fetched, through the alias a that the field helper
        // expects, and it is read back under its lower-case name.
        String mainTableFiledNames = "a.departmentid";
        Map<String, Object> mainTableData = getBillHrmFinanceByRequestId(requestId, mainTableFiledNames, tenantKey);
        Long departmentId = FexsUtil.getLong(mainTableData.get("departmentid"));
        // The member set is every child of Constants.QYS_DEPARTMENT_ID for the tenant plus the
        // root itself. Adding the root means the root department also selects the QYS table, and
        // add requires getAllChild to return a mutable list.
        List<Long> childDepIdList = hrmCommonDepartmentService.getAllChild(tenantKey, Constants.QYS_DEPARTMENT_ID);
        childDepIdList.add(Constants.QYS_DEPARTMENT_ID);
        // Membership uses Long.equals. A department id equal to the root or to any listed child
        // picks Constants.ACTIVITY_TABLE_NAME_QYS, and any other id picks
        // Constants.ACTIVITY_TABLE_NAME.
        return childDepIdList.contains(departmentId) ? Constants.ACTIVITY_TABLE_NAME_QYS : Constants.ACTIVITY_TABLE_NAME;
    }

    /**
     * 判断部门是否为 QYS_DEPARTMENT_ID 或其子部门
     */
    public static boolean isQysDept(Long departmentId, String tenantKey) {
        // Same membership test as getActivityTableName, but for a department id the caller already
        // has. The child list is fetched again on every call.
        List<Long> childDepIdList = hrmCommonDepartmentService.getAllChild(tenantKey, Constants.QYS_DEPARTMENT_ID);
        childDepIdList.add(Constants.QYS_DEPARTMENT_ID);
        return childDepIdList.contains(departmentId);
    }


}
