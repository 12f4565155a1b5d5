/*
 * Declares a single update operation that takes a tenant key and a parameter map and returns a
 * result map.
 */
package com.zalmevel.seconddev.meishi.service;

import java.util.Map;

import org.springframework.stereotype.Component;

@Component
public interface UpdatePerformanceService {

    /**
     * 批量更新流程字段
     * 1、【批量更新数据】-将需要批量生成所有流程的字段更新到相关流程请求中相应的字段中
     */
    Map<String, Object> updateRequestV1(String tenant_key, Map<String, Object> param);
}
