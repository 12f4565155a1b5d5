/*
 * Sends JSON to the upgrade package service. The two-argument postJson copies the caller's
 * parameters, then adds the user's employee id, a fresh key from Encrypt and that key's check
 * text, and posts the result to the configured address. The three-argument overload hands straight
 * to HttpUtil.postJson, so both return the response body, or an empty string for a non-200 status.
 */
package com.zalmevel.seconddev.cm.util;

import com.zalmevel.seconddev.cm.constants.CmConstants;
import com.alibaba.fastjson.JSON;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * E10 升级包服务的调用：JSON POST。服务地址取自设置 cm.e10UpPackageUrl。
 */
@Component
public class E10UpPackageUtil {

    /**
     * Read once when the class is initialised, so the address is fixed for the life of the loaded
     * class.
     */
    private static final String E10_UP_PACKAGE_URL = CmConstants.setting("cm.e10UpPackageUrl", "http://127.0.0.1:8080/cm/e10UpPackage");

    @Autowired
    private Encrypt encrypt;

    public String postJson(String url, String jsonStr, Map<String, String> headers) throws IOException {
        return HttpUtil.postJson(url, jsonStr, headers);
    }

    /** 附上当前人员与校验串后提交到升级包服务 */
    public String postJson(Map<String, Object> params, SimpleEmployee user) throws IOException {
        // The copy leaves the caller's map untouched; the three keys put below overwrite any
        // entries of the same name from params.
        Map<String, Object> body = new HashMap<>(params);
        // user must be non-null here, because getEmployeeId is called on it on the next line.
        long encryptKey = encrypt.getUniqueKey(user);
        body.put("userid", user.getEmployeeId());
        body.put("encryptKey", encryptKey);
        body.put("encryptText", Encrypt.getEncryptText(encryptKey));
        return postJson(E10_UP_PACKAGE_URL, JSON.toJSONString(body), null);
    }
}
