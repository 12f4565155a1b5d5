/*
 * Looks up an employee's login id with a single SQL query through CmDataQueryUtil; the
 * SimpleEmployee overload forwards the user's tenant key and employee id.
 */
package com.zalmevel.seconddev.cm.rpcutil;

import com.zalmevel.seconddev.cm.util.Util;
import com.zalmevel.seconddev.customerservice.util.CmDataQueryUtil;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 人员的登录名（employee.loginid）
 */
@Component
public class CMRemotePassportService {

    @Autowired
    private CmDataQueryUtil cmDataQueryUtil;

    public String findLoginName(SimpleEmployee user) {
        // A null user throws NullPointerException here.
        return findLoginName(user.getTenantKey(), user.getEmployeeId());
    }

    /** 无此人员时为空串 */
    public String findLoginName(String tenantKey, Long employeeId) {
        // Only the employee id is bound to the query, so tenantKey does not narrow the lookup.
        Map<String, Object> row = cmDataQueryUtil.ebQueryOne("select loginid from employee where id = ?", employeeId);
        return row == null ? "" : Util.null2String(row.get("loginid"));
    }
}
