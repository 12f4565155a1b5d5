// Stands in for the host platform.
package com.zalmevel.teams.crm.share;

import com.zalmevel.teams.domain.EntityType;
import lombok.AllArgsConstructor;
import lombok.Data;

/** A share of a record (a customer) with a user, at a share level. */
@Data
@AllArgsConstructor
public class ShareEntry {
    private Long id;
    private Long entityId;
    private Long sid;
    private int shareLevel;
    private EntryType entryType;
    private EntityType module;
    private ShareType shareType;
}
