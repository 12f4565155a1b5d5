/*
 * Handles a workflow RPC call that starts creating a temporary branch environment for one form
 * request. It maps the request id to the form row and reads that row's type and version ids. It
 * then looks up the project name, version and commit hashes in one of two package tables, chosen
 * by the type, and writes the hashes back to the row. Detail rows become route rules, and
 * everything is sent to the temp-branch creator on a new thread. The reply is written onto the
 * same row, either as branch names and build links or as an error message, after execute has
 * already returned.
 */
package com.zalmevel.seconddev.cm.action;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zalmevel.esb.api.rpc.EsbRpcRemoteInterface;
import com.zalmevel.seconddev.cm.component.RequestIdUtil;
import com.zalmevel.seconddev.customerservice.util.CmDataQueryUtil;
import com.zalmevel.seconddev.cm.util.E10ProjectPubUtil;
import com.zalmevel.seconddev.cm.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 临时分支环境创建
 */
@Service("esbRpcRemoteImpl_e10TempBranchEnvCreateAction")
public class E10TempBranchEnvCreateAction implements EsbRpcRemoteInterface {
    @Autowired
    private RequestIdUtil requestIdUtil;
    @Autowired
    private CmDataQueryUtil cmDataQueryUtil;
    @Autowired
    private E10ProjectPubUtil e10ProjectPubUtil;

    private static final Logger log = LoggerFactory.getLogger(E10TempBranchEnvCreateAction.class);

