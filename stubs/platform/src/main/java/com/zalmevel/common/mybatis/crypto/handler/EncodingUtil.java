// Stands in for the host platform.
package com.zalmevel.common.mybatis.crypto.handler;

import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the host platform: text as UTF-8 (null becomes empty).
 */
public class EncodingUtil {

    public static String toUTF8(String value) {
        return value == null ? "" : new String(value.getBytes(StandardCharsets.UTF_8), StandardCharsets.UTF_8);
    }
}
