// Stands in for the host platform.
package com.zalmevel.host;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalmevel.framework.rpc.context.impl.TenantRpcContext;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.util.ClassUtils;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RestController;

import java.lang.reflect.Method;
import java.lang.reflect.Type;

/**
 * Stand-in for the host platform: the server side of the platform's REST RPC. A call names the
 * service interface, the method, its parameter types and its arguments; the context's bean of
 * that interface runs it for the tenant of the {@code tenantKey} header, and the answer is its
 * result as JSON.
 */
@RestController
public class RestRpcController {

    @Autowired
    private ApplicationContext context;

    @PostMapping("/api/rpc/rest")
    public String invoke(@RequestBody String body, @RequestHeader(value = "tenantKey", required = false) String tenantKey)
            throws Exception {
        JSONObject call = JSON.parseObject(body);
        ClassLoader loader = context.getClassLoader();
        Class<?> service = ClassUtils.forName(call.getString("serviceName"), loader);
        JSONArray typeNames = call.getJSONArray("restParameterTypes");
        Class<?>[] types = new Class<?>[typeNames == null ? 0 : typeNames.size()];
        for (int i = 0; i < types.length; i++) {
            types[i] = ClassUtils.forName(typeNames.getString(i), loader);
        }
        Method method = service.getMethod(call.getString("methodName"), types);
        JSONArray arguments = call.getJSONArray("restArguments");
        Type[] genericTypes = method.getGenericParameterTypes();
        Object[] args = new Object[types.length];
        for (int i = 0; i < args.length; i++) {
            args[i] = arguments == null ? null : arguments.getObject(i, genericTypes[i]);
        }
        if (tenantKey != null) {
            TenantRpcContext.setTargetTenantKey(tenantKey);
        }
        try {
            return JSON.toJSONString(method.invoke(context.getBean(service), args));
        } finally {
            TenantRpcContext.removeTargetTenantKey();
        }
    }
}
