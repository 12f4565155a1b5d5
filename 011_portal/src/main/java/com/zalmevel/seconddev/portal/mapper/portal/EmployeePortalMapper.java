/*
 * Empty MyBatis mapper interface that declares no query methods.
 */
package com.zalmevel.seconddev.portal.mapper.portal;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface EmployeePortalMapper {



}
