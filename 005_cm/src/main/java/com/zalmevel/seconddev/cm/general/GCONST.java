/*
 * Gives the application root directory and this host's address with its port, each read from a
 * setting with a fallback.
 */
package com.zalmevel.seconddev.cm.general;

import com.zalmevel.seconddev.cm.constants.CmConstants;

import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * 本服务器的全局信息
 */
public class GCONST {

    /** 应用的根目录（设置 cm.rootPath，默认工作目录），以分隔符结尾 */
    public static String getRootPath() {
        String root = CmConstants.setting("cm.rootPath", System.getProperty("user.dir"));
        // The separator is added only when it is missing, so callers can append file names
        // directly; for example, /opt/cm becomes /opt/cm/.
        return root.endsWith(File.separator) ? root : root + File.separator;
    }

    /** 本机地址与端口（设置 server.port，默认 8080），形如 127.0.0.1:8080 */
    public static String getHost() {
        // Read from the JVM system properties, not from CmConstants.setting.
        String port = System.getProperty("server.port", "8080");
        try {
            return InetAddress.getLocalHost().getHostAddress() + ":" + port;
        } catch (UnknownHostException e) {
            // Falls back to the loopback address if the local host name cannot be resolved.
            return "127.0.0.1:" + port;
        }
    }
}
