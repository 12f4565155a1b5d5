// Stands in for the host platform.
package com.zalmevel.authority.api.entity;

import lombok.Data;

/** A role that an employee is a member of, with the level of that membership. */
@Data
public class AuthRole {
    private Long id;
    private String name;
    private Integer currentMemberLevel;
}
