/*
 * Encodes bytes with the JDK's basic Base64 alphabet, with padding and without line breaks.
 */
package com.zalmevel.seconddev.cm.general;

/**
 * Base64 编码
 */
public class Base64 {

    public static byte[] encode(byte[] data) {
        return java.util.Base64.getEncoder().encode(data);
    }
}
