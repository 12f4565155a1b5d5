/*
 * Creates a batch of workflow requests for one submitted form record and writes their ids back to
 * that record. execute reads ids from the request map, loads the record's main row through the
 * DAO, turns its bmlx field into a level code and passes the work to the top-leader or
 * middle-leader routine of the util. It then keeps the request ids of results whose code is 200
 * and counts the others as failures. createWorkflow submits a single request through the workflow
 * REST client and returns a map with the same code, msg and requestid keys that execute reads.
 */
package com.zalmevel.seconddev.meishi.esb.action;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.form.dto.data.FormDataDetailDto;
import com.zalmevel.common.form.dto.data.FormDataDto;
import com.zalmevel.esb.api.rpc.EsbServerlessRpcRemoteInterface;
import com.zalmevel.framework.rpc.annotation.RpcReference;
import com.zalmevel.seconddev.meishi.constant.Constants;
import com.zalmevel.seconddev.meishi.esb.dao.PerformanceSubmitDao;
import com.zalmevel.seconddev.meishi.esb.util.PerformanceSubmitUtil;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.workflow.core.api.rest.flow.entity.operate.WfcRequestOperateParamDataEntity;
import com.zalmevel.workflow.core.api.rest.flow.entity.operate.WfcRequestOperationResultDto;
import com.zalmevel.workflow.core.api.rest.publicapi.WfcRequestOperateRest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("Lamex_PerformanceSubmitCreateWorkflowAction")
public class PerformanceSubmitCreateWorkflowAction implements EsbServerlessRpcRemoteInterface {

    private static final Logger log = LoggerFactory.getLogger(PerformanceSubmitCreateWorkflowAction.class);

    @Autowired
    PerformanceSubmitUtil performanceSubmitUtil;

    /**
     * Workflow client reached over RPC; in this class only createWorkflow calls it.
     */
    @RpcReference
    WfcRequestOperateRest wfcRequestOperateRest;

    @Autowired
    PerformanceSubmitDao performanceSubmitDao;

