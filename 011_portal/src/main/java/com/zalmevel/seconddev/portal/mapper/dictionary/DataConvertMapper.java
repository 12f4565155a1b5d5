/*
 * MyBatis mapper that resolves a name of a given type to a Long id; the boxed return lets an
 * unmatched name come back as null.
 */
package com.zalmevel.seconddev.portal.mapper.dictionary;

import com.zalmevel.seconddev.portal.entity.param.BaseParam;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface DataConvertMapper {

    Long getIdByName(@Param("param") BaseParam param,
                     @Param("type") String type,
                     @Param("name") String name);

}
