// Stands in for the host platform.
package com.zalmevel.mc.api.async;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.mc.api.entity.SendMessageEntity;
import com.zalmevel.mc.api.rest.SystemMessageRest;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Stand-in for the host platform: the message center's queued entry. Here the message is recorded
 * at once, the way {@link SystemMessageRest} records it.
 */
@Service
public class AsyncSystemMessageRest {

    @Autowired
    private SystemMessageRest systemMessageRest;

    public WeaResult<Long> sendMsg(SendMessageEntity message) {
        return systemMessageRest.sendMsg(message);
    }
}
