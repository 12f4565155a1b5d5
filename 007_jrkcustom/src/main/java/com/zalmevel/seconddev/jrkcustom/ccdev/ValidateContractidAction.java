/*
 * Reduces one or more contract numbers in the "contractid" parameter to a single main number. The
 * input is split on ASCII or full-width commas, and each part is cut before its first hyphen. All
 * parts must then match. The result is returned under "contractid", or "invalid contractid" if the
 * parts differ.
 */
package com.zalmevel.seconddev.jrkcustom.ccdev;

import com.zalmevel.esb.api.rpc.EsbRpcRemoteInterface;
import com.zalmevel.seconddev.cm.util.JrkUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * 合同拆分-contractid校验
 */
@Service("jrkCustom_validateContractidAction")
public class ValidateContractidAction implements EsbRpcRemoteInterface {

	private final Logger log = LoggerFactory.getLogger(this.getClass());
	
	@Override
	public Map<String, Object> execute(Map<String, Object> params) {
		Map<String, Object> apidatas = new HashMap<String, Object>();
		String contractid = JrkUtil.null2String(params.get("contractid"));
		log.info("ValidateContractidAction => 入参contractid = " + contractid);
		try {
			// 按中英文逗号拆分多个合同号
			String [] contractids = contractid.split("[,，]");
			ArrayList<String> newContractids = new ArrayList<String>();
			// A single part skips the comparison. Empty input, or input such as "A1-1,", also
			// lands here because split drops trailing empty strings, giving "" or "A1".
			if(contractids.length == 1) {
				String tempid = contractids[0];
				// A hyphen at index 0 is not treated as a suffix, so "-5" stays whole while "C9-2"
				// becomes "C9". The loop below cuts each part the same way.
				if(contractids[0].indexOf("-") > 0) {
					tempid = contractids[0].substring(0, contractids[0].indexOf("-"));
				}
				apidatas.put("contractid", tempid);
				
				log.info("ValidateContractidAction => 只有一个合同号 contractid = " + tempid);
				return apidatas;
			}
			
			// 去除合同拆分标识 并将字符串数组转换为List集合
			for(String s : contractids) {
				if(s.indexOf("-") > 0) {
					s = s.substring(0, s.indexOf("-"));
				}
				newContractids.add(s);
			}
			
			log.info("ValidateContractidAction => 去除拆分标识 newContractids = " + newContractids);
			// 校验多个合同号是不是一致
			String contractidBase = newContractids.get(0);
			for(int i=1;i<newContractids.size();i++) {
				// Example: "C9-1,C9-2" yields C9 twice and returns C9, while "C9-1,C8-1" stops
				// here.
				if(!contractidBase.equals(newContractids.get(i))) {
					log.info("ValidateContractidAction => 多个合同号不一致 contractidBase = " + contractidBase);
					apidatas.put("contractid", "invalid contractid");
					return apidatas;
				}
			}
			
			log.info("ValidateContractidAction => 校验成功，返回主合同号 = " + contractidBase);
			apidatas.put("contractid", contractidBase);
		}catch (Exception e) {
			log.error("ValidateContractidAction Exception:" + e);
			return apidatas;
		}
		return apidatas;
	}

}
