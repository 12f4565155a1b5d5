/*
 * Derives a 128-bit AES key from a password and returns the ciphertext as uppercase hex; any
 * failure is wrapped in IllegalStateException.
 */
package com.zalmevel.seconddev.cm.netmanage.service.impl;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES 加密，结果为大写十六进制文本。密钥由口令派生，与 CheckCustomerInfoBug.decrypt 相同，
 * 两边用同一口令即可互解。
 */
public class AES {

    public static String encrypt(String content, String password) {
        try {
            KeyGenerator kgen = KeyGenerator.getInstance("AES");
            SecureRandom secureRandom = SecureRandom.getInstance("SHA1PRNG");
            // Seeding SHA1PRNG before it produces any output makes the key depend only on the
            // password, so the same password gives the same key; the password bytes use the
            // platform's default charset.
            secureRandom.setSeed(password.getBytes());
            kgen.init(128, secureRandom);
            SecretKeySpec key = new SecretKeySpec(kgen.generateKey().getEncoded(), "AES");
            // In SunJCE, "AES" alone means ECB with PKCS5 padding, so the output is the UTF-8
            // length rounded up to the next 16 bytes; for example, 5 bytes become 16 cipher bytes
            // and 32 hex characters.
            Cipher cipher = Cipher.getInstance("AES", "SunJCE");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            byte[] result = cipher.doFinal(content.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : result) {
                sb.append(String.format("%02X", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException("AES encrypt failed", e);
        }
    }
}
