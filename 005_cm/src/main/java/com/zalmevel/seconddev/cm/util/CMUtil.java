package com.zalmevel.seconddev.cm.util;

import com.zalmevel.seconddev.cm.constants.CmConstants;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;

import org.springframework.stereotype.Component;

/**
 * 配置管理的杂项工具
 */
@Component
public class CMUtil {

    /**
     * The characters I, O, l, o, 0 and 1 are left out because they are easily confused when read
     * or typed.
     */
    private static final String CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnpqrstuvwxyz23456789";

    private static final SecureRandom RANDOM = new SecureRandom();

    @Autowired
    private Encrypt encrypt;

    /** 虚机操作（开关机、启停服务、编译）提交到申请服务器的虚机页面，附校验串；答复正文 */
    public String sendPost(Map<String, Object> params, SimpleEmployee user) {
        // The params are copied so the caller's map does not get the check fields.
        Map<String, Object> body = new HashMap<>(params);
        long encryptKey = encrypt.getUniqueKey(user);
        body.put("encryptKey", encryptKey);
        body.put("encryptText", Encrypt.getEncryptText(encryptKey));
        try {
            return HttpUtil.sendPost(CmConstants.localpublicurl + "/apply/vm/CMPUtil.jsp", body);
        } catch (java.io.IOException e) {
            // An IO failure is rethrown unchecked, and the cause is kept.
            throw new IllegalStateException("apply server: " + e.getMessage(), e);
        }
    }

    /** 指定长度的随机字母数字串（用作初始密码等） */
    public static String getRandomChar(int length) {
        StringBuilder sb = new StringBuilder();
        // A length of zero or less gives an empty string.
        for (int i = 0; i < length; i++) {
            sb.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        }
        return sb.toString();
    }

}
