/*
 * Resolves the current tenant key and employee id. Both methods prefer the logged-in user from the
 * security context and fall back to the RPC tenant context when no user is bound.
 */
package com.zalmevel.seconddev.customerservice.email.service;

import com.zalmevel.framework.rpc.context.impl.TenantRpcContext;
import com.zalmevel.teams.security.context.UserContext;
import com.zalmevel.teams.security.user.User;

import java.util.Objects;

public class QueryUserUtils {
    public static String getTenantKey(){
        User user = UserContext.getCurrentUser();
        if (Objects.nonNull(user)) {
            return user.getTenantKey();
        }
        return TenantRpcContext.getTenantKey();
    }
    public static String getEmployeeId(){
        User user = UserContext.getCurrentUser();
        if (Objects.nonNull(user)) {
            Long employeeId = user.getEmployeeId();
            // A bound user without an employee id yields null rather than falling back to the RPC
            // context.
            return Objects.isNull(employeeId) ? null : employeeId.toString();
        }
        return TenantRpcContext.getCurrentEmployeeId();
    }
}
