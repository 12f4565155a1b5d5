// Stands in for the host platform.
package com.zalmevel.publishkit.api.util;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Component;

/**
 * Stand-in for the host platform: the runtime of a published kit. It builds the RPC client of a
 * service for an application: the service group that the setting
 * {@code publishkit.app.<appId>.<group>} names (by default the group given) picks the context's
 * bean of that name and type when there is one, else the context's bean of the type.
 */
@Component
public class PublishKitRuntimeUtil {

    @Autowired
    private ApplicationContext context;

    @Autowired
    private Environment environment;

    public <T> T buildRpcService(Class<T> type, String group, String appId) {
        String name = environment.getProperty("publishkit.app." + appId + "." + group, group);
        if (name != null && context.containsBean(name) && context.isTypeMatch(name, type)) {
            return context.getBean(name, type);
        }
        return context.getBean(type);
    }
}
