package com.zalmevel.ebuilder.datasource.api.query.dto.dw;

import com.zalmevel.ebuilder.datasource.api.enums.SourceType;
import lombok.Data;

/**
 * Stand-in for the host platform: a query for one page of the data sets (tables) of a group.
 */
@Data
public class TableQuery {

    private SourceType sourceType;

    private String groupId;

    private Integer pageNo;

    private Integer pageSize;
}
