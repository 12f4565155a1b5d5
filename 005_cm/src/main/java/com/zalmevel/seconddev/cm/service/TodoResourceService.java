/*
 * Declares label resource operations for the E10 and E9 families. E10 labels get paged listing,
 * SQL generation and export, import, update and deletion; E9 labels get paged listing, form
 * layout, saving and SQL retrieval. Most calls exchange loosely typed maps, so the expected keys
 * are set by the implementation.
 */
package com.zalmevel.seconddev.cm.service;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.zalmevel.common.component.form.WeaForm;
import com.zalmevel.common.component.table.page.Page;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.Map;

public interface TodoResourceService {

    public Page<Map<String, Object>> getE10LabelListDataKey(Page pages, Map<String, Object> condition, SimpleEmployee user);

    public Map<String, Object> geneLabelSqlFile(Map<String, Object> condition);

    public Map<String, Object> exportE10LabelSql(Map<String, Object> parmanue);

    public Map<String, Object> getTodoResourceE10LabelExportSqlCmd(String moduleUuId, String sysName,
            String type, String moduleName);

    /**
     * Returns nothing, so a failure reaches the caller only through the declared JSON, reflection
     * and instantiation exceptions.
     */
    public void todoResourceE10LabelDeleteCmd(String dataId, SimpleEmployee user)
            throws JsonProcessingException, InvocationTargetException, IllegalAccessException, InstantiationException;

    public Map<String, Object> exportLabelSql2(String modeuUuId, String label, String userLanguage)
            throws Exception ;

    public Map<String, Object> importE10Label(Map<String, Object> parmanue) throws Exception;


    /**
     * Import variant named for a UUID; like importE10Label it takes a parameter map and may throw
     * any exception.
     */
    public Map<String, Object> importE10LabelWithUuId(Map<String, Object> parmanue)  throws Exception;
    public List<Map<String,Object>> exportE10LabelInfo(String type, Map<String, String> condition)
            throws IllegalAccessException, InstantiationException;

    public Map<String, Object> exportLabelModuleUuid(Map<String, Object> parmanue);

    public Map<String, Object> updateE10Label(Map<String, Object> parmanue);

    public Page<Map<String, Object>> getE9LabelListDataKey(Page pages, Map<String, Object> parmanue, SimpleEmployee user);

    public WeaForm getE9FormLayout(String dataId);

    public Map<String,Object> saveE9Label(Map<String, Object> parmanue) throws Exception;

    /**
     * Returns a string-to-string map, unlike the other export calls here, which return object
     * maps.
     */
    public Map<String, String> getE9Sql(String modeuUuId, String label) throws Exception;

    /**
     * One of two void methods here, so its outcome shows only through an exception.
     */
    public void saveSqlManage(Map<String, Object> parmanue) throws Exception;
}
