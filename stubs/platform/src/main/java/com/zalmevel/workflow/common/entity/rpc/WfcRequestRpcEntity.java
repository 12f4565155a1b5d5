// Stands in for the host platform: a request as the engine hands it out.
package com.zalmevel.workflow.common.entity.rpc;

import java.util.List;
import com.zalmevel.workflow.common.entity.formdef.RequestFormInfoEntity;
import lombok.Data;

@Data
public class WfcRequestRpcEntity {

    private Long workflowId;

    private String requestName;

    private Long creator;

    private List<RequestFormInfoEntity> formInfos;
}
