// Stands in for the host platform: a node of a workflow path (a row of wfp_node).
package com.zalmevel.workflow.common.entity.pathdef.pathnode.base;

import lombok.Data;

@Data
public class WfpNodeBaseEntity {

    private Long id;

    private String nodeName;

}
