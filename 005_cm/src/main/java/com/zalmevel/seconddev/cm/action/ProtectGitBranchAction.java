/*
 * Sets GitLab branch protection for the projects listed on a workflow form, with separate push and
 * merge levels for front-end and back-end projects. execute loads the operator and the form row,
 * then asks gitLabUtil for the comma-separated project names behind the form's project field. It
 * splits those names into two sets by prefix, picks the branch from the kffz flag, and calls
 * protectBranch once for each non-empty set. The caller gets message "1" on success and "0" when
 * any step throws.
 */
package com.zalmevel.seconddev.cm.action;

import cn.hutool.core.codec.Base64;

import com.alibaba.fastjson.JSON;
import com.alibaba.nacos.common.utils.CollectionUtils;
import com.zalmevel.ebuilder.datasource.api.entity.ExecuteSqlEntity;
import com.zalmevel.ebuilder.datasource.api.enums.SourceType;
import com.zalmevel.ebuilder.datasource.api.service.DataSetService;
import com.zalmevel.esb.api.rpc.EsbRpcRemoteInterface;
import com.zalmevel.seconddev.cm.component.RequestIdUtil;
import com.zalmevel.seconddev.cm.rpcutil.HrmCommonRpcUtil;
import com.zalmevel.seconddev.cm.util.GitLabUtil;
import com.zalmevel.seconddev.cm.util.ReturnUtil;
import com.zalmevel.seconddev.cm.util.StringUtils;
import com.zalmevel.seconddev.cm.util.Util;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("esbRpcRemoteImpl_protectGitBranchAction")
public class ProtectGitBranchAction implements EsbRpcRemoteInterface {
    @Autowired
    private DataSetService dataSetService;
    @Autowired
    private RequestIdUtil requestIdUtil;
    @Autowired
    private GitLabUtil gitLabUtil;
    @Autowired
    private HrmCommonRpcUtil hrmCommonRpcUtil;

    private static final Logger log = LoggerFactory.getLogger(ProtectGitBranchAction.class);

    /**
     * 方法：对 SQL 语句编码
     *
     * @param sql
     * @return
     */
    public static String base64(String sql) {
        // Hutool's Base64 encoding of the SQL text, which getExecuteSqlEntity stores in the
        // entity.
        return Base64.encode(sql);
    }

    /**
     * 构建流程sql
     *
     * @param sql        sql
     * @param groupId    数据源id(参考对接应用|数据集维护，新建流程SQL时使用的数据源id)
     * @param sourceType 流程类型(参考枚举类)
     * @return
     */
    public static ExecuteSqlEntity getExecuteSqlEntity(String sql, String groupId, SourceType sourceType) {
        // The entity bundles the encoded SQL with the data source group and source type; execute
        // uses lcgroupId and SourceType.LOGIC.
        ExecuteSqlEntity executeSqlEntity = new ExecuteSqlEntity();
        executeSqlEntity.setSql(base64(sql));
        executeSqlEntity.setGroupId(groupId);
        executeSqlEntity.setSourceType(sourceType);
        return executeSqlEntity;
    }


    @Override
    public Map<String, Object> execute(Map<String, Object> params) {
        Map<String, Object> res = new HashMap<>();

        log.info("接受的参数信息 => {}", JSON.toJSONString(params));
        try {
            String requestid = (String) params.get("requestid");
            String lcgroupId = (String) params.get("lcgroupId");
            //操作人员id
            String userid = (String) params.get("userid");
            SimpleEmployee user = hrmCommonRpcUtil.getSimpleEmployee(userid);
            log.info("SimpleEmployee:{}", user);
            //模块信息详情参数
            String xgxm = "";//相关项目
            String qdxmpushlevel = "";//前端项目可以直接向分支推送的角色
            String qdxmmergelevel = "";//前端项目可以从本地分支合并到分支的角色
            String hdxmpushlevel = "";//后端项目可以直接向分支推送的角色
            String hdxmmergelevel = "";//后端项目可以从本地分支合并到分支的角色
            String kffz = "";//开发分支
            String dataId = requestIdUtil.getDataId(requestid);
            String sql = "select * from formtable_main_4237 where id = " + dataId;
            Map<String, Object> rs = dataSetService.executeSql(getExecuteSqlEntity(sql, lcgroupId, SourceType.LOGIC));
            log.info("rs：{}", rs);
            List records = ReturnUtil.getRecords(rs);
            // Only the first record is used; with no record, all fields stay empty and the later
            // steps receive those empty values.
            if (records.size() > 0) {
                Map rowMap = (Map) records.get(0);
                log.info("devuser-rowMap:{}", JSON.toJSONString(rowMap));
                xgxm = (String) rowMap.get("xgxm");//相关项目
                qdxmpushlevel = (String) rowMap.get("qdxmpushlevel");//前端项目可以直接向分支推送的角色
                qdxmmergelevel = (String) rowMap.get("qdxmmergelevel");//前端项目可以从本地分支合并到分支的角色
                hdxmpushlevel = (String) rowMap.get("hdxmpushlevel");//后端项目可以直接向分支推送的角色
                kffz = (String) rowMap.get("kffz");
                hdxmmergelevel = (String) rowMap.get("hdxmmergelevel");//后端项目可以从本地分支合并到分支的角色
            }
            String projectNames = gitLabUtil.getProjectNames(xgxm);
            Set<String> frontProjectNameSet = new HashSet<>();
            Set<String> backendProjectNameSet = new HashSet<>();
            // Names starting with "weapp-" count as front-end and all others as back-end; the sets
            // drop duplicates and do not keep input order. Example:
            // "weapp-portal,core,weapp-portal" gives front {weapp-portal} and back {core}.
            String[] split = projectNames.split(",");
            for (String projectName : split) {
                if (StringUtils.startsWith(projectName, "weapp-")) {
                    frontProjectNameSet.add(projectName);
                } else {
                    backendProjectNameSet.add(projectName);
                }
            }
            // Only kffz equal to "1" selects develop; any other value selects weaRelease.
            String branchName = StringUtils.equals(kffz, "1") ? "develop" : "weaRelease";

            log.info("branchName:{},backendProjectNameSet:{},qdxmpushlevel:{}", branchName, JSON.toJSONString(backendProjectNameSet), qdxmpushlevel);
            //前端项目分支保护
            if (CollectionUtils.isNotEmpty(frontProjectNameSet)) {
                String frontProjectNames = StringUtils.join(frontProjectNameSet, ",");
                // The level fields are read from the form as text and converted with
                // Util.getIntValue, then handed to protectBranch together with the operator.
                gitLabUtil.protectBranch(frontProjectNames, branchName, Util.getIntValue(qdxmpushlevel), Util.getIntValue(qdxmmergelevel), user);
            }
            //后端项目分支保护
            if (CollectionUtils.isNotEmpty(backendProjectNameSet)) {
                String backEndProjectNames = StringUtils.join(backendProjectNameSet, ",");
                gitLabUtil.protectBranch(backEndProjectNames, branchName, Util.getIntValue(hdxmpushlevel), Util.getIntValue(hdxmmergelevel), user);
            }
        } catch (Exception e) {
            // Failures are logged at info level and reported only as message "0", with no error
            // text.
            log.info("流程更新分支保护失败:{}", e);
            res.put("message", "0");
            return res;
        }
        res.put("message", "1");
        return res;
    }

}
