// Stands in for the host platform.
package com.zalmevel.file.ud.api;

import com.zalmevel.eteams.file.client.file.FileObj;
import com.zalmevel.eteams.file.client.param.RemoteUploadParam;
import com.zalmevel.file.ud.common.WeaApiResult;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/** Uploads through FileUploadService and wraps the file's record. */
@Service
public class WeaverFileUploadService {

    @Autowired
    private FileUploadService fileUploadService;

    public WeaApiResult<FileObj> upload(byte[] data, Long employeeId, String contentType, RemoteUploadParam param) {
        return new WeaApiResult<>(fileUploadService.uploadLocalFile(data, employeeId, contentType, param));
    }
}
