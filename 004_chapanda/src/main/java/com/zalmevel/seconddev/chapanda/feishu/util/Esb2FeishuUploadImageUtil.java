/*
 * Uploads a stored file as an image and returns the image key from the reply. uploadImage takes a
 * token from the shared token cache and downloads the file by id. It reads the whole stream into
 * bytes, URL-encodes the file name, and passes the bytes and name to uploadImageByte, which POSTs
 * a multipart form. uploadImage then reads data.image_key when the reply code is "0"; other
 * outcomes leave the key empty.
 */
package com.zalmevel.seconddev.chapanda.feishu.util;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.eteams.file.client.file.FileData;
import com.zalmevel.file.ud.api.FileDownloadService;
import com.zalmevel.seconddev.chapanda.feishu.constant.Constants;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class Esb2FeishuUploadImageUtil {
    private static final Logger log = LoggerFactory.getLogger(Esb2FeishuUploadImageUtil.class);

    @Autowired
    private FileDownloadService fileDownloadService;

    @Autowired
    Esb2FeishuTokenUtil esb2FeishuTokenUtil;

    /**
     * Returns "" when there is no token, there is no stream, the file is empty,
     * the reply code is non-zero, or any exception occurs. An upload IOException rethrown below is
     * also caught here and logged.
     */
    public String uploadImage(Long pvalue){
        log.error("esb2feishuuploadimageutil start");
        String imageKey = "";
        String token = esb2FeishuTokenUtil.getToken();
        if(StringUtils.isNotBlank(token)){
            InputStream fileInputStream = null;
            try {
                // pvalue is the stored file's id, passed straight to the download service, which
                // supplies both the name and the content stream.
                FileData fileData = fileDownloadService.downloadFile(pvalue);
                String fileName = fileData.getFileObj().getName();
                fileInputStream = fileData.getInputStream();
                // The stream is read to its end; an empty file is caught by the length check below.
                if(fileInputStream != null){
                    byte[] fileByte = convertInputStreamToBytes(fileInputStream);
                    if(fileByte.length > 0){
                        // The name is URL-encoded as UTF-8 before it becomes the multipart
                        // filename: spaces turn into "+" and non-ASCII characters into %XX
                        // sequences.
                        String encodedFileName = URLEncoder.encode(fileName, "UTF-8");
                        String message = uploadImageByte(fileByte, encodedFileName, token);
                        if(StringUtils.isNotBlank(message)){
                            JSONObject returnData = JSONObject.parseObject(message);
                            if(returnData.containsKey("code")){
                                String code = returnData.getString("code");
                                if("0".equals(code)){
                                    // The key sits inside the nested "data" object of a successful
                                    // reply; a code other than "0" leaves imageKey as "".
                                    JSONObject dataJson = returnData.getJSONObject("data");
                                    imageKey = dataJson.getString("image_key");
                                }
                            }
                        }
                    }
                }
                fileInputStream.close();
            } catch (Exception e) {
                log.error("e:{}", e);
            }finally {
                // The finally block closes the stream on every exit path, including after an
                // exception thrown before the in-block close.
                try {
                    if (fileInputStream != null) {
                        fileInputStream.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return imageKey;
    }

    /**
     * Returns the raw reply text whatever the HTTP status, leaving code checks to the caller; a
     * transport failure becomes a RuntimeException.
     */
    public String uploadImageByte(byte[] imageData, String imageName, String token){
        String msg = "";
        OkHttpClient client = new OkHttpClient().newBuilder().build();

        try {
            // Every upload sends image_type "avatar", with the bytes as an octet-stream part named
            // "image" carrying the encoded file name.
            RequestBody body = new MultipartBody.Builder()
                    .setType(MediaType.get("multipart/form-data;charset=utf-8")) // 设置上传类型
                    .addFormDataPart("image_type", "avatar")
                    .addFormDataPart("image", imageName,
                            RequestBody.create(MediaType.parse("application/octet-stream"), imageData))
                    .build();
            okhttp3.Request request = new okhttp3.Request.Builder()
                    .url(Constants.feishuHost + Constants.imageUrl)
                    .method("POST", body)
                    .addHeader("Authorization", "Bearer " + token)
                    .build();
            Response response = client.newCall(request).execute();
            int code = response.code();
            log.error("code:{}", code);
            msg = response.body().string();
            log.error("msg:" + msg);
        } catch (IOException e) {
            log.error("e:"+e);
            throw new RuntimeException(e);
        }
        return msg;
    }

    /**
     * Reads 4096-byte chunks until read returns -1, so the result holds the whole stream whatever
     * available() reports, which is only logged. The stream is not closed here; uploadImage closes
     * it.
     */
    public byte[] convertInputStreamToBytes(InputStream inputStream) throws IOException {
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        log.error("inputStream2:{}",inputStream.available());
        byte[] buffer = new byte[4096]; // 缓冲区大小
        int bytesRead;
        while ((bytesRead = inputStream.read(buffer)) != -1) {
            byteStream.write(buffer, 0, bytesRead);
        }
        log.error("byteStream:{}",byteStream.toByteArray().length);
        return byteStream.toByteArray();
    }
}
