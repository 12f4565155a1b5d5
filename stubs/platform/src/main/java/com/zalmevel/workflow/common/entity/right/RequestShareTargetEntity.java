// Stands in for the host platform: who a request is shared with.
package com.zalmevel.workflow.common.entity.right;

import java.util.List;
import lombok.Data;

@Data
public class RequestShareTargetEntity {

    private Long shareObjId;

    private int shareType;

    private Integer minSeclevel;

    private Integer maxSeclevel;

    private List<Integer> permissionTypeList;
}
