// Stands in for the host platform: the request that is shared.
package com.zalmevel.workflow.common.entity.right;

import lombok.Data;

@Data
public class RequestShareSourceEntity {

    private Long requestid;
}
