// Stands in for the host platform: the parameters of creating a request on saved form data.
package com.zalmevel.workflow.common.entity.core.flow;

import com.zalmevel.workflow.common.constant.ModuleType;
import lombok.Data;

@Data
public class RequestCreateParamEntity {

    private Long formDataId;

    private Long workflowId;

    private ModuleType moduleType;

    private boolean smsRemind;

    private boolean emailRemind;

    private boolean imRemind;

    private String requestName;
}
