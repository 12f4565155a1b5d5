/*
 * ESB serverless action that starts one workflow for each row of a submitted form record's first
 * detail table. execute reads ids from params, loads the main data and the dt1 rows through
 * CreatePerformanceDao, and calls CreatePerformanceUtil.doCreateWorkflowByUserData for each row.
 * It then writes either the new request id or the error message back to that row with
 * updateRequestid2FormTable. A result with a code other than "200" is counted, and any counted row
 * turns the whole action into a 500 failure. createWorkflow is a separate helper around the
 * workflow REST createFlow call, and execute does not call it.
 */
package com.zalmevel.seconddev.meishi.esb.action;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.form.dto.data.FormDataDetailDto;
import com.zalmevel.common.form.dto.data.FormDataDto;
import com.zalmevel.esb.api.rpc.EsbServerlessRpcRemoteInterface;
import com.zalmevel.framework.rpc.annotation.RpcReference;
import com.zalmevel.seconddev.meishi.constant.Constants;
import com.zalmevel.seconddev.meishi.esb.dao.CreatePerformanceDao;
import com.zalmevel.seconddev.meishi.esb.util.CreatePerformanceUtil;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.workflow.core.api.rest.flow.entity.operate.WfcRequestOperateParamDataEntity;
import com.zalmevel.workflow.core.api.rest.flow.entity.operate.WfcRequestOperationResultDto;
import com.zalmevel.workflow.core.api.rest.publicapi.WfcRequestOperateRest;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service(value = "Lamex_CreatePerformanceWorkflowAction")
public class CreatePerformanceWorkflowAction implements EsbServerlessRpcRemoteInterface {

    private static final Logger log = LoggerFactory.getLogger(CreatePerformanceWorkflowAction.class);

    @Autowired
    CreatePerformanceUtil createPerformanceUtil;

    /**
     * Injected as an RPC client rather than a Spring bean, and used only by createWorkflow.
     */
    @RpcReference
    WfcRequestOperateRest wfcRequestOperateRest;

    @Autowired
    CreatePerformanceDao createPerformanceDao;

    @Override
    public WeaResult<Map<String, Object>> execute(Map<String, Object> params) {

        Map<String, Object> actionMap = new HashMap<String, Object>();


        // form_id, workflowid and userid must be present and numeric. A missing key becomes "null"
        // through String.valueOf, Long.valueOf then throws outside the try block, and the
        // exception escapes execute. A missing form_data_id simply becomes the string "null".
        Long form_id = Long.valueOf(String.valueOf(params.get("form_id")));
        Long workflowid = Long.valueOf(String.valueOf(params.get("workflowid")));
        Long userid = Long.valueOf(String.valueOf(params.get("userid")));
        String form_data_id = String.valueOf(params.get("form_data_id"));


        log.error("CreatePerformanceWorkflowAction:form_id:" + form_id);
        log.error("CreatePerformanceWorkflowAction:workflowid:" + workflowid);
        log.error("CreatePerformanceWorkflowAction:userid:" + userid);
        log.error("CreatePerformanceWorkflowAction:form_data_id:" + form_data_id);

        // requestids collects the created request ids, comma-separated. count tallies the rows
        // whose result code was not "200".
        String requestids = "";
        int count = 0;

        try {

            // The main data is loaded once and reused for every dt1 row.
            Map<String, Object> mainData = createPerformanceDao.queryMainDataByFormDataId(Constants.TENANT_KEY, form_data_id);
            List<Map<String, Object>> dt1List = createPerformanceDao.queryDt1DataByFormDataId(Constants.TENANT_KEY, form_data_id);
            log.error("CreatePerformanceWorkflowAction:dt1List:" + dt1List.size());
            for (int i = 0; i < dt1List.size(); i++) {
                Map<String, Object> createrData = dt1List.get(i);
                String dt1id = String.valueOf(createrData.get("id"));
                log.error("CreatePerformanceWorkflowAction:dt1id:" + dt1id);
                Map<String, Object> reslutMap = createPerformanceUtil.doCreateWorkflowByUserData(Constants.TENANT_KEY, form_id, mainData, createrData, form_data_id, workflowid, userid);

                // A result without a code key leaves that row unwritten and uncounted.
                if(reslutMap.containsKey("code")){
                    String code = String.valueOf(reslutMap.get("code"));
                    String msg = String.valueOf(reslutMap.get("msg"));
                    if(code.equals("200")){
                        String requestid = String.valueOf(reslutMap.get("requestid"));
                        // Example: after ids 11 and then 12, requestids is "11,12". The first id
                        // is added without a comma because requestids is still blank.
                        requestids = requestids + (StringUtils.isBlank(requestids) ? requestid : "," + requestid);
                        log.error("CreatePerformanceWorkflowAction:requestid:" + requestid);
                        log.error("CreatePerformanceWorkflowAction:dt1id:" + dt1id);
                        // On success the row gets the request id and an empty message. The failure
                        // branch below writes an empty id and the returned msg instead.
                        createPerformanceDao.updateRequestid2FormTable(Constants.TENANT_KEY,requestid,dt1id,"");
                    }else{
                        count++;
                        createPerformanceDao.updateRequestid2FormTable(Constants.TENANT_KEY,"",dt1id,msg);
                    }
                }

            }
            // A single failed row fails the whole action, although rows that succeeded already
            // have their request ids stored.
            if(count > 0){
                return WeaResult.fail(500, "部分流程创建失败");
            }else{
                actionMap.put("code", 200);
                actionMap.put("msg", "创建流程成功");
                actionMap.put("requestid", requestids);
            }
        } catch (Exception e) {
            return WeaResult.fail(500, "创建子流程异常");
        }

        return WeaResult.success(actionMap);
    }

    /**
     * Creates a workflow for workflowId on behalf of cjrEmployee, carrying formId and the given
     * detail data. It returns a map of code, msg and requestid, and on any exception returns code
     * 500 with requestid -1.
     */
    public Map<String, Object> createWorkflow(Long formId, Long workflowId, SimpleEmployee cjrEmployee, List<FormDataDetailDto> formDataDetailDtos) {

        Map<String, Object> requestMap = new HashMap<String, Object>();

        try {
            String username = cjrEmployee.getUsername();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            String currentDate = sdf.format(new Date());
            WfcRequestOperateParamDataEntity wfcRequestOperateParamDataEntity = new WfcRequestOperateParamDataEntity();
            wfcRequestOperateParamDataEntity.setWorkflowId(workflowId);
            wfcRequestOperateParamDataEntity.setIsNextFlow(1);
            // Example: username u01 gives the prefix, then "-u01-", then today's date in
            // yyyy-MM-dd form.
            wfcRequestOperateParamDataEntity.setRequestName("干部年度素质能力考核-" + username + "-" + currentDate);

            FormDataDto formDataDto = new FormDataDto();
            formDataDto.setFormId(formId);
            formDataDto.setDataDetails(formDataDetailDtos);

            WeaResult<WfcRequestOperationResultDto> flow = wfcRequestOperateRest.createFlow(wfcRequestOperateParamDataEntity, cjrEmployee, formDataDto);
            int code = flow.getCode();
            String msg = flow.getMsg();
            // If createFlow returns no data object, this dereference throws and the catch reports
            // code 500 instead of the flow's own code and message.
            Long reuestid = flow.getData().getRequestId();
            requestMap.put("code", code);
            requestMap.put("msg", msg);
            requestMap.put("requestid", reuestid);
        } catch (Exception e) {
            requestMap.put("code", 500);
            requestMap.put("msg", "创建流程接口异常");
            requestMap.put("requestid", -1);
        }

        return requestMap;
    }
}
