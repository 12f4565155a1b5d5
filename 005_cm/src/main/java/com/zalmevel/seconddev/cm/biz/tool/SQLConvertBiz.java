/*
 * Converts one uploaded MyBatis-style mapper XML into a file per database type and returns the
 * path of a zip of them. The file is downloaded by id and its name is reduced to a base name. It
 * is written to a per-user temporary directory, read back through MapperFileUtil and deleted.
 * MapperReplace.mapperCheck then yields one converted text per database type, and each is written
 * as <base>_<dbType>.xml. SqlManageBiz.doZip packs the directory into the zip.
 */
package com.zalmevel.seconddev.cm.biz.tool;

import com.zalmevel.eteams.file.client.file.FileData;
import com.zalmevel.eteams.file.client.file.FileObj;
import com.zalmevel.file.ud.api.FileDownloadService;
import com.zalmevel.seconddev.cm.rpcutil.CmDocRpcUtil;
import com.zalmevel.seconddev.cm.sqlSyntaxConverter.dialect.MapperReplace;
import com.zalmevel.seconddev.cm.sqlSyntaxConverter.util.MapperFileUtil;
import com.zalmevel.seconddev.cm.util.Util;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class SQLConvertBiz {

    /**
     * The same encoding decodes the downloaded bytes and writes every temporary file.
     */
    public static final String encode = "UTF-8";
    @Autowired
    private CmDocRpcUtil cmDocRpcUtil;
    @Autowired
    private SqlManageBiz sqlManageBiz;
    @Autowired
    private FileDownloadService fileDownloadService;

    /**
     * 按数据库类型转换上传的mapper文件,打包成zip并返回其路径
     */
    public String geneMapper(String fileId, SimpleEmployee user) throws IOException {
        // 从e10中下载文件
        FileData fd = fileDownloadService.downloadFile(Util.getLongValue(fileId));
        //文件对象
        FileObj fo = fd.getFileObj();
        //文件内容
        String fileContent = new String(fd.getData(), encode);
        String oriFileName = fo.getName();
        // Example: "order_mysql.xml" and "order.xml" both become "order". A path in the uploaded
        // name is dropped first.
        String fileName = StringUtils.replace(FilenameUtils.getName(oriFileName), "_mysql.xml", "").replace(".xml", "");
        // 获取下载临时目录,将文件写入临时路径
        String fileType = "mapperConvert";
        // The directory is keyed by employee id and a second-resolution timestamp, so two calls by
        // the same user in the same second share one directory.
        String tempDirPath = TodoDownLoadBiz.getTmpDownloadDir(user.getEmployeeId() + "", fileType);
        File tempFile = new File(tempDirPath + File.separator + "mapper" + File.separator + fileName + "_ori.xml");
        // The original copy is removed again before zipping, so the zip holds the converted files
        // written below.
        FileUtils.write(tempFile, fileContent, encode);
        // 读写临时文件
        fileContent = MapperFileUtil.readFromFile(tempFile.getAbsolutePath());
        // 删除临时文件
        FileUtils.deleteQuietly(tempFile);
        Map<String, String> mapperContetMap = MapperReplace.mapperCheck(fileContent);
        for (String dbType : mapperContetMap.keySet()) {
            String content = mapperContetMap.get(dbType);
            // Example: base "order" and key "oracle" give mapper/order_oracle.xml; each map key
            // becomes one file.
            String filePath = tempDirPath + File.separator + "mapper" + File.separator + fileName + "_" + dbType + ".xml";
            File mapperFile = new File(filePath);
            FileUtils.write(mapperFile, content, encode);
        }
        // zip打包
        File zipFile = sqlManageBiz.doZip(tempDirPath, tempDirPath);
        // 下载返回zip路径
        return zipFile.getAbsolutePath();
    }

    public static File getZipFile(String selectid, String type, String dir) {
        return null;
    }
}
