/*
 * Blocks a workflow step that mixes service versions. It reads every bbh value from the detail
 * rows linked to the form data id, counts values made only of digits and dots and values
 * containing "hotfix", and fails when both counts are non-zero. The response keeps status true
 * unless something throws; then status is false and the exception text becomes the message.
 */
package com.zalmevel.seconddev.cm.action;

import com.zalmevel.esb.api.rpc.EsbRpcRemoteInterface;
import com.zalmevel.seconddev.cm.component.RequestIdUtil;
import com.zalmevel.seconddev.customerservice.util.CmDataQueryUtil;
import com.zalmevel.seconddev.cm.util.Util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("cm_e10CheckAction")
public class E10CheckAction implements EsbRpcRemoteInterface {


	@Autowired
	private CmDataQueryUtil cmDataQueryUtil;

	@Autowired
	private RequestIdUtil requestIdUtil;

	private final static Logger log = LoggerFactory.getLogger(DLSFZSHUpdateCommitDateAction.class);

	@Override
	public Map<String, Object> execute(Map<String, Object> params) {

		HashMap<String, Object> res = new HashMap<>();
		// Only the catch block turns this to false, so an early throw anywhere ends as a
		// rejection.
		res.put("status",true);
		try {

			String requestid = Util.null2String(params.get("requestid"));
			String dataId = requestIdUtil.getDataId(requestid);
			//流程明细中的版本号
			String sql = "select bbh from formtable_main_4289_dt2 where form_data_id = '"+dataId+"'";
			int validBbhCount = 0;
			int hotfixCount = 0;
			List<Map<String, Object>> mapList = cmDataQueryUtil.workflowQueryList(sql);
			// Counting happens only when there is more than one row, because a single row cannot
			// mix the two kinds.
			if(CollectionUtils.isNotEmpty(mapList) & mapList.size()>1){
				for(Map<String, Object> map : mapList){
					String bbh = Util.null2String(map.get("bbh"));
					// Worked values: "10.0.1" counts as a plain version, "10.0-hotfix" counts as
					// hotfix, and "v1.2" counts as neither.
					if(bbh!=null && isValidBBH(bbh)){
						validBbhCount++;
					}else if(bbh.contains("hotfix")){
						hotfixCount++;
					}
				}
			}
			// Throwing here routes this message through the catch into the response.
			if(validBbhCount!=0 && hotfixCount!=0){
				throw new RuntimeException("不能同时申请升级hotfix版本的服务和非Hotfix版本的服务");

			}

		} catch (Exception e) {
			log.error("===e:", e);
			res.put("status",false);
			res.put("message",e.getMessage());
			return res;
		}
		return res;
	}

	/**
	 * Requires the whole string to be digits and dots. The empty string fails because + needs at
	 * least one character.
	 */
	private static boolean isValidBBH(String bbh ) {
		String regex = "^[0-9.]+$";
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(bbh);
		return matcher.matches();
	}
}
