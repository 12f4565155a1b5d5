// Stands in for the host platform.
package com.zalmevel.teams.service.share;

import com.zalmevel.teams.entity.permission.WeaQueryParam;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

/** Shares of any module's records with chat groups, kept in the host's share_entry table. */
@Service
public class WeaCommShareService {

    @Autowired
    private JdbcTemplate jdbc;

    /** Shares each of the param's records with each of its groups. */
    public void shareAllCommon(WeaQueryParam param) {
        for (String entityId : param.getEntityIds().split(",")) {
            for (String group : param.getShareGroups().split(",")) {
                if (entityId.trim().isEmpty() || group.trim().isEmpty()) {
                    continue;
                }
                jdbc.update("insert into share_entry (module, entity_id, entry_type, sid, share_type, creator, tenant_key)"
                        + " values (?, ?, 'group', ?, ?, ?, ?)", param.getModule().name(), Long.valueOf(entityId.trim()),
                        Long.valueOf(group.trim()), String.valueOf(param.getDevType()), param.getCurrentUserId(), param.getTenantKey());
            }
        }
    }
}
