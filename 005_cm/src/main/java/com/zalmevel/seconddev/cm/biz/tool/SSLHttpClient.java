package com.zalmevel.seconddev.cm.biz.tool;

import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 翻译服务用的 HTTP 客户端
 */
public class SSLHttpClient extends DefaultHttpClient {
}
