package cfca.sadk.org.bouncycastle.util.encoders;

import org.apache.commons.codec.DecoderException;

/**
 * Stand-in for the CA toolkit's hex encoder: lower-case hex text of bytes and back, by commons-codec.
 */
public class Hex {

    public static String toHexString(byte[] data) {
        return org.apache.commons.codec.binary.Hex.encodeHexString(data);
    }

    public static byte[] decode(String data) {
        try {
            return org.apache.commons.codec.binary.Hex.decodeHex(data.trim());
        } catch (DecoderException e) {
            // Bouncy Castle throws DecoderException here instead.
            throw new IllegalArgumentException("exception decoding Hex string: " + e.getMessage(), e);
        }
    }
}
