// Stands in for the host platform.
package com.zalmevel.publishkit.api.util;

import com.zalmevel.host.HostContext;

/**
 * Stand-in for the host platform: values of a published kit, read from the program's settings.
 */
public class PublishKitUtil {

    /**
     * The data group key that a kit names: a {@code ${setting}} placeholder in it is replaced by
     * that setting's value; a plain key stays as it is.
     */
    public static String parseGroupKey(String groupKey) {
        if (groupKey == null) {
            return null;
        }
        return HostContext.environment().resolvePlaceholders(groupKey);
    }
}
