/*
 * Dispatches an ESB remote call to one of four operations chosen by the operation parameter:
 * confirming a project version dependency, adding a GitLab group member, publishing a jar or npm
 * package, or creating a local build job. execute reads its inputs from the params map and calls
 * the matching component. It reports the outcome in a map whose status starts true and flips to
 * false, with the exception message, if any step throws.
 */
package com.zalmevel.seconddev.cm.action;

import com.zalmevel.esb.api.rpc.EsbRpcRemoteInterface;
import com.zalmevel.seconddev.cm.component.E10PrjVersionReleaseComponent;
import com.zalmevel.seconddev.cm.component.JarAndNpmPubComponent;
import com.zalmevel.seconddev.cm.component.LocalDevBuildComponent;
import com.zalmevel.seconddev.cm.component.RequestIdUtil;
import com.zalmevel.seconddev.customerservice.util.CmDataQueryUtil;
import com.zalmevel.seconddev.cm.rpcutil.HrmCommonRpcUtil;
import com.zalmevel.seconddev.cm.service.TodoToolService;
import com.zalmevel.seconddev.cm.util.E10PrjPackageUtil;
import com.zalmevel.seconddev.cm.util.GitLabUtil;
import com.zalmevel.seconddev.cm.util.StringUtils;
import com.zalmevel.seconddev.cm.util.Util;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("cm_WorkFlowCommonAction")
public class WorkFlowCommonAction implements EsbRpcRemoteInterface {
    private static final Logger log = LoggerFactory.getLogger(WorkFlowCommonAction.class);
    @Autowired
    E10PrjPackageUtil e10PrjPackageUtil;
    @Autowired
    HrmCommonRpcUtil hrmCommonRpcUtil;
    @Autowired
    GitLabUtil gitLabUtil;
    @Autowired
    private E10PrjVersionReleaseComponent e10PrjVersionReleaseComponent;
    @Autowired
    private TodoToolService todoToolService;
    @Autowired
    private RequestIdUtil requestIdUtil;
    @Autowired
    private CmDataQueryUtil cmDataQueryUtil;

    @Autowired
    JarAndNpmPubComponent jarAndNpmPubComponent;
    @Autowired
    LocalDevBuildComponent localDevBuildComponent;

    @Override
    public Map<String, Object> execute(Map<String, Object> params) {
        HashMap<String, Object> resData = new HashMap<>();
        // Status is set to true before any work starts, so it stays true only when the chosen
        // operation returns without throwing.
        resData.put("status", true);
        try {
            String requestid = Util.null2String(params.get("requestid"));
            String workflowId = Util.null2String(params.get("workflowid"));
            long currentnodeid = Util.getLongValue(Util.null2String(params.get("currentnodeid")));
            String operation = Util.null2String(params.get("operation"));
            String userid = Util.null2String(params.get("userid"));
            // Operation names are compared exactly. An empty or unknown name falls through to the
            // else branch and throws, which the catch turns into status false with that text as
            // the message.
            if(StringUtils.equals(operation, "confirmPrjDep")){
                e10PrjVersionReleaseComponent.confirmPrjVersionDep(requestid, userid);
            }else if (StringUtils.equals(operation, "addGroupMember")){
                // sqr is read only in this branch and is passed along with the fixed arguments
                // "read_only" and 20.
                String sqr = Util.null2String(params.get("sqr"));
                gitLabUtil.addGroupMember(sqr, "read_only", 20);
            }else if(StringUtils.equals(operation, "jarOrNpmPub")){
                // userid is parsed to a long for publishing, while confirmPrjDep receives it as
                // text.
                jarAndNpmPubComponent.pub(requestid, Util.getLongValue(userid));
            }else if(StringUtils.equals(operation, "localDevBuild")){
                // The local build job receives the whole params map rather than individual values.
                localDevBuildComponent.createJob(params);
            }else{
                throw new RuntimeException("不支质变的操作类型" + operation);
            }
        } catch (Exception e) {
            log.error("===e:", e);
            resData.put("status", false);
            resData.put("message", e.getMessage());
        }
        return resData;
    }
}
