/*
 * Looks up named values in the uf_cm_constants table and caches them in a static map shared by
 * every instance. getString returns the cached value, reloading it first when a refresh is
 * requested or when the cached value is blank.
 */
package com.zalmevel.seconddev.cm.util;

import com.zalmevel.seconddev.customerservice.util.CmDataQueryUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 获取数据库中常用配置类
 */
@Component
public class CMConfigUtil {

    @Autowired
    private CmDataQueryUtil cmDataQueryUtil;

    private static Map<String, String> cache = new ConcurrentHashMap<String, String>();

    /**
     * Delegates with isRefresh set to false; userid plays no part in the lookup.
     */
    public String getString(String fields, String userid){
        return getString(fields,false);
    }

    public String getString(String fields, boolean isRefresh){
        if(StringUtils.isBlank(fields)){
            return null;
        }
        if(isRefresh){
            refreshFieldVal(fields);
        }
        String val = cache.get(fields);
        // A blank or missing value triggers one reload. A name with no row therefore queries the
        // database on every call and returns null.
        if(StringUtils.isBlank(val)){
            refreshFieldVal(fields);
            val = cache.get(fields);
        }
        return val;
    }

    private void refreshFieldVal(String fields) {
        String sql = "SELECT  name1 ,value FROM uf_cm_constants where name1 = '"+ fields.replace("'", "''") +"'";
        Map<String,Object> map = cmDataQueryUtil.ebQueryOne(sql);
        if(map!=null){
            String value = Util.null2String(map.get("value"));
            cache.put(fields,value);
        }
    }
}
