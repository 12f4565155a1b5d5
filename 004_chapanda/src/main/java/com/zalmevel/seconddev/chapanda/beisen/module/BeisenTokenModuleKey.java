/*
 * Holds one string constant whose value equals its own name, used as a lookup key.
 */
package com.zalmevel.seconddev.chapanda.beisen.module;

public class BeisenTokenModuleKey {
    /**
     * 存储北森token的datamodel
     */
    public static final String BENSENTOKEN_DATACENTER = "BENSENTOKEN_DATACENTER";
}
