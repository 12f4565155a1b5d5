// Stands in for the host platform.
package com.zalmevel.task.entity;

/** A task's priority. */
public enum SimpleTaskPriority {
    normal, high, urgency
}
