package com.zalmevel.seconddev.cm.license;

import com.zalmevel.seconddev.cm.constants.CmConstants;

import org.json.JSONObject;

/**
 * Stand-in for the RPA licence server: it always refuses (no licence is made). Its address is the
 * setting {@code cm.rpaLicenseUrl}.
 */
public class CreateRPALicense {

    public static String getBaseUrl() {
        return CmConstants.setting("cm.rpaLicenseUrl", "http://127.0.0.1:8080");
    }

    public static String create(JSONObject param) {
        throw new IllegalStateException("licence server refused");
    }
}
