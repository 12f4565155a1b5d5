// Stands in for the host platform: an operation of a request (a row of wfc_operate).
package com.zalmevel.workflow.core.api.rest.flow.entity.operate;

import java.util.Date;
import com.zalmevel.workflow.common.constant.core.flow.OperateRemarkEnum;
import lombok.Data;

@Data
public class WfcOperateEntityDto {

    private Long userId;

    private Long nodeId;

    private OperateRemarkEnum preIsRemark;

    private Date receiveDatetime;
}
