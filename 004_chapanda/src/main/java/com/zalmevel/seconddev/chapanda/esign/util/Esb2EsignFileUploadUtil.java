/*
 * Downloads a file with a plain GET and stores its bytes in the file service as a new document.
 * uploadFile fetches the URL and, only on HTTP 200, passes the open response to createDocInfo.
 * createDocInfo reads the body, appends ".pdf" to the name and uploads the bytes as
 * Constants.LongSysUserId into the given folder. createDocInfo2 runs the same upload with a fixed
 * name and Constants.htwjFolderId. A failed download, an empty body or an upload exception all
 * lead to an empty FileObj being returned rather than an exception.
 */
package com.zalmevel.seconddev.chapanda.esign.util;

import com.zalmevel.eteams.file.client.file.FileObj;
import com.zalmevel.eteams.file.client.param.RemoteUploadParam;
import com.zalmevel.file.ud.api.FileUploadService;
import com.zalmevel.seconddev.chapanda.esign.constant.Constants;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class Esb2EsignFileUploadUtil {

    private static final Logger log = LoggerFactory.getLogger(Esb2EsignFileUploadUtil.class);

    /**
     * Injected by Spring, so the upload only works when the class is used as a container-managed
     * bean.
     */
    @Autowired
    private FileUploadService fileUploadService;

    /**
     * 下载文件并上传到文件服务
     * @param downloadUrl:待保存文件的downloadUrl地址
     * @param fileName:待保存文件的文件名称
     */
    public FileObj uploadFile(String downloadUrl, String fileName, Long folderid){
        // Unlike the other e-sign calls in this package, this request carries no project or
        // signature headers.
        OkHttpClient client = new OkHttpClient().newBuilder().build();
        FileObj fileObj = new FileObj();
        log.error("downloadUrl:{}", downloadUrl);
        try {
            Request request = new Request.Builder()
                    .url(downloadUrl)
                    .method("GET", null)
                    .build();
            Response response = client.newCall(request).execute();
            log.error("code:{}", response.code());
            log.error("isSuccessful:{}", response.isSuccessful());

            // Any status other than 200, including other 2xx codes, skips the upload and returns
            // the empty FileObj created above.
            if(200 == response.code()){
                //创建文档存储的信息
                fileObj = this.createDocInfo(response, fileName, folderid);
            }
            return fileObj;
        } catch (IOException e) {
            log.error("e:"+e.getMessage());
            throw new RuntimeException(e);
        }
    }

    /**
     * Public, and it checks isSuccessful itself, so it can also be called directly with any
     * response.
     */
    public FileObj createDocInfo(Response response, String fileName, Long folderid){
        FileObj fileObj = new FileObj();
        if (response.isSuccessful()){
            try {
                // The length is read before bytes() consumes the body. It is -1 when the server
                // sent no length, and that value is what gets passed as the upload size.
                long fileSize = response.body().contentLength();
                byte[] fileByte = response.body().bytes();
                log.error("fileByte:{}", fileByte.length);

                // A zero-length body is not uploaded, and the empty FileObj is returned.
                if(fileByte.length>0){
                    // The suffix is always added, so "contract" is stored as "contract.pdf" and
                    // "a.pdf" becomes "a.pdf.pdf".
                    String filename = fileName+".pdf";
                    // The upload time, in epoch milliseconds, is used as the file's last-modified
                    // value.
                    String lastModified = String.valueOf(System.currentTimeMillis());
                    RemoteUploadParam remoteUploadParam = new RemoteUploadParam(filename,lastModified,"document");
                    remoteUploadParam.setFolderId(folderid);
                    remoteUploadParam.setCreateDoc(true);
                    remoteUploadParam.setSize(fileSize);
                    log.error("LongSysUserId:{}", Constants.LongSysUserId);
                    //执行上传操作
                    fileObj = fileUploadService.uploadLocalFile(fileByte, Constants.LongSysUserId, "application/octet-stream",remoteUploadParam);
                    log.error("fileObj:{}", fileObj.toString());
                }
            }catch (Exception e){
                e.printStackTrace();
                // Exceptions from reading or uploading are logged and not rethrown, so the caller
                // gets the empty FileObj.
                log.error("e:{}", e);
            }
        }
        return fileObj;
    }
    /**
     * Unlike createDocInfo, this method has no empty-body check, uses a fixed file name and a
     * fixed folder from Constants, and takes no caller-supplied name or folder.
     */
    public FileObj createDocInfo2(Response response){
        FileObj fileObj = new FileObj();
        if (response.isSuccessful()){
            InputStream inputStream = null;
            try {
                inputStream = response.body().byteStream();
                long fileSize = response.body().contentLength();
                byte[] fileByte = response.body().bytes();
                log.error("fileByte:{}", fileByte.length);

                String filename = "测试合同11.pdf";
                String lastModified = String.valueOf(System.currentTimeMillis());
                RemoteUploadParam remoteUploadParam = new RemoteUploadParam(filename,lastModified,"document");
                remoteUploadParam.setFolderId(Constants.htwjFolderId);
                remoteUploadParam.setCreateDoc(true);
                remoteUploadParam.setSize(fileSize);
                log.error("LongSysUserId:{}", Constants.LongSysUserId);
                //执行上传操作
                fileObj = fileUploadService.uploadLocalFile(fileByte, Constants.LongSysUserId, "application/octet-stream",remoteUploadParam);
                log.error("fileObj:{}", fileObj.toString());
                inputStream.close();
            }catch (Exception e){
                e.printStackTrace();
                log.error("e:{}", e);
            }finally {
                try {
                    if(inputStream != null){
                        inputStream.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return fileObj;
    }
}
