// Stands in for the host platform: the conditions of a request list.
package com.zalmevel.workflow.common.entity.list.api;

import java.util.List;
import lombok.Data;

@Data
public class RequestListConditionApiEntity {

    private List<Long> workflowIdList;

    private Long creater;

    private String requestname;

    private String requestmark;
}
