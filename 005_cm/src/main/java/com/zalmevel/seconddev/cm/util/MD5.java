/*
 * Hashes text with the JDK's MD5 and writes the 16-byte digest as 32 uppercase hex characters;
 * null input is hashed as an empty string.
 */
package com.zalmevel.seconddev.cm.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 摘要，大写十六进制
 */
public class MD5 {

    public String getMD5ofStr(String src) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(Util.null2String(src).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // %02X keeps the leading zero, so byte 0x0A becomes "0A" rather than "A".
                sb.append(String.format("%02X", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Java platforms are required to provide MD5, so this path is not expected in
            // practice.
            throw new IllegalStateException(e);
        }
    }
}
