/*
 * Forwards debug and info messages to one named SLF4J logger; the logger is static, so every
 * instance shares it.
 */
package com.zalmevel.seconddev.cm.netmanage.httpclient.log;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 连接池的日志
 */
public class LogUtils {

    private static final Logger log = LoggerFactory.getLogger("cm.netmanage.httpclient");

    public void debug(String msg) {
        log.debug(msg);
    }

    public void info(String msg) {
        log.info(msg);
    }
}
