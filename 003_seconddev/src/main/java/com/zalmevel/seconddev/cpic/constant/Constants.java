package com.zalmevel.seconddev.cpic.constant;

import org.springframework.core.env.Environment;
import org.springframework.stereotype.Component;

/**
 * 常量: the tenant and the HR open API's address and account are settings (cpic.tenant-key,
 * cpic.openapi.*, in config/003_seconddev.properties), read once at start. Both variants (cpic
 * and prod) read this class.
 */
@Component
public class Constants {
    /**
     * These static fields are written by the constructor. They are null until Spring builds this
     * bean, and a setting absent from the environment leaves its field null.
     */
    public static String TENANT_KEY;

    public static String host;
    public static String corpid;
    public static String app_key;
    public static String app_secret;

    public Constants(Environment env) {
        TENANT_KEY = env.getProperty("cpic.tenant-key");
        host = env.getProperty("cpic.openapi.host");
        corpid = env.getProperty("cpic.openapi.corpid");
        app_key = env.getProperty("cpic.openapi.app-key");
        app_secret = env.getProperty("cpic.openapi.app-secret");
    }
}
