package com.zalmevel.seconddev.chapanda.esign.constant;

import org.springframework.core.env.Environment;
import org.springframework.stereotype.Component;

/**
 * Tenant, e-signature service address, keys and form tables of the esign jobs. The values are
 * settings (prefix chapanda.esign., in config/004_chapanda.properties), read once at start.
 */
@Component
public class Constants {
    public static String TENANT_KEY;
    /**
     * A missing key leaves null. Text that is not a number fails when the bean is created.
     */
    public static Long LongSysUserId;
    /** folder of the signed contracts in the file service */
    public static Long htwjFolderId;

    /** e-signature service: address, project and signing key */
    public static String eSignHost;
    public static String xTimevaleProjectId;
    public static String secretKey;

    /** e-signature service paths */
    public static String createUserUrl;
    public static String createFlowUrl;
    public static String templateDocUrl;
    public static String previewUrl;
    public static String getSignFlowDocUrls;
    public static String reminderRequestUrl;
    public static String querySealsUrl;
    public static String queryTemplateUrl;
    public static String getTemplateInfoUrl;

    /** form tables */
    public static String sealTable;
    public static String templateTable;
    public static String templateTableZdb;
    /** detail table of the seal application form (seal id, counts) */
    public static String sealApplyDetailTable;

    /**
     * Written only when Spring creates this bean, so static readers see null before then.
     */
    public Constants(Environment env) {
        TENANT_KEY = env.getProperty("chapanda.tenant-key");
        LongSysUserId = env.getProperty("chapanda.sys-user-id", Long.class);
        htwjFolderId = env.getProperty("chapanda.esign.contract-folder-id", Long.class);
        eSignHost = env.getProperty("chapanda.esign.host");
        xTimevaleProjectId = env.getProperty("chapanda.esign.project-id");
        secretKey = env.getProperty("chapanda.esign.secret-key");
        createUserUrl = env.getProperty("chapanda.esign.create-user-url");
        createFlowUrl = env.getProperty("chapanda.esign.create-flow-url");
        templateDocUrl = env.getProperty("chapanda.esign.template-doc-url");
        previewUrl = env.getProperty("chapanda.esign.preview-url");
        getSignFlowDocUrls = env.getProperty("chapanda.esign.flow-doc-url");
        reminderRequestUrl = env.getProperty("chapanda.esign.reminder-url");
        querySealsUrl = env.getProperty("chapanda.esign.seals-url");
        queryTemplateUrl = env.getProperty("chapanda.esign.templates-url");
        getTemplateInfoUrl = env.getProperty("chapanda.esign.template-info-url");
        sealTable = env.getProperty("chapanda.esign.seal-table");
        templateTable = env.getProperty("chapanda.esign.template-table");
        templateTableZdb = env.getProperty("chapanda.esign.template-detail-table");
        // Read from a chapanda.qunjie. key, not chapanda.esign., so it must be set under that
        // prefix.
        sealApplyDetailTable = env.getProperty("chapanda.qunjie.seal-apply-detail-table");
    }
}
