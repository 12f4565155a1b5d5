package com.zalmevel.seconddev.cm.util;

import java.security.SecureRandom;

import org.springframework.stereotype.Component;

/**
 * 配置管理的杂项工具
 */
@Component
public class CMUtil {

    private static final String CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnpqrstuvwxyz23456789";

    private static final SecureRandom RANDOM = new SecureRandom();

    /** 指定长度的随机字母数字串（用作初始密码等） */
    public static String getRandomChar(int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        }
        return sb.toString();
    }
}
