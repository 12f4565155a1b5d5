// Stands in for the host platform: a user's rights on a request.
package com.zalmevel.workflow.common.entity.core.flow;

import lombok.Data;

@Data
public class RequestUserAuthorityDataEntity {

    private boolean canView;
}
