package com.zalmevel.ebuilder.datasource.api.query.dto.dw;

import lombok.Data;

/**
 * Stand-in for the host platform: the user and tenant that a data set query runs for.
 */
@Data
public class DynamicParamDto {

    private Long userId;

    private String tenantKey;
}
