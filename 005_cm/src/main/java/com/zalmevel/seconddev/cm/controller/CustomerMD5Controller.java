/*
 * Exposes two POST endpoints over customer record keys. Each takes the current user from
 * UserContext and hands the request parameters and that user to CustomerRecordKeyService,
 * getkeyinfo to getKeyInfo and operatekey to operateKey. The returned map is wrapped in a
 * successful WeaResult.
 */
package com.zalmevel.seconddev.cm.controller;

import com.alibaba.fastjson.JSON;
import com.zalmevel.common.authority.annotation.WeaPermission;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.seconddev.cm.service.CustomerRecordKeyService;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.context.UserContext;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/secondev/cm/CustomerRecordKeyOperation")
@WeaPermission(publicPermission = true) //匿名访问
public class CustomerMD5Controller
{

	@Autowired
	private CustomerRecordKeyService customerRecordKeyService;

	private final Logger logger = LoggerFactory.getLogger(CustomerMD5Controller.class);

	@PostMapping("/getkeyinfo")
	public WeaResult getInfo(@RequestParam Map<String, Object> param)
	{
		logger.info("getkeyinfo1:{}",JSON.toJSONString(param));
		//获取上下文人
		WeaResult result = null;
		SimpleEmployee user = (SimpleEmployee) UserContext.getCurrentUser();
		// A current user must be present, since its id is read here before the service call.
		logger.info("getkeyinfo2:{}",user.getId());
		Map<String, Object> r = customerRecordKeyService.getKeyInfo(param, user);

		// The service's map must be non-null, as it is logged with toString before being wrapped.
		logger.info("getkeyinfo3:{}",r.toString());
		result = WeaResult.success(r);
		return result;

	}

	@PostMapping("/operatekey")
	public WeaResult operateey(@RequestParam Map<String, Object> params)
	{
		logger.info("request:{}",JSON.toJSONString(params));
		WeaResult r = null;
		// Unlike getInfo, the user is not dereferenced here, so it reaches operateKey exactly as
		// UserContext returns it.
		SimpleEmployee user = (SimpleEmployee) UserContext.getCurrentUser();
		Map<String, Object> result = customerRecordKeyService.operateKey(params, user);
		r = WeaResult.success(result);
		return r;
	}
}
