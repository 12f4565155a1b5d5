// Stands in for the host platform.
package com.zalmevel.teams.domain.department;

import lombok.Data;

/** A row of the host's department table. */
@Data
public class SimpleDepartment {
    private Long id;
    private String name;
    private String code;
    private Long subCompanyId;
}
