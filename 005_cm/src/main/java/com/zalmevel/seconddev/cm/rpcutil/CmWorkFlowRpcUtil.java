/*
 * Wraps workflow RPC services. It submits existing requests, reads a request's current node and
 * pending operators, fetches request entities, and creates new requests from a flat field map. The
 * current-node lookups go through getCurrentNodeByRequestID, which turns the SimpleEmployee into a
 * WeaUser and queries with a one-element id list. getWfpNodeBaseEntity and getCurrentNodeId then
 * pick that request's entry from the returned map.
 */
package com.zalmevel.seconddev.cm.rpcutil;

import com.alibaba.fastjson.JSON;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.form.dto.data.FormDataDetailDto;
import com.zalmevel.common.form.dto.data.FormDataDto;
import com.zalmevel.framework.rpc.annotation.RpcReference;
import com.zalmevel.seconddev.cm.util.Util;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.workflow.common.entity.core.flow.RequestOperationResultEntity;
import com.zalmevel.workflow.common.entity.org.WeaUser;
import com.zalmevel.workflow.common.entity.pathdef.pathnode.base.WfpNodeBaseEntity;
import com.zalmevel.workflow.common.entity.rpc.WfcRequestRpcEntity;
import com.zalmevel.workflow.common.util.OrgUtil;
import com.zalmevel.workflow.core.api.rest.flow.WfcRequestBaseDataRest;
import com.zalmevel.workflow.core.api.rest.flow.entity.operate.WfcRequestOperateParamDataEntity;
import com.zalmevel.workflow.core.api.rest.flow.entity.operate.WfcRequestOperationResultDto;
import com.zalmevel.workflow.core.api.rest.publicapi.WfcGetRequestDataRest;
import com.zalmevel.workflow.core.api.rest.publicapi.WfcRequestOperateRest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * @Description 流程服务
 **/
@Component
public class CmWorkFlowRpcUtil {
    /**
     * The operate and base-data services are resolved in the "workflow" RPC group.
     * wfcGetRequestDataRest uses the default group.
     */
    @RpcReference(group = "workflow")
    private WfcRequestOperateRest wfcRequestOperateRest;
    @RpcReference(group = "workflow")
    private WfcRequestBaseDataRest wfcRequestBaseDataRest;
    @RpcReference
    private WfcGetRequestDataRest wfcGetRequestDataRest;
    private final Logger logger = LoggerFactory.getLogger(CmWorkFlowRpcUtil.class);

    /**
     * 提交流程
     *
     * @param requestid
     * @param remark
     * @param user
     * @return
     */
    public RequestOperationResultEntity submitRequest(String requestid, String remark, SimpleEmployee user) {
        // Overload taking a SimpleEmployee. The overload below takes only a user id, and both turn
        // the string request id into a long with Util.getLongValue.
        return wfcRequestOperateRest.submitRequest(Util.getLongValue(requestid), remark, user);
    }

    /**
     * 提交流程
     *
     * @param requestid
     * @param remark
     * @param userid
     * @return
     */
    public RequestOperationResultEntity submitRequest(String requestid, String remark, Long userid) {
        return wfcRequestOperateRest.submitRequest(Util.getLongValue(requestid), remark, userid);
    }

    /**
     * 获取当前节点
     * 以requestid为key的map
     *
     * @param requestid
     * @param user
     * @return
     */
    public Map<Long, WfpNodeBaseEntity> getCurrentNodeByRequestID(Long requestid, SimpleEmployee user) {
        // The base-data service takes a WeaUser, so the caller's SimpleEmployee is converted with
        // OrgUtil first.
        WeaUser weaUser = OrgUtil.transSimpleEmployee2WeaUser(user);
        List<Long> requestIDList = new ArrayList<>();
        requestIDList.add(requestid);
        Map<Long, WfpNodeBaseEntity> currentNodeByRequestID = wfcRequestBaseDataRest.getCurrentNodeByRequestID(requestIDList, weaUser);
        // Every returned request id and node pair is written to the log at error level before the
        // map is returned.
        currentNodeByRequestID.forEach((k, v) -> {
            logger.error("{}:{}", k, v);
        });
        return currentNodeByRequestID;
    }

