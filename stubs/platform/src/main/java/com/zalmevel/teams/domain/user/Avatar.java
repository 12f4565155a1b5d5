// Stands in for the host platform.
package com.zalmevel.teams.domain.user;

import lombok.Data;

/** An employee's picture: the address in the employee table's avatar column. */
@Data
public class Avatar {
    private String url;
}
