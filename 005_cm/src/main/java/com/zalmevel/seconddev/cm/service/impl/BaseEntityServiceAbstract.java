/*
 * Saves an entity of type T as a form record. The bean is flattened to a name/value string map,
 * and the names are turned into field keys using the cached field map of the table named on the
 * entity class. That same cached map supplies the formId, and the record is sent to the remote
 * data service with the user's employee id and tenant key. Subclasses inherit save as is and can
 * override getFormTableName.
 */
package com.zalmevel.seconddev.cm.service.impl;

import com.zalmevel.ebuilder.form.client.entity.data.EBDataChangeResult;
import com.zalmevel.seconddev.cm.cache.CmFieldCache;
import com.zalmevel.seconddev.customerservice.util.CmDataQueryUtil;
import com.zalmevel.seconddev.cm.rpcutil.CmRemoteSimpleDataService;
import com.zalmevel.seconddev.cm.service.BaseEntityService;
import com.zalmevel.seconddev.cm.util.AnnotationUtil;
import com.zalmevel.seconddev.customerservice.util.BeanMapTool;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;

public abstract class BaseEntityServiceAbstract<T> implements BaseEntityService<T> {


    @Autowired
    CmFieldCache cmFieldCache;
    @Autowired
    CmRemoteSimpleDataService cmRemoteSimpleDataService;
    @Autowired
    CmDataQueryUtil cmDataQueryUtil;


    @Override
    public EBDataChangeResult save(T t, SimpleEmployee user) {
        Map<String, ?> stringMap = BeanMapTool.beanToMap(t);
        Map<String, String> fieldNameValueMap = new HashMap<>();
        // Non-null values become strings by concatenation, so an Integer 5 is saved as "5".
        stringMap.forEach((k, v) -> {
            // A null property is saved as an empty value.
            String s = fieldNameValueMap.put(k, v == null ? "" : v + "");
        });
        // The cached map holds the field definitions and also the "formId" entry read below, so
        // both come from one lookup per save.
        Map<String, Object> formFieldMap = cmFieldCache.getFormFieldMap(this.getFormTableName(t));
        //字段名称对字段键的MAP
        Map<String, String> fieldIdValueMap = cmFieldCache.getFieldIdValueMap(fieldNameValueMap, formFieldMap);
        //formId
        Long formId = (Long) formFieldMap.get("formId");
        // The user must not be null, since both of its ids are passed to the remote save.
        return cmRemoteSimpleDataService.save(formId, user.getEmployeeId(), user.getTenantKey4Im(), fieldIdValueMap);
    }


    /**
     * The table name comes from the annotation on the runtime class of the entity, not from T.
     */
    public String getFormTableName(T t) {
        Class<?> aClass = t.getClass();
        return AnnotationUtil.getTableName(aClass);
    }

}
