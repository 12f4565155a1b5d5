// Stands in for the host platform.
package com.zalmevel.context;

/**
 * Stand-in for the host platform: the tenant that the current thread's work is counted for.
 */
public class WeaverSentinelContext {

    private static final ThreadLocal<String> TENANT_KEY = new ThreadLocal<>();

    public static void setTenantKey(String tenantKey) {
        TENANT_KEY.set(tenantKey);
    }
}
