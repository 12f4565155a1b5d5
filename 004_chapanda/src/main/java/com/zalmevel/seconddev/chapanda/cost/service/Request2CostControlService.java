/*
 * Contract for a paged lookup of the requests of one workflow id for one employee, given the raw
 * request parameters.
 */
package com.zalmevel.seconddev.chapanda.cost.service;

import java.util.Map;

import org.springframework.stereotype.Component;

@Component
public interface Request2CostControlService {

    Map<String, Object> queryRequestByWorkflowType(Map<String, Object> params, Long workflowId, int page_no, int pageSize, Long employeeId);
}
