/*
 * Reads and writes rows of form tables through remote form services for the current employee, whom
 * QueryUserUtils supplies. Each read first gets the table's field list, cached per table and
 * employee in a shared static map. It then builds lookups between field ids, column names and
 * field types, sends a Base64-encoded JSON query, and turns each returned row into FieldDTO
 * objects keyed by column name. Single-row writes build a nested map with mainTable, operationinfo
 * and header parts and pass it to saveFormData. getResult then reduces the response to the first
 * returned id. Batch saves go through a second remote service that takes typed request objects.
 */
package com.zalmevel.seconddev.customerservice.email.service;

import cn.hutool.core.codec.Base64;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.hrm.service.HrmCommonEmployeeService;
import com.zalmevel.ebuilder.datasource.api.enums.FieldType;
import com.zalmevel.ebuilder.form.client.entity.data.EBDataChangeReqDto;
import com.zalmevel.ebuilder.form.client.entity.data.EBDataChangeResult;
import com.zalmevel.ebuilder.form.client.entity.data.EBDataReqDetailDto;
import com.zalmevel.ebuilder.form.client.entity.data.EBDataReqDto;
import com.zalmevel.ebuilder.form.client.entity.data.EBDataReqHeader;
import com.zalmevel.ebuilder.form.client.entity.field.ModuleField;
import com.zalmevel.ebuilder.form.client.service.data.RemoteSimpleDataService;
import com.zalmevel.ebuilder.form.client.service.datasource.RemoteLogicSqlService;
import com.zalmevel.ebuilder.form.client.service.emobile.IEtFormDatasetService;
import com.zalmevel.ebuilder.form.client.service.entity.RemoteLogicGetTableEntity;
import com.zalmevel.ebuilder.teams.etform.base.query.Condition;
import com.zalmevel.ebuilder.teams.etform.base.query.Query;
import com.zalmevel.framework.rpc.annotation.RpcReference;
import com.zalmevel.framework.rpc.context.impl.TenantRpcContext;
import com.zalmevel.seconddev.customerservice.email.entity.ConditionDTO;
import com.zalmevel.seconddev.customerservice.email.entity.FieldDTO;
import com.zalmevel.seconddev.customerservice.email.entity.SubFieldDTO;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.Assert;
import org.springframework.util.CollectionUtils;

/**
 *
 *表单字段数据查询与保存服务实现
 */
@Service
public class CsFormFieldSecServiceImpl implements CsFormFieldSecService {

    private static final Logger log = LoggerFactory.getLogger(CsFormFieldSecServiceImpl.class);

    /**
     * Field lists keyed by "tableId:employeeId", shared by every instance of this service because
     * the map is public and static; nothing in this class ever removes an entry.
     */
    public static final Map<String, List<ModuleField>> mapCache = new ConcurrentHashMap<>();

    /**
     * Used only by getField, to load a table definition together with its fields as seen by a
     * given employee.
     */
    @RpcReference(group = "ebuilderform")
    private RemoteLogicSqlService remoteLogicSqlService;

    /**
     * Serves the Base64 query reads, the detail read by id and the map-based saveFormData writes.
     */
    @RpcReference(group = "ebuilderform")
    private IEtFormDatasetService iEtFormDatasetService;

    /**
     * Resolves the employee id into the SimpleEmployee that getTableById needs.
     */
    @Autowired
    private HrmCommonEmployeeService hrmCommonEmployeeService;

    /**
     * Used by the batch operations, which send EBDataChangeReqDto objects instead of raw maps.
     */
    @RpcReference(group = "ebuilderform")
    private RemoteSimpleDataService remoteSimpleDataService;

