/*
 * Registered under the ESB name cm_commonSheduleTask, execute ignores its parameters and returns
 * null without doing any work.
 */
package com.zalmevel.seconddev.cm.schedule;

import com.zalmevel.esb.api.rpc.EsbRpcRemoteInterface;

import java.util.Map;

import org.springframework.stereotype.Service;

/**
 * 通用定时任务接口
 */
@Service("cm_commonSheduleTask")
public class CmCommonSheduleTask implements EsbRpcRemoteInterface {
	@Override
	public Map<String, Object> execute(Map<String, Object> params) {

		return null;
	}
}
