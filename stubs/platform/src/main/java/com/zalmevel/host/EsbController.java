// Stands in for the host platform.
package com.zalmevel.host;

import com.zalmevel.esb.api.rpc.EsbRpcRemoteInterface;
import com.zalmevel.esb.api.rpc.EsbServerlessRpcRemoteInterface;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the host platform: runs an ESB action or scheduled job by its bean name, the way
 * the platform's flows do, and answers its result.
 */
@RestController
public class EsbController {

    @Autowired
    private ApplicationContext context;

    @PostMapping("/api/esb/{beanName}")
    public Object execute(@PathVariable String beanName, @RequestBody(required = false) Map<String, Object> params) {
        return run(context, beanName, params == null ? new HashMap<>() : params);
    }

    /** Runs the named bean's {@code execute(params)}. */
    public static Object run(ApplicationContext context, String beanName, Map<String, Object> params) {
        Object bean = context.getBean(beanName);
        if (bean instanceof EsbServerlessRpcRemoteInterface) {
            return ((EsbServerlessRpcRemoteInterface) bean).execute(params);
        }
        if (bean instanceof EsbRpcRemoteInterface) {
            return ((EsbRpcRemoteInterface) bean).execute(params);
        }
        throw new IllegalArgumentException(beanName + " is no ESB action");
    }
}