    /**
     * Every read and the update method reach the field list through this method, so after the
     * first non-empty load no remote call is made. For example, table 123 read by employee 45 is
     * stored under "123:45", and employee 46 gets a separate entry.
     */
    @Override
    public List<ModuleField> getAllFieldsWrapper(String tableId, Long employeeId) {
        //校验是否存在表字段缓存 以防每次调用都会获取对应表的所有字段
        //缓存无法进行自动保存处理 无法同步最新更新的字段 只能手动执行修改
        String cacheKey = tableId + ":" + employeeId;
        List<ModuleField> cacheList = mapCache.get(cacheKey);
        // An empty list counts as a miss, so a table where the employee sees no fields is fetched
        // again on every call.
        if (!CollectionUtils.isEmpty(cacheList)) {
            log.info(">>>>>>expire service hit cache fieldInfo={}", JSON.toJSONString(cacheList));
            return cacheList;
        }
        //获取当前人有权限的所有字段
        List<ModuleField> allFields = this.getField(String.valueOf(tableId), employeeId);
        //只缓存非空的字段列表
        if (!CollectionUtils.isEmpty(allFields)) {
            mapCache.put(cacheKey, allFields);
        }
        return allFields;
    }

    /**
     * 获取指定员工对持久表的所有字段
     * @param tableId  表id
     * @param currentEmployeeId 当前用户id
     * @return 所有字段
     */
    @Override
    public List<ModuleField> getField(String tableId, Long currentEmployeeId) {
        log.info(">>>>>>invoke getField currentEmployeeId={}, tableId={}", currentEmployeeId, tableId);
        // The tenant comes from the RPC context, so the lookup only works on a thread that carries
        // a tenant key.
        SimpleEmployee currentUser = hrmCommonEmployeeService.getEmployeeById(currentEmployeeId, TenantRpcContext.getTenantKey());
        log.info(">>>>>>begin invoke getTableById tableId={}, user={}", tableId, JSON.toJSONString(currentUser));
        if (Objects.isNull(currentUser)) {
            log.error(">>>>>>getEmployeeById currentUser fail");
            return new ArrayList<>();
        }
        // The employee object is passed on so the remote side can limit the fields to those this
        // user has rights to.
        RemoteLogicGetTableEntity tableEntity = remoteLogicSqlService.getTableById(tableId, currentUser);
        log.info(">>>>>>end invoke getTableById subTableEntity={}", JSON.toJSONString(tableEntity));
        // A missing table entity and a null or empty field list both become a new empty list, so
        // callers never receive null from here.
        return Optional.ofNullable(tableEntity)
                .map(e -> !CollectionUtils.isEmpty(e.getFields()) ? e.getFields() : new ArrayList<>())
                .orElse(new ArrayList<>());
    }

    /**
     * 根据dataId获取指定字段
     * @param tableId
     * @param dataId
     * @param fieldList
     * @return
     */
    @Override
    public List<FieldDTO> getValue(String tableId, String dataId, List<String> fieldList) {
        List<FieldDTO> result = Lists.newArrayList();
        // The employee id is a string and goes through Long.parseLong below, so a value that is
        // not numeric fails with NumberFormatException after this null check.
        String employeeId = QueryUserUtils.getEmployeeId();
        Assert.notNull(employeeId, "employeeId must input...");
        List<ModuleField> allFields = this.getAllFieldsWrapper(tableId, Long.parseLong(employeeId));
        // The whole record is read once and each requested column is then looked up in its data
        // map.
        WeaResult<Map<String, Object>> weaResult = getDetailById(tableId, dataId);
        // If the detail read returned null, the inner block never runs, so no column is checked
        // and the result is an empty list.
        fieldList.forEach(inputField ->
            Optional.ofNullable(weaResult).map(e -> e.getData()).ifPresent(data -> {
                //根据原有的字段id获取原有的字段信息
                String fieldId = allFields.stream()
                        .filter(p -> inputField.equals(p.getColumnName()))
                        .findFirst()
                        .map(ModuleField::getFieldId)
                        .orElseThrow(() -> new RuntimeException("not match correct column=" + inputField));
                /**
                 * 兼容多选明细表字段以及单行文本字段，数据结构并无区别，且每条数据为map结构
                 * 示例：name=单行文本数据1, xm=多选字段1
                 * name字段数据结构：{name: {specialVal:xxx, fieldTypeName:单行文本, value:单行文本数据1}}
                 * xm字段数据结构：{xm: {specialVal: [{sff_foreignkey=91886025237361, sff_optioncnname=选项1, sff_optionenname=xxx, sff_optionvalue=14186757015204, sff_sequence=0, sff_type=0}], fieldTypeName:多选枚举, value:null}}
                 */
                Object valMap = data.get(fieldId);
                // Entries that are not maps, including absent ones, are skipped silently, so the
                // result can be shorter than fieldList.
                if (valMap instanceof Map) {
                    // Only the nested "value" is copied; for a multi-select field, as in the
                    // example above, this is null and the options in specialVal are not returned.
                    Object val = ((Map) valMap).get("value");
                    FieldDTO fieldDTO = new FieldDTO();
                    fieldDTO.setFieldId(fieldId);
                    fieldDTO.setColumnName(inputField);
                    fieldDTO.setValue(val);
                    result.add(fieldDTO);
                }
        }));

        return result;
    }

