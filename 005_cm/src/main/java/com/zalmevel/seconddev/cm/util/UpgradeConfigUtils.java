package com.zalmevel.seconddev.cm.util;

/**
 * Encrypted values of a customer system's configuration (the configuration management's "配置值"):
 * a value is encrypted with a key made of the customer's number, the system's code and the
 * configuration key, so it only applies to that customer's system; {@link #encrypt} is the
 * salted encryption of {@link EtodoFileOrganizationUtil#encrypt}.
 */
public class UpgradeConfigUtils {

    public static String getConfigEncryptValue(String configKey, String configValue, String customerId, String sec) {
        // Example key: customer 12, system code ab and key k give "12_ab_k". The same value under
        // another customer or system is encrypted with another key.
        return encrypt(customerId + "_" + sec + "_" + configKey, configValue);
    }

    public static String encrypt(String key, String plainText) {
        return EtodoFileOrganizationUtil.encrypt(key, plainText);
    }
}
