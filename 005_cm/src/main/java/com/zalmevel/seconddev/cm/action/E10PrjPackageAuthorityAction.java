/*
 * For a change request, reads the comma-separated xgxm project ids from the form row and looks up
 * each project's wfwmc name in uf_wfwlb. It joins those names with commas and posts an
 * authorityPrjPackage operation for them through E10UpPackageUtil, as the calling user. The remote
 * result is only logged. The response map stays empty on success, and gets status false plus the
 * message when any step throws.
 */
package com.zalmevel.seconddev.cm.action;

import com.alibaba.fastjson.JSON;
import com.zalmevel.esb.api.rpc.EsbRpcRemoteInterface;
import com.zalmevel.seconddev.cm.component.RequestIdUtil;
import com.zalmevel.seconddev.customerservice.util.CmDataQueryUtil;
import com.zalmevel.seconddev.cm.rpcutil.HrmCommonRpcUtil;
import com.zalmevel.seconddev.cm.util.E10UpPackageUtil;
import com.zalmevel.seconddev.cm.util.Util;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * @Description 获取项目列表授权情况
 **/
@Service("esbRpcRemoteImpl_e10PrjPackageAuthorityAction")
public class E10PrjPackageAuthorityAction implements EsbRpcRemoteInterface {

    private final static Logger log = LoggerFactory.getLogger(E10PrjPackageAction.class);

    @Autowired
    private CmDataQueryUtil cmDataQueryUtil;

    @Autowired
    private RequestIdUtil requestIdUtil;

    @Autowired
    private E10UpPackageUtil e10UpPackageUtil;

    @Autowired
    private HrmCommonRpcUtil hrmCommonRpcUtil;


    @Override
    public Map<String, Object> execute(Map<String, Object> params) {
        Map<String, Object> res = new HashMap<>();

        try {
            // Concatenation turns a missing key into the text "null" instead of failing.
            String requestid = params.get("requestid") + "";
            String userid = params.get("userid") + "";

            // Resolved first so that the later post is made as this employee.
            SimpleEmployee user = hrmCommonRpcUtil.getSimpleEmployee(userid);

            String dataId = requestIdUtil.getDataId(requestid);

            //变更信息
            String sql = "select xgxm from formtable_main_4973 where id = " + dataId;
            // Stays empty when no form row exists. No ids are collected, and the post still goes
            // out with an empty projectNames.
            String xgxm = "";
            //变更信息数据信息
            Map<String, Object> map = cmDataQueryUtil.workflowQueryOne(sql);
            if (map != null) {
                xgxm = map.get("xgxm") + "";
            }
            List<String> projectNameList = new ArrayList<>();
            // A LinkedHashSet drops repeated ids but keeps the first-seen order. For example, "12,
            // 15,12" yields 12 then 15.
            Set<String> projectIds = new LinkedHashSet<>();
            for (String projectId : xgxm.split(",")) {
                if (StringUtils.isNotBlank(projectId)) {
                    projectIds.add(projectId.trim());
                }
            }
            String querySql = "select wfwmc from uf_wfwlb where id = ?";
            for (String projectId : projectIds) {
                Map<String, Object> map1 = cmDataQueryUtil.ebQueryOne(querySql, new Object[]{projectId});
                // An id with no matching row is skipped, so the list of names can be shorter than
                // the set of ids.
                if (map1 != null) {
                    String wfwmc = Util.null2String(map1.get("wfwmc"));
                    projectNameList.add(wfwmc);
                }
            }
            // For example, names A and B become "A,B".
            String projectNames = StringUtils.join(projectNameList, ",");
            // Any failure in the remote post falls into the catch below and is reported as status
            // false.
            authorityPrjPackage(projectNames, user);
        } catch (Exception e) {
            log.error("===e:{}", e);
            res.put("status", false);
            res.put("message", e.getMessage());
            return res;
        }
        return res;
    }

    /**
     * 获取项目列表授权情况
     */
    public String authorityPrjPackage(String wfwmc, SimpleEmployee user) throws Exception {

        Map<String, Object> dataMap = new HashMap<>();
        dataMap.put("projectNames", wfwmc);


        Map<String, Object> params = new HashMap<>();
        params.put("operation", "authorityPrjPackage");
        params.put("data", dataMap);

        log.info("params:{}", JSON.toJSONString(params));

        String result = e10UpPackageUtil.postJson(params, user);

        log.info("result:{}", result);

        return result;
    }


}
