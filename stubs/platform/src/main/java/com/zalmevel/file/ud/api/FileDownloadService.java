// Stands in for the host platform.
package com.zalmevel.file.ud.api;

import com.zalmevel.eteams.file.client.file.FileData;
import com.zalmevel.eteams.file.client.file.FileObj;
import com.zalmevel.eteams.file.client.remote.FileClientService;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/** Downloads: the record from file_obj, the bytes from the folder that host.file.dir names. */
@Service
public class FileDownloadService {

    @Autowired
    private FileClientService fileClientService;

    @Value("${host.file.dir}")
    private String fileDir;

    /** The file with its bytes, or null when no record has this id. */
    public FileData downloadFile(Long fileId) {
        FileObj fileObj = fileClientService.getById(fileId);
        if (fileObj == null) {
            return null;
        }
        File file = new File(fileDir, String.valueOf(fileId));
        FileData fileData = new FileData();
        fileData.setFileObj(fileObj);
        try {
            fileData.setData(Files.readAllBytes(file.toPath()));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        fileData.setLoadUrl(file.toURI().toString());
        return fileData;
    }
}
