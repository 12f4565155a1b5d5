package com.zalmevel.seconddev.cm.service.impl;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.seconddev.cm.annotation.TableRef;
import com.zalmevel.seconddev.cm.rpcutil.CmRemoteSimpleDataService;
import com.zalmevel.seconddev.cm.service.TodoOrmService;
import com.zalmevel.seconddev.cm.util.OrmUtil;
import com.zalmevel.seconddev.customerservice.util.CmDataQueryUtil;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 建模表的简单 ORM：查询结果按字段名转成实体（OrmUtil.getRecordSetObject），删除走表单服务，
 * 表名取实体上 @TableRef 的 e10
 */
@Service
public class TodoOrmServiceImpl<T> implements TodoOrmService<T> {

    @Autowired
    private CmDataQueryUtil cmDataQueryUtil;

    @Autowired
    private CmRemoteSimpleDataService cmRemoteSimpleDataService;

    @Override
    public List<T> selectList(String sql, Class<T> entityClass) throws IllegalAccessException, InstantiationException {
        List<T> list = new ArrayList<>();
        for (Map<String, Object> row : cmDataQueryUtil.ebQueryList(sql)) {
            list.add(entityClass.cast(OrmUtil.getRecordSetObject(entityClass, row)));
        }
        return list;
    }

    /** 第一条记录，无记录时为 null */
    @Override
    public T selectOne(String sql, Class<T> entityClass) throws IllegalAccessException, InstantiationException {
        Map<String, Object> row = cmDataQueryUtil.ebQueryOne(sql);
        return row == null ? null : entityClass.cast(OrmUtil.getRecordSetObject(entityClass, row));
    }

    @Override
    public WeaResult<Map<String, Object>> deleteRecord(SimpleEmployee simpleEmployee, Long id, T entityClass) {
        String tableName = entityClass.getClass().getAnnotation(TableRef.class).e10();
        return cmRemoteSimpleDataService.deleteRecord(simpleEmployee.getEmployeeId(), simpleEmployee.getTenantKey4Im(), id, tableName);
    }
}
