/*
 * Keeps uf_cm_constants, name1 to value, in a shared map. getString serves from the map and falls
 * back to a query, getFieldVal and updateFieldVal write through to it, and init reloads it whole.
 */
package com.zalmevel.seconddev.cm.component;

import com.zalmevel.seconddev.cm.util.Util;
import com.zalmevel.seconddev.customerservice.util.CmDataQueryUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 配置管理的常用配置（uf_cm_constants：name1 -> value），读过的值缓存在内存中
 */
@Component
public class CMConfigComponent {

    @Autowired
    private CmDataQueryUtil cmDataQueryUtil;

    private final Map<String, String> cache = new ConcurrentHashMap<>();

    /** 重新加载全部配置 */
    public void init() {
        List<Map<String, Object>> rows = cmDataQueryUtil.ebQueryList("select name1, value from uf_cm_constants");
        // Between the clear and the refill a lookup can miss; getString then reads that one value
        // from the database.
        cache.clear();
        for (Map<String, Object> row : rows) {
            cache.put(Util.null2String(row.get("name1")), Util.null2String(row.get("value")));
        }
    }

    /** 当前缓存的配置 */
    public Map<String, String> list() {
        // Returns a copy, so callers cannot change the cache.
        return new HashMap<>(cache);
    }

    /** 全部配置，读自数据库 */
    public Map<String, String> getConfigMap() {
        init();
        return new HashMap<>(cache);
    }

    /** 取缓存的值，未缓存时读库 */
    public String getString(String fields) {
        return getString(fields, false);
    }

    public String getString(String fields, boolean isRefresh) {
        if (StringUtils.isBlank(fields)) {
            return null;
        }
        // With isRefresh set, the cache is skipped and the value is always queried. A cached "" is
        // returned as is, because only null falls back to the database.
        String val = isRefresh ? null : cache.get(fields);
        return val == null ? getFieldVal(fields) : val;
    }

    /** 读库取值并更新缓存；无此配置时为空串 */
    public String getFieldVal(String fields) {
        Map<String, Object> row = cmDataQueryUtil.ebQueryOne("select value from uf_cm_constants where name1 = ?", fields);
        // A missing name is cached as "", so later getString calls return "" without querying
        // again.
        String val = row == null ? "" : Util.null2String(row.get("value"));
        cache.put(fields, val);
        return val;
    }

    public void updateFieldVal(String fields, String val) {
        cmDataQueryUtil.ebExecute("update uf_cm_constants set value = ? where name1 = ?", val, fields);
        // A null value is cached as "".
        cache.put(fields, Util.null2String(val));
    }
}
