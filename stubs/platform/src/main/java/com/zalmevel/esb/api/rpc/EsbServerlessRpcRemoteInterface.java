// Stands in for the host platform.
package com.zalmevel.esb.api.rpc;

import com.zalmevel.common.base.entity.result.WeaResult;

import java.util.Map;

/**
 * Stand-in for the host platform: a serverless ESB action that the platform runs by its bean
 * name and that answers a web result.
 */
public interface EsbServerlessRpcRemoteInterface {

    WeaResult<Map<String, Object>> execute(Map<String, Object> params);
}
