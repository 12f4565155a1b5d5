// Stands in for the host platform.
package com.zalmevel.common.cache.tablecache.impl;

import com.zalmevel.common.hrm.manage.HrmComInfoCacheHandler;
import org.springframework.stereotype.Component;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the host platform: a table cache entry by id (see {@link HrmComInfoCacheHandler}).
 */
@Component
public class ComInfoCache {

    private final HrmComInfoCacheHandler handler;

    public ComInfoCache(HrmComInfoCacheHandler handler) {
        this.handler = handler;
    }

    /** The entry with this id, or null when no row has it. */
    public <T> T getCacheById(Class<T> type, Long id) {
        List<T> list = handler.getCacheList(type, id == null ? Collections.emptyList() : Collections.singletonList(id));
        return list.isEmpty() ? null : list.get(0);
    }
}
