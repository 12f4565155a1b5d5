// Stands in for the host platform.
package com.zalmevel.common.component.table.type;

/**
 * Stand-in for the host platform: whether a table's rows can be checked.
 */
public enum WeaTableTypeEnum {
    NONE, CHECKBOX
}
