// Stands in for the host platform.
package com.zalmevel.task.entity;

import lombok.Data;

/** A task's custom status: the id in the task table's status_id column. */
@Data
public class TaskStatusCustom {
    private Long statusId;
}
