// Stands in for the host platform.
package com.zalmevel.common.distribution.lock.util;

import com.zalmevel.common.distribution.genid.IdGenerator;

/**
 * Stand-in for the host platform: an id source for flow ids; the ids come from {@link IdGenerator}.
 */
public class SnowFlakeUtil {

    private static final SnowFlakeUtil FLOW_ID_INSTANCE = new SnowFlakeUtil();

    public static SnowFlakeUtil getFlowIdInstance() {
        return FLOW_ID_INSTANCE;
    }

    public long nextId() {
        return IdGenerator.generate();
    }
}
