// Stands in for the host platform.
package com.zalmevel.teams.security.user;

/** The signed-in user, as the platform's context hands it out. */
public interface User {

    Long getEmployeeId();

    String getTenantKey();

    String getUsername();
}
