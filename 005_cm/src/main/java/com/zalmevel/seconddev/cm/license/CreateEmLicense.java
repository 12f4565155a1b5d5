package com.zalmevel.seconddev.cm.license;

import org.json.JSONObject;

/**
 * Stand-in for the licence server's Mobile7 (EM) licence maker: it always refuses. No licence is
 * made here; the answer is the empty file address, which the callers read as a failure.
 */
public class CreateEmLicense {

    public static String doCreate(JSONObject param) {
        return "";
    }
}
