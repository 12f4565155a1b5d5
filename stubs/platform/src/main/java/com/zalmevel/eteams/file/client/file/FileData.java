// Stands in for the host platform.
package com.zalmevel.eteams.file.client.file;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import lombok.Data;

/** A downloaded file: its record, its bytes and the address that the bytes are kept at. */
@Data
public class FileData {
    private FileObj fileObj;
    private byte[] data;
    private String loadUrl;

    public InputStream getInputStream() {
        return new ByteArrayInputStream(data);
    }
}
