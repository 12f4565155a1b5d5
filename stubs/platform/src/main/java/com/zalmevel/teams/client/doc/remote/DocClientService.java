// Stands in for the host platform.
package com.zalmevel.teams.client.doc.remote;

import com.zalmevel.teams.client.doc.domain.Document;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.List;
import java.util.Map;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.support.GeneratedKeyHolder;
import org.springframework.jdbc.support.KeyHolder;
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

    /**
     * Creates a document in the folder, with the creator, and attaches the files (their doc_id
     * becomes the new document's id). Answers the document with its new id.
     */
    public Document create(String name, String summary, long folderId, Long creator, String tenantKey, List<Long> fileIds) {
        KeyHolder key = new GeneratedKeyHolder();
        jdbc.update(con -> {
            PreparedStatement ps = con.prepareStatement("insert into document (name, summary, folder_id, creator, tenant_key)"
                    + " values (?, ?, ?, ?, ?)", Statement.RETURN_GENERATED_KEYS);
            ps.setString(1, name);
            ps.setString(2, summary);
            ps.setLong(3, folderId);
            ps.setObject(4, creator);
            ps.setString(5, tenantKey);
            return ps;
        }, key);
        Document document = new Document();
        document.setId(key.getKey().longValue());
        document.setName(name);
        document.setSummary(summary);
        if (fileIds != null) {
            for (Long fileId : fileIds) {
                jdbc.update("update file_obj set doc_id = ? where id = ?", document.getId(), fileId);
            }
        }
        return document;
    }
}
