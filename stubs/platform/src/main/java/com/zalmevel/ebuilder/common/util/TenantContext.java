package com.zalmevel.ebuilder.common.util;

/**
 * Stand-in for the host platform: the current user's tenant.
 */
public class TenantContext {

    public static String getCurrentTenantKey() {
        return com.zalmevel.teams.security.context.TenantContext.getCurrentTenantKey();
    }
}