    /**
     * 根据dataId获取表信息
     * @param tableId
     * @param dataId
     * @return
     */
    @Override
    public Map<String, FieldDTO> getValueById(String tableId, String dataId) {
        // Reads one row by its id and converts it with buildFieldDTO, so the result is keyed by
        // column name.
        String employeeId = QueryUserUtils.getEmployeeId();
        Assert.notNull(employeeId, "employeeId must input...");
        //1.找到对应表的所有字段信息
        List<ModuleField> allFields = this.getAllFieldsWrapper(tableId, Long.parseLong(employeeId));
        //2.构造数据，根据fieldId能够拿到column
        Map<String, String> fieldIdMap = new HashMap<>();
        Map<String, String> fieldTypeMap = new HashMap<>();
        // Fields without a column name are keyed by their own field id, so they still appear in
        // the result under that id.
        allFields.forEach(e -> {
            String columnName = e.getColumnName();
            if (Objects.nonNull(columnName)) {
                fieldIdMap.put(e.getFieldId(), e.getColumnName());
                fieldTypeMap.put(e.getFieldId(), e.getFieldType());
            } else {
                fieldIdMap.put(e.getFieldId(), e.getFieldId());
                fieldTypeMap.put(e.getFieldId(), e.getFieldType());
            }
        });
        //3.将对应表的某些字段返回
        Query query = new Query();
        Condition condition = new Condition();
        condition.setConditionId("id");
        condition.setCompareType("eq");
        condition.setConditionValue(dataId);
        query.setConditions(Lists.newArrayList(condition));
        query.setPageNo(0);
        query.setPageSize(1);
        String strQuery = JSONObject.toJSONString(query);
        // The query goes out as JSON encoded in Base64; the second argument is an empty string and
        // the fourth is null.
        Map<String, Object> datas = iEtFormDatasetService.getDatas(Long.parseLong(tableId), "", Base64.encode(strQuery), null);
        if (Objects.nonNull(datas)) {
            Object list = datas.get("list");
            // The "list" entry must be a java.util.List; any other shape falls through and the
            // method returns null.
            if (Objects.nonNull(list) && list instanceof List) {
                List temp = ((List) list);
                if (!CollectionUtils.isEmpty(temp)) {
                    Map<String, Object> map = (Map<String, Object>) temp.get(0);
                    return buildFieldDTO(fieldIdMap, fieldTypeMap, map);
                }
            }
        }
        // Null means no row matched or the response had no usable list, unlike
        // getValueByCondition, which returns an empty list.
        return null;
    }

    @Override
    public List<Map<String, FieldDTO>> getValueByCondition(String tableId, Map<String, Object> conditionMap) {
        // Starts from page 0, so only the first page of up to 100 rows is returned.
        return this.getValueByCondition(tableId, conditionMap, 0);
    }

