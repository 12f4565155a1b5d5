// Stands in for the host platform: a form bound to a workflow (a row of wfp_relateform).
package com.zalmevel.workflow.common.entity.formdef;

import lombok.Data;

@Data
public class WfFormEntity {

    private Long id;
}
