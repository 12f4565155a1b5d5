/*
 * Activity-fee operations: one map-driven initializer and lookups keyed by employee and tenant, or
 * by workflow, type code and department.
 */
package com.zalmevel.seconddev.fna.expense.service;

import java.util.Map;

public interface FexsActivitiesFeeService {
    Map<String, Object> initPersonActivityFee(Map<String, Object> params);

    Map<String, Object> annualCarryForwardCmd(Long employeeId, String tenantKey);

    Map<String, Object> getTotalByDeptIdCmd(String workflowId, String hdlx, Long departmentId);
}
