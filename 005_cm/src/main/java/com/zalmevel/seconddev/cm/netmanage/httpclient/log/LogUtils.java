package com.zalmevel.seconddev.cm.netmanage.httpclient.log;

/**
 * SKELETON
 */
public class LogUtils {
}
