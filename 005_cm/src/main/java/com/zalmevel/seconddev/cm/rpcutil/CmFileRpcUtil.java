/*
 * Reads file contents and file metadata through the platform's file services. The two static
 * getContent methods read a FileData input stream into a String, using UTF-8 unless a charset name
 * is given. The instance methods need the injected download and file-client services. They turn a
 * string file id into a long with Util.getLongValue, fetch the FileData or its download URL, and
 * attach uploaded file ids to a saved record id.
 */
package com.zalmevel.seconddev.cm.rpcutil;

import cn.hutool.core.io.IoUtil;

import com.zalmevel.eteams.file.client.file.FileData;
import com.zalmevel.eteams.file.client.remote.FileClientService;
import com.zalmevel.file.ud.api.FileDownloadService;
import com.zalmevel.framework.rpc.annotation.RpcReference;
import com.zalmevel.seconddev.cm.util.Util;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * @Description 文件处理服务
 **/
@Component
public class CmFileRpcUtil {
    private final Logger logger = LoggerFactory.getLogger(CmFileRpcUtil.class);

    /**
     * 获取流数据，并转为字符串
     * 默认编码格式UTF-8
     * @param fileData
     * @return
     */
    public static String getContent(FileData fileData) throws IOException {
        // Delegates to the two-argument overload with the charset name fixed to "UTF-8".
        return getContent(fileData,"UTF-8");
    }

    /***
     * 获取流数据，并转为字符串
     * @param fileData
     * @param encode 指定编码格式
     * @return
     */
    public static String getContent(FileData fileData, String encode) throws IOException {
        // IoUtil.read reads the stream to its end and decodes all of it with the given charset, so
        // the whole file is held in memory as one String.
        return IoUtil.read(fileData.getInputStream(),encode);
    }

    @Autowired
    private FileDownloadService fileDownloadService;
    @RpcReference
    private FileClientService fileClientService;


    /**
     * 获取文件信息
     * 根据fileid获取
     *
     * @param fileid 文件id
     * @return com.zalmevel.eteams.file.client.file.FileData
     */
    public FileData getFileData(String fileid){
        return fileDownloadService.downloadFile(Util.getLongValue(fileid));
    }

    //获取文件下载路径
    public String getLoadUrl(String fileid){
        // Fetches the full FileData through downloadFile only to return its load URL, so each call
        // is one remote download lookup.
        FileData fileData = fileDownloadService.downloadFile(Util.getLongValue(fileid));
        return fileData.getLoadUrl();
    }

    /**
     * 更新备份ids
     *refId: 保存后生成的id，作为档案的关联id
     *ids : 本次上传的所有文件ids
     * @param refId
     * @param ids
     */
    public void updateRefId(Long refId,Long[] ids){
        // Passes straight to the file client, which links every id in ids to refId.
        fileClientService.updateRefId(refId,ids);
    }

}
