/*
 * REST controller under the performance path that forwards a workflow-creation request to
 * PerformanceSubmitService. The request parameters are flattened into a map, passed with the
 * shared tenant key, and the service's map is returned as a success result. A separate
 * testWorkflow endpoint is marked public and only echoes a fixed map, with no service call.
 */
package com.zalmevel.seconddev.meishi.controller;

import com.zalmevel.common.authority.annotation.WeaPermission;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.seconddev.meishi.constant.Constants;
import com.zalmevel.seconddev.meishi.service.PerformanceSubmitService;
import com.zalmevel.seconddev.meishi.util.CommonUtils;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/secondev/lamex/performance")
public class PerformanceSubmitController {
    private final Logger log = LoggerFactory.getLogger(PerformanceSubmitController.class);


    @Autowired
    public PerformanceSubmitService performanceSubmitService;

    /**
     * Named like its class, so the CommonUtils.requestToMap call below goes to this injected bean.
     */
    @Autowired
    public CommonUtils CommonUtils;

    @GetMapping("/testWorkflow")
    @WeaPermission(publicPermission = true)
    public WeaResult<Object> testWorkflow(HttpServletRequest request) {
        Map<String, Object> recordMap = new HashMap<String, Object>();
        log.error("testWorkflow");
        recordMap.put("test", "test");
        return WeaResult.success(recordMap);
    }

    /**
     * 创建流程
     *
     * @param request
     * @return
     */
    @GetMapping("/createWorkflowV1")
    @WeaPermission(publicPermission = false)
    public WeaResult<Object> createWorkflowV1(HttpServletRequest request) {
        log.error("createWorkflowV1");
        Map<String, Object> requestMap = CommonUtils.requestToMap(request);
        log.error("TENANT_KEY:"+Constants.TENANT_KEY);
        // Success is always reported here. Any error the service wants to signal has to travel
        // inside recordMap, and a thrown exception is not caught.
        Map<String, Object> recordMap = performanceSubmitService.createWorkflowV1(Constants.TENANT_KEY,requestMap);
        return WeaResult.success(recordMap);

    }

}
