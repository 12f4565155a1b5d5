/*
 * Serves GET /api/secondev/cbd/workflownew/queryRequestByWorkflowType. It runs the same steps as
 * the /sapi workflow POST handler: it takes the page from the body, converts the staff code to an
 * employee id, and fetches one page of 100 records from Request2CostControlService. Its parameters
 * are still bound from a JSON request body, so a client has to send a body with the GET request.
 */
package com.zalmevel.seconddev.chapanda.cost.controller;

import com.zalmevel.common.authority.annotation.WeaPermission;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.seconddev.chapanda.cost.service.ConvertStaffCodeService;
import com.zalmevel.seconddev.chapanda.cost.service.Request2CostControlService;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 流程接口
 * */
@RestController
@RequestMapping("/api/secondev/cbd/workflownew")
public class RequestInfoController {
    private final Logger log = LoggerFactory.getLogger(RequestInfoController.class);
    @Autowired
    Request2CostControlService request2CostControlService;
    @Autowired
    ConvertStaffCodeService convertStaffCodeService;


    /**
     * 根据工号和流程类型获取流程信息
     */
    @WeaPermission(publicPermission = true)
    @GetMapping("/queryRequestByWorkflowType")
    public WeaResult<Object> queryRequestByWorkflowType(@RequestBody Map<String, Object> params){
        // The log texts here end in 2 (queryRequestByWorkflowType2, pageIsNumber2, page_no2),
        // which tells its entries apart from those of the /sapi handler.
        log.error("queryRequestByWorkflowType2");
        int page_no=1;//页码
        boolean pageIsNumber=false;//页码参数是否是数字
        if (params.containsKey("page")) {
            // If the page key is present but null, it becomes the text "null". That text passes
            // the blank check, fails parsing below and leaves page 1.
            String page = String.valueOf(params.get("page"));
            log.error("page:{}",page);
            if (StringUtils.isNotBlank(page)) {
                try {
                    // Parsing does not trim: "5" gives page 5, while " 5" or "x" is caught and
                    // page_no stays 1.
                    page_no=Integer.valueOf(page);
                    log.error("page_no:{}",page_no);
                    pageIsNumber=true;
                } catch (NumberFormatException e) {
                    log.error("e:{}",e);
                    pageIsNumber=false;
                }
            }


        }
        log.error("pageIsNumber2:{}",pageIsNumber);
        log.error("page_no2:{}",page_no);
        int pageSize=100;//每页数量
        Map<String, Object> dataMap=new HashMap<>();
        //从参数获取工号
        String staffcode = Objects.toString(params.get("staffCode"), "");
        if (StringUtils.isNotBlank(staffcode)) {
            //从参数获取流程id
            String workflowId = Objects.toString(params.get("workflowId"), "");
            if (StringUtils.isNotBlank(workflowId)) {
                // A workflowId that is not a number throws NumberFormatException out of this
                // method, because there is no catch around this line.
                Long workflowid = Long.valueOf(workflowId);
                //工号获取员工id
                Long employeeId =convertStaffCodeService.convEmployeeIdByCode(staffcode);
                // Any employee id of 0 or less ends in the fail result below.
                if (employeeId > 0) {
                    dataMap = request2CostControlService.queryRequestByWorkflowType(params,workflowid, page_no, pageSize, employeeId);
                    return WeaResult.success(dataMap);
                } else {
                    return WeaResult.fail("工号转换,未获取到员工id");
                }
            } else {
                return WeaResult.fail("流程ID获取为空");
            }
        } else {
            return WeaResult.fail("员工工会stffcode为空");
        }
    }
}
