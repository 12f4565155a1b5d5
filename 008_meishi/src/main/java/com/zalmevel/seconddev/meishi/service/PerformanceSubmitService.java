/*
 * Declares one operation that takes a tenant key and a parameter map and returns a result map.
 */
package com.zalmevel.seconddev.meishi.service;

import java.util.Map;

import org.springframework.stereotype.Component;

@Component
public interface PerformanceSubmitService {

    /**
     * 批量提交数据
     */
    Map<String, Object> createWorkflowV1(String tenant_key, Map<String, Object> param);
}
