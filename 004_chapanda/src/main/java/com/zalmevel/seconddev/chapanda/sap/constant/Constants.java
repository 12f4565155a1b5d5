/*
 * Holds the SAP-side settings and table names as static fields that other classes read directly.
 */
package com.zalmevel.seconddev.chapanda.sap.constant;

import org.springframework.core.env.Environment;
import org.springframework.stereotype.Component;

/**
 * The tenant, the SAP service's address and account are settings (chapanda.tenant-key,
 * chapanda.sys-user-id, chapanda.sap.*, in config/004_chapanda.properties), read once at start.
 */
@Component
public class Constants {
    public static String TENANT_KEY;
    public static String SysUserId;

    public static String cosCenterTable = "uf_cos_center";

    public static String sapHost;
    public static String queryIF311 = "/RESTAdapter/OA/IF311";

    public static String hrmDepartmentCustomTable = "ft_1154218872715993098";

    public static String hrmLegalEntity = "uf_legal_entity";

    public static String Username;
    public static String Password;

    /**
     * Spring calls this constructor when it creates the bean, and only then are the static
     * settings filled; before that they are null. A property missing from the environment also
     * leaves its field null. The table names and the IF311 path are fixed values, not settings.
     */
    public Constants(Environment env) {
        TENANT_KEY = env.getProperty("chapanda.tenant-key");
        SysUserId = env.getProperty("chapanda.sys-user-id");
        sapHost = env.getProperty("chapanda.sap.host");
        Username = env.getProperty("chapanda.sap.username");
        Password = env.getProperty("chapanda.sap.password");
    }
}
