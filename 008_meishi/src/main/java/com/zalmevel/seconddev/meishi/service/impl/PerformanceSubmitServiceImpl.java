/*
 * Loads a form record's main data, derives a bmcj level from its bmlx value, and asks
 * PerformanceSubmitUtil to create a batch of workflows through either the top-leader or the
 * middle-leader path. Each result in the returned list is checked. A code of 200 adds its
 * requestid to a comma-separated string, and any other code counts as an error. The returned map
 * holds "errcount" and "requestids". This class makes no DAO writes itself, only the main-data
 * read.
 */
package com.zalmevel.seconddev.meishi.service.impl;

import com.zalmevel.seconddev.meishi.constant.Constants;
import com.zalmevel.seconddev.meishi.esb.dao.PerformanceSubmitDao;
import com.zalmevel.seconddev.meishi.esb.util.PerformanceSubmitUtil;
import com.zalmevel.seconddev.meishi.service.PerformanceSubmitService;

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
public class PerformanceSubmitServiceImpl implements PerformanceSubmitService {

    private final Logger log = LoggerFactory.getLogger(PerformanceSubmitServiceImpl.class);

    @Autowired
    private PerformanceSubmitUtil performanceSubmitUtil;

    @Autowired
    PerformanceSubmitDao performanceSubmitDao;

    @Override
    public Map<String, Object> createWorkflowV1(String tenant_key, Map<String, Object> params) {

        Map<String, Object> dataMap = new HashMap<>();
        // Stays a string and is passed through to the util unchanged; a missing value becomes
        // "null".
        String dt2_form_id = String.valueOf(params.get("dt2_form_id")); //明细2表单id
        // Same parsing rule as in the create service: a missing or non-numeric id throws before
        // the try.
        Long form_id = Long.valueOf(String.valueOf(params.get("form_id"))); //表单id
        Long workflowid = Long.valueOf(String.valueOf(params.get("workflowid"))); //批量生成的流程id
        String form_data_id = String.valueOf(params.get("form_data_id")); //表单数据id
        Long userid = Long.valueOf(String.valueOf(params.get("userid"))); //操作人

        log.error("createWorkflowV1:form_id:"+form_id);
        log.error("createWorkflowV1:workflowid:"+workflowid);
        log.error("createWorkflowV1:form_data_id:"+form_data_id);
        log.error("createWorkflowV1:userid:"+userid);

        String requestids = "";
        int errcount = 0;
        try{
            // Fixed at "0" and passed unchanged to both util paths.
            String sfzdcf ="0";
            // Starts empty so that a bmlx with no mapping leaves no results and the loop below
            // does nothing.
            List<Map<String, Object>> reslutList = new ArrayList<>();
            Map<String, Object> mainData = performanceSubmitDao.queryMainDataByFormDataId(Constants.TENANT_KEY,form_data_id); //主表数据
            // A null bmlx becomes "null", which matches no branch below, so no workflows are
            // created.
            String bmlx = String.valueOf(mainData.get("bmlx")); //部门类型
            log.error("createWorkflowV1:bmlx:"+bmlx);
            // A bmlx of "0" maps to bmcj "1" and takes the top-leader path.
            if("0".equals(bmlx)){ //一级部门
                String bmcj = "1"; //部门层级
                reslutList = performanceSubmitUtil.doCreateWorkflowByTopLeader(Constants.TENANT_KEY, form_id, mainData, form_data_id, workflowid, dt2_form_id, userid, bmcj, sfzdcf);
                log.error("reslutList1:"+reslutList.size());
            }else{ //非一级部门
                String bmcj = ""; //部门层级
                // bmlx "1", "2" and "3" map to bmcj "2", "3" and "4"; for example, bmlx "2" gives
                // bmcj "3". Any other value leaves bmcj blank.
                if("1".equals(bmlx)){
                    bmcj = "2";
                }else if("2".equals(bmlx)){
                    bmcj = "3";
                }else if("3".equals(bmlx)){
                    bmcj = "4";
                }

                log.error("bmcj:"+bmcj);

                // A blank bmcj skips the util call, so the method returns errcount 0 and an empty
                // requestids.
                if(StringUtils.isNotBlank(bmcj)){
                    reslutList = performanceSubmitUtil.doCreateWorkflowByMiddleLeader(Constants.TENANT_KEY, form_id, mainData, form_data_id, workflowid, dt2_form_id, userid, bmcj, sfzdcf);
                }
                log.error("reslutList2:"+reslutList.size());
            }

            for(int i=0; i<reslutList.size(); i++){
                Map<String, Object> reslutMap = reslutList.get(i);
                // Results without a "code" key are skipped and not counted.
                if(reslutMap.containsKey("code")){
                    String code = String.valueOf(reslutMap.get("code"));
                    log.error("code:"+code);
                    if("200".equals(code)){
                        String requestid = String.valueOf(reslutMap.get("requestid"));
                        // Example: requestids 5001 and then 5002 give "5001" and then "5001,5002".
                        requestids += StringUtils.isBlank(requestids) ? requestid : ","+requestid;
                    }else{
                        errcount++;
                    }
                }
            }
        }catch (Exception e){
            // Here an exception is only logged and does not change errcount, so a failure before
            // the loop returns 0 errors and an empty requestids.
            log.error("createWorkflowV1:"+e);
        }

        // Counts only results whose code was present and not "200".
        dataMap.put("errcount", errcount); //处理失败的数量
        dataMap.put("requestids", requestids); //生成流程requestid

        return dataMap;
    }

}
