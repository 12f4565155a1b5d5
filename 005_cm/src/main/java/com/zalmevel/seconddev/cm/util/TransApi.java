/*
 * Calls a machine-translation service: getTransResult posts q, from and to as a form to the
 * configured address and returns the raw reply. The two static helpers pass Chinese text to
 * TransUtil with the target codes "en" and "cht".
 */
package com.zalmevel.seconddev.cm.util;

import com.zalmevel.seconddev.cm.constants.CmConstants;
import java.util.HashMap;
import java.util.Map;

/**
 * 机器翻译接口。服务地址取自设置 cm.transApiUrl；答复为
 * {"trans_result":[{"src":..,"dst":..}]}，超时时含 "error_msg":"TIMEOUT"。
 */
public class TransApi {

    private static final String TRANS_API_URL = CmConstants.setting("cm.transApiUrl", "http://127.0.0.1:8080/cm/trans");

    /** 原样返回翻译服务的答复 */
    public String getTransResult(String query, String from, String to) throws Exception {
        Map<String, Object> params = new HashMap<>();
        params.put("q", query);
        params.put("from", from);
        params.put("to", to);
        // Because sendPost is used, a non-200 status comes back as an empty string, while
        // connection failures still throw IOException.
        return HttpUtil.sendPost(TRANS_API_URL, params);
    }

    /** 中文译为英文，失败时为空串 */
    public static String getTansDataToEng(String zh) {
        return TransUtil.transCNToTargetLang(zh, "en");
    }

    /** 简体转繁体，失败时为空串 */
    public static String getTansDataToZHTradition(String zh) {
        return TransUtil.transCNToTargetLang(zh, "cht");
    }
}
