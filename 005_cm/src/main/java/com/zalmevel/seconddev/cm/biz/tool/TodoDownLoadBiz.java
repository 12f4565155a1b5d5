/*
 * Builds temporary and license directory paths under the application server's base directory.
 * getRootPath reads catalina.base and falls back to tongweb.base, then keeps the result in a
 * static field for later calls. getTmpDownloadDir adds a per-user, per-second subdirectory so that
 * separate downloads do not overwrite each other.
 */
package com.zalmevel.seconddev.cm.biz.tool;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;

public class TodoDownLoadBiz {

    private final static String CATALINA_BASE = "catalina.base";
    private final static String TONGWEB_BASE = "tongweb.base";

    private static String rootPath = null;

    /**
     * Only the path is built; no directory is created. Example: user "7" and type "mapperConvert"
     * give <root>etodotmp/mapperConvert/download/7/<yyyyMMddHHmmss>.
     */
    public static String getTmpDownloadDir(String userid, String type) {
        // A new formatter is made on each call, so no formatter instance is shared between
        // threads.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        String randomDir = userid + File.separatorChar + sdf.format(new Date());
        String tmpDir = getRootPath() + "etodotmp" + File.separatorChar + type + File.separatorChar;
        String downLoadDir = tmpDir + "download" + File.separatorChar + randomDir;
        return downLoadDir;
    }

    /**
     * 取得系统根目录
     */

    public static String getRootPath() {
        // The root is worked out only while the cache is empty; catalina.base wins whenever it is
        // not blank, and tongweb.base is used otherwise.
        if (rootPath == null || "".equals(rootPath)) {
            String catalinaBase = System.getProperty(CATALINA_BASE);
            String tongwebBase = System.getProperty(TONGWEB_BASE);
            if (StringUtils.isNotBlank(catalinaBase)) {
                rootPath = catalinaBase + "/";
            }
            if (rootPath == null || "".equals(rootPath)) {
                rootPath = tongwebBase + "/";
            }
        }
        return rootPath;
    }


    /**
     * Unlike the temporary path, this path has no per-user or time part, so every caller gets the
     * same directory.
     */
    public static String getLicenseDownloadDir() {
        String tmpDir = getRootPath() + "license" + File.separatorChar + "e-cology4.0-6.0" + File.separatorChar;
        String downLoadDir = tmpDir + "download";
        return downLoadDir;
    }

}
