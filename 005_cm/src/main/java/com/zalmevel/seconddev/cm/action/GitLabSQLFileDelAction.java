/*
 * Deletes SQL files from GitLab for a workflow request. It turns the request id into the form data
 * id, reads the project, branch codes and detail-row file paths for that row, and hands them to
 * GitLabUtil.deleteSQLFile as the user who triggered the action. The data id must be looked up
 * first, because both the main-row query and the detail query key on it. Any exception, including
 * a failure reported by GitLab, is caught and returned as message "0"; success returns message
 * "1".
 */
package com.zalmevel.seconddev.cm.action;

import com.alibaba.fastjson.JSON;
import com.zalmevel.esb.api.rpc.EsbRpcRemoteInterface;
import com.zalmevel.seconddev.cm.component.RequestIdUtil;
import com.zalmevel.seconddev.customerservice.util.CmDataQueryUtil;
import com.zalmevel.seconddev.cm.rpcutil.HrmCommonRpcUtil;
import com.zalmevel.seconddev.cm.util.GitLabUtil;
import com.zalmevel.seconddev.cm.util.Util;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("esbRpcRemoteImpl_GitLabSQLFileDelAction")
public class GitLabSQLFileDelAction implements EsbRpcRemoteInterface {

    private static final Logger log = LoggerFactory.getLogger(GitLabSQLFileDelAction.class);

    @Autowired
    private RequestIdUtil requestIdUtil;
    @Autowired
    private CmDataQueryUtil cmDataQueryUtil;
    @Autowired
    private GitLabUtil gitLabUtil;
    @Autowired
    private HrmCommonRpcUtil hrmCommonRpcUtil;

    @Override
    public Map<String, Object> execute(Map<String, Object> params) {
        Map<String, Object> map = new HashMap<>();
        log.info("params:{}", JSON.toJSONString(params));
        try {

            String requestid = Util.null2String(params.get("requestid"));
            String userid = Util.null2String(params.get("userid"));
            // The employee is resolved up front and passed to deleteSQLFile as the acting user.
            SimpleEmployee user = hrmCommonRpcUtil.getSimpleEmployee(userid);

            String dataId = requestIdUtil.getDataId(requestid);

            String sql = "select xgxm,fzm,qtfzm from formtable_main_5003 where id = ?";
            Map<String, Object> map1 = cmDataQueryUtil.workflowQueryOne(sql, new Object[]{dataId});

            String xgxm = null;
            String fzm = null;
            String qtfzm = null;
            if (map1 != null) {
                log.error("map1:{}", JSON.toJSONString(map1));
                xgxm = Util.null2String(map1.get("xgxm"));
                fzm = Util.null2String(map1.get("fzm"));
                qtfzm = Util.null2String(map1.get("qtfzm"));
            }

            String branchNames = queryBranchNames(fzm, qtfzm);
            String projectName = getProjectName(xgxm);
            List<String> sqlFilePath = querySQLFilePaths(dataId);

            // Paths are sent as one comma-separated string, in detail-row order; with no detail
            // rows the string is empty.
            String filePaths = StringUtils.join(sqlFilePath, ",");

            Map<String, Object> paramMap = new HashMap<>();
            paramMap.put("projectName", projectName);
            paramMap.put("filePaths", filePaths);
            paramMap.put("branchNames", branchNames);
            paramMap.put("token", "<token>");

            Map<String, Object> resultMap = gitLabUtil.deleteSQLFile(paramMap, user);

            // Only a code of exactly 500 counts as a failure, and any other code is treated as
            // success. Throwing here sends the GitLab message into the shared catch, which reports
            // message "0".
            int error_code = 500;
            int code = (int) resultMap.get("code");
            if (code == error_code) {
                String msg = (String) resultMap.get("msg");
                throw new RuntimeException(msg);
            }

        } catch (Exception e) {
            // Failures are logged and swallowed, so callers see only message "0" and not the
            // cause.
            log.error("==e:{}", e);
            map.put("message", "0");
            return map;
        }

        map.put("message", "1");
        return map;
    }

    /**
     * Maps each comma-separated code in fzm to a branch: 0 to develop, 1 to weaRelease, 2 to the
     * qtfzm value, and drops any other code. Order and duplicates are kept, so fzm "2,0,9" with
     * qtfzm "hotfix" yields "hotfix,develop".
     */
    @NotNull
    private String queryBranchNames(String fzm, String qtfzm) {
        List<String> branchNameList = new ArrayList<>();
        for (String s : fzm.split(",")) {
            if (StringUtils.equals(s, "0")) {
                branchNameList.add("develop");
            } else if (StringUtils.equals(s, "1")) {
                branchNameList.add("weaRelease");
            } else if (StringUtils.equals(s, "2")) {
                branchNameList.add(qtfzm);
            }
        }
        String branchNames = StringUtils.join(branchNameList, ",");
        return branchNames;
    }

    /**
     * Collects the trimmed xgwjlj path of every detail row under the main row dataId, without
     * filtering blanks. An empty or missing result gives an empty list.
     */
    private List<String> querySQLFilePaths(String dataId) {
        List<String> sqlFilePathList = new ArrayList<>();
        String sql = "select dt1.xgwjlj from formtable_main_5003_dt1 dt1 join formtable_main_5003 m on " +
                "dt1.form_data_id = m.id where " +
                "m.id = " + dataId;
        List<Map<String, Object>> mapList = cmDataQueryUtil.workflowQueryList(sql);
        if (CollectionUtils.isNotEmpty(mapList)) {
            for (Map<String, Object> map : mapList) {
                String xgwjlj = Util.null2String(map.get("xgwjlj")).trim();
                sqlFilePathList.add(xgwjlj);
            }
        }
        return sqlFilePathList;
    }

    /**
     * Looks up the wfwmc name for the xgxm id in uf_wfwlb. It returns an empty string when no row
     * matches, and that empty name is still passed on for deletion.
     */
    private String getProjectName(String xgxm) {
        String projectName = "";
        String querySql = "select wfwmc from uf_wfwlb where id = ? ";
        Map<String, Object> map = cmDataQueryUtil.ebQueryOne(querySql, new Object[]{xgxm});
        if (map != null) {
            projectName = Util.null2String(map.get("wfwmc"));
        }
        return projectName;
    }
}