    /**
     * 根据字段及对应值获取表字段
     * @param tableId
     * @param conditionMap
     */
    @Override
    public Map<String, Object> getValueByField(String tableId, Map<String, Object> conditionMap) {
        // Unlike the other readers, the map keys go straight into the conditions without mapping
        // column names to field ids, and the raw row map is returned without conversion to
        // FieldDTO.
        Query query = new Query();
        List<Condition> conditions = Lists.newArrayList();
        conditionMap.forEach((k, v) -> {
            Condition condition = new Condition();
            condition.setConditionId(k);
            condition.setCompareType("eq");
            // Each value is compared with "eq" as its string form, so a number 5 is sent as "5".
            condition.setConditionValue(v.toString());
            conditions.add(condition);
        });
        query.setConditions(conditions);
        query.setPageNo(0);
        query.setPageSize(1);
        String strQuery = JSONObject.toJSONString(query);
        Map<String, Object> datas = iEtFormDatasetService.getDatas(Long.parseLong(tableId), "", Base64.encode(strQuery), null);
        if (Objects.nonNull(datas) && Objects.nonNull(datas.get("list"))) {
            Object list = datas.get("list");
            if (list instanceof List) {
                List temp = ((ArrayList) list);
                if (!CollectionUtils.isEmpty(temp) && Objects.nonNull(temp.get(0))) {
                    // Returns the first row of a one-row page, or null when nothing matched.
                    return (Map<String, Object>) temp.get(0);
                }
            }
        }
        return null;
    }

    /**
     * 根据字段及对应值获取表字段
     * @param tableId
     * @param conditionMap
     * @param scrollIndex
     * @return
     */
    @Override
    public List<Map<String, FieldDTO>> getValueByCondition(String tableId, Map<String, Object> conditionMap, int scrollIndex) {
        List<Map<String, FieldDTO>> resultList = Lists.newArrayList();
        //1.找到对应表的所有字段信息
        String employeeId = QueryUserUtils.getEmployeeId();
        Assert.notNull(employeeId, "employeeId must input...");
        List<ModuleField> allFields = this.getAllFieldsWrapper(tableId, Long.parseLong(employeeId));
        //2.构造数据，根据fieldId能够拿到column
        Map<String, String> fieldIdMap = new HashMap<>();
        Map<String, String> fieldTypeMap = new HashMap<>();
        // columnMap is the reverse of fieldIdMap and lets callers write conditions with column
        // names.
        Map<String, String> columnMap = new HashMap<>();
        allFields.forEach(e -> {
            String columnName = e.getColumnName();
            if (Objects.nonNull(columnName)) {
                fieldIdMap.put(e.getFieldId(), e.getColumnName());
                fieldTypeMap.put(e.getFieldId(), e.getFieldType());
                columnMap.put(e.getColumnName(), e.getFieldId());
            } else {
                fieldIdMap.put(e.getFieldId(), e.getFieldId());
                fieldTypeMap.put(e.getFieldId(), e.getFieldType());
                columnMap.put(e.getFieldId(), e.getFieldId());
            }
        });
        //3.将对应表的某些字段返回
        Query query = new Query();
        List<Condition> conditions = Lists.newArrayList();
        conditionMap.forEach((k, v) -> {
            Condition condition = new Condition();
            // Condition keys are column names and are turned into field ids here. For example,
            // {"name": "Tom"} becomes a condition on name's field id, equal to "Tom".
            condition.setConditionId(columnMap.get(k));
            condition.setCompareType("eq");
            condition.setConditionValue(v.toString());
            conditions.add(condition);
        });
        query.setConditions(conditions);
        // scrollIndex is passed straight through as the page number, and each page holds up to 100
        // rows, so callers page by raising scrollIndex until a short or empty page comes back.
        query.setPageNo(scrollIndex);
        query.setPageSize(100);
        String strQuery = JSONObject.toJSONString(query);
        Map<String, Object> datas = iEtFormDatasetService.getDatas(Long.parseLong(tableId), "", Base64.encode(strQuery), null);
        if (Objects.nonNull(datas)) {
            Object list = datas.get("list");
            if (Objects.nonNull(list) && list instanceof List) {
                List temp = ((List) list);
                if (!CollectionUtils.isEmpty(temp)) {
                    // Rows keep the server's order, and each becomes its own column-keyed map.
                    temp.forEach(e -> {
                        resultList.add(buildFieldDTO(fieldIdMap, fieldTypeMap, ((Map<String, Object>) e)));
                    });
                }
            }
        }
        return resultList;
    }

