// Stands in for the host platform.
package com.zalmevel.teams.crm.share;

/** How a customer share entry was given. */
public enum ShareType {
    participants
}