    @Override
    public Map<String, Object> execute(Map<String, Object> params) {
        // res is never filled, so every call returns an empty map; outcomes reach only the form
        // row.
        Map<String, Object> res = new HashMap<>();
        String tableName = "ft_lsfzhjcjsq";
        try {
            String requestid = Util.null2String(params.get("requestid"));
            String mainId = "";
            String xmbb = "";
            String jarbb = "";
            String lx = "";
            // dataId, not requestid, keys every later read and update of the main row.
            String dataId = requestIdUtil.getDataId(requestid);

            // 根据主表dataId获取单据信息
            String mainQuerySQL = "select id,lx,xmbb,jarbb from " + tableName + " where id = ? ";
            // If no row matches, all four fields stay empty. lx is then neither "1" nor "0", so
            // the jar lookup runs with an empty id.
            Map<String, Object> map = cmDataQueryUtil.workflowQueryOne(mainQuerySQL, new Object[]{dataId});
            log.info("mainQuerySQL:{}", mainQuerySQL);
            if (map != null) {
                mainId = Util.null2String(map.get("id"));
                xmbb = Util.null2String(map.get("xmbb"));
                lx = Util.null2String(map.get("lx"));
                jarbb = Util.null2String(map.get("jarbb"));
            }

            String projectName = "";
            String projectVersion = "";
            String commitSha = "";
            String weaverParentSha = "";
            String artifactId = "";
            // lx "1" and "0" both use the package table keyed by xmbb; any other value, including
            // empty, uses the publish log keyed by jarbb.
            if ("1".equals(lx) || "0".equals(lx)) { // 项目
                String projectVersionQuerySQL = "select projectName,serviceName,packageNum,commitSha commit_hash,weaverparents weaparent_hash from uf_e10_project_package where id = ?";
                Object[] queryparams = {xmbb};
                Map<String, Object> map1 = cmDataQueryUtil.ebQueryOne(projectVersionQuerySQL, queryparams);

                if (map1 != null) {
                    projectName = Util.null2String(map1.get("projectName"));
                    projectVersion = Util.null2String(map1.get("packageNum"));
                    commitSha = Util.null2String(map1.get("commit_hash"));
                    weaverParentSha = Util.null2String(map1.get("weaparent_hash"));
                }
            } else { // jar包
                String jarVersionQuerySQL = "select project_name,dependency_name,branch_name,jar_version,weaparent_hash ,commit_hash from uf_todo_front_pub_log where id = ?";
                Object[] queryparams = {jarbb};
                Map<String, Object> map1 = cmDataQueryUtil.ebQueryOne(jarVersionQuerySQL, queryparams);
                if (map1 != null) {
                    projectName = Util.null2String(map1.get("project_name")); //工程名称
                    projectVersion = Util.null2String(map1.get("jar_version"));//版本
                    commitSha = Util.null2String(map1.get("commit_hash"));
                    weaverParentSha = Util.null2String(map1.get("weaparent_hash"));
                    String dependency_name = Util.null2String(map1.get("dependency_name"));
                    if (StringUtils.isNotBlank(dependency_name)) {
                        // Strips everything from the first dot onward, e.g. "common-util.1.2.jar"
                        // becomes "common-util"; a name without a dot is kept whole. artifactId
                        // stays empty when the other branch runs.
                        artifactId = dependency_name.replaceAll("\\..*", "");
                    }
                }
            }
            if (StringUtils.isEmpty(weaverParentSha))
                weaverParentSha = "";
            // 回写commit信息
            String updateCommitShaSQL = "update " + tableName + "  set commit_sha = ? ,weaparent_commit_sha = ? where id= ? ";
            // The hashes are written before the remote call starts, so the row holds them even if
            // branch creation later fails.
            cmDataQueryUtil.workflowExecute(updateCommitShaSQL, new Object[]{commitSha, weaverParentSha, dataId});

            //服务分组路由规则
            List<Map<String, String>> list = new ArrayList<>();
            // 获取明细表部分数据
            String detailQuery = "select consumerIp,consumer,yhip,yhid,zhid from ft_lsfzhjc_mxb1 where form_data_id = ? ";
            // Detail rows are matched by mainId, the id read back from the main row, so a missing
            // main row yields no rules and an empty list is sent.
            List<Map<String, Object>> mapList = cmDataQueryUtil.workflowQueryList(detailQuery, new Object[]{mainId});
            if (CollectionUtils.isNotEmpty(mapList)) {
                for (Map<String, Object> map11 : mapList) {
                    String consumerIp = Util.null2String(map11.get("consumerIp"));
                    String consumer = Util.null2String(map11.get("consumer"));
                    String userIP = Util.null2String(map11.get("yhip"));
                    String userId = Util.null2String(map11.get("yhid"));
                    String tenantId = Util.null2String(map11.get("zhid"));
                    // Each detail row becomes one rule: column yhip is sent as ip, yhid as userId
                    // and zhid as tenantId, while consumerIp and consumer keep their names.
                    Map<String, String> ruleMap = new HashMap<>();
                    ruleMap.put("ip", userIP);
                    ruleMap.put("userId", userId);
                    ruleMap.put("consumerIp", consumerIp);
                    ruleMap.put("consumer", consumer);
                    ruleMap.put("tenantId", tenantId);
                    list.add(ruleMap);
                }
            }

            //报文
            Map<String, Object> paramMap = new HashMap<>();
            paramMap.put("projectName", projectName); //工程名称
            paramMap.put("projectVersion", projectVersion);//工程版本
            paramMap.put("commitSha", commitSha);
            paramMap.put("weaParentSha", weaverParentSha);
            paramMap.put("artifactId", artifactId);
            paramMap.put("projectType", lx);
            paramMap.put("serviceRouteRules", list);
            // The remote call runs on a separate thread, so execute returns without waiting. The
            // outer try does not cover this code, and its updates target the dataId captured
            // above.
            new Thread(() -> {
                log.error("paramMap:{}", JSON.toJSONString(paramMap));
                String createResult = e10ProjectPubUtil.createTempBranch(paramMap);
                log.error("createResult:{}", createResult);
                JSONObject jsonObject = JSON.parseObject(createResult);
                // getIntValue yields 0 when code is absent, so a reply without a code takes the
                // success branch.
                int code = jsonObject.getIntValue("code");
                if (code == 0) {
                    // 执行成功，修改主表
                    JSONObject data = jsonObject.getJSONObject("data");
                    String prjHotfixBranch = data.getString("prjHotfixBranch"); //项目临时分支
                    String weaParentHotfixBranch = data.getString("weaParentHotfixBranch");//weaver-parent临时分支
                    String weaverparentBuildUrl = data.getString("weaverparentBuildUrl"); // weaver-parent部署链接
                    String projectBuildUrl = data.getString("projectBuildUrl"); // 临时分支部署链接
                    // Only the two branch names are defaulted to empty; the build links are stored
                    // as returned.
                    if (prjHotfixBranch == null)
                        prjHotfixBranch = "";
                    if (weaParentHotfixBranch == null)
                        weaParentHotfixBranch = "";
                    //执行流程表的sql
                    String updateSQL = "update " + tableName + "  set xmlsfzm = ? ,weaverparentfzm= ? ,weaverparentgjdz= ? ,lsfzgjdz =?  where id= ?";
                    Object[] updateParams = {prjHotfixBranch, weaParentHotfixBranch, weaverparentBuildUrl, projectBuildUrl, dataId};
                    cmDataQueryUtil.workflowExecute(updateSQL, updateParams);
                } else {
                    // 失败
                    String message = jsonObject.getString("msg");
                    // 填写异常信息
                    String updateSQL = "update " + tableName + "  set ycxx = ? where id= ?";
                    Object[] params3 = {message, dataId};
                    // On failure only ycxx is set, so the branch and link columns keep whatever
                    // they held before.
                    cmDataQueryUtil.workflowExecute(updateSQL, params3);
                }
            }).start();

        } catch (Exception e) {
            // Any exception before the thread starts is logged, and the empty map is still
            // returned, so the caller sees no error.
            log.error("janedoe:{}", e);
        }
        return res;
    }

}
