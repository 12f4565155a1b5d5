// Stands in for the host platform.
package com.zalmevel.esb.api.rpc;

import java.util.Map;

/**
 * Stand-in for the host platform: an ESB action or scheduled job that the platform runs by its
 * bean name with the flow's parameters.
 */
public interface EsbRpcRemoteInterface {

    Map<String, Object> execute(Map<String, Object> params);
}
