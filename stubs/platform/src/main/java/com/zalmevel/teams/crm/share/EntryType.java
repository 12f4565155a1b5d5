// Stands in for the host platform.
package com.zalmevel.teams.crm.share;

/** Who a customer share entry names. */
public enum EntryType {
    user
}
