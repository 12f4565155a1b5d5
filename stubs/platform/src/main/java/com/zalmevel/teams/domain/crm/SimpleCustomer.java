// Stands in for the host platform.
package com.zalmevel.teams.domain.crm;

import lombok.Data;

/** A row of the host's customer table. */
@Data
public class SimpleCustomer {
    private Long id;
    private String name;
}
