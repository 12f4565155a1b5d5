/*
 * Wraps the IM, workflow, HR and message-centre remote services in one Spring component. Group
 * operations build a parameter string with JrkUtil and pass it to doRequest, which calls the IM
 * endpoint synchronously and throws when the response is missing or unsuccessful. Every public
 * send*Msg* wrapper funnels into sendMsg. sendMsg resolves the tenant's cid, then either sends one
 * group message or splits personal receivers into batches of at most MAX_SIZE, and sendMsg_la
 * validates, assembles and sends each batch. Workflow sharing, view-right checks and SMS sending
 * are separate, single calls to their own services.
 */
package com.zalmevel.seconddev.cm.component;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.hrm.util.HrmCommonUtil;
import com.zalmevel.em.msg.api.dto.AtTarget;
import com.zalmevel.em.msg.api.dto.MsgEntity;
import com.zalmevel.em.msg.api.entity.Request;
import com.zalmevel.em.msg.api.entity.Response;
import com.zalmevel.em.msg.api.rest.AssembleMsgRest;
import com.zalmevel.em.msg.api.rest.ImCidRest;
import com.zalmevel.em.msg.api.rest.OaRest;
import com.zalmevel.em.msg.api.vo.ImUserVo;
import com.zalmevel.em.msg.api.vo.MsgDataInfoVo;
import com.zalmevel.framework.rpc.annotation.RpcReference;
import com.zalmevel.mc.api.async.AsyncSystemMessageRest;
import com.zalmevel.mc.api.entity.MessageChannelEnum;
import com.zalmevel.mc.api.entity.MessageModule;
import com.zalmevel.mc.api.entity.SendMessageEntity;
import com.zalmevel.mc.api.entity.UserEntity;
import com.zalmevel.seconddev.cm.util.JrkUtil;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.workflow.common.constant.ModuleType;
import com.zalmevel.workflow.common.entity.core.flow.RequestUserAuthorityDataEntity;
import com.zalmevel.workflow.common.entity.core.flow.RequestViewParamEntity;
import com.zalmevel.workflow.common.entity.right.RequestShareSourceEntity;
import com.zalmevel.workflow.common.entity.right.RequestShareTargetEntity;
import com.zalmevel.workflow.common.util.OrgUtil;
import com.zalmevel.workflow.core.api.rest.flow.WfcRequestAuthRest;
import com.zalmevel.workflow.list.api.rest.right.WflRequestShareRest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ImUtilComponent {
    /**
     * Used three ways: as the batch size in sendMsg, as the upper bound that sendMsg_la enforces
     * for personal receivers, and as the fallback size in splitImUserVo.
     */
    private static final int MAX_SIZE = 500; //单个接口最多发给多少个人
    private final Logger log = LoggerFactory.getLogger(getClass());

    /**
     * The two workflow services are resolved over RPC in the "workflow" group; the IM services use
     * the default group.
     */
    @RpcReference(group = "workflow")
    private WfcRequestAuthRest      wfcRequestAuthRest;
    @RpcReference(group = "workflow")
    private WflRequestShareRest     wflRequestShareRest;
    @Autowired
    private HrmCommonUtil           hrmCommonUtil;
    @RpcReference
    private ImCidRest               imCidRest;
    @RpcReference
    private OaRest                  oaRest;
    @RpcReference
    private AssembleMsgRest         assembleMsgRest;
    @Autowired
    private AsyncSystemMessageRest  asyncSystemMessageRest;

    public ImUtilComponent() {
    }

    /**
     * Returns 0 without any remote call when cid, creator or the receiver list is missing or
     * non-positive. Otherwise the new group id is read from the "data" field of the response. A
     * failed call throws from doRequest instead of returning 0.
     */
    public Long createGroup(Long cid, Long creator, String groupName, List<Long> receivers) throws Exception {
        if (cid == null || cid <= 0 || creator == null || creator <= 0 || receivers == null || receivers.size() <= 0)
            return 0L;
        Map<String, Object> param = new HashMap<>();
        param.put("groupName", groupName);
        param.put("creatorCid", String.valueOf(cid));
        param.put("creatorUid", String.valueOf(creator));
        // Null and non-positive receiver ids are dropped here, so a list that holds only such ids
        // still sends a request, with an empty user list.
        List<ImUserVo> users = getReceiverEntities(cid, receivers);
        param.put("users", users);
        param.put("mark", 0);
        String para = JrkUtil.mapToStrData(param);
        String data = doRequest("/group/createGroup", para);
        return JrkUtil.getJSONLong(JrkUtil.toJSON(data), "data");
    }

    /**
     * Asks the IM service whether one user, identified by cid and uid, can see one group. Invalid
     * ids return false before any call is made.
     */
    public boolean checkGroupExist(Long userId, Long cid, Long groupId) throws Exception {
        if (groupId == null || groupId <= 0 || cid == null || cid <= 0 || userId == null || userId <= 0)
            return false;
        ImUserVo imUserVo = new ImUserVo();
        imUserVo.setCid(String.valueOf(cid));
        imUserVo.setUid(String.valueOf(userId));
        Map<String, Object> param = new HashMap<>();
        param.put("user", imUserVo);
        List<String> groupIds = new ArrayList<>();
        groupIds.add(String.valueOf(groupId));
        param.put("groupIds", groupIds);
        String para = JrkUtil.mapToStrData(param);
        String data = doRequest("/group/checkGroupExist", para);
        JSONArray jsonArray = JrkUtil.getJSONArray(JrkUtil.getJSONObject(JrkUtil.toJSON(data), "data"), "results");
        if (jsonArray != null && jsonArray.size() > 0) {
            for (int idx = 0; idx < jsonArray.size(); idx++) {
                JSONObject item = JrkUtil.getJSONObject(jsonArray, idx);
                // A result counts only if it names the same group id and its ret field is 0. Any
                // other entry is skipped, and false is returned once all results have been
                // scanned.
                if (groupId.equals(JrkUtil.getJSONLong(item, "group_id")) && 0 == JrkUtil.getJSONInteger(item, "ret").intValue()) return true;
            }
        }
        return false;
    }

    /**
     * The response body is ignored: true means only that the arguments passed the checks and
     * doRequest did not throw. The creator goes in as the operator, and the receivers are filtered
     * the same way as in createGroup.
     */
    public boolean batchJoinGroup(Long cid, Long creator, Long groupId, List<Long> receivers) throws Exception {
        if (cid == null || cid <= 0 || groupId == null || groupId <= 0 || creator == null || creator <= 0 || receivers == null || receivers.size() <= 0)
            return false;
        Map<String, Object> param = new HashMap<>();
        param.put("groupId", String.valueOf(groupId));
        ImUserVo operator = new ImUserVo();
        operator.setCid(String.valueOf(cid));
        operator.setUid(String.valueOf(creator));
        param.put("operator", operator);
        List<ImUserVo> users = getReceiverEntities(cid, receivers);
        param.put("users", users);
        param.put("mark", 0);
        String para = JrkUtil.mapToStrData(param);
        doRequest("/group/batchJoinGroup", para);
        return true;
    }

    /**
     * Reads creatorUid from the top level of the queryGroup response, and returns "" for an
     * invalid id or an empty response. queryGroupInfo calls the same endpoint but returns the raw
     * string.
     */
    public String queryGroupCreator(Long groupId) throws Exception {
        if (groupId == null || groupId <= 0)
            return "";
        Map<String, Object> param = new HashMap<>();
        param.put("groupId", String.valueOf(groupId));
        String para = JrkUtil.mapToStrData(param);
        String data = doRequest("/group/queryGroup", para);
        if (data == null || "".equals(data))
            return "";
        JSONObject json = JrkUtil.toJSON(data);
        return JrkUtil.getJSONString(json, "creatorUid");
    }

    public String queryGroupInfo(Long groupId) throws Exception {
        if (groupId == null || groupId <= 0)
            return "";
        Map<String, Object> param = new HashMap<>();
        param.put("groupId", String.valueOf(groupId));
        String para = JrkUtil.mapToStrData(param);
        return doRequest("/group/queryGroup", para);
    }

    /**
     * Every IM call here is made synchronously through oaRest.executeIm. The url, the parameters
     * and the whole response are logged at info level. Callers get the response data on success
     * and an Exception on any other outcome.
     */
    public String doRequest(String url, String para) throws Exception {
        Request request = new Request();
        request.setUrl(url);
        request.setParam(para);
        request.setAsync(false);
        log.info("doRequest url:{}", url);
        log.info("doRequest para:{}", para);
        Response response = oaRest.executeIm(request);
        log.info("doRequest resp:{}", JSON.toJSONString(response));
        if (response != null && response.isSuccess()) {
            return response.getData();
        }
        // The exception text uses the action message when there is one, and otherwise the literal
        // "null". For example, a null response produces a message ending in "null".
        String msg = response != null && response.getActionMsg() != null ? response.getActionMsg().getMessage() : "null";
        log.error("消息接口调用失败：{}", msg);
        throw new Exception("消息接口调用失败：" + msg);
    }

    /**
     * An empty or null tenant key returns 0 without a remote call. sendMsg lets 0 through its cid
     * check, but sendMsg_la then rejects the same empty tenant key.
     */
    public Long getCid(String tenantKey) {
        if (!StringUtils.isEmpty(tenantKey))
            return this.imCidRest.getCid(tenantKey);
        return 0L;
    }

    /**
     * Ids below 1 return null. The HR utility is asked first, and OrgUtil is used only when it
     * finds nothing, so null is returned only when both lookups fail.
     */
    public SimpleEmployee getSimpleEmployeeById(Long id) {
        if (id == null || id < 1)
            return null;
        SimpleEmployee employee = this.hrmCommonUtil.getSimpleEmployee(id);
        if (employee == null)
            employee = OrgUtil.getSimpleEmployeeById(id);
        return employee;
    }

    /**
     * Shares one workflow request with each listed user under the given share id. Each target gets
     * share type 1, security levels 0 to 100 and a single permission type 0. All targets go out in
     * one call with a single source entity that holds the request id.
     */
    public void addShareRequest(long requestId, long shareId, List<Long> userIdList) {
        List<RequestShareTargetEntity> targetList = new ArrayList<>();
        for (Long userId : userIdList) {
            RequestShareTargetEntity targetEntity = new RequestShareTargetEntity();
            targetEntity.setShareObjId(userId);
            targetEntity.setShareType(1);
            targetEntity.setMinSeclevel(Integer.valueOf(0));
            targetEntity.setMaxSeclevel(Integer.valueOf(100));
            List<Integer> permissionTypeList = new ArrayList<>();
            permissionTypeList.add(Integer.valueOf(0));
            targetEntity.setPermissionTypeList(permissionTypeList);
            targetList.add(targetEntity);
        }
        List<RequestShareSourceEntity> sourceList = new ArrayList<>();
        RequestShareSourceEntity sourceEntity = new RequestShareSourceEntity();
        sourceEntity.setRequestid(Long.valueOf(requestId));
        sourceList.add(sourceEntity);
        this.wflRequestShareRest.addRequestShare(targetList, sourceList, shareId);
    }

    /**
     * A null authority result from verifyRequest is treated as no view right, so false is returned
     * rather than an exception.
     */
    public boolean hasRequestViewRight(long requestId, long userId) {
        RequestViewParamEntity viewParam = new RequestViewParamEntity();
        viewParam.setModule(ModuleType.WORKFLOW);
        viewParam.setRequestId(requestId);
        RequestUserAuthorityDataEntity authParam = this.wfcRequestAuthRest.verifyRequest(viewParam, userId);
        return (authParam != null && authParam.isCanView());
    }

    /**
     * The workflow, EB and document wrappers all send type 8, the entity form that sendMsg_la
     * builds into a MsgEntity. The request id becomes the entity id, and a null or non-positive id
     * turns into "", which sendMsg_la rejects as a blank entity id.
     */
    public boolean sendWfMsgToPersonal(long sender, List<Long> receivers, String tenantKey, Long requestId, String requestName, String retKey, Map<String, Object> apidatas) throws Exception {
        return sendMsg(Long.valueOf(sender), receivers, tenantKey, 8, null, idToStr(requestId), requestName, MessageModule.WORK_FLOW, null, 1, null, null, retKey, apidatas);
    }

    /**
     * Group variants pass target type 2 and no receivers' role in the send: sendMsg ignores the
     * receivers list for groups. A blank group id yields an empty list, which sendMsg_la rejects.
     */
    public boolean sendWfMsgToGroup(Long sender, List<Long> receivers, String tenantKey, Long requestId, String requestName, String groupId, String retKey, Map<String, Object> apidatas) throws Exception {
        return sendMsg(sender, receivers, tenantKey, 8, null, idToStr(requestId), requestName, MessageModule.WORK_FLOW, null, 2, getGroupIdList(groupId), null, retKey, apidatas);
    }

    public boolean sendWfMsgToGroups(Long sender, List<Long> receivers, String tenantKey, Long requestId, String requestName, List<String> groupIds, String retKey, Map<String, Object> apidatas) throws Exception {
        return sendMsg(sender, receivers, tenantKey, 8, null, idToStr(requestId), requestName, MessageModule.WORK_FLOW, null, 2, groupIds, null, retKey, apidatas);
    }

    /**
     * EBUILDER messages need "objId" in ups. getEbMap leaves the map empty for a null or
     * non-positive objId, so the send is then refused with a logged error.
     */
    public boolean sendEbMsgToPersonal(long sender, List<Long> receivers, String tenantKey, Long billId, String billName, Long objId, String retKey, Map<String, Object> apidatas) throws Exception {
        return sendMsg(Long.valueOf(sender), receivers, tenantKey, 8, null, idToStr(billId), billName, MessageModule.EBUILDER, getEbMap(objId), 1, null, null, retKey, apidatas);
    }

    public boolean sendEbMsgToGroup(Long sender, List<Long> receivers, String tenantKey, Long billId, String billName, Long objId, String groupId, String retKey, Map<String, Object> apidatas) throws Exception {
        return sendMsg(sender, receivers, tenantKey, 8, null, idToStr(billId), billName, MessageModule.EBUILDER, getEbMap(objId), 2, getGroupIdList(groupId), null, retKey, apidatas);
    }

    public boolean sendEbMsgToGroups(Long sender, List<Long> receivers, String tenantKey, Long billId, String billName, Long objId, List<String> groupIds, String retKey, Map<String, Object> apidatas) throws Exception {
        return sendMsg(sender, receivers, tenantKey, 8, null, idToStr(billId), billName, MessageModule.EBUILDER, getEbMap(objId), 2, groupIds, null, retKey, apidatas);
    }

    public boolean sendDocMsgToPersonal(long sender, List<Long> receivers, String tenantKey, Long docId, String docName, String retKey, Map<String, Object> apidatas) throws Exception {
        return sendMsg(Long.valueOf(sender), receivers, tenantKey, 8, null, idToStr(docId), docName, MessageModule.DOCUMENT, null, 1, null, null, retKey, apidatas);
    }

    public boolean sendDocMsgToGroup(Long sender, List<Long> receivers, String tenantKey, Long docId, String docName, String groupId, String retKey, Map<String, Object> apidatas) throws Exception {
        return sendMsg(sender, receivers, tenantKey, 8, null, idToStr(docId), docName, MessageModule.DOCUMENT, null, 2, getGroupIdList(groupId), null, retKey, apidatas);
    }

    public boolean sendDocMsgToGroups(Long sender, List<Long> receivers, String tenantKey, Long docId, String docName, List<String> groupIds, String retKey, Map<String, Object> apidatas) throws Exception {
        return sendMsg(sender, receivers, tenantKey, 8, null, idToStr(docId), docName, MessageModule.DOCUMENT, null, 2, groupIds, null, retKey, apidatas);
    }

    /**
     * Text wrappers use type 1, which requires non-blank txtMsg. The entity id, name and module
     * arguments stay null because they are only checked for type 8.
     */
    public boolean sendTxtMsgToPersonal(long sender, List<Long> receivers, String tenantKey, String txtMsg, String retKey, Map<String, Object> apidatas) throws Exception {
        return sendMsg(Long.valueOf(sender), receivers, tenantKey, 1, txtMsg, null, null, null, null, 1, null, null, retKey, apidatas);
    }

    public boolean sendTxtMsgToGroup(Long sender, List<Long> receivers, String tenantKey, String txtMsg, String groupId, String retKey, Map<String, Object> apidatas) throws Exception {
        return sendMsg(sender, receivers, tenantKey, 1, txtMsg, null, null, null, null, 2, getGroupIdList(groupId), null, retKey, apidatas);
    }

    public boolean sendTxtMsgToGroup(Long sender, List<Long> receivers, String tenantKey, String txtMsg, String groupId, List<SimpleEmployee> atUsers, String retKey, Map<String, Object> apidatas) throws Exception {
        return sendMsg(sender, receivers, tenantKey, 1, txtMsg, null, null, null, null, 2, getGroupIdList(groupId), atUsers, retKey, apidatas);
    }

    public boolean sendTxtMsgToGroups(Long sender, List<Long> receivers, String tenantKey, String txtMsg, List<String> groupIds, String retKey, Map<String, Object> apidatas) throws Exception {
        return sendMsg(sender, receivers, tenantKey, 1, txtMsg, null, null, null, null, 2, groupIds, null, retKey, apidatas);
    }

    /**
     * Shared dispatcher. The cid comes from the tenant key before any routing, because both the @
     * targets and the receiver entities carry it. Example: 1201 valid personal receivers become
     * batches of 500, 500 and 201, sent with orders 0, 1 and 2.
     */
    private boolean sendMsg(Long sender, List<Long> receiverIds, String tenantKey, int type, String txtMsg, String enId, String enName, MessageModule module, Map<String, String> ups, int targetType, List<String> groupIds, List<SimpleEmployee> atUsers, String retKey, Map<String, Object> apidatas) throws Exception {
        Long cid = getCid(tenantKey);
        if (cid == null || cid < 0) {
            log.error("发送消息参数异常：获取CID失败：cid:{}", cid);
            return false;
        }
        log.info("targetType:" + targetType);
        // Group sends make exactly one call with order 0 and null receivers, so a group message is
        // never batched.
        if (targetType == 2)
            return sendMsg_la(sender, null, tenantKey, type, txtMsg, enId, enName, module, ups, targetType, groupIds, getAtUserEntities(cid, atUsers), retKey, 0, apidatas);
        List<ImUserVo> receivers = getReceiverEntities(cid, receiverIds);
        // Reached when the list holds only null or non-positive ids, because getReceiverEntities
        // drops those.
        if (receivers == null || receivers.size() <= 0) {
            log.error("发送消息参数异常：接收人异常：receivers:{}", JSON.toJSONString(receivers));
            return false;
        }
        List<List<ImUserVo>> receiversList = splitImUserVo(receivers, MAX_SIZE);
        boolean success = true;
        for (int idx = 0; idx < receiversList.size(); idx++) {
            boolean ss = sendMsg_la(sender, receiversList.get(idx), tenantKey, type, txtMsg, enId, enName, module, ups, targetType, groupIds, null, retKey, idx, apidatas);
            // Once any batch fails, success stays false. The loop still sends every remaining
            // batch, so a failure in batch 0 does not stop batches 1 and 2.
            success = ss ? success : ss;
        }
        return success;
    }

    /**
     * Checks run in a fixed order and the first failure logs and returns false, so no remote call
     * is made for an invalid request. The order is sender, tenant key, target type, receivers (1
     * to MAX_SIZE for type 1), group ids (for type 2), message type, text or entity fields, and
     * finally the EB objId.
     */
    private boolean sendMsg_la(Long sender, List<ImUserVo> receivers, String tenantKey, int type, String txtMsg, String enId, String enName, MessageModule module, Map<String, String> ups, int targetType, List<String> groupIds, List<AtTarget> atTargetList, String retKey, int order, Map<String, Object> apidatas) throws Exception {
        if (sender == null || sender < 1) {
            log.error("发送消息参数异常：发送人异常：sender:{}", sender);
            return false;
        }
        if (tenantKey == null || "".equals(tenantKey)) {
            log.error("发送消息参数异常：租户信息异常：tenantKey:{}", tenantKey);
            return false;
        }
        if (targetType != 1 && targetType != 2) {
            log.error("发送消息参数异常：发送目标异常：targetType:{}", Integer.valueOf(targetType));
            return false;
        }
        if (targetType == 1 && (receivers == null || receivers.size() == 0 || receivers.size() > MAX_SIZE)) {
            log.error("发送消息参数异常：接收人异常：receivers:{}", JSON.toJSONString(receivers));
            return false;
        }
        if (targetType == 2 && (groupIds == null || groupIds.size() == 0)) {
            log.error("发送消息参数异常：群组Id异常：groupIds:{}", JSON.toJSONString(groupIds));
            return false;
        }
        if (type != 1 && type != 8) {
            log.error("发送消息参数异常：消息类型异常：type:{}", Integer.valueOf(type));
            return false;
        }
        if (type == 1 && StringUtils.isBlank(txtMsg)) {
            log.error("发送消息参数异常：消息内容异常：txtMsg:{}", txtMsg);
            return false;
        }
        if (type == 8 && (StringUtils.isBlank(enId) || StringUtils.isBlank(enName) || module == null)) {
            log.error("发送消息参数异常：消息实体异常：enId:{},enName:{},enModule:{}", new Object[] { enId, enName, module });
            return false;
        }
        // ups is only checked here for objId; the message itself is built from enId, enName and
        // module.
        if (type == 8 && module == MessageModule.EBUILDER && (ups == null || !ups.containsKey("objId"))) {
            log.error("发送消息参数异常：消息实体异常：enModule:{},ups:{}", module, JSON.toJSONString(ups));
            return false;
        }
        MsgDataInfoVo txtMsgDataInfoVo = new MsgDataInfoVo();
        txtMsgDataInfoVo.setEmployeeId(sender.longValue());
        txtMsgDataInfoVo.setTenantKey(tenantKey);
        txtMsgDataInfoVo.setType(String.valueOf(type));
        // Type 8 carries a MsgEntity built from the module's yq module and code. Any other type
        // that passed validation (only 1) carries the plain text.
        if (type == 8) {
            MsgEntity msgEntity = new MsgEntity();
            msgEntity.setId(enId);
            msgEntity.setNm(enName);
            msgEntity.setMe(module.getYqModule());
            msgEntity.setEtype(String.valueOf(module.getCode()));
            txtMsgDataInfoVo.setMsgEntity(msgEntity);
        } else {
            txtMsgDataInfoVo.setMsgContent(txtMsg);
        }
        txtMsgDataInfoVo.setTargetType(String.valueOf(targetType));
        if (targetType == 2) {
            txtMsgDataInfoVo.setGroups(groupIds);
            // @ targets are attached only to group text messages. Entity messages sent to groups
            // never carry them, even when a list was built.
            if (type != 8 && atTargetList != null && atTargetList.size() > 0)
                txtMsgDataInfoVo.setAtTargetList(atTargetList);
        } else {
            txtMsgDataInfoVo.setUsers(receivers);
        }
        String txtReq = JSON.toJSONString(txtMsgDataInfoVo);
        // Keys combine retKey, the batch order and a suffix; for example, retKey "wf" and order 1
        // give "wf1Req" and "wf1Resp". The request is stored before sending, so it is still
        // recorded if sendMultiMsg throws.
        if (apidatas != null)
            apidatas.put(retKey + order + "Req", txtReq);
        log.info("" + getClass() + ":  执行参数  txtReq =》 " + txtReq);
        WeaResult<?> txtRe = this.assembleMsgRest.sendMultiMsg(txtMsgDataInfoVo);
        String txtResp = JSON.toJSONString(txtRe);
        if (apidatas != null)
            apidatas.put(retKey + order + "Resp", txtResp);
        log.info("" + getClass() + ":  执行结果  txtResp =》 " + txtResp);
        // Success means a non-null result whose code is exactly 200; any other code returns false,
        // but the response text is still recorded.
        return (txtRe != null && txtRe.getCode() == 200);
    }

    /**
     * Null or non-positive ids map to "", which later fails the blank entity-id check for type 8
     * messages.
     */
    private String idToStr(Long id) {
        if (id == null || id.longValue() <= 0L)
            return "";
        return JrkUtil.null2String(id);
    }

    private Map<String, String> getEbMap(Long objId) {
        Map<String, String> ebMap = new HashMap<>();
        if (objId == null || objId.longValue() <= 0L) {
            log.error("发送消息参数异常：Eb objId异常：objId:{}", objId);
        } else {
            ebMap.put("objId", String.valueOf(objId));
        }
        return ebMap;
    }

    /**
     * Always returns a list rather than null. A blank id gives an empty list, which sendMsg_la
     * rejects as missing group ids after this method has logged its own error.
     */
    private List<String> getGroupIdList(String groupId) {
        List<String> groupIdList = new ArrayList<>();
        if (StringUtils.isBlank(groupId)) {
            log.error("发送消息参数异常：群组Id异常：groupId:{}", groupId);
        } else {
            groupIdList.add(groupId);
        }
        return groupIdList;
    }

    /**
     * Cuts the list into consecutive chunks, starting a new chunk whenever the index is a multiple
     * of maxSize. Example: five users with maxSize 2 give [u0,u1], [u2,u3], [u4]. A null or empty
     * input gives an empty outer list, and maxSize below 1 falls back to MAX_SIZE.
     */
    private List<List<ImUserVo>> splitImUserVo(List<ImUserVo> users, int maxSize) {
        List<List<ImUserVo>> userList = new ArrayList<>();
        if (users != null && users.size() > 0) {
            if (maxSize < 1)
                maxSize = MAX_SIZE;
            List<ImUserVo> us = null;
            for (int idx = 0; idx < users.size(); idx++) {
                if (idx % maxSize == 0) {
                    if (us != null && us.size() > 0)
                        userList.add(us);
                    us = new ArrayList<>();
                }
                us.add(users.get(idx));
            }
            if (us != null && us.size() > 0)
                userList.add(us);
        }
        return userList;
    }

    /**
     * Keeps input order and skips null or non-positive ids. Every entity gets the same cid, so one
     * call only addresses users of one tenant.
     */
    private List<ImUserVo> getReceiverEntities(Long cid, List<Long> receivers) {
        List<ImUserVo> users = new ArrayList<>();
        for (Long receiver : receivers) {
            if (receiver != null && receiver.longValue() > 0L) {
                ImUserVo imUserVo = new ImUserVo();
                imUserVo.setCid(String.valueOf(cid));
                imUserVo.setUid(String.valueOf(receiver));
                users.add(imUserVo);
            }
        }
        return users;
    }

    /**
     * Single-id form of the conversion above: it yields an empty list for a null or non-positive
     * id, and a one-element list otherwise.
     */
    private List<ImUserVo> getReceiverEntities(Long cid, Long receiver) {
        List<ImUserVo> users = new ArrayList<>();
        if (receiver != null && receiver.longValue() > 0L) {
            ImUserVo imUserVo = new ImUserVo();
            imUserVo.setCid(String.valueOf(cid));
            imUserVo.setUid(String.valueOf(receiver));
            users.add(imUserVo);
        }
        return users;
    }

    private List<AtTarget> getAtUserEntities(Long cid, List<SimpleEmployee> atUsers) {
        List<AtTarget> users = new ArrayList<>();
        if (atUsers != null && atUsers.size() > 0) {
            for (SimpleEmployee atUser : atUsers) {
                // 该员工ID表示@所有人
                if (atUser != null && atUser.getEmployeeId().longValue() == 100001840000000001L) {
                    // One @all target is added for each matching entry, so repeated matches
                    // produce repeated @all targets.
                    users.add(AtTarget.getAtAllTarget());
                } else {
                    // Regular @ targets use the employee's getId and name under the current cid,
                    // while the check above reads getEmployeeId.
                    if (atUser != null)
                        users.add(AtTarget.getAtUserTarget(String.valueOf(cid), String.valueOf(atUser.getId()), atUser
                                .getName()));
                }
            }
        } else {
            users.add(AtTarget.getAtAllTarget());
        }
        return users;
    }

    /**
     * 调用短信服务
     */
    public boolean sendSMS(SimpleEmployee sender, List<SimpleEmployee> receivers, String tenantKey, int moduleId, int eventId, Map<String, String> dynamicParams) {
        // Without a sender, the system user's id, name and i18n key are used with the caller's
        // tenant key. A given sender keeps its own tenant key.
        UserEntity senderEntity = null == sender ? new UserEntity(UserEntity.SYSTEM_USER.getEmployeeId(), UserEntity.SYSTEM_USER.getName(), UserEntity.SYSTEM_USER.getI18nKey(), null, tenantKey) : new UserEntity(sender.getId(), sender.getName(), null, sender.getTenantKey());

        List<UserEntity> receiverList = new ArrayList<>();
        UserEntity receiverEntity;
        // Receivers whose mobile is empty after null2String are logged and left out; the rest get
        // their id, phone and the caller's tenant key.
        for (SimpleEmployee receiver : receivers) {
            String mobile = JrkUtil.null2String(receiver.getMobile());
            if (!"".equals(mobile)) {
                receiverEntity = new UserEntity().setEmployeeId(receiver.getId()).setPhone(mobile).setTenantKey(tenantKey);
                receiverList.add(receiverEntity);
            } else {
                this.log.error("用户ID:{}没有获取到手机号码", receiver.getId());
            }
        }
        boolean success = false;
        // If no receiver has a phone number, the message service is never called and false is
        // returned.
        if (receiverList.size() > 0) {
            SendMessageEntity smg = new SendMessageEntity();
            smg.setModuleId(moduleId);
            smg.setEventId(eventId);
            smg.setSender(senderEntity);
            smg.setDynamicParams(dynamicParams);
            smg.setReceivers(receiverList);
            Set<MessageChannelEnum> channels = new HashSet<>();
            channels.add(MessageChannelEnum.SMS);
            // Only the SMS channel is requested, so this message goes out by text message alone.
            smg.setChannels(channels);

            // Exceptions from the async service are caught and logged, so callers see false
            // instead of an exception. A null result or a code other than 200 also gives false.
            try {
                this.log.info("jyaj send params:{}", JSONObject.toJSONString(smg));
                WeaResult<Long> result = this.asyncSystemMessageRest.sendMsg(smg);
                success = (null != result) ? (result.getCode() == 200) : false;
                this.log.info("jyaj send result:{}", JSONObject.toJSONString(result));
            } catch (Exception e) {
                this.log.error(e.getMessage(), e);
            }
        } else {
            this.log.error("no receiver,sms not send ");
        }

        return success;
    }
}
