// Stands in for the host platform.
package com.zalmevel.common.security.encryption.sm.sm4;

import cn.hutool.crypto.CipherMode;
import cn.hutool.crypto.Mode;
import cn.hutool.crypto.Padding;
import cn.hutool.crypto.symmetric.SM4;

import javax.crypto.CipherInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for the host platform: reads an SM4 (ECB) encrypted stream as plain bytes. The plain data is
 * the first factSize bytes after the first offset bytes; what follows is padding. The cipher is
 * hutool's SM4 over the Bouncy Castle provider (bcprov, a run-time dependency of the stand-in).
 */
public class CipherInputStreamSM4 extends FilterInputStream {

    private long remaining;

    public CipherInputStreamSM4(InputStream in, byte[] key, int offset, long factSize) throws IOException {
        super(new CipherInputStream(in, new SM4(Mode.ECB, Padding.NoPadding, key).setMode(CipherMode.decrypt).getCipher()));
        this.remaining = factSize;
        long skipped = 0;
        while (skipped < offset && read() >= 0) {
            skipped++;
        }
        this.remaining = factSize;
    }

    @Override
    public int read() throws IOException {
        if (remaining <= 0) {
            return -1;
        }
        int b = super.read();
        if (b >= 0) {
            remaining--;
        }
        return b;
    }

    @Override
    public int read(byte[] buffer, int off, int len) throws IOException {
        if (remaining <= 0) {
            return -1;
        }
        int n = super.read(buffer, off, (int) Math.min(len, remaining));
        if (n > 0) {
            remaining -= n;
        }
        return n;
    }
}
