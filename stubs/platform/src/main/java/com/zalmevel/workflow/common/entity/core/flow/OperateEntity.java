// Stands in for the host platform: an operator of a request (a row of wfc_operate).
package com.zalmevel.workflow.common.entity.core.flow;

import com.zalmevel.workflow.common.constant.core.flow.OperateRemarkEnum;
import lombok.Data;

@Data
public class OperateEntity {

    private Long userId;

    private Long nodeId;

    private OperateRemarkEnum isRemark;
}
