// Stands in for the host platform.
package com.zalmevel.teams.attend.enums;

/** The kind of an attendance day. */
public enum AttendDayType {
    WORK("work"),
    REST("rest"),
    HOLIDAY("holiday");

    private final String msg;

    AttendDayType(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
