// Stands in for the host platform.
package com.zalmevel.teams.domain.crm.contact;

import com.zalmevel.teams.domain.crm.SimpleCustomer;
import lombok.Data;

/** A row of the host's contact table, with its customer. */
@Data
public class SimpleContact {
    private Long id;
    private String username;
    private String email;
    private String telephone;
    private SimpleCustomer customer;
}
