// Stands in for the host platform.
package com.zalmevel.teams.entity.permission;

import com.zalmevel.teams.domain.EntityType;
import lombok.Data;

/** What a common share names: the module's records (ids, comma-separated) and the chat groups to share them with. */
@Data
public class WeaQueryParam {
    private long currentUserId;
    private int devType;
    private EntityType module;
    private String tenantKey;
    private String entityIds;
    private String shareGroups;
}
