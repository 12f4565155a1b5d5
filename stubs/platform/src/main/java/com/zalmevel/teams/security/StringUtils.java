// Stands in for the host platform.
package com.zalmevel.teams.security;

/** String checks of the platform's security module. */
public class StringUtils {

    public static boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }

    public static boolean isNotBlank(String value) {
        return !isBlank(value);
    }
}
