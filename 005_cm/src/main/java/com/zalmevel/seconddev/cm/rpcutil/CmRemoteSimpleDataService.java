/*
 * Writes, deletes and queries low-code form records over RPC. The insertRecord variants ask
 * CmFieldCache for a table's form metadata, a map holding "formId" plus the field mapping. They
 * translate field-name keys into field-id keys and pass the result to save. save wraps the values
 * in an EBDataChangeReqDto: a header with form id, operator and tenant, an operation with
 * asynchronous post-processing switched off, and one EBDataReqDto per record. It then calls
 * saveFormData. deleteRecord builds the same header as nested maps under "datajson" and calls
 * deleteData. getDatas Base64-encodes the query before querying a dataset.
 */
package com.zalmevel.seconddev.cm.rpcutil;

import cn.hutool.core.codec.Base64;

import com.alibaba.fastjson.JSON;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.ebuilder.form.client.entity.data.EBDataChangeReqDto;
import com.zalmevel.ebuilder.form.client.entity.data.EBDataChangeResult;
import com.zalmevel.ebuilder.form.client.entity.data.EBDataReqDetailDto;
import com.zalmevel.ebuilder.form.client.entity.data.EBDataReqDto;
import com.zalmevel.ebuilder.form.client.entity.data.EBDataReqHeader;
import com.zalmevel.ebuilder.form.client.entity.data.EBDataReqOperation;
import com.zalmevel.ebuilder.form.client.entity.data.EBDataReqOperationInfo;
import com.zalmevel.ebuilder.form.client.service.data.RemoteSimpleDataService;
import com.zalmevel.ebuilder.form.client.service.emobile.IEtFormDatasetService;
import com.zalmevel.framework.rpc.annotation.RpcReference;
import com.zalmevel.seconddev.cm.cache.CmFieldCache;
import com.zalmevel.seconddev.cm.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.StopWatch;

/**
 * @Description 表单服务
 **/
@Component
public class CmRemoteSimpleDataService {
    /**
     * Both remote references are resolved in the "ebuilderform" RPC group. save uses
     * remoteSimpleDataService, and getDatas and deleteRecord use iEtFormDatasetService.
     */
    @RpcReference(group = "ebuilderform")
    RemoteSimpleDataService remoteSimpleDataService;
    @RpcReference(group = "ebuilderform")
    IEtFormDatasetService iEtFormDatasetService;

    /**
     * Supplies, for each table name, the form metadata map and the translation from field names to
     * field ids that every insert and delete here depends on.
     */
    @Autowired
    private CmFieldCache cmFieldCache;

    private static final Logger log = LoggerFactory.getLogger(CmRemoteSimpleDataService.class);

    /**
     * 根据fieldName与tableName，查询出fieldName对应的字段名（fieldId）与formId后
     * 保存数据
     *
     * @param employeeId
     * @param tenantKey
     * @param fieldNameValueMap
     * @param tableName
     * @return
     */
    public EBDataChangeResult insertRecord(Long employeeId, String tenantKey, Map<String, String> fieldNameValueMap, String tableName) {
        Map<String, Object> formFieldMap = cmFieldCache.getFormFieldMap(tableName);
        // A null metadata map means the table has no form mapping, so the method stops before any
        // remote call with a message naming CmConstants.CM_APP_IDs as the place to configure its
        // appId.
        if (formFieldMap == null) {
            String errMsg = String.format("请在 常量类【CmConstants】的【CM_APP_IDs】中为表 %s 配置appId !", tableName);
            throw new RuntimeException(errMsg);
        }
        Map<String, String> fieldIdValueMap = cmFieldCache.getFieldIdValueMap(fieldNameValueMap, formFieldMap);
        // The cast requires the cache to store "formId" as a Long; any other type throws
        // ClassCastException here.
        Long formId = (Long) formFieldMap.get("formId");
        EBDataChangeResult ebDataChangeResult = null;
        try {
            ebDataChangeResult = save(formId, employeeId, tenantKey, fieldIdValueMap);
        } catch (Exception e) {
            // Logs the table, form id and translated values, then rethrows the same exception so
            // the caller still sees the original failure. Rethrowing a variable typed Exception
            // compiles because save declares no checked exceptions.
            log.error("tableName:{},formId:{},fieldIdValueMap:{},e:{}", tableName, formId, fieldIdValueMap, e.getMessage());
            throw e;
        }
        return ebDataChangeResult;
    }

    /**
     * @param employeeId
     * @param tenantKey
     * @param fieldNameValueMap
     * @param tableName
     * @return
     */
    public EBDataChangeResult insertRecord2(Long employeeId, String tenantKey, Map<String, String> fieldNameValueMap, String tableName) {
        // Follows the same lookup, translate and save steps as insertRecord, and its error log
        // leaves out the table name.
        Map<String, Object> formFieldMap = cmFieldCache.getFormFieldMap(tableName);
        Map<String, String> fieldIdValueMap = cmFieldCache.getFieldIdValueMap(fieldNameValueMap, formFieldMap);
        Long formId = (Long) formFieldMap.get("formId");
        EBDataChangeResult ebDataChangeResult = null;
        try {
            ebDataChangeResult = save(formId, employeeId, tenantKey, fieldIdValueMap);
        } catch (Exception e) {
            log.error("formId:{},fieldIdValueMap:{},e:{}", formId, fieldIdValueMap, e.getMessage());
            throw e;
        }
        return ebDataChangeResult;
    }

