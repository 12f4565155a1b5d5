/*
 * Answers remote browser lookups as a Spring service. For each BrowserParam it resolves the
 * Browser for that param's browser type and asks it for entities matching the param's data ids and
 * user. Results are collected in a map keyed by browser type, and params that share a type append
 * to the same list. A failed lookup is logged and contributes an empty list, so one bad type does
 * not abort the rest of the batch.
 */
package com.zalmevel.seconddev.page.browser;

import com.zalmevel.common.component.browser.entity.BrowserEntity;
import com.zalmevel.common.component.browser.entity.BrowserParam;
import com.zalmevel.common.component.browser.rest.RemoteBrowserService;
import com.zalmevel.common.component.browser.service.Browser;
import com.zalmevel.common.component.browser.util.BrowserUtil;
import com.zalmevel.framework.util.JsonUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service("pageDemo_OrderTypeRemoteBrowserService")
public class OrderTypeRemoteBrowserService implements RemoteBrowserService {

	private static final Logger log = LoggerFactory.getLogger(OrderTypeRemoteBrowserService.class);

	@Override
	public Map<String, List<BrowserEntity>> queryBrowserByParam(List<BrowserParam> param) {
		log.info("SalaryRemoteBrowserService.queryBrowserByParam.param : {}", JsonUtil.toJsonString(param));
		// A null or empty request returns an empty map without resolving any browser.
		if (param == null || param.isEmpty()) {
			return Collections.emptyMap();
		}
		log.info("SalaryRemoteBrowserService.queryBrowserByParam.param : {}", JsonUtil.toJsonString(param));
		Map<String, List<BrowserEntity>> map = new HashMap<>();
		for (BrowserParam browserParam : param) {
			// The list is created the first time a type appears, so later params of the same type
			// add to it: two params of one type matching one entity each give a two-entry list.
			if (!map.containsKey(browserParam.getBrowserType())) {
				map.put(browserParam.getBrowserType(), new ArrayList<>());
			}
			map.get(browserParam.getBrowserType()).addAll(assembleBrowser(browserParam));
		}
		log.info("SalaryRemoteBrowserService.queryBrowserByParam.result: {}", JsonUtil.toJsonString(map));
		return map;
	}

	private List<BrowserEntity> assembleBrowser(BrowserParam param) {
		try {
			// When no browser exists for the type or the call throws, the empty list below is
			// returned.
			Browser browser = BrowserUtil.getBrowser(param.getBrowserType());
			if (browser != null) {
				Map<String, Object> object = new HashMap<>();
				object.put("ids", param.getDataIds());
				object.put("user", param.getUser());
				return browser.getBrowserEntities(object);
			}
		} catch (Exception e) {
			log.error("获取浏览按钮[{}]数据失败：{},{},{}", param.getBrowserType(), e.getMessage(), e.toString(), e.getLocalizedMessage());
		}
		return Collections.emptyList();
	}
}
