/*
 * Supplies the HTTP client's tuning values as strings from a fixed in-code table that is built on
 * the first lookup. Callers such as SynHttpClientHelper parse each value themselves, so every
 * entry must stay a plain number. getConfig calls initConfigMap while the map is still null. The
 * second null check, made while holding a lock on the class, stops concurrent first callers from
 * each building their own map.
 */
package com.zalmevel.seconddev.cm.netmanage.httpclient.constant;

import java.util.HashMap;

public class HttpConfigUtil {


    /**
     * Volatile, so a map assigned under the lock is seen by threads that read it without locking.
     */
    private static volatile HashMap<String, String> configMap = null;

    //init the connection config
    private static final String connect_timeout = "3000";
    private static final String socket_timeout = "3000";
    private static final String async_connect_timeout = "30000";
    private static final String async_socket_timeout = "30000";
    private static final String max_conn = "500";
    private static final String max_pre_route = "200";
    private static final String max_route = "200";
    /**
     * SynHttpClientHelper uses preiodvalue as the idle-sweep period and closeconn as the idle age
     * for closing pooled connections, both in milliseconds.
     */
    private static final String preiodvalue="1000";
    private static final String closeconn="5000";
    private static final String maxcapacity="500";


    private static void initConfigMap () {
        if (configMap == null) {
            synchronized ( HttpConfigUtil.class)  {
                if (configMap == null) {
                    configMap = new HashMap<String, String>();
                    configMap.put("connect_timeout", connect_timeout);
                    configMap.put("socket_timeout", socket_timeout);
                    configMap.put("async_connect_timeout", async_connect_timeout);
                    configMap.put("async_socket_timeout", async_socket_timeout);
                    configMap.put("max_conn", max_conn);
                    configMap.put("max_pre_route", max_pre_route);
                    configMap.put("max_route", max_route);
                    configMap.put("preiodvalue", preiodvalue);
                    configMap.put("closeconn", closeconn);
                    configMap.put("maxcapacity", maxcapacity);

                }
            }
        }
    }

    /**
     * An unknown key returns null, which makes a caller's Long.parseLong or Integer.parseInt throw
     * NumberFormatException.
     */
    public static String getConfig(String config) {
        if ( configMap == null ) {
            initConfigMap();
        }
        return configMap.get(config);
    }

}
