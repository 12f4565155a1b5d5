// Stands in for the host platform.
package com.zalmevel.framework.configcenter.sdk.inner.util;

import java.util.Collection;

/**
 * Stand-in for the host platform: collection helpers of the config center's SDK.
 */
public class CollectionUtils {

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
