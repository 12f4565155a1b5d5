/*
 * Declares generic data access over type T: reading SQL results into instances of a given class as
 * a list or a single object, and deleting a record by id for an employee.
 */
package com.zalmevel.seconddev.cm.service;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.List;
import java.util.Map;

public interface TodoOrmService<T> {

    public List<T> selectList(String sql, Class<T> entityClass) throws IllegalAccessException, InstantiationException;

    public T selectOne(String sql, Class<T> entityClass)
            throws IllegalAccessException, InstantiationException;

    public WeaResult<Map<String, Object>> deleteRecord(SimpleEmployee simpleEmployee, Long id, T entityClass);
}
