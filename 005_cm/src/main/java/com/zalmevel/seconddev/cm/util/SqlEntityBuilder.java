/*
 * Wraps a SQL string, Base64-encoded with Hutool, together with a group id and source type into an
 * ExecuteSqlEntity; RestoreUtil.getExecuteSqlEntity builds the same entity.
 */
package com.zalmevel.seconddev.cm.util;

import cn.hutool.core.codec.Base64;

import com.zalmevel.ebuilder.datasource.api.entity.ExecuteSqlEntity;
import com.zalmevel.ebuilder.datasource.api.enums.SourceType;

public class SqlEntityBuilder {
    public static ExecuteSqlEntity build(String sql, String groupId, SourceType sourceType) {
        ExecuteSqlEntity executeSqlEntity = new ExecuteSqlEntity();
        executeSqlEntity.setSql(Base64.encode(sql));
        executeSqlEntity.setGroupId(groupId);
        executeSqlEntity.setSourceType(sourceType);
        return executeSqlEntity;
    }
}
