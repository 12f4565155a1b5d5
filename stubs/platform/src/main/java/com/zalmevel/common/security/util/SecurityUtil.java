// Stands in for the host platform.
package com.zalmevel.common.security.util;

/**
 * Stand-in for the host platform: guards for values that go into SQL text.
 */
public class SecurityUtil {

    /** The value escaped for a SQL string literal: quotes doubled, backslashes escaped. */
    public static String ecodeForSql(String value) {
        return value == null ? null : value.replace("\\", "\\\\").replace("'", "''");
    }

    /**
     * Checks that the value, where it is not blank, is a number or a comma-separated list of numbers; throws
     * IllegalArgumentException otherwise.
     */
    public static void numberCheck(String value) {
        if (value != null && !value.trim().isEmpty() && !value.trim().matches("-?\\d+(\\.\\d+)?(\\s*,\\s*-?\\d+(\\.\\d+)?)*")) {
            throw new IllegalArgumentException("not a number: " + value);
        }
    }
}
