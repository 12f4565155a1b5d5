/*
 * Caches, per lower-case table name, the form id and the ids of that form's fields, read from
 * form_table and form_field. init rebuilds everything. getFormFieldMap reloads once on a miss, and
 * getFieldIdValueMap uses the map it returns to turn a name-keyed map into an id-keyed one.
 */
package com.zalmevel.seconddev.cm.cache;

import com.zalmevel.seconddev.cm.util.Util;
import com.zalmevel.seconddev.customerservice.util.CmDataQueryUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 表单字段缓存：表名（小写） -> {formId: 表单id, 字段名（小写）: 字段id}，取自平台的表单元数据
 */
@Component
public class CmFieldCache {

    @Autowired
    private CmDataQueryUtil cmDataQueryUtil;

    /**
     * A ConcurrentHashMap lets lookups run while a synchronized init is replacing entries.
     */
    private final Map<String, Map<String, Object>> cache = new ConcurrentHashMap<>();

    public synchronized void init() {
        // The new state is built in local maps first, so the shared cache changes only in the two
        // final steps.
        Map<String, Map<String, Object>> forms = new HashMap<>();
        Map<Long, String> tableByForm = new HashMap<>();
        List<Map<String, Object>> tables = cmDataQueryUtil.ebQueryList(
                "select form_id, table_name from form_table where delete_type = 0");
        for (Map<String, Object> row : tables) {
            long formId = Util.getLongValue(Util.null2String(row.get("form_id")));
            String tableName = Util.null2String(row.get("table_name")).toLowerCase();
            Map<String, Object> fields = new HashMap<>();
            fields.put("formId", formId);
            // When two form_table rows have the same table name, the later row's form wins.
            forms.put(tableName, fields);
            tableByForm.put(formId, tableName);
        }
        List<Map<String, Object>> fieldRows = cmDataQueryUtil.ebQueryList(
                "select id, form_id, data_key from form_field where (is_delete = 0 or is_delete is null) and delete_type = 0");
        for (Map<String, Object> row : fieldRows) {
            // A field whose form is not among the loaded tables is skipped.
            String tableName = tableByForm.get(Util.getLongValue(Util.null2String(row.get("form_id"))));
            if (tableName != null) {
                forms.get(tableName).put(Util.null2String(row.get("data_key")).toLowerCase(), Util.null2String(row.get("id")));
            }
        }
        cache.putAll(forms);
        // Removes tables that no longer exist, once the new entries are in place.
        cache.keySet().retainAll(forms.keySet());
    }

    public Map<String, Map<String, Object>> getCache() {
        return cache;
    }

    /** 表的字段映射；未缓存时重新加载一次，仍没有则为 null */
    public Map<String, Object> getFormFieldMap(String tableName) {
        String key = Util.null2String(tableName).toLowerCase();
        if (!cache.containsKey(key)) {
            // A table that is still missing after a reload is never cached, so every request for
            // it runs both queries again.
            init();
        }
        return cache.get(key);
    }

    /** 字段名 -> 值 转为 字段id -> 值；表单中没有的字段略去 */
    public Map<String, String> getFieldIdValueMap(Map<String, String> fieldNameValueMap, Map<String, Object> formFieldMap) {
        Map<String, String> fieldIdValueMap = new HashMap<>();
        for (Map.Entry<String, String> e : fieldNameValueMap.entrySet()) {
            Object fieldId = formFieldMap.get(e.getKey().toLowerCase());
            // Keys are matched in lower case, and an input key of exactly formId is skipped; for
            // example {"Name":"x"} with {name=101} gives {"101":"x"}.
            if (fieldId != null && !"formId".equals(e.getKey())) {
                fieldIdValueMap.put(fieldId.toString(), e.getValue());
            }
        }
        return fieldIdValueMap;
    }
}
