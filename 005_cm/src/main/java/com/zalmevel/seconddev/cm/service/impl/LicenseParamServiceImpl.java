/*
 * Reads and writes license parameter records in the uf_cm_ln_param table. getOne queries one row
 * by id, renames its column keys to entity property names using propToFieldMap, and turns the map
 * into a LicenseParamEntity through a JSON round trip. Saving goes the other way: the entity
 * becomes a map, property names become field names, CmFieldCache resolves those to field ids, and
 * the remote service stores them under the employee's id and tenant key. save then returns the
 * first id in the save result.
 */
package com.zalmevel.seconddev.cm.service.impl;

import com.alibaba.fastjson.JSON;
import com.zalmevel.ebuilder.form.client.entity.data.EBDataChangeResult;
import com.zalmevel.seconddev.cm.cache.CmFieldCache;
import com.zalmevel.seconddev.cm.ln.ln.LicenseParamEntity;
import com.zalmevel.seconddev.customerservice.util.CmDataQueryUtil;
import com.zalmevel.seconddev.cm.rpcutil.CmRemoteSimpleDataService;
import com.zalmevel.seconddev.cm.service.LicenseParamService;
import com.zalmevel.seconddev.cm.util.Util;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class LicenseParamServiceImpl implements LicenseParamService {

    @Autowired
    CmRemoteSimpleDataService remoteSimpleDataService;
    @Autowired
    CmDataQueryUtil cmDataQueryUtil;
    @Autowired
    private CmFieldCache cmFieldCache;
    private final Logger logger = LoggerFactory.getLogger(LicenseParamServiceImpl.class);

    @Override
    public LicenseParamEntity getOne(Long id) {
        String sql = "select * from uf_cm_ln_param where id = ? ";
        Object[] params = {id};
        // The id is passed as a bound parameter; a missing row comes back as null, which is logged
        // and returned to the caller.
        Map<String, Object> dataMap = cmDataQueryUtil.ebQueryOne(sql, params);
        if (dataMap == null) {
            logger.error("结果集为空：{}", id);
            return null;
        }
        // Renaming has to happen before the JSON conversion, so that the keys carry the entity
        // property names the conversion binds to.
        replaceToPropName(dataMap);
        LicenseParamEntity licenseParamEntity = JSON.parseObject(JSON.toJSONString(dataMap), LicenseParamEntity.class);
        return licenseParamEntity;
    }

    @Override
    public Long save(LicenseParamEntity licenseParamEntity, SimpleEmployee simpleEmployee){
        EBDataChangeResult save = saveLicenseParam(licenseParamEntity, simpleEmployee);
        List<String> dataIds = save.getDataIds();
        // Only the first returned id is used; an empty id list makes get(0) throw.
        Long dataId = Util.getLongValue(dataIds.get(0));
        return dataId;
    }

    @Override
    public EBDataChangeResult saveLicenseParam(LicenseParamEntity licenseParamEntity, SimpleEmployee simpleEmployee) {
        EBDataChangeResult save = null;
        try {
            Long employeeId = simpleEmployee.getEmployeeId();
            String tenantKey4Im = simpleEmployee.getTenantKey4Im();
            Map<String, String> fieldNameValueMap = buildFieldNameValue(licenseParamEntity);
            // The form metadata is looked up by table name, and its "formId" entry is read below
            // as the target form.
            Map<String, Object> formFieldMap = cmFieldCache.getFormFieldMap("uf_cm_ln_param");
            // Turns the field-name keys into the field ids that the remote save expects.
            Map<String, String> fieldIdValueMap = cmFieldCache.getFieldIdValueMap(fieldNameValueMap, formFieldMap);
            Long formId = (Long) formFieldMap.get("formId");
            save = remoteSimpleDataService.save(formId, employeeId, tenantKey4Im, fieldIdValueMap);
        } catch (Exception e) {
            // Any failure in resolving the form or saving is logged and rethrown with its cause,
            // so callers see the original error.
            logger.error("e:{}", e);
            throw new RuntimeException(e);
        }
        return save;
    }

    /**
     * entity映射为1:1映射的
     */
    private Map<String, String> buildFieldNameValue(LicenseParamEntity licenseParamEntity) {
        Map<String, String> dataMap = JSON.parseObject(JSON.toJSONString(licenseParamEntity), Map.class);
        replaceToFieldName(dataMap);
        logger.info("{}", dataMap);
        return dataMap;
    }

    private void replaceToFieldName(Map<String, String> dataMap) {
        for (Map.Entry<String, String> entry : propToFieldMap.entrySet()) {
            String propName = entry.getKey();
            String fieldName = entry.getValue();
            // A property missing from the map still adds its field name with a null value, because
            // remove returns null; if "a" maps to "b", then {"a":"1"} becomes {"b":"1"}.
            dataMap.put(fieldName, dataMap.remove(propName));
        }
    }

    private void replaceToPropName(Map<String, Object> dataMap) {
        for (Map.Entry<String, String> entry : propToFieldMap.entrySet()) {
            String propName = entry.getKey();
            String fieldName = entry.getValue();
            // Reverses replaceToFieldName for query results; a missing column likewise leaves its
            // property name mapped to null.
            dataMap.put(propName, dataMap.remove(fieldName));
        }
    }

}
