// Stands in for the host platform: the request whose view right is asked for.
package com.zalmevel.workflow.common.entity.core.flow;

import com.zalmevel.workflow.common.constant.ModuleType;
import lombok.Data;

@Data
public class RequestViewParamEntity {

    private ModuleType module;

    private Long requestId;
}
