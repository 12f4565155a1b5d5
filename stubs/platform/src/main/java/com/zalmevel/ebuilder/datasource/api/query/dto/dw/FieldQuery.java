package com.zalmevel.ebuilder.datasource.api.query.dto.dw;

import com.zalmevel.ebuilder.datasource.api.enums.SourceType;
import lombok.Data;

/**
 * Stand-in for the host platform: a query for the fields (columns) of one data set.
 */
@Data
public class FieldQuery {

    private SourceType sourceType;

    private String sourceId;

    private String groupId;
}
