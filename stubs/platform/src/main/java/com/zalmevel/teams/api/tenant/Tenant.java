// Stands in for the host platform.
package com.zalmevel.teams.api.tenant;

import lombok.Data;

/** A tenant of the platform, named by its key. */
@Data
public class Tenant {
    private String tenantKey;
}
