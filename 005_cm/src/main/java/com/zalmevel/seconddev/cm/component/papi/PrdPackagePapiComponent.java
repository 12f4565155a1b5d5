/*
 * Checks the caller's code with CMCheckUtil, then acts on the "operation" parameter.
 * "updatePrdPackagePath" writes package-build results onto the workflow form row keyed by
 * operationId, optionally sets azxtsfbh, and records any new merged-service names for envDataId
 * through insertMergeService. It then finds the workflow request linked to that row and submits it
 * as a fixed employee. "saveAllInOneCheckRec" inserts an inspection record keyed by jenkisBuildId
 * into a model table unless one already exists. Every other path returns the status map built at
 * the start.
 */
package com.zalmevel.seconddev.cm.component.papi;

import com.alibaba.fastjson.JSON;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.ebuilder.form.client.entity.data.EBDataChangeResult;
import com.zalmevel.seconddev.customerservice.util.CmDataQueryUtil;
import com.zalmevel.seconddev.cm.rpcutil.CmRemoteSimpleDataService;
import com.zalmevel.seconddev.cm.rpcutil.CmWorkFlowRpcUtil;
import com.zalmevel.seconddev.cm.rpcutil.HrmCommonRpcUtil;
import com.zalmevel.seconddev.cm.util.CMCheckUtil;
import com.zalmevel.seconddev.cm.util.Util;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.web.bind.annotation.RequestParam;

@Component
public class PrdPackagePapiComponent {



    @Autowired
    private CmDataQueryUtil cmDataQueryUtil;
    @Autowired
    private CmWorkFlowRpcUtil cmWorkFlowRpcUtil;
    @Autowired
    private CmRemoteSimpleDataService cmRemoteSimpleDataService;
    @Autowired
    private HrmCommonRpcUtil hrmCommonRpcUtil;
    private final Logger logger = LoggerFactory.getLogger(PrdPackagePapiComponent.class);
    public WeaResult execute(@RequestParam Map<String, Object> params) {
        HashMap<String, Object> resultJson = new HashMap<>();
        logger.info("params:{}",params);
        String code = Util.null2String(params.get("code"));
        // updatePrdPackagePath
        String operation = Util.null2String(params.get("operation"));
        String operationId = Util.null2String(params.get("operationId"));
        String encryFilePath = Util.null2String(params.get("encryFilePath"));
        String checkCodeFileTmpDownloadUrl = Util.null2String(params.get("checkCodeFileTmpDownloadUrl"));
        String encryptFileTmpDownloadUrl = Util.null2String(params.get("encryptFileTmpDownloadUrl"));
        String packageStauts = Util.null2String(params.get("packageStauts"));
        String packageName = Util.null2String(params.get("packageName"));
        String errMsg = Util.null2String(params.get("errMsg"));
        String azxtsfbh = Util.null2String(params.get("azxtsfbh"));
        String upPackageDocLink = Util.null2String(params.get("upPackageDocLink"));
        resultJson.put("status", "200");
        // The code is checked only after all parameters are read, but before any write, so a
        // rejected call changes nothing.
        if (!CMCheckUtil.checkCode(code)) {
            throw new RuntimeException("code didn't match!");
        }
        if ("updatePrdPackagePath".equals(operation)){
            // 异常
            int exceptiontype = Util.getIntValue(Util.null2String(params.get("exceptionType"))
                    ,0);
            String missProjectNames = Util.null2String(params.get("missProjectNames"));
            String mergeServiceNames = Util.null2String(params.get("mergeServiceNames"));
            String updateStatusSql = "update formtable_main_4289 set packagePath = ?,errMsg = ?,exceptiontype = ?,checkCodeFileTmpDownloadUrl= ? ,encryptFileTmpDownloadUrl= ? ," +
                    "upPackageName = ? ,packageStauts = ? ,sjbwdlj = ?  where operationId = ? ";
            // The nine values must follow the placeholder order of updateStatusSql, with
            // operationId last because it fills the WHERE clause.
            Object[] updateParams = {encryFilePath,errMsg,exceptiontype,checkCodeFileTmpDownloadUrl,encryptFileTmpDownloadUrl,packageName,packageStauts,
                                        upPackageDocLink,operationId};
            cmDataQueryUtil.workflowExecute(updateStatusSql,updateParams);
            // azxtsfbh is written in a separate update only when it is non-blank, so a blank value
            // leaves the stored column as it was.
            if(StringUtils.isNotBlank(azxtsfbh)){
                int azxtsfbh_int = Util.getIntValue(azxtsfbh,0);
                Object[] updatePara2 = {azxtsfbh_int,operationId};
                String sql = "update formtable_main_4289 set azxtsfbh = ? where operationId = ?";
                cmDataQueryUtil.workflowExecute(sql,updatePara2);
            }
            // envDataId identifies the environment record that the merged-service names are stored
            // under.
            String envDataId = Util.null2String(params.get("envDataId"));

            // 插入合体服务信息
            insertMergeService(mergeServiceNames, envDataId);

            // Only the request lookup and submission are wrapped here; a failure in them is logged
            // and the call still returns success, while errors from the updates above propagate.
            try {
                Object[] queryParams = {operationId};
                // Joins the workflow form-data table to the form row by dataid to find the
                // workflow request that owns the updated row.
                String queryRequestidSQL = "select wfc.requestid from wfc_form_data wfc join formtable_main_4289 f on wfc.dataid = f.id  where f.operationId = ? ";
                Map<String, Object> requestIdMap = cmDataQueryUtil.workflowQueryOne(queryRequestidSQL, queryParams);
                // A null result means no request is linked to this operationId, so submission is
                // skipped.
                if(requestIdMap != null){
                    String requestid = Util.null2String(requestIdMap.get("requestid"));
                    SimpleEmployee simpleEmployee = hrmCommonRpcUtil.getSimpleEmployee(Long.valueOf(760740494658183206L));
                    // Submits the request as the fixed employee, with a fixed remark meaning
                    // "submitted automatically by the system".
                    cmWorkFlowRpcUtil.submitRequest(requestid,"系统自动提交",simpleEmployee);
                }
            } catch (Exception e) {
                logger.error("{}",e);
            }

        }else if("saveAllInOneCheckRec".equals(operation)){
            // 调用接口保存 AllInOne巡检记录数据
            String jenkisBuildId = Util.null2String(params.get("jenkisBuildId"));
            String buildTime = Util.null2String(params.get("buildTime"));
            String status = Util.null2String(params.get("status"));

            // 建模插入
            // uf_allinone_check_record
            // 插入前先判断该数据是否已经插入
            boolean isRecordExists = false;
            // Looks up any existing record with this jenkisBuildId; a non-null row marks the build
            // as already saved.
            Object[] queryParams = {jenkisBuildId};
            String querySql1 = "select * from uf_allinone_check_record where jenkisBuildId = ? ";
            Map<String, Object> map = cmDataQueryUtil.ebQueryOne(querySql1, queryParams);
            if(map != null){
                isRecordExists = true;
            }
            // 插入
            SimpleEmployee currentUser = hrmCommonRpcUtil.getSimpleEmployee(Long.valueOf(6491435405281069364L));
            // Duplicates skip the insert and fall through to the plain status map, so callers
            // receive a different result type for a new record and for a repeat.
            if(!isRecordExists){
                Map<String,String> insertDataMap = new HashMap<>();
                insertDataMap.put("jenkisBuildId",jenkisBuildId);
                insertDataMap.put("buildTime",buildTime);
                insertDataMap.put("status",status);
                // Inserts as the fixed employee, using its employee id and IM tenant key, and
                // returns the insert result itself rather than the status map.
                EBDataChangeResult ebDataChangeResult = cmRemoteSimpleDataService.insertRecord(currentUser.getEmployeeId(), currentUser.getTenantKey4Im(), insertDataMap,
                        "uf_allinone_check_record");
                return WeaResult.success(ebDataChangeResult);
            }

        }
        return WeaResult.success(resultJson);
    }


