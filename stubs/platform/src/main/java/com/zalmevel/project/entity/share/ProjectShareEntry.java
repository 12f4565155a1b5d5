// Stands in for the host platform.
package com.zalmevel.project.entity.share;

import com.zalmevel.teams.domain.EntityType;
import lombok.Data;

/** A share of a project record (a task) with a user in a role. */
@Data
public class ProjectShareEntry {
    private Long entityId;
    private Long sid;
    private ProjectEntryType entryType;
    private EntityType module;
    private ProjectShareType shareType;
    private Long roleId;
}
