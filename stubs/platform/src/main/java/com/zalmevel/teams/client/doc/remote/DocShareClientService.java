// Stands in for the host platform.
package com.zalmevel.teams.client.doc.remote;

import com.zalmevel.teams.domain.EntityType;
import java.util.List;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

/** Document shares, kept in the host's share_entry table (module 'document'). */
@Service
public class DocShareClientService {

    @Autowired
    private JdbcTemplate jdbc;

    /**
     * Shares each document with each department and each user at the given level, recording the
     * module and record that the share came from and who gave it. A document already shared
     * with a target is shared again only when override is set, replacing the earlier share.
     */
    public void addUserShareForModule(List<Long> docIds, List<Long> departmentIds, List<Long> userIds, int shareLevel,
                                      boolean override, EntityType module, long sourceId, Long operator, String tenantKey) {
        for (Long docId : docIds) {
            share(docId, "department", departmentIds, shareLevel, override, module, sourceId, operator, tenantKey);
            share(docId, "user", userIds, shareLevel, override, module, sourceId, operator, tenantKey);
        }
    }

    /**
     * Shares each document with everyone (entry type "all") at the given level, recording the
     * module and record that the share came from and who gave it; override as above.
     */
    public void addAllShareForModule(List<Long> docIds, int shareLevel, boolean override, EntityType module,
                                     long sourceId, Long operator, String tenantKey) {
        for (Long docId : docIds) {
            share(docId, "all", java.util.Collections.singletonList(0L), shareLevel, override, module, sourceId, operator, tenantKey);
        }
    }

    private void share(Long docId, String entryType, List<Long> targets, int shareLevel, boolean override,
                       EntityType module, long sourceId, Long operator, String tenantKey) {
        for (Long target : targets) {
            String where = " from share_entry where module = 'document' and entity_id = ? and entry_type = ? and sid = ?";
            Integer existing = jdbc.queryForObject("select count(*)" + where, Integer.class, docId, entryType, target);
            if (existing != null && existing > 0) {
                if (!override) {
                    continue;
                }
                jdbc.update("delete" + where, docId, entryType, target);
            }
            jdbc.update("insert into share_entry (module, entity_id, entry_type, sid, share_level, source_module, source_id, creator, tenant_key)"
                    + " values ('document', ?, ?, ?, ?, ?, ?, ?, ?)", docId, entryType, target, shareLevel,
                    module == null ? null : module.name(), sourceId, operator, tenantKey);
        }
    }
}
