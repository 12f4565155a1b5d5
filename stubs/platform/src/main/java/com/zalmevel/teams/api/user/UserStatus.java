// Stands in for the host platform.
package com.zalmevel.teams.api.user;

/** An employee's status, as the employee table's status column holds it. */
public enum UserStatus {
    normal("正常"),
    unavailable("停用");

    private final String description;

    UserStatus(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