    @Override
    public List<Map<String, FieldDTO>> getValueComplexByCondition(String tableId, List<ConditionDTO> params, int scrollIndex) {
        // Same flow as getValueByCondition, except that each ConditionDTO carries its own compare
        // type and value and a page holds up to 1000 rows.
        List<Map<String, FieldDTO>> resultList = Lists.newArrayList();
        //1.找到对应表的所有字段信息
        String employeeId = QueryUserUtils.getEmployeeId();
        Assert.notNull(employeeId, "employeeId must input...");
        List<ModuleField> allFields = this.getAllFieldsWrapper(tableId, Long.parseLong(employeeId));
        //2.构造数据，根据fieldId能够拿到column
        Map<String, String> fieldIdMap = new HashMap<>();
        Map<String, String> fieldTypeMap = new HashMap<>();
        Map<String, String> columnMap = new HashMap<>();
        allFields.forEach(e -> {
            String columnName = e.getColumnName();
            if (Objects.nonNull(columnName)) {
                fieldIdMap.put(e.getFieldId(), e.getColumnName());
                fieldTypeMap.put(e.getFieldId(), e.getFieldType());
                columnMap.put(e.getColumnName(), e.getFieldId());
            } else {
                fieldIdMap.put(e.getFieldId(), e.getFieldId());
                fieldTypeMap.put(e.getFieldId(), e.getFieldType());
                columnMap.put(e.getFieldId(), e.getFieldId());
            }
        });
        //3.将对应表的某些字段返回
        Query query = new Query();
        List<Condition> conditions = Lists.newArrayList();
        params.forEach(e -> {
            Condition condition = new Condition();
            // Column names are mapped to field ids in the same way as in getValueByCondition.
            condition.setConditionId(columnMap.get(e.getColumnName()));
            // The compare type and value go to the query as given, with no check in this method.
            condition.setCompareType(e.getCompareType());
            condition.setConditionValue(e.getValue());
            conditions.add(condition);
        });
        query.setConditions(conditions);
        query.setPageNo(scrollIndex);
        query.setPageSize(1000);
        String strQuery = JSONObject.toJSONString(query);
        Map<String, Object> datas = iEtFormDatasetService.getDatas(Long.parseLong(tableId), "", Base64.encode(strQuery), null);
        if (Objects.nonNull(datas)) {
            Object list = datas.get("list");
            if (Objects.nonNull(list) && list instanceof List) {
                List temp = ((List) list);
                if (!CollectionUtils.isEmpty(temp)) {
                    temp.forEach(e -> {
                        resultList.add(buildFieldDTO(fieldIdMap, fieldTypeMap, ((Map<String, Object>) e)));
                    });
                }
            }
        }
        return resultList;
    }

