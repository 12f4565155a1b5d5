// Stands in for the host platform.
package com.zalmevel.project.entity.share;

/** Who a project share entry names. */
public enum ProjectEntryType {
    user
}
