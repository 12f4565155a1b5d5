package com.zalmevel.ebuilder.datasource.api.query.dto.dw;

import com.zalmevel.ebuilder.datasource.api.enums.SourceType;
import lombok.Data;

/**
 * Stand-in for the host platform: a query for the data groups of a source type.
 */
@Data
public class GroupQuery {

    private SourceType sourceType;

    private Boolean showSqlDataset;

    private DynamicParamDto dynamicParamDto;
}