    /**
     * 解析合体服务名称，如果合体服务已存在则不重复插入
     * @param mergeServiceNames 合体服务名称，逗号分割
     * @param envDataId 建模 环境数据建模ID
     */
    private void insertMergeService( String mergeServiceNames , String envDataId) {
        // A blank name list does nothing; otherwise every step below runs inside one try, so any
        // error is logged and swallowed and the caller goes on to submit the request.
        if(StringUtils.isNotBlank(mergeServiceNames)){
            try {
                Object[] queryParams = {envDataId};
                String querySQL = " select htfwmc,e10khhj from uf_khhtfw where e10khhj = ? ";
                // Loads the names already stored for this envDataId so that only missing ones are
                // inserted.
                List<Map<String, Object>> mapList = cmDataQueryUtil.ebQueryList(querySQL, queryParams);
                List<String> existsMergeServiceNameList = new ArrayList<>();
                if(mapList != null){
                    for (Map<String, Object> stringObjectMap : mapList) {
                        String  htfwmc = (String) stringObjectMap.get("htfwmc");
                        existsMergeServiceNameList.add(htfwmc);
                    }
                }
                // Names are split on commas without trimming, so "A, B" yields " B", which does
                // not match a stored "B".
                List<String> mergeServiceNameList = new ArrayList<>(Arrays.asList(mergeServiceNames.split(",")));
                // subtract keeps cardinality: input "A,B,C" with stored [B] inserts A and C, and
                // input "A,A" with nothing stored inserts A twice.
                List<String> insertList = (List<String>) CollectionUtils.subtract(mergeServiceNameList, existsMergeServiceNameList);
                if(CollectionUtils.isNotEmpty(insertList)){
                    SimpleEmployee simpleEmployee = hrmCommonRpcUtil.getSimpleEmployee(Long.valueOf(6491435405281069364L));
                    for (String mergeServiceName : insertList) {
                        Map<String,String> insertDataMap = new HashMap<>();
                        insertDataMap.put("htfwmc",mergeServiceName);
                        // 表单字段 e10khhj 使用 envDataId(环境相关信息)字段
                        insertDataMap.put("e10khhj",envDataId);
                        // One insert per name; each row links the name to envDataId through the
                        // e10khhj field.
                        EBDataChangeResult ebDataChangeResult = cmRemoteSimpleDataService.insertRecord(simpleEmployee.getEmployeeId(), simpleEmployee.getTenantKey4Im(), insertDataMap, "uf_khhtfw");
                        boolean status = ebDataChangeResult.getStatus();
                        // A failed insert is logged with the whole result, and the loop goes on
                        // with the remaining names.
                        if(!status){
                            logger.error("插入合体服务信息失败：{}", JSON.toJSONString(ebDataChangeResult));
                        }
                    }
                }
            } catch (Exception e) {
                logger.error("{}",e);
            }


        }

    }


}
