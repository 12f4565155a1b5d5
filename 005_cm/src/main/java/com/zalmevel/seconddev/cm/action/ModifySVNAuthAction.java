/*
 * Grants read-write SVN access on a release request's repository path to the people recorded as
 * file submitters. execute resolves the request id to the form's data id and queries the form row
 * through the data set service, wrapping the SQL in a Base64-encoded entity. It then hands the
 * path and the submitter ids to modifyBranchAuth, which maps each submitter to a login name,
 * builds the payload and posts it with the operator as sender. The caller gets message "1" on
 * success and "0" when any step throws.
 */
package com.zalmevel.seconddev.cm.action;

import cn.hutool.core.codec.Base64;

import com.alibaba.fastjson.JSON;
import com.zalmevel.ebuilder.datasource.api.entity.ExecuteSqlEntity;
import com.zalmevel.ebuilder.datasource.api.enums.SourceType;
import com.zalmevel.ebuilder.datasource.api.service.DataSetService;
import com.zalmevel.esb.api.rpc.EsbRpcRemoteInterface;
import com.zalmevel.seconddev.cm.component.RequestIdUtil;
import com.zalmevel.seconddev.cm.rpcutil.CMRemotePassportService;
import com.zalmevel.seconddev.cm.rpcutil.HrmCommonRpcUtil;
import com.zalmevel.seconddev.cm.util.ReturnUtil;
import com.zalmevel.seconddev.cm.util.StringUtils;
import com.zalmevel.seconddev.cm.util.UpdateSVNAccount;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 发布申请,修改文件提交人的SVN权限
 *
 */
@Service("esbRpcRemoteImpl_modifySVNAuthAction")
public class ModifySVNAuthAction implements EsbRpcRemoteInterface {
    @Autowired
    private DataSetService dataSetService;
    @Autowired
    private UpdateSVNAccount updateSVNAccount;
    @Autowired
    private RequestIdUtil requestIdUtil;
    @Autowired
    private HrmCommonRpcUtil hrmCommonRpcUtil;
    @Autowired
    private CMRemotePassportService cmRemotePassportService;

    private static final Logger log = LoggerFactory.getLogger(ModifySVNAuthAction.class);

    /**
     * 方法：对 SQL 语句编码
     *
     * @param sql
     * @return
     */
    public static String base64(String sql) {
        // Hutool's Base64 encodes the SQL text; getExecuteSqlEntity stores this encoded form, not
        // the plain SQL.
        return Base64.encode(sql);
    }

    /**
     * 构建流程sql
     *
     * @param sql       sql
     * @param groupId   数据源id(参考对接应用|数据集维护，新建流程SQL时使用的数据源id)
     * @param sourceType 流程类型(参考枚举类)
     * @return
     */
    public static ExecuteSqlEntity getExecuteSqlEntity(String sql, String groupId, SourceType sourceType) {
        // The entity carries the encoded SQL, the data source group and the source type; execute
        // passes lcgroupId with SourceType.LOGIC.
        ExecuteSqlEntity executeSqlEntity = new ExecuteSqlEntity();
        executeSqlEntity.setSql(base64(sql));
        executeSqlEntity.setGroupId(groupId);
        executeSqlEntity.setSourceType(sourceType);
        return executeSqlEntity;
    }

    @Override
    public Map<String, Object> execute(Map<String, Object> params) {
        log.info("接受的参数信息 => {}", JSON.toJSONString(params));
        try {
            String requestid = (String) params.get("requestid");
            // Integer.parseInt throws when currentNodeid is absent or not numeric, so such a call
            // ends with message "0" before any query runs.
            int currentNodeid = Integer.parseInt((String) params.get("currentNodeid"));

            String lcgroupId = (String) params.get("lcgroupId");
            String rlgroupId = (String) params.get("rlgroupId");
            String userid = (String) params.get("userid");

            int nodeid_fptjqx = 19446;//分配提交权限节点id
            int nodeid_fb = 19449;//发布节点id

            //模块信息详情参数
            String wjtjr = "";//文件提交人--用于分配权限时需要
            String svnfzm = "";
            String dataId = requestIdUtil.getDataId(requestid);
            String sql = "select * from formtable_main_1513 where id = " + dataId;
            Map<String, Object> rs = dataSetService.executeSql(getExecuteSqlEntity(sql, lcgroupId, SourceType.LOGIC));
            List records = ReturnUtil.getRecords(rs);
            // Only the first returned record is read. When none comes back, both fields stay empty
            // and modifyBranchAuth returns without sending anything, yet the caller still gets
            // "1".
            if (records.size() > 0) {
                Map rowMap = (Map) records.get(0);
                log.info("devuser-rowMap:{}", JSON.toJSONString(rowMap));
                wjtjr = (String) rowMap.get("wjtjr");//文件提交人
                svnfzm = (String) rowMap.get("svnfzm");
            }
            String authorization = "";
            authorization = "rw";
            //修改SVN对应目录下的 提交人的权限
            modifyBranchAuth(svnfzm, wjtjr, authorization, rlgroupId, userid);
        } catch (Exception e) {
            // Any failure, including one from the lookups or the post, is only logged; the caller
            // sees message "0" with no error text.
            log.error("===:{}", e);
            e.printStackTrace();
            Map<String, Object> res = new HashMap<>();
            res.put("message", "0");
            return res;
        }

        Map<String, Object> res = new HashMap<>();
        res.put("message", "1");
        return res;
    }


    /**
     * 修改某目录分支的权限
     *
     * @param svnRepoPath SVN仓库路径
     * @param wjtjr 文件提交人
     * @param authorization 权限类型 【rw（读写）、r（只读）】
     */
    private void modifyBranchAuth(String svnRepoPath, String wjtjr, String authorization, String rlgroupId, String userid) {
        // Either a blank path or a blank submitter list stops here, so no login lookups and no
        // post happen.
        if (!StringUtils.isNotBlank(svnRepoPath) || !StringUtils.isNotBlank(wjtjr)) {
            return;
        }
        // wjtjr holds comma-separated employee ids; each one is looked up and converted to its
        // login name, in input order. Example: "101,102" gives two lookups and accounts
        // "loginA,loginB".
        String[] userids = wjtjr.split(",");
        List<String> loginIdList = new ArrayList<String>();
        for (String userId : userids) {
            log.info("userId:{}", userId);
            SimpleEmployee user = hrmCommonRpcUtil.getSimpleEmployee(userId);
            log.info("user:{}", JSON.toJSONString(user));
            String loginid = cmRemotePassportService.findLoginName(user);
            loginIdList.add(loginid);
        }

        Map<String, Object> dataMap = new HashMap<>();
        dataMap.put("svnRepoPaths", svnRepoPath);
        // accounts is the comma-joined list built above, so its order follows the order of ids in
        // wjtjr.
        dataMap.put("accounts", StringUtils.join(loginIdList, ","));
        dataMap.put("authorization", authorization);
        dataMap.put("customerName", "ecology");
        dataMap.put("isGroup", "0");
        dataMap.put("operation", "modifyBranchAuth");

        // The operator, not the submitters, is passed to sendPost together with the payload.
        SimpleEmployee user = hrmCommonRpcUtil.getSimpleEmployee(String.valueOf(userid));
        log.info("dataMap:{}", JSON.toJSONString(dataMap));
       updateSVNAccount.sendPost(dataMap, user);
    }
}
