// Stands in for the host platform: the result of an operation on a request.
package com.zalmevel.workflow.core.api.rest.flow.entity.operate;

import lombok.Data;

@Data
public class WfcRequestOperationResultDto {

    private Long requestId;
}
