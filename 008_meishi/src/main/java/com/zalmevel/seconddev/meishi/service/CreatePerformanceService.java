/*
 * Declares a single operation taking a tenant key and a parameter map, returning a result map.
 */
package com.zalmevel.seconddev.meishi.service;

import java.util.Map;

import org.springframework.stereotype.Component;

@Component
public interface CreatePerformanceService {

    /**
     * 重新生成绩效考核流程
     */
    Map<String, Object> createWorkflowV1(String tenant_key, Map<String, Object> param);
}