    /**
     * @param employeeId
     * @param tenantKey
     * @param fieldNameValueMaps
     * @param tableName
     */
    public void insertRecord(Long employeeId, String tenantKey, List<Map<String, String>> fieldNameValueMaps, String tableName) {
        // Batch form of insertRecord: the metadata is looked up once and shared by every row.
        Map<String, Object> formFieldMap = cmFieldCache.getFormFieldMap(tableName);
        if (formFieldMap == null) {
            String errMsg = String.format("请在 常量类【CmConstants】的【CM_APP_IDs】中为表 %s 配置appId !", tableName);
            throw new RuntimeException(errMsg);
        }
        List<Map<String, String>> fieldIdValueMaps = new ArrayList<>();
        // Each row is translated on its own and added in input order, so the translated list lines
        // up one to one with fieldNameValueMaps.
        fieldNameValueMaps.forEach(fieldNameValueMap->{
            Map<String, String> fieldIdValueMap = cmFieldCache.getFieldIdValueMap(fieldNameValueMap, formFieldMap);
            fieldIdValueMaps.add(fieldIdValueMap);
        });
        Long formId = (Long) formFieldMap.get("formId");
        try {
            // Every row goes to the server in a single saveFormData call. The result is not
            // returned, so the caller gets no ids for the created rows.
            save(formId, employeeId, tenantKey, fieldIdValueMaps);
        } catch (Exception e) {
            log.error("tableName:{},formId:{},fieldIdValueMap:{},e:{}", tableName, formId, fieldIdValueMaps, e.getMessage());
            throw e;
        }
    }

    public Map<String, Object> getDatas(String mainId, String module, String query, String otherParm) {
        // The raw query text is replaced by its Base64 form before the call, and mainId is turned
        // into a long with Util.getLongValue.
        query = Base64.encode(query);
        return iEtFormDatasetService.getDatas(Util.getLongValue(mainId), module, query, otherParm);
    }

    /***
     * 保存表单数据
     * @param formId              表单id
     * @param operatorId          操作人id
     * @param tenantKey
     * @param fieldIdAndValMap    key:表单字段的fieldId ; val：表单字段的值
     * @return
     */
    public EBDataChangeResult save(Long formId, Long operatorId, String tenantKey, Map<String, String> fieldIdAndValMap) {
        // Builds a single-record save request. fieldIdAndValMap is keyed by form field id, not by
        // field name, so callers starting from names go through insertRecord.
        EBDataChangeReqDto ebDataChangeReqDto = new EBDataChangeReqDto();

        /** **** 封装头信息 ****/
        EBDataReqHeader ebDataReqHeader = new EBDataReqHeader();
        // The header takes ids as strings, built by concatenation; for example, formId 1024
        // becomes "1024", and a null operatorId becomes "null".
        ebDataReqHeader.setObjId(formId + "");
        ebDataReqHeader.setOperator(operatorId + "");
        ebDataReqHeader.setTenantKey(tenantKey);
        ebDataChangeReqDto.setHeader(ebDataReqHeader);

        /** **** 封装请求主体信息 ****/
        EBDataReqOperation ebDataReqOperation = new EBDataReqOperation();
        // Requests that post-processing not run asynchronously and attaches an empty main-data
        // operation info.
        ebDataReqOperation.setAsyncPostProcess(false);
        ebDataReqOperation.setMainData(new EBDataReqOperationInfo());
        ebDataChangeReqDto.setOperation(ebDataReqOperation);

        /** **** 封装请求表单信息 ****/
        List<EBDataReqDto> ebDataReqDtoList = buildEbDataReqDtos(fieldIdAndValMap);
        ebDataChangeReqDto.setDatas(ebDataReqDtoList);

        /** **** 调用存储数据接口 ****/
        EBDataChangeResult ebDataChangeResult = null;
        // The StopWatch wraps only the remote saveFormData call, so the logged seconds measure the
        // RPC alone and not the request building.
        StopWatch stopWatch = new StopWatch();
        stopWatch.start("insert");
        ebDataChangeResult = remoteSimpleDataService.saveFormData(ebDataChangeReqDto);
        stopWatch.stop(); // 结束
        // 打印耗时统计信息
        log.error("consumer:{} s", stopWatch.getTotalTimeSeconds());
        return ebDataChangeResult;
    }

