/*
 * Turns a service interface into a proxy that sends each method call as a JSON description through
 * RestRpcClient and parses the reply string back into the method's return type. Each call carries
 * the current user's tenant key as a header. That key is read at call time rather than when the
 * proxy is made, so one proxy serves whichever user is on the calling thread.
 */
package com.zalmevel.seconddev.customerservice.helper;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalmevel.framework.remote.client.rest.RestRpcClient;
import com.zalmevel.teams.security.context.UserContext;
import com.zalmevel.teams.security.user.User;

import java.util.List;
import java.util.Objects;

import net.sf.cglib.proxy.Proxy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpHeaders;
import org.springframework.stereotype.Component;

@Component
public class RpcHelper {

    private static final Logger log = LoggerFactory.getLogger(RpcHelper.class);

    public static final String GROUP = "group";
    public static final String VERSION = "version";
    public static final String METHOD_NAME = "methodName";
    public static final String SERVICE_NAME = "serviceName";
    public static final String REST_ARGUMENTS = "restArguments";
    public static final String REST_PARAMETER_TYPES = "restParameterTypes";

    public static final String ECODE_TPL_INTERFACE = "com.zalmevel.ecode.api.rpc.EcodeTplBindRpcInterface";
    public static final String ECODE_TPL_M_GET_TPL_VALUE = "getBindValue";
    public static final String ECODE_TPL_M_GET_TPL_VALUE_TYPES = "com.zalmevel.ecode.api.dto.TplBindParamDto";
    public static final String ECODE_TPL_M_GET_TPL_VALUE_LIST = "getBindValueList";

    @Autowired
    private RestRpcClient restRpcClient;

    /**
     * Returns null rather than empty headers when UserContext has no current user, so doInvoke
     * then receives no header object at all.
     */
    private HttpHeaders createRpcHeaders() {
        HttpHeaders httpHeaders = new HttpHeaders();
        User currentUser = UserContext.getCurrentUser();
        if (Objects.nonNull(currentUser)) {
            httpHeaders.set("tenantKey", currentUser.getTenantKey());
        } else {
            httpHeaders = null;
        }
        return httpHeaders;
    }

    /**
     * Shortcut that leaves group and version out of every request payload.
     */
    public <T> T getDubboProxyInstancce(Class<?> proxyClass) {
        return getDubboProxyInstancce(proxyClass, null, null);
    }

    public <T> T getDubboProxyInstancce(Class<?> proxyClass, String rpcGroup, String rpcVersion) {
        Object proxyInstance = Proxy.newProxyInstance(proxyClass.getClassLoader(), new Class<?>[]{proxyClass},
                (proxy, method, objects) -> {
                    JSONObject jsonObject = new JSONObject();
                    // Null or empty group and version are left out of the payload rather than sent
                    // as blank values.
                    if (rpcGroup != null && !rpcGroup.equals("")) {
                        jsonObject.put(GROUP, rpcGroup);
                    }
                    if (rpcVersion != null && !rpcVersion.equals("")) {
                        jsonObject.put(VERSION, rpcVersion);
                    }
                    jsonObject.put(METHOD_NAME, method.getName());
                    jsonObject.put(SERVICE_NAME, proxyClass.getTypeName());
                    jsonObject.put(REST_ARGUMENTS, objects);
                    jsonObject.put(REST_PARAMETER_TYPES, method.getParameterTypes());

                    String result = restRpcClient.doInvoke(jsonObject.toJSONString(), createRpcHeaders());
                    Class<?> returnType = method.getReturnType();
                    // Void methods ignore the reply and return null, although the remote call is
                    // still made.
                    if (void.class.equals(returnType)) {
                        return null;
                    }
                    // Only the raw return Class reaches the parser, so the generic element type of
                    // a List is unknown here and the elements take whatever shape the JSON parser
                    // gives them.
                    if (returnType.equals(List.class)) {
                        return JSONArray.parseObject(result, returnType);
                    } else {
                        return JSONObject.parseObject(result, returnType);
                    }
                });
        return (T) proxyInstance;
    }
}
