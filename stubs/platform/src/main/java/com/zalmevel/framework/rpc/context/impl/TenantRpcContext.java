// Stands in for the host platform.
package com.zalmevel.framework.rpc.context.impl;

import com.zalmevel.host.HostContext;

import java.util.Map;

/**
 * Stand-in for the host platform: the tenant and employee that an RPC call runs for. A target set
 * on the thread wins; otherwise the answer is the current user's (the {@code employee} row whose
 * id the setting {@code host.user-id} names).
 */
public class TenantRpcContext {

    private static final ThreadLocal<String> TARGET_TENANT_KEY = new ThreadLocal<>();

    private static final ThreadLocal<String> TARGET_EMPLOYEE_ID = new ThreadLocal<>();

    public static void setTargetTenantKey(String tenantKey) {
        TARGET_TENANT_KEY.set(tenantKey);
    }

    public static void removeTargetTenantKey() {
        TARGET_TENANT_KEY.remove();
    }

    public static void setTargetEmployeeId(String employeeId) {
        TARGET_EMPLOYEE_ID.set(employeeId);
    }

    public static String getTenantKey() {
        String target = TARGET_TENANT_KEY.get();
        if (target != null) {
            return target;
        }
        Object tenantKey = currentUser("tenant_key");
        return tenantKey == null ? null : tenantKey.toString();
    }

    public static String getCurrentTenantKey() {
        return getTenantKey();
    }

    public static String getEmployeeId() {
        String target = TARGET_EMPLOYEE_ID.get();
        if (target != null) {
            return target;
        }
        Object id = currentUser("id");
        return id == null ? null : id.toString();
    }

    public static String getCurrentEmployeeId() {
        return getEmployeeId();
    }

    public static Long getEmployeeIdLong() {
        String id = getEmployeeId();
        return id == null || id.isEmpty() ? null : Long.valueOf(id);
    }

    private static Object currentUser(String column) {
        Map<String, Object> employee = HostContext.currentEmployee();
        return employee == null ? null : employee.get(column);
    }
}
