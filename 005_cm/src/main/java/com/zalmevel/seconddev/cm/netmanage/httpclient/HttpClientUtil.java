package com.zalmevel.seconddev.cm.netmanage.httpclient;

/**
 * SKELETON
 */
public class HttpClientUtil {
}
