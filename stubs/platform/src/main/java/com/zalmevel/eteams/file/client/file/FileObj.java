// Stands in for the host platform.
package com.zalmevel.eteams.file.client.file;

import com.zalmevel.teams.domain.EntityType;
import lombok.Data;

/** A row of the host's file_obj table: an uploaded file's record. */
@Data
public class FileObj {
    private Long id;
    private String name;
    private long size;
    private String contentType;
    private EntityType module;
    /** The document that holds the file, 0 when none. */
    private long docId;
    /** The record that the file is attached to, 0 when none. */
    private long refId;
    private Long creator;
    /** Where the file's content is kept in object storage. */
    private String objectKey;

    public Long getFileid() {
        return id;
    }
}
