/*
 * Serves customer environment data through two GET endpoints. getCusEnvInfo asks CusEnvBuildUtil,
 * as the current user, for a deployment's build result, parses the JSON text and returns its
 * top-level keys; execute either loads a customer's system record or hands all parameters to
 * CustomerEnvUtil, depending on operation.
 */
package com.zalmevel.seconddev.cm.controller;

import cn.hutool.json.JSONObject;

import com.zalmevel.common.authority.annotation.WeaPermission;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.seconddev.cm.service.CusSysRecordService;
import com.zalmevel.seconddev.cm.util.CommonTransUtil;
import com.zalmevel.seconddev.cm.util.CusEnvBuildUtil;
import com.zalmevel.seconddev.cm.util.CustomerEnvUtil;
import com.zalmevel.seconddev.cm.util.Util;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.context.UserContext;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 客户信息（系统信息，构建项目，构建列表）
 */
@RestController
@RequestMapping("/api/secondev/cm/customerEnv")
@WeaPermission(publicPermission = true)
public class CustomerEnvController
{

	@Autowired
	CusSysRecordService cusSysRecordService;

	@Autowired
	CustomerEnvUtil customerEnvUtil;

	@Autowired
	CommonTransUtil commonTransUtil;

	@Autowired
	CusEnvBuildUtil cusEnvBuildUtil;

	private final Logger logger = LoggerFactory.getLogger(CustomerEnvController.class);

	@GetMapping("/getCusEnvInfo")
	public WeaResult getCusEnvInfo(String deployId)
	{

		try
		{
			SimpleEmployee user = (SimpleEmployee) UserContext.getCurrentUser();  //获取上下文的用户信息
			String from = "workflow";
			String result = cusEnvBuildUtil.getBuildResultByDeployId(deployId,from,user);
			logger.info("result:{}",result);
			// The result must be JSON object text; a parse failure, like any other error here, is
			// logged and the method returns null rather than a failed WeaResult.
			JSONObject resultJson = new JSONObject(result);
			Map<String,Object> resultMap = new HashMap<>();
			// Only top-level keys are copied; nested values stay hutool JSON values inside the
			// map.
			for (String key : resultJson.keySet())
			{
				resultMap.put(key,resultJson.get(key));
			}
			return WeaResult.success(resultMap);
		}catch (Exception e){
			logger.error("cme:{}",e);
		}
		return null;

	}


	@GetMapping("/execute")
	public WeaResult execute(@RequestParam Map<String, Object> params)
	{
		WeaResult r = null;
		// Appending "" turns a missing customerId into the text "null" rather than passing null to
		// getLongValue.
		Long customerId = Util.getLongValue(params.get("customerId") + "");

		// null2String keeps operation non-null, which the switch needs, since switching on a null
		// string throws.
		String operation = Util.null2String(params.get("operation"));
		try

		{
			switch (operation)
			{
				case "getCusInfo":
					Map<String, Object> dataMap = cusSysRecordService.get(customerId);
					r = WeaResult.success(dataMap);
					break;

				// Any operation other than getCusInfo, including an empty one, goes to
				// CustomerEnvUtil with the whole parameter map.
				default:

					//补丁支持
					String endPackage = (String)params.get("endPackage");
					if (StringUtils.isNotBlank(endPackage))
					{
						// endPackage is URL-decoded as UTF-8 and written back, so CustomerEnvUtil
						// reads the decoded text.
						endPackage = URLDecoder.decode(endPackage, "utf-8");
						params.put("endPackage", endPackage);
					}
					Map<String, Object> apidatas = customerEnvUtil.execute(params);
					r = WeaResult.success(apidatas);

					break;
			}
		} catch (Exception e)
		{
			logger.error("{}", e);
			// Errors come back as a failed WeaResult with the exception message instead of
			// propagating.
			r = WeaResult.fail(e.getMessage());
		}
		return r;
	}

}
