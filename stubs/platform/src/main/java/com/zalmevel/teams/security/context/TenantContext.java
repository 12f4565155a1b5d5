// Stands in for the host platform.
package com.zalmevel.teams.security.context;

import com.zalmevel.teams.api.tenant.Tenant;
import com.zalmevel.teams.security.user.User;

/** The current tenant: the tenant of the current user's employee row. */
public class TenantContext {

    public static String getCurrentTenantKey() {
        User user = UserContext.getCurrentUser();
        return user == null ? null : user.getTenantKey();
    }

    public static Tenant getCurrentTenant() {
        String tenantKey = getCurrentTenantKey();
        if (tenantKey == null) {
            return null;
        }
        Tenant tenant = new Tenant();
        tenant.setTenantKey(tenantKey);
        return tenant;
    }
}
