// Stands in for the host platform.
package com.zalmevel.eteams.file.client.param;

import lombok.Data;

/** What an upload names: the file, its module, and the document folder when a document is made. */
@Data
public class RemoteUploadParam {
    private String fileName;
    private String lastModified;
    private String module;
    private Long folderId;
    private boolean createDoc;
    private long size;

    public RemoteUploadParam(String fileName, String lastModified, String module) {
        this.fileName = fileName;
        this.lastModified = lastModified;
        this.module = module;
    }
}
