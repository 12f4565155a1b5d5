package com.zalmevel.ebuilder.datasource.api.entity;

import com.zalmevel.ebuilder.datasource.api.enums.SourceType;
import lombok.Data;

/**
 * Stand-in for the host platform: a SQL statement, Base64-encoded, for the data set service.
 */
@Data
public class ExecuteSqlEntity {

    private String sql;

    private String groupId;

    private SourceType sourceType;

    private Integer pageNo;

    private Integer pageSize;
}
