// Stands in for the host platform.
package com.zalmevel.file.ud.api;

import com.zalmevel.eteams.file.client.file.FileObj;
import com.zalmevel.eteams.file.client.param.RemoteUploadParam;
import com.zalmevel.eteams.file.client.remote.FileClientService;
import com.zalmevel.teams.domain.user.EmployeeTable;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import org.apache.commons.io.IOUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.simple.SimpleJdbcInsert;
import org.springframework.stereotype.Service;

/**
 * Uploads: the bytes go to a file in the folder that the setting host.file.dir names, named by
 * the record's id; the record goes to the host's file_obj table. When the upload asks for a
 * document, a row of the document table in the given folder holds the file.
 */
@Service
public class FileUploadService {

    @Autowired
    private JdbcTemplate jdbc;

    @Autowired
    private FileClientService fileClientService;

    @Value("${host.file.dir}")
    private String fileDir;

    public FileObj uploadLocalFile(InputStream input, Long employeeId, String contentType, RemoteUploadParam param) {
        try {
            return uploadLocalFile(IOUtils.toByteArray(input), employeeId, contentType, param);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public FileObj uploadLocalFile(byte[] data, Long employeeId, String contentType, RemoteUploadParam param) {
        long docId = 0;
        if (param.isCreateDoc()) {
            SimpleEmployee creator = EmployeeTable.get(employeeId);
            Map<String, Object> doc = new HashMap<>();
            doc.put("name", param.getFileName());
            doc.put("folder_id", param.getFolderId());
            doc.put("creator", employeeId);
            doc.put("tenant_key", creator == null ? null : creator.getTenantKey());
            docId = new SimpleJdbcInsert(jdbc).withTableName("document").usingColumns(doc.keySet().toArray(new String[0]))
                    .usingGeneratedKeyColumns("id").executeAndReturnKey(doc).longValue();
        }
        Map<String, Object> row = new HashMap<>();
        row.put("name", param.getFileName());
        row.put("size", data.length);
        row.put("content_type", contentType);
        row.put("module", param.getModule());
        row.put("doc_id", docId);
        row.put("creator", employeeId);
        long id = new SimpleJdbcInsert(jdbc).withTableName("file_obj").usingColumns(row.keySet().toArray(new String[0]))
                .usingGeneratedKeyColumns("id").executeAndReturnKey(row).longValue();
        File file = new File(fileDir, String.valueOf(id));
        file.getParentFile().mkdirs();
        try {
            Files.write(file.toPath(), data);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return fileClientService.getById(id);
    }
}
