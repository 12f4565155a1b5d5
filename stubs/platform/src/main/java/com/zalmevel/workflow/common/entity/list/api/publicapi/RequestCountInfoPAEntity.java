// Stands in for the host platform: the count of a request list.
package com.zalmevel.workflow.common.entity.list.api.publicapi;

import lombok.Data;

@Data
public class RequestCountInfoPAEntity {

    private Long count;
}
