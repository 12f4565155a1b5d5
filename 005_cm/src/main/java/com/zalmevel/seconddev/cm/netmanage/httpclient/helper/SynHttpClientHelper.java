/*
 * Builds one pooled Apache HttpClient and shares it across the process. getHttpClient creates it
 * lazily under a lock. On that first creation it also starts a single-thread scheduler that closes
 * expired connections and connections idle for too long. createHttpClient stores the pool in the
 * static manager field, which the scheduled task and closeConnectionPool both use, so the client
 * must be created before the task is scheduled. closeConnectionPool shuts down the client, the
 * pool and the scheduler.
 */
package com.zalmevel.seconddev.cm.netmanage.httpclient.helper;

import com.zalmevel.seconddev.cm.netmanage.httpclient.constant.HttpConfigUtil;
import com.zalmevel.seconddev.cm.netmanage.httpclient.log.LogUtils;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.rmi.UnknownHostException;
import java.security.GeneralSecurityException;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLHandshakeException;

import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpRequest;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.protocol.HttpContext;
import org.apache.http.ssl.SSLContextBuilder;

public class SynHttpClientHelper {

    private static LogUtils logUtils = new LogUtils();

    private static CloseableHttpClient httpClient;
    private static PoolingHttpClientConnectionManager manager;
    private static ScheduledExecutorService monitorExecutor;
    private static final Object syncLock = new Object();


    public static CloseableHttpClient getHttpClient() {
        // The unlocked check lets later calls skip the lock. The second check stops a thread that
        // waited on the lock from building a second client and scheduler.
        if (httpClient == null) {
            //多线程下多个线程同时调用getHttpClient容易导致重复创建httpClient对象的问题,所以加上了同步锁
            synchronized (syncLock) {
                if (httpClient == null) {
                    httpClient = createHttpClient();
                    monitorExecutor = Executors.newScheduledThreadPool(1);
                    // Runs once at once, then every preiodvalue milliseconds (1000 with the
                    // built-in table).
                    monitorExecutor.scheduleAtFixedRate(new TimerTask() {
                        @Override
                        public void run() {
                            // Closes connections past their keep-alive first, then connections
                            // idle longer than closeconn (5000 ms, which matches the 5s in the log
                            // text).
                            manager.closeExpiredConnections();
                            //关闭5s空闲的连接
                            manager.closeIdleConnections(Long.parseLong(HttpConfigUtil.getConfig("closeconn")), TimeUnit.MILLISECONDS);
                            logUtils.debug("close expired and idle for over 5s connection");
                        }
                    }, 0, Long.parseLong(HttpConfigUtil.getConfig("preiodvalue")), TimeUnit.MILLISECONDS);
                }
            }
        }
        return httpClient;
    }

    public static CloseableHttpClient createHttpClient() {
        // Create an HttpClient with a pooling connection manager for http and https.
        PlainConnectionSocketFactory socketFactory = PlainConnectionSocketFactory.getSocketFactory();
        SSLConnectionSocketFactory sslSocketFactory = createSSLConnSocketFactory();
        Registry<ConnectionSocketFactory> registry = RegistryBuilder.<ConnectionSocketFactory>create()
                .register("http",socketFactory)
                .register("https",sslSocketFactory)
                .build();
        //创建httpClient（连接池管理）
        manager = new PoolingHttpClientConnectionManager(registry);
        // max_conn caps the whole pool (500 connections) and max_pre_route caps each host route
        // (200).
        manager.setMaxTotal(Integer.parseInt(HttpConfigUtil.getConfig("max_conn")));
        manager.setDefaultMaxPerRoute(Integer.parseInt(HttpConfigUtil.getConfig("max_pre_route")));
        HttpClientBuilder httpClientBuilder = HttpClientBuilder.create();
        HttpRequestRetryHandler handler = requestRetryHandler();
        // The builder uses this pool instead of making its own, so the monitor task and
        // closeConnectionPool act on the connections this client actually uses.
        return httpClientBuilder.setConnectionManager(manager)
                .setRetryHandler(handler)
                .build();
    }

    //定义重试策略
    public static HttpRequestRetryHandler requestRetryHandler() {
        // The rules are tested in order and the first match decides: attempt limit, then no
        // response (retry), then exception types that stop retrying, then whether the request has
        // a body.
        return new HttpRequestRetryHandler() {
            @Override
            public boolean retryRequest(IOException e, int executionCount, HttpContext httpContext) {
                //retry too much time
                if (executionCount > 3) {
                    // executionCount counts the attempts made so far. Failures on attempts 1 to 3
                    // may be retried and a fourth failure ends it, so there are at most four
                    // executions.
                    logUtils.info("retry has more than 3 time, give up request");
                    return false;
                }

                //if server has not response, retry
                if (e instanceof NoHttpResponseException) {
                    // The server closed the connection without answering. The request is sent
                    // again even if it has a body, because this check comes before the body test.
                    logUtils.info("receive no response from server, retry");
                    return true;
                }

                //SSL hand shake exception
                if (e instanceof SSLHandshakeException) {
                    logUtils.info("SSL hand shake exception");
                    return false;
                }
                if (e instanceof InterruptedIOException) {
                    // SocketTimeoutException is a subclass of InterruptedIOException, so read
                    // timeouts stop here and are not retried.
                    logUtils.info("InterruptedIOException");
                    return false;
                }
                if (e instanceof UnknownHostException) {
                    logUtils.info("server host unknown");
                    return false;
                }
                //超时
                if (e instanceof ConnectTimeoutException) {
                    logUtils.info("Connection Time out");
                    return false;
                }
                if (e instanceof SSLException) {
                    logUtils.info("SSLException");
                    return false;
                }

                HttpClientContext context = HttpClientContext.adapt(httpContext);

                HttpRequest request = context.getRequest();
                //如果请求是幂等的，就再次尝试
                if (!(request instanceof HttpEntityEnclosingRequest)) {
                    // Requests without an entity, such as GET, are sent again. POST and PUT carry
                    // an entity and are not retried.
                    return true;
                }
                return false;
            }
        };
    }

    public static void closeConnectionPool() {
        try {
            // Runs in this order: client, then pool, then scheduler. An IOException from the
            // client's close is printed and skips the two remaining steps.
            httpClient.close();
            manager.close();
            monitorExecutor.shutdown();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * ssl cert config
     */
    private static SSLConnectionSocketFactory createSSLConnSocketFactory() {
        // Returns null, after printing the exception, when the TLS context cannot be built.
        SSLConnectionSocketFactory sslsf = null;
        try {
            // default trust store and hostname verification
            SSLContext sslContext = new SSLContextBuilder().build();
            // An SSLContextBuilder with no trust material falls back to the JVM default trust
            // managers. This constructor keeps the default hostname verifier.
            sslsf = new SSLConnectionSocketFactory(sslContext);
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        }
        return sslsf;
    }
}
