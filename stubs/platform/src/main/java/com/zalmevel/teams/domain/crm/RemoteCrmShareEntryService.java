// Stands in for the host platform.
package com.zalmevel.teams.domain.crm;

import com.zalmevel.teams.crm.share.ShareEntry;
import com.zalmevel.teams.domain.EntityType;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

/** Customer shares, kept in the host's share_entry table. */
@Service
public class RemoteCrmShareEntryService {

    /** The level that a customer's manager has on it. */
    private static final int MANAGER_LEVEL = 3;

    @Autowired
    private JdbcTemplate jdbc;

    /** The highest level that the user has on the customer: its manager's, or a share's; 0 for none. */
    public int getPermission(Long userId, Long customerId, String tenantKey) {
        Integer managers = jdbc.queryForObject("select count(*) from customer where id = ? and manager = ? and tenant_key = ?",
                Integer.class, customerId, userId, tenantKey);
        if (managers != null && managers > 0) {
            return MANAGER_LEVEL;
        }
        Integer level = jdbc.queryForObject("select max(share_level) from share_entry where module = ? and entity_id = ?"
                + " and entry_type = 'user' and sid = ?", Integer.class, EntityType.customer.name(), customerId, userId);
        return level == null ? 0 : level;
    }

    public void saveShareEntry(ShareEntry entry) {
        jdbc.update("insert into share_entry (module, entity_id, entry_type, sid, share_level, share_type) values (?, ?, ?, ?, ?, ?)",
                entry.getModule().name(), entry.getEntityId(), entry.getEntryType().name(), entry.getSid(),
                entry.getShareLevel(), entry.getShareType().name());
    }
}
