// Stands in for the host platform.
package com.zalmevel.eteams.file.client.remote;

import com.zalmevel.eteams.file.client.file.FileObj;
import com.zalmevel.teams.domain.EntityType;
import java.util.List;
import java.util.Map;
import java.util.HashMap;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.simple.SimpleJdbcInsert;
import org.springframework.stereotype.Service;

/** File records, read from and written to the host's file_obj table. */
@Service
public class FileClientService {

    @Autowired
    private JdbcTemplate jdbc;

    /** The record of this file, or null when there is none. */
    public FileObj getById(Long id) {
        List<Map<String, Object>> rows = jdbc.queryForList("select * from file_obj where id = ?", id);
        if (rows.isEmpty()) {
            return null;
        }
        Map<String, Object> row = rows.get(0);
        FileObj file = new FileObj();
        file.setId(id);
        file.setName((String) row.get("name"));
        file.setSize(((Number) row.get("size")).longValue());
        file.setContentType((String) row.get("content_type"));
        String module = (String) row.get("module");
        for (EntityType type : EntityType.values()) {
            if (type.name().equals(module)) {
                file.setModule(type);
            }
        }
        file.setDocId(((Number) row.get("doc_id")).longValue());
        file.setRefId(((Number) row.get("ref_id")).longValue());
        file.setCreator(row.get("creator") == null ? null : ((Number) row.get("creator")).longValue());
        file.setObjectKey((String) row.get("object_key"));
        return file;
    }

    /** Attaches these files to the record refId. */
    public void updateRefId(Long refId, Long[] ids) {
        for (Long id : ids) {
            jdbc.update("update file_obj set ref_id = ? where id = ?", refId, id);
        }
    }

    /** Records a file whose bytes are already held elsewhere (an upload made beforehand); answers the new record. */
    public FileObj save(FileObj file) {
        Map<String, Object> row = new HashMap<>();
        row.put("name", file.getName());
        row.put("size", file.getSize());
        row.put("content_type", file.getContentType());
        row.put("module", file.getModule() == null ? null : file.getModule().name());
        row.put("doc_id", file.getDocId());
        row.put("ref_id", file.getRefId());
        row.put("creator", file.getCreator());
        row.put("object_key", file.getObjectKey());
        long id = new SimpleJdbcInsert(jdbc).withTableName("file_obj").usingColumns(row.keySet().toArray(new String[0]))
                .usingGeneratedKeyColumns("id").executeAndReturnKey(row).longValue();
        return getById(id);
    }
}
