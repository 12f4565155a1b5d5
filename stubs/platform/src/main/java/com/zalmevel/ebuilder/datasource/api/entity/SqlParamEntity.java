package com.zalmevel.ebuilder.datasource.api.entity;

import com.zalmevel.ebuilder.datasource.api.enums.SqlParamType;
import lombok.Data;

/**
 * Stand-in for the host platform: the value of one placeholder of a statement for the data set
 * service, and its type.
 */
@Data
public class SqlParamEntity {

    private SqlParamType paramType;

    private String value;
}
