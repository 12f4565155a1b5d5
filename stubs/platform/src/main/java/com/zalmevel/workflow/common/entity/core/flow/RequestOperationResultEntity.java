// Stands in for the host platform: the result of an operation on a request.
package com.zalmevel.workflow.common.entity.core.flow;

import lombok.Data;

@Data
public class RequestOperationResultEntity {

    private Long requestId;

    private boolean status;

}
