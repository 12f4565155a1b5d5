// Stands in for the host platform.
package com.zalmevel.common.distribution.genid;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the host platform: hands out ids that increase, also across restarts (each id is at
 * least the current time in microseconds).
 */
public class IdGenerator {

    private static final AtomicLong LAST = new AtomicLong();

    public static long generate() {
        return LAST.updateAndGet(last -> Math.max(last + 1, System.currentTimeMillis() * 1000));
    }
}
