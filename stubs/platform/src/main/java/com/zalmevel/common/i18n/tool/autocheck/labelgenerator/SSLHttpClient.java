// Stands in for the host platform.
package com.zalmevel.common.i18n.tool.autocheck.labelgenerator;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;

import java.io.IOException;

/**
 * Stand-in for the host platform: an HTTP(S) client that sends one request and answers its response.
 */
public class SSLHttpClient {

    private final CloseableHttpClient client = HttpClients.createSystem();

    public HttpResponse execute(HttpUriRequest request) throws IOException {
        return client.execute(request);
    }
}
