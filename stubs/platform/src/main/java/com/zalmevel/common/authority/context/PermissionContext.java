// Stands in for the host platform.
package com.zalmevel.common.authority.context;

import com.zalmevel.common.authority.annotation.WeaPermissionMetadata;

/**
 * Stand-in for the host platform: the permission metadata of the request that the current thread
 * serves (null where none was set).
 */
public class PermissionContext {

    private static final ThreadLocal<WeaPermissionMetadata> CURRENT = new ThreadLocal<>();

    public static WeaPermissionMetadata getCurrentPermissionMetadata() {
        return CURRENT.get();
    }

    public static void setCurrentPermissionMetadata(WeaPermissionMetadata metadata) {
        CURRENT.set(metadata);
    }
}
