// Stands in for the host platform.
package com.zalmevel.framework.remote.client.rest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.env.Environment;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;

/**
 * Stand-in for the host platform: the REST client of the platform's RPC. It posts the call, a JSON
 * description of service, method and arguments, to the URL that the setting
 * {@code host.rest-rpc.url} names (by default the running host's own {@code /api/rpc/rest}, see
 * {@link com.zalmevel.host.RestRpcController}) and answers the reply's body.
 */
@Service
public class RestRpcClient {

    @Autowired
    private Environment environment;

    private final RestTemplate restTemplate = new RestTemplate();

    public String doInvoke(String body, HttpHeaders headers) {
        HttpHeaders requestHeaders = new HttpHeaders();
        if (headers != null) {
            requestHeaders.putAll(headers);
        }
        requestHeaders.setContentType(MediaType.APPLICATION_JSON);
        return restTemplate.postForObject(url(), new HttpEntity<>(body, requestHeaders), String.class);
    }

    private String url() {
        String port = environment.getProperty("local.server.port", environment.getProperty("server.port", "8080"));
        return environment.getProperty("host.rest-rpc.url", "http://127.0.0.1:" + port + "/api/rpc/rest");
    }
}