    @Override
    public WeaResult<Map<String, Object>> execute(Map<String, Object> requestParam) {
        Map<String, Object> actionMap = new HashMap<>();
        // A missing dt2_form_id or form_data_id becomes the text "null" here rather than null.
        String dt2_form_id = String.valueOf(requestParam.get("dt2_form_id"));
        // These parses run outside the try block, so a missing or non-numeric id throws
        // NumberFormatException out of execute instead of returning a fail result.
        Long form_id = Long.valueOf(String.valueOf(requestParam.get("form_id")));
        Long workflowid = Long.valueOf(String.valueOf(requestParam.get("workflowid")));
        Long userid = Long.valueOf(String.valueOf(requestParam.get("userid")));
        String form_data_id = String.valueOf(requestParam.get("form_data_id"));
        log.error("PerformanceSubmitCreateWorkflowAction:dt2_form_id:" + dt2_form_id);
        log.error("PerformanceSubmitCreateWorkflowAction:form_id:" + form_id);
        log.error("PerformanceSubmitCreateWorkflowAction:workflowid:" + workflowid);
        log.error("PerformanceSubmitCreateWorkflowAction:userid:" + userid);
        log.error("PerformanceSubmitCreateWorkflowAction:form_data_id:" + form_data_id);
        // Comma-separated ids of the requests created successfully, in the order the util returned
        // them.
        String requestids = "";
        int errcount = 0;
        try {
            //根据form_data_id查询主表信息，判断要提交的流程类别
            String sfzdcf = "0";
            List<Map<String, Object>> reslutList = new ArrayList<Map<String, Object>>();
            // If the query returns null, the next line throws, and the catch turns that into the
            // generic 500 result.
            Map<String, Object> mainData = performanceSubmitDao.queryMainDataByFormDataId(Constants.TENANT_KEY, form_data_id);
            String bmlx = String.valueOf(mainData.get("bmlx"));
            log.error("PerformanceSubmitCreateWorkflowAction:bmlx:" + bmlx);
            // Mapping: bmlx 0 gives level 1 and bmlx 1 gives level 2, both top leader; bmlx 2
            // gives 3 and bmlx 3 gives 4, both middle leader. Any other value leaves the list
            // empty, so no request is made and the method still reports success with an empty
            // requestid.
            if("0".equals(bmlx)) {
                //提交流程为 第一领导干部
                String bmcj = "1";
                reslutList = performanceSubmitUtil.doCreateWorkflowByTopLeader(Constants.TENANT_KEY, form_id, mainData, form_data_id, workflowid, dt2_form_id, userid, bmcj, sfzdcf);
            }else if("1".equals(bmlx)) {
                //提交流程为 第一领导干部
                String bmcj = "2";
                reslutList = performanceSubmitUtil.doCreateWorkflowByTopLeader(Constants.TENANT_KEY, form_id, mainData, form_data_id, workflowid, dt2_form_id, userid, bmcj, sfzdcf);
            }else {
                String bmcj = "";
                if("2".equals(bmlx)) {
                    bmcj = "3";
                }else if("3".equals(bmlx)) {
                    bmcj = "4";
                }
                if(StringUtils.isNotBlank(bmcj)) {
                    //提交流程为 中层领导干部
                    reslutList = performanceSubmitUtil.doCreateWorkflowByMiddleLeader(Constants.TENANT_KEY, form_id, mainData, form_data_id, workflowid, dt2_form_id, userid, bmcj, sfzdcf);
                }
            }
            log.error("PerformanceSubmitCreateWorkflowAction:reslutList:" + reslutList.size());
            for(int i=0;i<reslutList.size();i++){
                Map<String, Object> reslutMap = reslutList.get(i);
                // A result without a code key is neither kept nor counted as an error.
                if(reslutMap.containsKey("code")){
                    String code = String.valueOf(reslutMap.get("code"));
                    if("200".equals(code)){
                        String requestid = String.valueOf(reslutMap.get("requestid"));
                        // Example: results with requestid 101 and then 102 give "101,102".
                        requestids += StringUtils.isBlank(requestids) ? requestid : "," + requestid;
                    }else {
                        errcount += 1;
                    }
                }
            }
            log.error("PerformanceSubmitCreateWorkflowAction:errcount:" + errcount);
            // Even when some creations fail, the ids that did succeed are still written back
            // before the 500 is returned.
            if(errcount != 0){
            	performanceSubmitDao.updateRequestid2FormTable(Constants.TENANT_KEY, requestids, form_data_id);
                return WeaResult.fail(500, "部分流程创建失败");
            }
            log.error("PerformanceSubmitCreateWorkflowAction:requestids:" + requestids);
            log.error("PerformanceSubmitCreateWorkflowAction:form_data_id:" + form_data_id);
            performanceSubmitDao.updateRequestid2FormTable(Constants.TENANT_KEY, requestids, form_data_id);
            actionMap.put("code",200);
            actionMap.put("msg", "创建流程成功");
            actionMap.put("requestid", requestids);
        } catch (Exception e) {
            // Any exception, including one from the DAO update, gives this generic failure, and
            // the ids gathered so far are not written.
            return WeaResult.fail(500, "创建子流程异常");
        }
        return WeaResult.success(actionMap);
    }

    //创建流程
    public Map<String,Object> createWorkflow(Long formId,Long workflowId, SimpleEmployee cjrEmployee,List<FormDataDetailDto> formDataDetailDtos){
        // Returned to the caller in every case, holding either the service's answer or the
        // fallback values set in the catch.
        Map<String,Object> requestMap = new HashMap<String,Object>();
        try {
            String username = cjrEmployee.getUsername();
            // The request name joins the creator's username with today's date in yyyy-MM-dd form.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            String currentDate = sdf.format(new Date());
            WfcRequestOperateParamDataEntity wfcRequestOperateParamDataEntity = new WfcRequestOperateParamDataEntity();
            wfcRequestOperateParamDataEntity.setWorkflowId(workflowId);
            wfcRequestOperateParamDataEntity.setIsNextFlow(1);
            wfcRequestOperateParamDataEntity.setRequestName("干部年度素质能力考核-" + username + "-" + currentDate);
            FormDataDto formDataDto = new FormDataDto();
            formDataDto.setFormId(formId);
            formDataDto.setDataDetails(formDataDetailDtos);
            WeaResult<WfcRequestOperationResultDto> flow = wfcRequestOperateRest.createFlow(wfcRequestOperateParamDataEntity, cjrEmployee, formDataDto);
            // The service's own code is passed through unchanged; execute counts only 200 as a
            // success.
            int code = flow.getCode();
            String msg = flow.getMsg();
            // If the response has no data, this throws and the catch below replaces the service's
            // message with the generic one.
            Long reuestid = flow.getData().getRequestId();
            requestMap.put("code",code);
            requestMap.put("msg",msg);
            requestMap.put("requestid",reuestid);
        } catch (Exception e) {
            requestMap.put("code",500);
            requestMap.put("msg","创建流程接口异常");
            // -1 marks that no request was created.
            requestMap.put("requestid",-1);
        }
        return requestMap;
    }

}
