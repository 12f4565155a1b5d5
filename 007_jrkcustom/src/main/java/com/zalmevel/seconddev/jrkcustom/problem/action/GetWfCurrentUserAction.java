/*
 * Given userId and requestId, execute fills a result map from two separate try blocks. The first
 * block reports the user's personnel status, a normal/other status and the position id, plus the
 * form data id when requestId is positive. The second block, run only for a positive requestId,
 * reports how many operators at the current node have submit rights, and the user and node of the
 * first one. Because the blocks are separate, a failure in one drops only its own keys and the
 * other block still runs.
 */
package com.zalmevel.seconddev.jrkcustom.problem.action;

import com.zalmevel.esb.api.rpc.EsbRpcRemoteInterface;
import com.zalmevel.framework.rpc.annotation.RpcReference;
import com.zalmevel.seconddev.cm.util.JrkUtil;
import com.zalmevel.teams.api.user.UserStatus;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.workflow.common.constant.core.flow.OperateRemarkEnum;
import com.zalmevel.workflow.common.entity.core.flow.OperateEntity;
import com.zalmevel.workflow.common.util.OrgUtil;
import com.zalmevel.workflow.core.api.rest.flow.WfcOperateDataRest;
import com.zalmevel.workflow.core.api.rest.publicapi.WfcGetRequestDataRest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * 获取人员状态、岗位、表单数据id及当前节点可提交的处理人
 */
@Service("jrkCustom_currentUserAction")
public class GetWfCurrentUserAction implements EsbRpcRemoteInterface {
    private final Logger log = LoggerFactory.getLogger(getClass());

    @RpcReference
    private WfcOperateDataRest wfcOperateDataRest;

    @RpcReference
    private WfcGetRequestDataRest wfcGetRequestDataRest;

    @Override
    public Map<String, Object> execute(Map<String, Object> params) {
        Map<String, Object> apidatas = new HashMap<>();
        // 人员 id
        long userId = JrkUtil.getLongValue(params.get("userId"));
        // 请求 id
        long requestId = JrkUtil.getLongValue(params.get("requestId"));
        OrgUtil.getUser(userId);
        try {
            // The user id becomes a SimpleEmployee, which is read for status and position and is
            // also passed as the identity for the workflow query below.
            SimpleEmployee employee = OrgUtil.transWeaUser2Employee(OrgUtil.getUser(userId));
            UserStatus status = employee.getStatus();
            // 获取人员状态
            String personnelStatus = employee.getPersonnelStatus();
            apidatas.put("personnelStatus", personnelStatus);
            // 状态为空或正常时视为正常
            if ((status != null && status.equals(UserStatus.normal) || status == null)) {
                apidatas.put("status", "normal");
            } else {
                apidatas.put("status", "other");
            }
            //岗位id
            Long positionId = employee.getPositionId();
            apidatas.put("positionId", positionId);

            //获取dataId
            if (requestId > 0) {
                // dataId is only looked up, and only added, when requestId is positive.
                long dataId = wfcGetRequestDataRest.getFormDataIdByRequestId(requestId, employee);
                apidatas.put("dataId", dataId);
            }
        } catch (Exception e) {
            log.error("GetWfCurrentUserAction==获取dataId异常 Exception:" + e);
        }

        // 获取当前节点可提交的处理人
        if (requestId > 0) {
            try {
                // The employee is built again because the one from the first block is out of
                // scope, and that block may have failed.
                SimpleEmployee employee = OrgUtil.transWeaUser2Employee(OrgUtil.getUser(userId));
                List<OperateEntity> operates = wfcGetRequestDataRest.queryCurrentNodeAllOperators(requestId, employee);
                // Only operators whose isRemark value OperateRemarkEnum counts as having submit
                // rights are kept.
                operates = operates.stream().filter(item -> OperateRemarkEnum.isSubmitRight(item.getIsRemark())).collect(Collectors.toList());
                // operatesSize is the count after filtering; when it is 0, get(0) throws, so
                // operatesSize stays in the map but currentUserId and currentNodeId are missing.
                apidatas.put("operatesSize", operates.size());
                // Only the first of the remaining operators is reported, even when several can
                // submit.
                apidatas.put("currentUserId", operates.get(0).getUserId());
                apidatas.put("currentNodeId", operates.get(0).getNodeId());

            } catch (Exception e) {
                log.error("GetWfCurrentUserAction==获取currentUserId异常 Exception:" + e);
            }
        }

        return apidatas;
    }
}
