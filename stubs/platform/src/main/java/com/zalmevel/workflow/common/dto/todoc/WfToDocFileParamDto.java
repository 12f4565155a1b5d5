// Stands in for the host platform: the parameters of turning a request into a document.
package com.zalmevel.workflow.common.dto.todoc;

import lombok.Data;

@Data
public class WfToDocFileParamDto {

    private Long requestId;

    private boolean keepSign;

    private int layoutType;

    private Long layoutId;

    private boolean offlineHtml;

    private boolean onlineHtml;

    private boolean pdf;

    private Long nodeId;

    private boolean hideSysArea;

    private boolean hideRelateMatterArea;
}
