// Stands in for the host platform.
package com.zalmevel.task.entity;

/** A task's base status. */
public enum SimpleTaskStatus {
    todo
}