    /**
     * Converts one raw row, keyed by field id, into FieldDTO objects keyed by column name. For
     * example, with fieldIdMap {f1: "name"}, the row {f1: "abc", sys: 1} gives {"name":
     * FieldDTO(f1, value "abc")}, and sys is dropped because it has no mapping.
     */
    private Map<String, FieldDTO> buildFieldDTO(Map<String, String> fieldIdMap, Map<String, String> fieldTypeMap, Map<String, Object> e) {
        Map<String, FieldDTO> resultMap = new HashMap<>();
        Map<String, Object> map = e;
        map.forEach((k, v) -> {
            String columnName = fieldIdMap.get(k);
            // Row keys missing from the employee's field list are left out of the result.
            if (Objects.nonNull(columnName)) {
                List<SubFieldDTO> subFieldDTOS = Lists.newArrayList();
                // A list value holds one entry for each selected option or sub-item.
                if (v instanceof List) {
                    List items = (List) v;
                    items.forEach(q -> {
                        if (Objects.nonNull(q)) {
                            String jsonStr = JSONObject.toJSONString(q);
                            // Each item is serialized to JSON and parsed back, so only properties
                            // that match SubFieldDTO survive; null items are skipped.
                            SubFieldDTO subFieldDTO = JSONObject.parseObject(jsonStr, SubFieldDTO.class);
                            subFieldDTOS.add(subFieldDTO);
                        }
                    });
                }
                FieldDTO fieldDTO = new FieldDTO();
                fieldDTO.setFieldId(k);
                fieldDTO.setColumnName(fieldIdMap.get(k));
                //当返回结果为List表示多行字段，此时归于specialVal
                fieldDTO.setValue(v instanceof List ? null : v);
                fieldDTO.setSpecialVal(CollectionUtils.isEmpty(subFieldDTOS) ? null : subFieldDTOS);
                // The stored type string is matched against FieldType.value(); when there is no
                // match, or no type for the field, fieldType is null.
                fieldDTO.setFieldType(Arrays.stream(FieldType.values()).filter(q -> q.value().equals(fieldTypeMap.get(k))).findFirst().orElse(null));
                // Two field ids that map to the same column name would overwrite each other, and
                // the last one read wins.
                resultMap.put(columnName, fieldDTO);
            }
        });
        return resultMap;
    }

    /**
     * Maps column names in param to field ids before saving, then returns the id that getResult
     * extracts, or null.
     */
    @Override
    public String update(String tableId, Map<String, Object> param) {
        // 构造赋值所用的column
        String employeeId = QueryUserUtils.getEmployeeId();
        Assert.notNull(employeeId, "employeeId must input...");
        List<ModuleField> allFields = this.getAllFieldsWrapper(tableId, Long.parseLong(employeeId));
        Map<String, String> columnMap = new HashMap<>();
        // Only the name-to-id direction is needed here, because the request is keyed by field id.
        allFields.forEach(e -> {
            String columnName = e.getColumnName();
            if (Objects.nonNull(columnName)) {
                columnMap.put(e.getColumnName(), e.getFieldId());
            } else {
                columnMap.put(e.getFieldId(), e.getFieldId());
            }
        });
        Map requestMap = Maps.newHashMap();
        Map datas = Maps.newHashMap();
        Map mainTable = Maps.newHashMap();
        param.forEach((k, v) -> {
            // Incoming keys are lowercased before the lookup, so a key such as "Name" matches only
            // if the column is stored as "name".
            mainTable.put(columnMap.get(k.toLowerCase()), v);
        });
        datas.put("mainTable", mainTable);
        Map operationInfo = Maps.newHashMap();
        // This set of operation flags is the same in update, updateById and save, and only
        // getDetailById uses a smaller set.
        operationInfo.put("optionNoFindIgnore","false");
        operationInfo.put("checkRight","n");
        operationInfo.put("doAction","n");
        operationInfo.put("needAdd","y");
        datas.put("operationinfo", operationInfo);
        Map header = Maps.newHashMap();
        header.put("tenantKey", QueryUserUtils.getTenantKey());
        // The operator is the employee id string that was checked above, while updateById and save
        // read it again without a check.
        header.put("operator", employeeId);
        header.put("objId", tableId);
        requestMap.put("datas", datas);
        requestMap.put("header", header);
        log.info(">>>>>>begin invoke getDataById params={}", JSON.toJSONString(requestMap));
        WeaResult<Map<String, Object>> weaResult = iEtFormDatasetService.saveFormData(requestMap);
        log.info(">>>>>>doService weaResult = {}", JSON.toJSONString(weaResult));
        // A response whose isSuccess is false throws in getResult, so callers see either an id,
        // null or an exception.
        return getResult(weaResult);
    }

