// Stands in for the host platform: the parameters of an operation on a request.
package com.zalmevel.workflow.core.api.rest.flow.entity.operate;

import com.zalmevel.teams.domain.comment.Comment;
import lombok.Data;

@Data
public class WfcRequestOperateParamDataEntity {

    private Long requestId;

    private Long workflowId;

    private String requestName;

    private String src;

    private String remark;

    private boolean create;

    private boolean verifyPer;

    private int isNextFlow;

    private String receiveOperatorInfos;

    private Comment comment;

    private Long submitToNodeId;

    private boolean enableIntervention;

    private boolean interventionGetReceiver;
}