    /**
     * 获取当前节点id
     * @param requestid
     * @param user
     * @return
     */
    public Long getCurrentNodeId(Long requestid, SimpleEmployee user) {
        // Returns 0L when no current node is found for the request, so callers must treat 0 as "no
        // node" rather than as a node id.
        WfpNodeBaseEntity wfpNodeBaseEntity = getWfpNodeBaseEntity(requestid, user);
        if (wfpNodeBaseEntity != null) {
            return wfpNodeBaseEntity.getId();
        }
        return 0L;
    }

    /**
     * 获取流程当前节点的所有信息
     * @param requestid
     * @param user
     * @return
     */
    public WfpNodeBaseEntity getWfpNodeBaseEntity(Long requestid, SimpleEmployee user) {
        Map<Long, WfpNodeBaseEntity> currentNodeByRequestID = getCurrentNodeByRequestID(requestid, user);
        // The map is keyed by request id, so a request the service did not return gives null here.
        return currentNodeByRequestID.get(requestid);
    }

    /***
     * 获取流程在此节点的所有未操作人员信息
     */
    public List<WeaUser> findAllUnOperatedByNode(Long requestid, Long nodeId, SimpleEmployee user) {
        // Converts the user the same way as getCurrentNodeByRequestID, then asks for the operators
        // who have not yet acted on nodeId.
        WeaUser weaUser = OrgUtil.transSimpleEmployee2WeaUser(user);
        return wfcRequestBaseDataRest.findAllUnOperatedByNode(requestid, nodeId, weaUser);
    }

    public WfcRequestRpcEntity getRequestEntity(Long requestid, SimpleEmployee user) {
        return wfcGetRequestDataRest.getRequestEntity(requestid, user);
    }



    /**
     * Builds a new workflow request. Every entry of parm becomes one form detail, the request is
     * created and submitted in one createFlow call, and the new request id is returned.
     */
    public long createWF(String workflowid, String requestname, SimpleEmployee user, Map parm, String signAdvice, String ipAddr) {
        FormDataDto formDataDto = new FormDataDto();
        formDataDto.setModule("workflow");
        //封装表单数据
        List<FormDataDetailDto> dataDetails = new ArrayList<>();
        for (Object key : parm.keySet()) {
            FormDataDetailDto formDataDetailDto = new FormDataDetailDto();
            String fieldvalue = Util.null2String(parm.get(key));
            // Keys are stringified and lower-cased; for example, key "Amount" with value 12 gives
            // data key "amount" and content from Util.null2String(12).
            String lowerKey = Util.null2String(key).toLowerCase();
            formDataDetailDto.setDataKey(lowerKey);
            formDataDetailDto.setContent(fieldvalue);
            dataDetails.add(formDataDetailDto);
        }
        formDataDto.setDataDetails(dataDetails);

        //封装提交流程参数
        WfcRequestOperateParamDataEntity entity = new WfcRequestOperateParamDataEntity();
        entity.setWorkflowId(Util.getLongValue(workflowid));
        entity.setRequestName(requestname);
        // Marks the operation source as "submit" with creation on and verifyPer off, and sends
        // signAdvice as the remark.
        entity.setSrc("submit");
        entity.setRemark(signAdvice);
        entity.setCreate(true);
        entity.setVerifyPer(false);
        WeaResult<WfcRequestOperationResultDto> result = wfcRequestOperateRest.createFlow(entity, user, formDataDto);
        // The whole createFlow result is logged as JSON before its data is read, so a failed
        // creation can be traced from the logs.
        logger.info("result:{}", JSON.toJSONString(result));
        WfcRequestOperationResultDto res = result.getData();
        return res.getRequestId();
    }

}