    /**
     * 根据id对表进行更新
     * @param param 请求参数
     * @return
     */
    @Override
    public String updateById(String tableId, Map<String, Object> param) {
        // Builds the same request as save, but param becomes mainTable as given, with no
        // column-name mapping, so its keys have to be in the form saveFormData accepts.
        Map request = Maps.newHashMap();
        Map datas = Maps.newHashMap();
        datas.put("mainTable", param);
        Map operationInfo = Maps.newHashMap();
        operationInfo.put("optionNoFindIgnore","false");
        operationInfo.put("checkRight","n");
        operationInfo.put("doAction","n");
        operationInfo.put("needAdd","y");
        datas.put("operationinfo", operationInfo);
        Map header = Maps.newHashMap();
        header.put("tenantKey", QueryUserUtils.getTenantKey());
        header.put("operator", QueryUserUtils.getEmployeeId());
        header.put("objId", tableId);
        request.put("datas", datas);
        request.put("header", header);
        log.info(">>>>>>begin invoke getDataById params={}", JSON.toJSONString(request));
        try {
            WeaResult<Map<String, Object>> weaResult = iEtFormDatasetService.saveFormData(request);
            log.info(">>>>>>doService save weaResult = {}", JSON.toJSONString(weaResult));
            return getResult(weaResult);
        } catch (Exception ex) {
            throw ex;
        }
    }

    @Override
    public String save(String tableId, Map<String, Object> param) {
        Map request = Maps.newHashMap();
        Map datas = Maps.newHashMap();
        datas.put("mainTable", param);
        Map operationInfo = Maps.newHashMap();
        operationInfo.put("optionNoFindIgnore","false");
        operationInfo.put("checkRight","n");
        operationInfo.put("doAction","n");
        operationInfo.put("needAdd","y");
        datas.put("operationinfo", operationInfo);
        Map header = Maps.newHashMap();
        header.put("tenantKey", QueryUserUtils.getTenantKey());
        header.put("operator", QueryUserUtils.getEmployeeId());
        header.put("objId", tableId);
        request.put("datas", datas);
        request.put("header", header);
        log.info(">>>>>>begin invoke getDataById params={}", JSON.toJSONString(request));
        try {
            WeaResult<Map<String, Object>> weaResult = iEtFormDatasetService.saveFormData(request);
            log.info(">>>>>>doService save weaResult = {}", JSON.toJSONString(weaResult));
            return getResult(weaResult);
        } catch (Exception ex) {
            log.error(">>>>>>insert fail ex={}", ex.getMessage());
            throw ex;
        }
    }

    /**
     * Reduces a saveFormData response to the first returned id, or null.
     */
    @Nullable
    private String getResult(WeaResult<Map<String, Object>> weaResult) {
        if (Objects.nonNull(weaResult)) {
            int code = weaResult.getCode();
            Map<String, Object> data = weaResult.getData();
            // A non-200 code or missing data gives null rather than an exception.
            if (code == 200 && Objects.nonNull(data)) {
                Object isSuccess = data.get("isSuccess");
                // isSuccess has to be a Boolean, and false throws with the server's msg attached.
                if (!((Boolean)isSuccess)) {
                    throw new RuntimeException("saveFormData fail msg=" + data.get("msg"));
                }
                Object ids = data.get("ids");
                // ids is cast to ArrayList, so only that list type is handled here.
                if (Objects.nonNull(ids) && ids instanceof List) {
                    List list = ((ArrayList) ids);
                    if (!CollectionUtils.isEmpty(list)) {
                        // Only the first id is returned, and any further ids are ignored.
                        return list.get(0).toString();
                    }
                }
            }
        }
        return null;
    }

    @Override
    public String save(String tableId) {
        return null;
    }

