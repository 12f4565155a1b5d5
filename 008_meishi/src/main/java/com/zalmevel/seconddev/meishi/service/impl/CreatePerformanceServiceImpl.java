/*
 * Loads a form record's main data and its dt1 rows, asks CreatePerformanceUtil to start one
 * workflow per row, and writes each row's outcome back through CreatePerformanceDao. Request ids
 * from successful rows are joined into a comma-separated string and failures are counted. Both
 * values are returned in a map under "errcount" and "requestids".
 */
package com.zalmevel.seconddev.meishi.service.impl;

import com.zalmevel.seconddev.meishi.constant.Constants;
import com.zalmevel.seconddev.meishi.esb.dao.CreatePerformanceDao;
import com.zalmevel.seconddev.meishi.esb.util.CreatePerformanceUtil;
import com.zalmevel.seconddev.meishi.service.CreatePerformanceService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class CreatePerformanceServiceImpl implements CreatePerformanceService {

    private final Logger log = LoggerFactory.getLogger(CreatePerformanceServiceImpl.class);

    @Autowired
    CreatePerformanceUtil createPerformanceUtil;

    @Autowired
    CreatePerformanceDao createPerformanceDao;

    @Override
    public Map<String, Object> createWorkflowV1(String tenant_key, Map<String, Object> params) {
        Map<String, Object> dataMap = new HashMap<>();

        // String.valueOf turns a missing key into "null", so Long.valueOf throws
        // NumberFormatException for a missing or non-numeric form_id, workflowid or userid; these
        // conversions sit before the try, so that exception reaches the caller.
        Long form_id = Long.valueOf(String.valueOf(params.get("form_id"))); //表单id
        Long workflowid = Long.valueOf(String.valueOf(params.get("workflowid"))); //批量生成的流程id
        // Kept as text, so a missing value becomes the string "null" here instead of failing.
        String form_data_id = String.valueOf(params.get("form_data_id")); //表单数据id
        Long userid = Long.valueOf(String.valueOf(params.get("userid"))); //操作人

        log.error("createWorkflowV1:form_id:"+form_id);
        log.error("createWorkflowV1:workflowid:"+workflowid);
        log.error("createWorkflowV1:form_data_id:"+form_data_id);
        log.error("createWorkflowV1:userid:"+userid);

        String requestids = "";
        int errcount = 0;
        try{
            Map<String, Object> mainData = createPerformanceDao.queryMainDataByFormDataId(Constants.TENANT_KEY,form_data_id);
            List<Map<String, Object>> dt1List = createPerformanceDao.queryDt1DataByFormDataId(Constants.TENANT_KEY,form_data_id);
            log.error("createWorkflowV1:dt1List:"+dt1List.size());
            // Each dt1 row is handled on its own; an empty list returns errcount 0 and an empty
            // requestids.
            for(int i=0; i<dt1List.size(); i++){
                Map<String, Object> createrData = dt1List.get(i);
                String dt1id = String.valueOf(createrData.get("id"));
                log.error("createWorkflowV1:dt1id:"+dt1id);
                // The same mainData is passed for every row, while createrData carries that row's
                // own values.
                Map<String, Object> reslutMap = createPerformanceUtil.doCreateWorkflowByUserData(Constants.TENANT_KEY, form_id, mainData, createrData, form_data_id, workflowid, userid);
                // A result without a "code" key counts as neither success nor failure, and nothing
                // is written back for that row.
                if(reslutMap.containsKey("code")){
                    String code = String.valueOf(reslutMap.get("code"));
                    String msg = String.valueOf(reslutMap.get("msg"));
                    if("200".equals(code)){
                        String requestid = String.valueOf(reslutMap.get("requestid"));
                        log.error("createWorkflowV1:requestid:"+requestid);
                        log.error("createWorkflowV1:form_data_id:"+form_data_id);
                        // On success the new request id is stored against this dt1 row and the
                        // message column is set to "".
                        createPerformanceDao.updateRequestid2FormTable(Constants.TENANT_KEY,requestid, dt1id, "");
                        // Example: request ids 101 and then 102 give "101" and then "101,102".
                        requestids += StringUtils.isBlank(requestids) ? requestid : ","+requestid;
                    }else{
                        // On failure the request id is set to "" and the util's msg is stored so
                        // the row records why it failed.
                        createPerformanceDao.updateRequestid2FormTable(Constants.TENANT_KEY,"", dt1id, msg);
                        errcount++;
                    }
                }
            }
        }catch (Exception e){
            // An exception ends the loop: rows already handled keep their write-backs, the
            // exception adds one to errcount, and the remaining rows are neither tried nor
            // counted.
            log.error("createWorkflowV1:exception:", e);
            errcount++;
        }

        // Counts rows whose code was not "200", plus one if an exception stopped processing.
        dataMap.put("errcount", errcount); //处理失败的数量
        dataMap.put("requestids", requestids); //生成流程requestid

        return dataMap;
    }

}
