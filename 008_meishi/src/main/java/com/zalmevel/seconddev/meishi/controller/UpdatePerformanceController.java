/*
 * REST controller that forwards an update of an existing performance workflow request to
 * UpdatePerformanceService. updateRequestV1 flattens the HTTP request with
 * CommonUtils.requestToMap, passes it with the shared tenant key, and returns the service's map as
 * a success result. testWorkflow is marked public and only returns a fixed map.
 */
package com.zalmevel.seconddev.meishi.controller;

import com.zalmevel.common.authority.annotation.WeaPermission;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.seconddev.meishi.constant.Constants;
import com.zalmevel.seconddev.meishi.service.UpdatePerformanceService;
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
@RequestMapping("/api/secondev/lamex/upperformance")
public class UpdatePerformanceController {
    private final Logger log = LoggerFactory.getLogger(UpdatePerformanceController.class);


    @Autowired
    public UpdatePerformanceService updatePerformanceService;

    /**
     * The field name matches its type, so CommonUtils.requestToMap below calls this injected bean.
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
     * 更新流程
     *
     * @param request
     * @return
     */
    @GetMapping("/updateRequestV1")
    @WeaPermission(publicPermission = false)
    public WeaResult<Object> updateRequestV1(HttpServletRequest request) {
        log.error("updateRequestV1");
        Map<String, Object> requestMap = CommonUtils.requestToMap(request);
        log.error("TENANT_KEY:"+Constants.TENANT_KEY);
        // Nothing here inspects the returned map: it is always wrapped as success, and service
        // exceptions propagate to the caller.
        Map<String, Object> recordMap = updatePerformanceService.updateRequestV1(Constants.TENANT_KEY,requestMap);
        return WeaResult.success(recordMap);

    }

}
