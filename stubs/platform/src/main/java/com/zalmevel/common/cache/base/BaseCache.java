// Stands in for the host platform.
package com.zalmevel.common.cache.base;

import org.springframework.stereotype.Component;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the host platform: a cache of values by group and key, each kept for the seconds that
 * it was set for.
 */
@Component
public class BaseCache {

    private final Map<String, Object[]> entries = new ConcurrentHashMap<>();

    /** The value, or null when it was never set or has expired. */
    public Object get(String group, String key) {
        Object[] entry = entries.get(group + "\u0000" + key);
        if (entry == null || (Long) entry[1] < System.currentTimeMillis()) {
            return null;
        }
        return entry[0];
    }

    public void set(String group, String key, Object value, int seconds) {
        entries.put(group + "\u0000" + key, new Object[]{value, System.currentTimeMillis() + seconds * 1000L});
    }
}
