package com.zalmevel.ebuilder.datasource.api.entity;

import com.zalmevel.ebuilder.datasource.api.enums.SourceType;
import lombok.Data;

import java.util.List;

/**
 * Stand-in for the host platform: a SQL statement, Base64-encoded, for the data set service, with
 * the values of its placeholders in order.
 */
@Data
public class ExecuteSqlEntity {

    private String sql;

    private String groupId;

    private String groupKey;

    private String tableId;

    private SourceType sourceType;

    private List<SqlParamEntity> params;

    private Integer pageNo;

    private Integer pageSize;
}
