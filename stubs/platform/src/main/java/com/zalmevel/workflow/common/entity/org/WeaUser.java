// Stands in for the host platform: a user of the workflow engine, made from an employee row.
package com.zalmevel.workflow.common.entity.org;

import lombok.Data;

@Data
public class WeaUser {

    private Long userId;

    private String userName;
}
