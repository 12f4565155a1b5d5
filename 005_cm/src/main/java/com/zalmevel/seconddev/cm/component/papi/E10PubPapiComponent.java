package com.zalmevel.seconddev.cm.component.papi;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.seconddev.cm.constants.tool.TodoFrontPubStatusEnum;
import com.zalmevel.seconddev.customerservice.util.CmDataQueryUtil;
import com.zalmevel.seconddev.cm.rpcutil.CmWorkFlowRpcUtil;
import com.zalmevel.seconddev.cm.rpcutil.HrmCommonRpcUtil;
import com.zalmevel.seconddev.cm.service.TodoToolService;
import com.zalmevel.seconddev.cm.util.CMCheckUtil;
import com.zalmevel.seconddev.cm.util.Util;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class E10PubPapiComponent {

    private final Logger logger = LoggerFactory.getLogger(E10PubPapiComponent.class);


    @Autowired
    private CmDataQueryUtil cmDataQueryUtil;

    @Autowired
    private HrmCommonRpcUtil hrmCommonRpcUtil;

    @Autowired
    private TodoToolService todoToolService;

    @Autowired
    private CmWorkFlowRpcUtil cmWorkFlowRpcUtil;


    /**
     * All inputs are read up front and become blank strings when absent. An unknown operation with
     * a valid code returns an empty map.
     */
    public WeaResult execute(Map<String, Object> params) {
        HashMap<String, Object> resultJson = new HashMap<>();
        String code = Util.null2String(params.get("code"));
        String operation = Util.null2String(params.get("operation"));
        String tagCommit_hash = Util.null2String(params.get("commit_hash"));
        String ori_commit_hash = Util.null2String(params.get("ori_commit_hash"));
        String status = Util.null2String(params.get("status"));
        String cjr = Util.null2String(params.get("cjr"));
        String uuid = Util.null2String(params.get("uuid"));
        String wea_parent_hash = Util.null2String(params.get("wea_parent_hash"));

        if (CMCheckUtil.checkCode(code)) {
            if ("updatePubInfo".equals(operation)) {//用于在发布流程中，更新完成的hash值
                // Enum.valueOf throws IllegalArgumentException for a blank or unknown status. This
                // branch does not catch it, so the exception reaches the caller.
                int statusCode = TodoFrontPubStatusEnum.valueOf(status).getCode();
                // The values follow the placeholder order: status, commit_hash, ori_commit_hash
                // and weaparent_hash, then uuid in the where clause.
                Object[] updateParams = {statusCode, tagCommit_hash, ori_commit_hash, wea_parent_hash, uuid};
                String updateSql = "update uf_todo_front_pub_log set status = ?,commit_hash = ?,ori_commit_hash= ? ,weaparent_hash = ? where uuid = ? ";
                cmDataQueryUtil.ebExecute(updateSql, updateParams);
                resultJson.put("status", "200");
            } else if ("createJarSPWf".equals(operation)) {//前开发流程创建JAR包审批流程
                // cjr is parsed as the creator's employee id for createWF. Its raw string is also
                // stored in the workflow's cjr field.
                Long userid = Util.getLongValue(cjr);
                SimpleEmployee user = hrmCommonRpcUtil.getSimpleEmployee(userid);
                String requestname = Util.null2String(params.get("requestname"));
                String projectName = Util.null2String(params.get("projectName"));
                String jarName = Util.null2String(params.get("jarName"));
                String jarversion = Util.null2String(params.get("jarversion"));
                String preHash = Util.null2String(params.get("preHash"));
                String curHash = Util.null2String(params.get("curHash"));
                String xgxqlj = Util.null2String(params.get("xgxqlj"));


                Long fzrd = null;
                // The project owner is the fzrd value of the uf_wfwlb row whose wfwmc equals
                // projectName and whose sfwzxm is 0.
                String querySql = "select fzrd from uf_wfwlb where wfwmc = ? and sfwzxm =0 ";
                Object[] queryParams = {projectName};
                Map<String, Object> map = cmDataQueryUtil.ebQueryOne(querySql, queryParams);
                if (map != null) {
                    fzrd = Util.getLongValue(Util.null2String(map.get("fzrd")));
                }

                Map parm = new HashMap();
                parm.put("xm", projectName);
                parm.put("cjr", cjr);
                parm.put("jarbb", jarversion);
                parm.put("jarmc", jarName);
                parm.put("CommitSha", preHash);
                parm.put("tjhash", curHash);
                parm.put("xgxqlj", xgxqlj);
                // xmfuzer is set only for a positive owner id, so a missing or zero owner leaves
                // the field out of the workflow data.
                if (fzrd != null && fzrd > 0) {
                    parm.put("xmfuzer", fzrd + "");
                }

                String workflowid = "100003460000002414";
                // The workflow is created under the fixed workflow id shown here with the request
                // name and field map; the last two arguments are null.
                long requetid = cmWorkFlowRpcUtil.createWF(workflowid, requestname, user, parm, null, null);
                // The new request id is linked to the log row only when a uuid was given. It is
                // returned as "msg" either way.
                if (StringUtils.isNotBlank(uuid)) {
                    Object[] updateParams = {requetid, uuid};
                    String updateSql = "update uf_todo_front_pub_log set rel_requestid = ? where uuid = ?";
                    cmDataQueryUtil.ebExecute(updateSql, updateParams);
                }
                String msg = requetid + "";
                resultJson.put("msg", msg);
            } else if ("pubJar".equals(operation)) {//创建前端待办
                // This is the only branch with its own try block. A failure here sets status 500
                // and the exception message instead of propagating.
                try {
                    SimpleEmployee user = hrmCommonRpcUtil.getSimpleEmployee(6491435405281069364L);
                    Map<String, Object> resultMap = todoToolService.saveFrontEndPubLog(params, user);
                    resultJson.put("data", resultMap.toString());
                } catch (Exception e) {
                    resultJson.put("status", "500");
                    resultJson.put("msg", e.getMessage());
                }
            }
        } else {
            // A failed code check is reported inside the result map, not thrown as an exception.
            resultJson.put("status", "500");
            resultJson.put("msg", "code didn't match!");
        }


        return WeaResult.success(resultJson);
    }


}
