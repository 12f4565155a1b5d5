/*
 * Lists finished workflow requests that one employee created for one workflow and returns them as
 * plain maps with a total count. queryRequestByWorkflowType builds one
 * RequestListConditionApiEntity and passes that same object to two remote workflow calls on the
 * DONE_FINISH tab: the first gets the count, the second gets the requested page. Both calls run as
 * the SimpleEmployee resolved from employeeId. The returned map holds "total" and "data", where
 * "data" is a list of maps with fixed keys per request.
 */
package com.zalmevel.seconddev.chapanda.cost.service.impl;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.hrm.util.HrmCommonUtil;
import com.zalmevel.framework.rpc.annotation.RpcReference;
import com.zalmevel.publishkit.api.util.PublishKitRuntimeUtil;
import com.zalmevel.seconddev.chapanda.cost.service.Request2CostControlService;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.workflow.common.constant.list.listdimension.RequestListInitDimensionTabEnum;
import com.zalmevel.workflow.common.entity.list.api.RequestListConditionApiEntity;
import com.zalmevel.workflow.common.entity.list.api.publicapi.RequestCountInfoPAEntity;
import com.zalmevel.workflow.common.entity.list.api.publicapi.RequestListInfoPAEntity;
import com.zalmevel.workflow.list.api.rest.publicapi.WflRequestListRest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class Request2CostControlServiceImpl implements Request2CostControlService {

    private static final Logger log = LoggerFactory.getLogger(Request2CostControlServiceImpl.class);
    /**
     * 列表查询接口
     */
    @RpcReference(group = "workflow")
    WflRequestListRest wflRequestListRest;

    @Autowired
    private HrmCommonUtil hrmCommonUtil;

    @Autowired
    private PublishKitRuntimeUtil publishKitRuntimeUtil;



    @Override
    public Map<String,Object> queryRequestByWorkflowType(Map<String,Object> params,Long workflowid,int pageNo,int pageSize,Long employeeId) {
        Map<String,Object> dataMap = new HashMap<>();
        log.error("queryRequestByWorkflowType");
            /**
             * 准备一些参数
             */
            SimpleEmployee simpleEmployee = hrmCommonUtil.getSimpleEmployee(employeeId);
            // This lookup sits outside the try block, so a failure while resolving the employee
            // reaches the caller instead of being logged and swallowed.
            log.error("simpleEmployee:{}",simpleEmployee.getId());

            List<Map<String,Object>> requestList = new ArrayList<>();
            // Stays 0 when the count call does not answer with code 200, so callers still get a
            // numeric "total".
            Long total = 0L;
        try {
            /**
             * 准备条件对象
             */
            RequestListConditionApiEntity conditionEntity = new RequestListConditionApiEntity();
            /**
             * 流程类型id
             */
            List<Long> workflowIdList = new ArrayList<>();
            // A one-element list limits the search to exactly the workflow passed in.
            workflowIdList.add(workflowid);
            conditionEntity.setWorkflowIdList(workflowIdList);
            /**
             * 搜索 标题
             */
            String requestName = String.valueOf(params.get("requestName"));
            String requestmark = String.valueOf(params.get("requestRemark"));
            log.error("requestName:{}",requestName);
            log.error("requestmark:{}",requestmark);
            // The creator filter uses the same employeeId that the calls run as, so only that
            // employee's own requests are counted and listed.
            conditionEntity.setCreater(employeeId);
            // String.valueOf turns a missing map entry into the text "null", so that text and
            // blank values are both treated as no filter.
            if(!"null".equals(requestName) && StringUtils.isNotBlank(requestName)){
                conditionEntity.setRequestname(requestName);
            }
            if(!"null".equals(requestmark) && StringUtils.isNotBlank(requestmark)){
                conditionEntity.setRequestmark(requestmark);
            }
            /**
             * 查询出数量并设置
             */
            WeaResult<RequestCountInfoPAEntity> requestCountInfo = wflRequestListRest.getRequestCountByTabId(simpleEmployee, RequestListInitDimensionTabEnum.DONE_FINISH.getTabid(),  conditionEntity);
            // Only code 200 is trusted; any other code leaves total at 0 but the page query below
            // still runs.
            int countCode = requestCountInfo.getCode();
            log.error("countCode:{}",countCode);
            if(countCode==200){
                total = requestCountInfo.getData().getCount();
            }
            log.error("total:{}",total);
            dataMap.put("total",total);
            /**
             * 查询流程分页列表
             */
            WeaResult<List<RequestListInfoPAEntity>> requestInfoList = wflRequestListRest.getRequestListByTabId(simpleEmployee, RequestListInitDimensionTabEnum.DONE_FINISH.getTabid(), pageNo, pageSize, conditionEntity);
            // On a non-200 code the loop is skipped and "data" becomes an empty list.
            int code = requestInfoList.getCode();
            log.error("code:{}",code);
            if(code==200){
                List<RequestListInfoPAEntity> requestListInfo = requestInfoList.getData();
                log.error("requestListInfo:{}",requestListInfo.size());
                // Each remote entity becomes a new map with seven string entries, keeping the
                // order the remote list returns.
                for(int i=0;i<requestListInfo.size();i++){
                    /**
                     * 获取字段信息
                     */
                    RequestListInfoPAEntity requestListInfoPAEntity = requestListInfo.get(i);
                    String request_Name = requestListInfoPAEntity.getRequestname();
                    String request_remark = requestListInfoPAEntity.getRequestMark();
                    String requestcode = requestListInfoPAEntity.getRequestCode();
                    String appUrl = requestListInfoPAEntity.getAppUrl();
                    String createTime = requestListInfoPAEntity.getCreateTime().toString();
                    String creatorName  = requestListInfoPAEntity.getCreatorName();
                    String pcUrl = requestListInfoPAEntity.getPcUrl();
                    Map<String,Object> requestMap = new HashMap<>();
                    requestMap.put("requestName",request_Name);
                    // The output key is "requestremark" in lower case, unlike the "requestRemark"
                    // key read from params, so callers must use this spelling.
                    requestMap.put("requestremark",request_remark);
                    requestMap.put("requestcode",requestcode);
                    requestMap.put("appUrl",appUrl);
                    requestMap.put("createTime",createTime);
                    requestMap.put("creatorName",creatorName);
                    requestMap.put("pcUrl",pcUrl);
                    requestList.add(requestMap);
                }
            }
            // "data" is set only when every step above succeeds; if an exception is thrown
            // earlier, the returned map may hold only "total" or nothing.
            dataMap.put("data",requestList);
        }catch (Exception e){
            // The exception is swallowed and only its message is logged, so the caller receives
            // the partly filled dataMap with no error signal.
            log.error("e:{}",e.getMessage());
        }
        return dataMap;
    }


}
