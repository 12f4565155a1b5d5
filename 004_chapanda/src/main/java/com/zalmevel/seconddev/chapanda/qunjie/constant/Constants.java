/*
 * Copies the part's settings from the Spring Environment into static fields once, when Spring
 * builds this component, so other classes can read them as Constants.x. Until that constructor has
 * run, every field is null. Any key that is not set also stays null, because getProperty is called
 * without a default. The host, key and path fields are joined into request addresses by the token
 * and apply utilities. The option fields are copied unchanged into the option object of each seal
 * application.
 */
package com.zalmevel.seconddev.chapanda.qunjie.constant;

import org.springframework.core.env.Environment;
import org.springframework.stereotype.Component;

/**
 * Tenant, seal service address, keys, paths and seal options of the qunjie jobs. The values are
 * settings (prefix chapanda.qunjie., in config/004_chapanda.properties), read once at start.
 */
@Component
public class Constants {
    /**
     * Read from chapanda.tenant-key and chapanda.sys-user-id, which sit outside the
     * chapanda.qunjie. prefix.
     */
    public static String TENANT_KEY;
    public static String SysUserId;

    /** seal service: address and keys */
    public static String qunjieHost;
    public static String appKey;
    public static String appSecret;

    /** seal service paths */
    public static String tokenUrl;
    public static String applyUrl;
    public static String finishUrl;
    public static String querySealUrl;

    /** seal form table */
    public static String sealTable;

    /** seal options of an application */
    public static String ocr;
    public static String preventOcrCompare;
    public static String watermark;
    public static String preventWaterMark;
    public static String preventPower;
    public static String prevent;
    public static String remoteMonitoringSwitch;
    public static String oneCodeOneUseSwitch;
    public static String compound;

    /**
     * Assigning static fields in a constructor means that a reader sees values only after this
     * bean exists; a class that reads them earlier gets null.
     */
    public Constants(Environment env) {
        TENANT_KEY = env.getProperty("chapanda.tenant-key");
        SysUserId = env.getProperty("chapanda.sys-user-id");
        qunjieHost = env.getProperty("chapanda.qunjie.host");
        appKey = env.getProperty("chapanda.qunjie.app-key");
        appSecret = env.getProperty("chapanda.qunjie.app-secret");
        tokenUrl = env.getProperty("chapanda.qunjie.token-url");
        applyUrl = env.getProperty("chapanda.qunjie.apply-url");
        finishUrl = env.getProperty("chapanda.qunjie.finish-url");
        // The key read here is chapanda.qunjie.seals-url, although the field is named
        // querySealUrl.
        querySealUrl = env.getProperty("chapanda.qunjie.seals-url");
        // This one key comes from the esign prefix, not the qunjie prefix.
        sealTable = env.getProperty("chapanda.esign.seal-table");
        // Each option is kept as the raw setting string, with no parsing or default, so an unset
        // option reaches the request as null.
        ocr = env.getProperty("chapanda.qunjie.option.ocr");
        preventOcrCompare = env.getProperty("chapanda.qunjie.option.prevent-ocr-compare");
        watermark = env.getProperty("chapanda.qunjie.option.watermark");
        preventWaterMark = env.getProperty("chapanda.qunjie.option.prevent-watermark");
        preventPower = env.getProperty("chapanda.qunjie.option.prevent-power");
        prevent = env.getProperty("chapanda.qunjie.option.prevent");
        remoteMonitoringSwitch = env.getProperty("chapanda.qunjie.option.remote-monitoring");
        oneCodeOneUseSwitch = env.getProperty("chapanda.qunjie.option.one-code-one-use");
        compound = env.getProperty("chapanda.qunjie.option.compound");
    }
}
