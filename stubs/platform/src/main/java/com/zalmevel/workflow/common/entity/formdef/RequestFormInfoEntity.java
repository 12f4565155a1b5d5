// Stands in for the host platform: the form data of a request.
package com.zalmevel.workflow.common.entity.formdef;

import lombok.Data;

@Data
public class RequestFormInfoEntity {

    private Long dataId;
}
