/*
 * Supplies the HRBP portal's counts for the current user's tenant. Each method builds an HrbpParam
 * that carries only the tenant key and runs count queries through hrbpPortalMapper. It then pairs
 * each count with a drill-down URL taken from portalMapper rows keyed by tenant, "hrbpPortal" and
 * the method name. Results are flat maps in which each metric key "x" has a sibling key "xUrl".
 */
package com.zalmevel.seconddev.portal.service.impl;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.seconddev.portal.entity.param.HrbpParam;
import com.zalmevel.seconddev.portal.entity.po.PortalUrlDetail;
import com.zalmevel.seconddev.portal.mapper.portal.HrbpPortalMapper;
import com.zalmevel.seconddev.portal.mapper.portal.PortalMapper;
import com.zalmevel.seconddev.portal.service.HrbpPortalService;
import com.zalmevel.teams.security.context.UserContext;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class HrbpPortalServiceImpl implements HrbpPortalService {
    private static final Logger log = LoggerFactory.getLogger(HrbpPortalServiceImpl.class);
    /**
     * Scope key for the URL rows, combined with the tenant key and a method name in each lookup.
     */
    private static final String PORTAL_KEY = "hrbpPortal";

    @Autowired
    HrbpPortalMapper hrbpPortalMapper;

    @Autowired
    PortalMapper portalMapper;


    @Override
    public WeaResult<Map<String, Object>> getToDo(Map<String, String> params) {
        // A HashMap, so the order of keys in the returned map is not fixed.
        Map<String, Object> map = new HashMap<>();
        HrbpParam hrbpParam = new HrbpParam();
        // The tenant key is the only filter given to the count queries; params is not read.
        hrbpParam.setTenantKey(UserContext.getCurrentUser().getTenantKey());
        // Five separate count queries, one per pending category: entry, regularisation, leaving,
        // agreements to sign and proxy.
        int toEntryCount = hrbpPortalMapper.getToEntryCount(hrbpParam);
        int toRegularCount = hrbpPortalMapper.getToRegularCount(hrbpParam);
        int toLeaveCount = hrbpPortalMapper.getToLeaveCount(hrbpParam);
        int toSignCount = hrbpPortalMapper.getToSignCount(hrbpParam);
        int toProxyCount = hrbpPortalMapper.getToProxyCount(hrbpParam);

        // The method name "getToDo" selects this card's URL rows within the "hrbpPortal" scope.
        List<PortalUrlDetail> portalUrlDetails = portalMapper.getPortalUrlDetail(hrbpParam.getTenantKey(), PORTAL_KEY, "getToDo");
        // Collectors.toMap throws IllegalStateException if two rows share a detailKey. A category
        // with no row gets a null URL.
        Map<String, String> urlMap = portalUrlDetails.stream().collect(Collectors.toMap(PortalUrlDetail::getDetailKey, PortalUrlDetail::getUrlAddress));
        //入职
        map.put("entry", toEntryCount);
        // Each "xUrl" value is the URL of the row whose detailKey equals the metric key "x".
        map.put("entryUrl", urlMap.get("entry"));
        //转正
        map.put("regular", toRegularCount);
        map.put("regularUrl", urlMap.get("regular"));
        //离职
        map.put("leave", toLeaveCount);
        map.put("leaveUrl", urlMap.get("leave"));
        //待签协议
        map.put("sign", toSignCount);
        map.put("signUrl", urlMap.get("sign"));
        //代理
        map.put("proxy", toProxyCount);
        map.put("proxyUrl", urlMap.get("proxy"));

        return WeaResult.success(map);
    }

    @Override
    public WeaResult<Map<String, Object>> getEmployeeData(Map<String, String> params) {
        Map<String, Object> map = new HashMap<>();
        HrbpParam hrbpParam = new HrbpParam();
        hrbpParam.setTenantKey(UserContext.getCurrentUser().getTenantKey());
        // Here the URL lookup runs before the counts. The order does not change the result,
        // because the queries do not depend on one another.
        List<PortalUrlDetail> portalUrlDetails = portalMapper.getPortalUrlDetail(hrbpParam.getTenantKey(), PORTAL_KEY, "getEmployeeData");
        Map<String, String> urlMap = portalUrlDetails.stream().collect(Collectors.toMap(PortalUrlDetail::getDetailKey, PortalUrlDetail::getUrlAddress));
        //全部员工
        int allEmployeeCount = hrbpPortalMapper.getAllEmployeeCount(hrbpParam);
        // Counts are stored as int values in an Object map, so callers receive them as Integer.
        map.put("allEmployee", allEmployeeCount);
        map.put("allEmployeeUrl", urlMap.get("allEmployee"));
        //正式员工
        int formalEmployeeCount = hrbpPortalMapper.getFormalEmployeeCount(hrbpParam);
        map.put("formalEmployee", formalEmployeeCount);
        map.put("formalEmployeeUrl", urlMap.get("formalEmployee"));
        //实习员工
        map.put("internEmployee", hrbpPortalMapper.getInternEmployeeCount(hrbpParam));
        map.put("internEmployeeUrl", urlMap.get("internEmployee"));
        //外包人员
        map.put("outsourcing", hrbpPortalMapper.getOutsourcingCount(hrbpParam));
        map.put("outsourcingUrl", urlMap.get("outsourcing"));
        //劳务派遣
        map.put("labor", hrbpPortalMapper.getLaborCount(hrbpParam));
        map.put("laborUrl", urlMap.get("labor"));
        //试用
        map.put("probation", hrbpPortalMapper.getProbationCount(hrbpParam));
        map.put("probationUrl", urlMap.get("probation"));
        //正式
        map.put("formal", hrbpPortalMapper.getFormalCount(hrbpParam));
        map.put("formalUrl", urlMap.get("formal"));
        //实习
        map.put("intern", hrbpPortalMapper.getInternCount(hrbpParam));
        map.put("internUrl", urlMap.get("intern"));
        //离职
        map.put("leave", hrbpPortalMapper.getLeaveCount(hrbpParam));
        map.put("leaveUrl", urlMap.get("leave"));
        // The map holds ten metrics, each with its URL, so twenty entries in all.
        return WeaResult.success(map);
    }

    @Override
    public WeaResult<Map<String, Object>> getTodayOverview(Map<String, String> params) {

        return null;
    }


}