    /**
     * ebuilder data interface batch save
     * @param tableId
     * @param params
     * @return
     */
    @Override
    public List<String> batchSave(String tableId, List<Map<String, Object>> params) {
        // Builds one request for all rows: each map becomes an EBDataReqDto whose main data has
        // one detail per entry. For example, two maps with three keys each give two data items of
        // three details.
        EBDataChangeReqDto ebDataChangeReqDto = new EBDataChangeReqDto();
        ebDataChangeReqDto.setHeader(new EBDataReqHeader(tableId, QueryUserUtils.getEmployeeId(), QueryUserUtils.getTenantKey()));
        List<EBDataReqDto> datas = Lists.newArrayList();
        params.forEach(e -> {
            EBDataReqDto ebDataReqDto = new EBDataReqDto();
            List<EBDataReqDetailDto> mainData = Lists.newArrayList();
            e.forEach((k, v) -> {
                // Values are sent as strings through toString.
                mainData.add(new EBDataReqDetailDto(k, v.toString()));
            });
            ebDataReqDto.setMainDatas(mainData);
            datas.add(ebDataReqDto);
        });
        ebDataChangeReqDto.setDatas(datas);
        EBDataChangeResult ebDataChangeResult = remoteSimpleDataService.saveFormData(ebDataChangeReqDto);
        List<String> dataIds = ebDataChangeResult.getDataIds();
        // No ids at all counts as failure and throws; otherwise every returned id is passed back
        // in the server's order.
        if (CollectionUtils.isEmpty(dataIds)) {
            throw new RuntimeException("invoke batchSave fail...");
        }
        return dataIds;
    }

    /**
     * 批量更新字段
     * @param tableId
     * @param params
     * @return
     */
    @Override
    public List<String> batchUpdate(String tableId, List<Map<String, Object>> params) {
        EBDataChangeReqDto ebDataChangeReqDto = new EBDataChangeReqDto();
        ebDataChangeReqDto.setHeader(new EBDataReqHeader(tableId, QueryUserUtils.getEmployeeId(), QueryUserUtils.getTenantKey()));
        List<EBDataReqDto> datas = Lists.newArrayList();
        EBDataReqDto ebDataReqDto = new EBDataReqDto();
        List<EBDataReqDetailDto> mainData = Lists.newArrayList();
        mainData.add(new EBDataReqDetailDto("845949549147324416", "单行文本数据1"));
        mainData.add(new EBDataReqDetailDto("845949549147324419", "选项1", true));
        ebDataReqDto.setMainDatas(mainData);
        datas.add(ebDataReqDto);
        ebDataChangeReqDto.setDatas(datas);
        remoteSimpleDataService.saveFormData(ebDataChangeReqDto);
        return null;
    }

    /**
     * Asks for one record by id, with detail data requested through the header. It returns the
     * response only when the code is 200 and data is present, otherwise null, which getValue
     * treats as no values.
     */
    private WeaResult<Map<String, Object>> getDetailById(String tableId, String dataId) {
        Map request = Maps.newHashMap();
        Map datas = Maps.newHashMap();
        Map mainTable = Maps.newHashMap();
        mainTable.put("id", dataId);
        datas.put("mainTable", mainTable);
        Map operationInfo = Maps.newHashMap();
        operationInfo.put("checkRight","n");
        datas.put("operationinfo", operationInfo);
        Map header = Maps.newHashMap();
        header.put("tenantKey", QueryUserUtils.getTenantKey());
        header.put("isReturnDetail","y");
        header.put("objId", tableId);
        request.put("datas", datas);
        request.put("header", header);
        log.info(">>>>>>begin invoke getDataById params={}", JSON.toJSONString(request));
        WeaResult<Map<String, Object>> weaResult = iEtFormDatasetService.getDataById(request);
        log.info(">>>>>>invoke getDataById weaResult={}", JSON.toJSONString(weaResult));
        if (weaResult.getCode() == 200 && !Objects.isNull(weaResult.getData())) {
            return weaResult;
        }
        return null;
    }
}
