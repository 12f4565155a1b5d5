// Stands in for the host platform: a department, made from a department row.
package com.zalmevel.workflow.common.entity.org;

import lombok.Data;

@Data
public class WeaDepartMent {

    private Long departMentId;

    private String departMentName;
}
