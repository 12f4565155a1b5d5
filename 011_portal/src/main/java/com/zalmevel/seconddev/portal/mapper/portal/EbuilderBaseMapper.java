/*
 * MyBatis mapper for form metadata: a form id from a table name, a field from that form id,
 * template detail rows, and an object id from a table name.
 */
package com.zalmevel.seconddev.portal.mapper.portal;

import com.zalmevel.common.form.datasource.FormdataTemplateDetails;
import com.zalmevel.common.form.metadata.field.FormField;
import com.zalmevel.seconddev.portal.entity.param.BaseParam;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * 获取模板基本信息
 */
@Mapper
public interface EbuilderBaseMapper {

    /**
     * Primitive long return: if no row matches, MyBatis throws instead of returning zero.
     */
    long getFormIdByTableName(@Param("param") BaseParam param,
                              @Param("tableName") String tableName);

    FormField getFormFieldByFieldName(@Param("param") BaseParam param,
                                      @Param("formId") long formId,
                                      @Param("fieldName") String fieldName);

    List<FormdataTemplateDetails> getFormdataTemplateDetails(@Param("param") BaseParam param,
                                                             @Param("templateId") long templateId);

    /**
     * Boxed Long, unlike getFormIdByTableName, so an unmatched table name yields null.
     */
    Long getObjIdByTableName(@Param("param") BaseParam param,
                             @Param("tableName") String tableName);
}
