/*
 * Encrypts a text with single DES and returns the raw cipher bytes, not text.
 */
package com.zalmevel.seconddev.cm.entity;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 文本的 DES 加密（ECB，PKCS5 填充）；密钥取口令 UTF-8 字节的前 8 位，不足补 0
 */
public class Encoder {

    public static byte[] encrypt(String text, String key) throws Exception {
        // A 10-byte key is cut to its first 8 bytes; a 3-byte key keeps those 3 bytes and gets 5
        // zero bytes added.
        byte[] keyBytes = Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 8);
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, "DES"));
        return cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
    }
}
