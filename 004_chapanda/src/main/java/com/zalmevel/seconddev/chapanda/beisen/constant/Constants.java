/*
 * Copies the beisen settings from the Spring Environment into public static fields when Spring
 * builds this bean, so the beisen jobs can read them as plain constants. Every field stays null
 * until that constructor has run. A key missing from the settings leaves its field null, with no
 * error at start. TENANT_KEY and SysUserId come from the shared chapanda.tenant-key and
 * chapanda.sys-user-id keys, not from the chapanda.beisen. prefix.
 */
package com.zalmevel.seconddev.chapanda.beisen.constant;

import org.springframework.core.env.Environment;
import org.springframework.stereotype.Component;

/**
 * Tenant, HR service address, keys and form tables of the beisen jobs. The values are settings
 * (prefix chapanda.beisen., in config/004_chapanda.properties), read once when the program starts.
 */
@Component
public class Constants {
    /**
     * Read from chapanda.tenant-key, the same key that the esign and feishu Constants read, so all
     * three hold one tenant.
     */
    public static String TENANT_KEY;
    /**
     * Kept as text here, while the esign Constants reads the same chapanda.sys-user-id key as a
     * Long.
     */
    public static String SysUserId;

    /** HR service: address, token and keys */
    public static String beishenHost;
    public static String tokenUrl;
    /**
     * The key and secret are held as plain strings for the life of the program, with no check that
     * they are set.
     */
    public static String app_key;
    public static String app_secret;

    /** HR service paths */
    public static String userInfoUrl;
    /**
     * Filled from chapanda.beisen.department-url. The field names here often differ from their
     * keys, so trace a setting by its key in the constructor.
     */
    public static String deppartmentUrl;
    public static String queryDeptIdByCodeUrl;
    public static String queryUserIdByCodeUrl;
    public static String queryUserIdByEmailUrl;
    public static String createBlackListUrl;
    public static String deleteBlackListUrl;
    public static String query360AssessmentUrl;
    public static String assessmentFilterUrl;
    public static String positionUrl;
    public static String unRelateRequirementUrl;
    public static String jobRequirementUrl;
    public static String offerUrl;
    public static String activityManagerUrl;
    public static String assessmentItemUrl;

    /** assessment service (signed requests) */
    public static String beishenAssessHost;
    public static String queryAssessUrl;
    public static String beisenAccount;
    public static String format;
    public static String consumerKey;
    public static String consumerSecret;
    public static String accessToken;
    public static String tokenSecret;
    /**
     * The signature method and version are kept as raw text, and nothing here checks that they
     * name a supported scheme.
     */
    public static String oauthSignatureMethod;
    public static String oauthVersion;

    /** job requirement custom property codes */
    public static String jjcdzdm;
    /**
     * This field and the next three, like jjcdzdm above, are filled from field-age, field-gender,
     * field-business-unit and field-position. Matching each short field name to its key in the
     * constructor is the only way to tell them apart.
     */
    public static String nyyqzdm;
    public static String xbzdm;
    public static String zpssyfzd;
    public static String zwzd;

    /** form tables */
    public static String assessment360Table;
    /**
     * Table names are taken exactly as the settings give them, with no trimming or check.
     */
    public static String assessmentFormTable;
    public static String beisenPostionTable;
    public static String hrmPostionTable;

    /**
     * Spring passes its Environment when it creates this bean. getProperty answers null for an
     * absent key, so a missing setting only shows later, as a null where the field is read.
     * Building a second instance would overwrite every static field with the values read at that
     * time.
     */
    public Constants(Environment env) {
        TENANT_KEY = env.getProperty("chapanda.tenant-key");
        SysUserId = env.getProperty("chapanda.sys-user-id");
        beishenHost = env.getProperty("chapanda.beisen.host");
        tokenUrl = env.getProperty("chapanda.beisen.token-url");
        app_key = env.getProperty("chapanda.beisen.app-key");
        app_secret = env.getProperty("chapanda.beisen.app-secret");
        userInfoUrl = env.getProperty("chapanda.beisen.user-info-url");
        deppartmentUrl = env.getProperty("chapanda.beisen.department-url");
        queryDeptIdByCodeUrl = env.getProperty("chapanda.beisen.dept-id-by-code-url");
        queryUserIdByCodeUrl = env.getProperty("chapanda.beisen.user-id-by-code-url");
        queryUserIdByEmailUrl = env.getProperty("chapanda.beisen.user-id-by-email-url");
        createBlackListUrl = env.getProperty("chapanda.beisen.create-blacklist-url");
        deleteBlackListUrl = env.getProperty("chapanda.beisen.delete-blacklist-url");
        query360AssessmentUrl = env.getProperty("chapanda.beisen.assessment360-url");
        assessmentFilterUrl = env.getProperty("chapanda.beisen.assessment-filter-url");
        positionUrl = env.getProperty("chapanda.beisen.position-url");
        unRelateRequirementUrl = env.getProperty("chapanda.beisen.unrelate-requirement-url");
        jobRequirementUrl = env.getProperty("chapanda.beisen.job-requirement-url");
        offerUrl = env.getProperty("chapanda.beisen.offer-url");
        activityManagerUrl = env.getProperty("chapanda.beisen.activity-manager-url");
        assessmentItemUrl = env.getProperty("chapanda.beisen.assessment-item-url");
        beishenAssessHost = env.getProperty("chapanda.beisen.assess-host");
        queryAssessUrl = env.getProperty("chapanda.beisen.assess-url");
        beisenAccount = env.getProperty("chapanda.beisen.assess-account");
        format = env.getProperty("chapanda.beisen.assess-format");
        consumerKey = env.getProperty("chapanda.beisen.assess-consumer-key");
        consumerSecret = env.getProperty("chapanda.beisen.assess-consumer-secret");
        accessToken = env.getProperty("chapanda.beisen.assess-access-token");
        tokenSecret = env.getProperty("chapanda.beisen.assess-token-secret");
        oauthSignatureMethod = env.getProperty("chapanda.beisen.assess-signature-method");
        oauthVersion = env.getProperty("chapanda.beisen.assess-oauth-version");
        jjcdzdm = env.getProperty("chapanda.beisen.field-urgency");
        nyyqzdm = env.getProperty("chapanda.beisen.field-age");
        xbzdm = env.getProperty("chapanda.beisen.field-gender");
        zpssyfzd = env.getProperty("chapanda.beisen.field-business-unit");
        zwzd = env.getProperty("chapanda.beisen.field-position");
        assessment360Table = env.getProperty("chapanda.beisen.assessment360-table");
        assessmentFormTable = env.getProperty("chapanda.beisen.assessment-table");
        beisenPostionTable = env.getProperty("chapanda.beisen.position-table");
        hrmPostionTable = env.getProperty("chapanda.beisen.hrm-position-table");
    }
}
