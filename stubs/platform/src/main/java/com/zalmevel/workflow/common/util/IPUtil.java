// Stands in for the host platform: the address of this machine.
package com.zalmevel.workflow.common.util;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class IPUtil {

    /** This machine's address. */
    public static String getLocalIp() {
        try {
            return InetAddress.getLocalHost().getHostAddress();
        } catch (UnknownHostException e) {
            return "127.0.0.1";
        }
    }
}
