/*
 * Gives the two licence service addresses and the manual licence password, each read through
 * CmConstants.setting with a built-in default; the default addresses point to port 8093 on the
 * local machine.
 */
package com.zalmevel.seconddev.cm.prop;

import com.zalmevel.seconddev.cm.constants.CmConstants;

/**
 * 授权（license）服务的参数，取自设置 config/005_cm.properties（cm.license.*）
 */
public class InitParameterProp {

    /** license 生成服务（Hessian）地址 */
    public static String getLicenseServerUrl() {
        return CmConstants.setting("cm.license.serverUrl", "http://127.0.0.1:8093/license/LicenseCreate");
    }

    /** E10 license 生成服务地址 */
    public static String getLicenseServerUrlForE10() {
        return CmConstants.setting("cm.license.serverUrlForE10", "http://127.0.0.1:8093/license/e10");
    }

    /** 手动生成 license 的密码（MD5），为空时手动生成一律不通过 */
    public static String getLicensePsw() {
        return CmConstants.setting("cm.license.psw", "");
    }
}
