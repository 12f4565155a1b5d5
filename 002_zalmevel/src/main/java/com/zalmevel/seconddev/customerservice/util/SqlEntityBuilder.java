/*
 * Builds the ExecuteSqlEntity that DataSetService accepts, carrying Base64-encoded SQL with its
 * group id and source type. Parameters are not set here; CmDataQueryUtil's build adds them
 * afterwards.
 */
package com.zalmevel.seconddev.customerservice.util;

import cn.hutool.core.codec.Base64;

import com.zalmevel.ebuilder.datasource.api.entity.ExecuteSqlEntity;
import com.zalmevel.ebuilder.datasource.api.enums.SourceType;

/**
 * 构造数据库组件需要的查询实体
 */
public class SqlEntityBuilder {

    /**
     * 构造查询实体，编码sql
     * @param sql
     * @param groupId
     * @param sourceType
     * @return
     */
    public static ExecuteSqlEntity build(String sql,String groupId,SourceType sourceType) {
        ExecuteSqlEntity executeSqlEntity = new ExecuteSqlEntity();
        // Callers pass plain SQL text; the encoding happens only here.
        executeSqlEntity.setSql(Base64.encode(sql));
        executeSqlEntity.setGroupId(groupId);
        executeSqlEntity.setSourceType(sourceType);
        return executeSqlEntity;
    }
}
