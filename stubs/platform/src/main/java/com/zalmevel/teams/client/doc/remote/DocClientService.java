// Stands in for the host platform.
package com.zalmevel.teams.client.doc.remote;

import com.zalmevel.teams.client.doc.domain.Document;
import java.util.List;
import java.util.Map;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

/** Documents, read from the host's document table. */
@Service
public class DocClientService {

    @Autowired
    private JdbcTemplate jdbc;

    /** The document with this id, or null when there is none. */
    public Document getById(Long id) {
        List<Map<String, Object>> rows = jdbc.queryForList("select id, name, summary from document where id = ? and delete_type = 0", id);
        if (rows.isEmpty()) {
            return null;
        }
        Document document = new Document();
        document.setId(id);
        document.setName((String) rows.get(0).get("name"));
        document.setSummary((String) rows.get(0).get("summary"));
        return document;
    }
}
