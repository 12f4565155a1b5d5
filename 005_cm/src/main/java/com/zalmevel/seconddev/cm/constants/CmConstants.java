/*
 * Resolves each constant once, when the class loads, through setting, which checks system
 * properties, then the bundled properties file, then a default.
 */
package com.zalmevel.seconddev.cm.constants;

import java.io.InputStream;
import java.util.Properties;

/**
 * 配置管理的常量。地址与数据 id 取自设置 config/005_cm.properties（cm.*），系统属性可覆盖。
 */
public class CmConstants {

    /**
     * Declared before the constants because static fields initialise in textual order; setting
     * reads SETTINGS, which would still be null if it came later.
     */
    private static final Properties SETTINGS = load();

    /** 申请服务器（环境、虚拟机、SVN 等申请页面）的地址 */
    public static final String localpublicurl = setting("cm.localpublicurl", "http://127.0.0.1:8095");

    /** 流程里调用申请服务器时用的地址 */
    public static final String localpublicurl2 = setting("cm.localpublicurl2", localpublicurl);

    /**
     * The long constants are parsed at class load, so a non-numeric setting throws
     * NumberFormatException and the class fails to initialise.
     */
    public static final long departmentId_cm = Long.parseLong(setting("cm.departmentId.cm", "0"));

    public static final long departmentId_versionupgrade = Long.parseLong(setting("cm.departmentId.versionupgrade", "0"));

    /** E8、E9 测试客户 */
    public static final long e8test_customerId = Long.parseLong(setting("cm.e8test.customerId", "0"));

    public static final long e9test_customerId = Long.parseLong(setting("cm.e9test.customerId", "0"));

    /** 系统版本 E8、E9 的 id */
    public static final long sysVersionId_E8 = Long.parseLong(setting("cm.sysVersionId.E8", "0"));

    public static final long sysVersionId_E9 = Long.parseLong(setting("cm.sysVersionId.E9", "0"));

    /** 升级包文档目录 */
    public static final long upPackageFolderID = Long.parseLong(setting("cm.upPackageFolderID", "0"));

    /** 测试客户 KB 升级包记录表 */
    public static final String testCustomerKBPackRecordTable = setting("cm.testCustomerKBPackRecordTable", "uf_csckbsjbjl");

    private static Properties load() {
        Properties p = new Properties();
        try (InputStream in = CmConstants.class.getResourceAsStream("/config/005_cm.properties")) {
            // Without the file the properties stay empty and every default applies.
            if (in != null) {
                // Read through a UTF-8 reader, because Properties.load on a raw stream assumes
                // ISO-8859-1.
                p.load(new java.io.InputStreamReader(in, java.nio.charset.StandardCharsets.UTF_8));
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        return p;
    }

    /** 设置项：系统属性优先，其次 config/005_cm.properties，都没有时取 def */
    public static String setting(String key, String def) {
        return System.getProperty(key, SETTINGS.getProperty(key, def));
    }
}