    /***
     * @param formId              表单id
     * @param operatorId          操作人id
     * @param tenantKey
     * @param fieldIdAndValMaps    key:表单字段的fieldId ; val：表单字段的值
     * @return
     */
    public EBDataChangeResult save(Long formId, Long operatorId, String tenantKey, List<Map<String, String>> fieldIdAndValMaps) {
        // Same header and operation as the single-record save, but every map in the list becomes
        // one record in one request.
        EBDataChangeReqDto ebDataChangeReqDto = new EBDataChangeReqDto();

        /** **** 封装头信息 ****/
        EBDataReqHeader ebDataReqHeader = new EBDataReqHeader();
        ebDataReqHeader.setObjId(formId + "");
        ebDataReqHeader.setOperator(operatorId + "");
        ebDataReqHeader.setTenantKey(tenantKey);
        ebDataChangeReqDto.setHeader(ebDataReqHeader);

        /** **** 封装请求主体信息 ****/
        EBDataReqOperation ebDataReqOperation = new EBDataReqOperation();
        ebDataReqOperation.setAsyncPostProcess(false);
        ebDataReqOperation.setMainData(new EBDataReqOperationInfo());
        ebDataChangeReqDto.setOperation(ebDataReqOperation);

        /** **** 封装请求表单信息 ****/
        List<EBDataReqDto> ebDataReqDtoList = new ArrayList<>();
        // Each map yields one EBDataReqDto through buildEbDataReqDtos, so three maps produce three
        // entries in datas, all saved by one saveFormData call.
        fieldIdAndValMaps.forEach(item->{
            ebDataReqDtoList.addAll(buildEbDataReqDtos(item));
        });
        ebDataChangeReqDto.setDatas(ebDataReqDtoList);

        /** **** 调用存储数据接口 ****/
        EBDataChangeResult ebDataChangeResult = null;
        StopWatch stopWatch = new StopWatch();
        stopWatch.start("insert");
        ebDataChangeResult = remoteSimpleDataService.saveFormData(ebDataChangeReqDto);
        stopWatch.stop(); // 结束
        // 打印耗时统计信息
        log.info("consumer:{} s", stopWatch.getTotalTimeSeconds());
        return ebDataChangeResult;
    }

    /**
     * 删除数据
     * @param operatorId      操作人员id
     * @param dataId          表单数据id
     * @return
     */
    public WeaResult<Map<String, Object>> deleteRecord(Long operatorId, String tenantKey, Long dataId,String tableName) {
        log.error("deleteRecord--- operatorId:{},tenantKey：{},dataId：{},tableName：{}", operatorId, tenantKey, dataId, tableName);
        // Unlike save, this method takes a table name and resolves the form id itself. The Long
        // form id is put into the header map as is, not turned into a string.
        Map<String, Object> formFieldMap = cmFieldCache.getFormFieldMap(tableName);
        Long formId =(Long) formFieldMap.get("formId");
        Map<String, Object> datajson = new HashMap<>();
        Map<String, Object> datas = new HashMap<>();
        /** **** 封装头信息 ****/
        Map<String, Object> ebDataReqHeaderMap = new HashMap<>();
        // The resulting JSON is
        // {"datajson":{"header":{objId,operator,tenantKey},"datas":{"operationinfo":{checkRight:"n",doAction:"y"},"mainTable":{"id":dataId}}}},
        // which only names the row to delete by its id.
        ebDataReqHeaderMap.put("objId", formId);
        ebDataReqHeaderMap.put("operator", operatorId);
        ebDataReqHeaderMap.put("tenantKey", tenantKey);

        Map<String, Object> ebDataReqOperationMap = new HashMap<>();
        ebDataReqOperationMap.put("checkRight", "n");
        ebDataReqOperationMap.put("doAction", "y");

        // 组装数据信息
        Map<String, Object> mainTablehMap = new HashMap<>();
        mainTablehMap.put("id", dataId);

        HashMap<String, Object> dataMap = new HashMap<>();
        dataMap.put("operationinfo", ebDataReqOperationMap);
        dataMap.put("mainTable", mainTablehMap);
        datas.put("datas",dataMap);

        datas.put("header",ebDataReqHeaderMap);
        datajson.put("datajson", datas);
        // Logs the full request JSON before sending, so a failed delete can be matched against the
        // exact payload.
        log.error("ebDataChangeReqDto:{}", JSON.toJSONString(datajson));
        return iEtFormDatasetService.deleteData(datajson);
    }

    @NotNull
    private List<EBDataReqDto> buildEbDataReqDtos(Map<String, String> fieldIdAndValMap) {
        List<EBDataReqDto> ebDataReqDtoList = new ArrayList<>();
        EBDataReqDto ebDataReqDto = new EBDataReqDto();
        List<EBDataReqDetailDto> dataReqDetailDtoList = new ArrayList<>();
        fieldIdAndValMap.forEach((fieldId, content) -> {
            EBDataReqDetailDto ebDataReqDetailDto = new EBDataReqDetailDto();
            ebDataReqDetailDto.setFieldId(fieldId);
            ebDataReqDetailDto.setContent(content);
            dataReqDetailDtoList.add(ebDataReqDetailDto);
        });
        ebDataReqDto.setMainDatas(dataReqDetailDtoList);
        ebDataReqDtoList.add(ebDataReqDto);
        return ebDataReqDtoList;
    }


}
