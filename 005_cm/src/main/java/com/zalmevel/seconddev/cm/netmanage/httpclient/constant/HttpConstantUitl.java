/*
 * Shared constants for the HTTP layer: integer codes that choose POST or GET, the UTF-8 charset,
 * and string status codes for success, failure and in-progress.
 */
package com.zalmevel.seconddev.cm.netmanage.httpclient.constant;

import java.nio.charset.Charset;

public class HttpConstantUitl {

    /**
     * http请求方式：post
     */
    public static final int POSTTYPE=1;

    /**
     * http请求方式：get
     */
    public static final int GETTYPE=2;


    /**
     * http编码类型 utf-8
     */
    public static final Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * 响应成功
     */
    public static final String REQSUCCESS="1";
    /**
     * 响应失败
     */
    public static final String REQFAILREQ="-1";
    /**
     * 请求处理中
     */
    public static final String REQPROCESS="0";
}
