/*
 * MyBatis mapper with the same two lookups as EbuilderBaseMapper: a form id by table name, then a
 * form field by that id.
 */
package com.zalmevel.seconddev.portal.mapper.portal;

import com.zalmevel.common.form.metadata.field.FormField;
import com.zalmevel.seconddev.portal.entity.param.BaseParam;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface EteamsBaseMapper {

    long getFormIdByTableName(@Param("param") BaseParam param,
                              @Param("tableName") String tableName);

    /**
     * Takes the id from getFormIdByTableName, whose primitive long cannot represent a missing row.
     */
    FormField getFormFieldByFieldName(@Param("param") BaseParam param,
                                      @Param("formId") long formId,
                                      @Param("fieldName") String fieldName);
}
