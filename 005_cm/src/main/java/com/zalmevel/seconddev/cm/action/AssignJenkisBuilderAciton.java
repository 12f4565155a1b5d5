/*
 * ESB RPC endpoint that copies the jenkinsgjr value from a workflow form row onto the uf_wfwlb row
 * whose id is that form's xgxm value, then pushes Git accounts to Jenkins. execute resolves the
 * request to its form row, reads xgxm and jenkinsgjr, updates uf_wfwlb through ebExecute with the
 * caller's tenant key, and then calls resetJenkinsBuilder. resetJenkinsBuilder re-reads wfwmc and
 * jenkinsgjr from uf_wfwlb. It resolves each id to a login name and a Git password, then hands the
 * collected accounts as a JSON array, together with wfwmc, to JenkinsUtil.
 */
package com.zalmevel.seconddev.cm.action;

import com.alibaba.fastjson.JSON;
import com.zalmevel.esb.api.rpc.EsbRpcRemoteInterface;
import com.zalmevel.seconddev.cm.component.RequestIdUtil;
import com.zalmevel.seconddev.cm.rpcutil.CMRemotePassportService;
import com.zalmevel.seconddev.customerservice.util.CmDataQueryUtil;
import com.zalmevel.seconddev.cm.rpcutil.HrmCommonRpcUtil;
import com.zalmevel.seconddev.cm.util.GitLabAccountUtil;
import com.zalmevel.seconddev.cm.util.JenkinsUtil;
import com.zalmevel.seconddev.cm.util.Util;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("esbRpcRemoteImpl_assignJenkisBuilderAciton")
public class AssignJenkisBuilderAciton implements EsbRpcRemoteInterface {
    private static final Logger log = LoggerFactory.getLogger(AssignJenkisBuilderAciton.class);

    @Autowired
    private CmDataQueryUtil cmDataQueryUtil;
    @Autowired
    private RequestIdUtil requestIdUtil;
    @Autowired
    private GitLabAccountUtil getGitAccountPass;
    @Autowired
    private CMRemotePassportService cmRemotePassportService;
    @Autowired
    private HrmCommonRpcUtil hrmCommonRpcUtil;
    @Autowired
    private JenkinsUtil jenkinsUtil;

    @Override
    public Map<String, Object> execute(Map<String, Object> params) {
        Map<String, Object> res = new HashMap<>();
        try {
            // These values are read by string concatenation, so a missing key becomes the text
            // "null" rather than a null reference.
            String requestid = params.get("requestid") + "";
            String userid = params.get("userid") + "";
            SimpleEmployee user = hrmCommonRpcUtil.getSimpleEmployee(userid);
            // The caller's tenant key is passed to ebExecute for the uf_wfwlb update below.
            String tenantKey4Im = user.getTenantKey4Im();

            // Converts the workflow request id into the id of its main form row, which is the key
            // for formtable_main_4765.
            String dataId = requestIdUtil.getDataId(requestid);
            String jenkinsgjr = "";
            String projectId = "";

            Object[] queryParams = {dataId};

            String sql = "select xgxm,jenkinsgjr from formtable_main_4765 where id = ? ";
            // The form table is read through workflowQueryOne, while uf_wfwlb is written and read
            // through the eb* helpers, so the two tables go through different query paths.
            Map<String, Object> map = cmDataQueryUtil.workflowQueryOne(sql, queryParams);
            log.info("sql:{}", sql);
            if (map != null) {
            	projectId = Util.null2String(map.get("xgxm"));
                jenkinsgjr = Util.null2String(map.get("jenkinsgjr"));
            }

            // When the form row is missing or its jenkinsgjr is blank, nothing is updated or
            // pushed to Jenkins, and execute returns an empty map.
            if (StringUtils.isNotBlank(jenkinsgjr)) {
                // The parameters follow the placeholders: first the new jenkinsgjr value, then the
                // uf_wfwlb id taken from xgxm.
                Object[] queryParams2 = {jenkinsgjr, projectId};
                String updateSql = "update uf_wfwlb set jenkinsgjr = ?  where id = ? ";
                log.info("updateSql:{}", updateSql);
                cmDataQueryUtil.ebExecute(updateSql, tenantKey4Im, queryParams2);

                // This runs after the update, so resetJenkinsBuilder, which re-reads uf_wfwlb,
                // sees the new value.
                resetJenkinsBuilder(projectId,user);
            }

        } catch (Exception e) {
            // On failure the map carries status false and the exception message; on success it
            // carries no status key at all.
            log.error("===e:{}", e);
            res.put("status", false);
            res.put("message", e.getMessage());
            return res;
        }
        return res;
    }

    /**
     * Sends one account entry to JenkinsUtil.resetJobBuilder for each comma-separated jenkinsgjr
     * id that has a Git password, with the job identified by wfwmc.
     */
    public void resetJenkinsBuilder(String projectId,SimpleEmployee user) {
    	String wfwmc = "";
        String jenkinsgjrs = "";
        String sql = "select wfwmc,jenkinsgjr from uf_wfwlb where id = ? ";
        Object[] queryParams = {projectId};
        Map<String, Object> map = cmDataQueryUtil.ebQueryOne(sql, queryParams);
        if (map != null) {
        	wfwmc = map.get("wfwmc") + "";
            jenkinsgjrs = map.get("jenkinsgjr") + "";
        }

        if (!jenkinsgjrs.isEmpty()) {
            List<Map<String, String>> gitAccountList = new ArrayList<>();
            // Each id is resolved on its own: first the employee record, then the login name from
            // the passport service, then the Git password by login name. For example, "1,2" yields
            // at most two entries.
            for (String jenkinsgjr : jenkinsgjrs.split(",")) {
                SimpleEmployee simpleEmployee = hrmCommonRpcUtil.getSimpleEmployee(jenkinsgjr);
                String lastname = cmRemotePassportService.findLoginName(simpleEmployee);
                String gitPass = getGitAccountPass.getGitAccountPass(lastname);
                // Ids without a Git password are skipped rather than raising an error, so the list
                // sent to Jenkins may be shorter than the id list, or empty.
                if (StringUtils.isNotBlank(gitPass)) {
                    Map<String, String> gitAccountMap = new HashMap<>();
                    gitAccountMap.put("userId", jenkinsgjr);
                    // loginId and lastname both carry the same login name.
                    gitAccountMap.put("loginId", lastname);
                    gitAccountMap.put("lastname", lastname);
                    gitAccountMap.put("gitPass", gitPass);
                    gitAccountList.add(gitAccountMap);
                }
            }
            // The accounts go out as a JSON array of objects with userId, loginId, lastname and
            // gitPass. resetJobBuilder is called even when that array is empty.
            String accountStr = JSON.toJSONString(gitAccountList);
            jenkinsUtil.resetJobBuilder(accountStr,wfwmc,user);
        }
    }
}
