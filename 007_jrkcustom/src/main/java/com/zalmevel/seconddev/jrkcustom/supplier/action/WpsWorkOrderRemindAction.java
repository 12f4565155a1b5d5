/*
 * Gathers the users tied to a work order in an IM group chat and posts there a link to the form
 * record, optionally followed by a text message. execute checks the form ids and operator,
 * resolves the tenant and reads the workflow creator. It picks a manager as group owner and builds
 * the receiver list from fixed roles and four user fields. It then adds the receivers to the group
 * named by msg_groupid if that group exists, or else creates one, and sends both messages through
 * AssembleMsgRest. api_status becomes 1 only when the link message reports success.
 */
package com.zalmevel.seconddev.jrkcustom.supplier.action;

import com.alibaba.fastjson.JSON;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.context.WeaverSentinelContext;
import com.zalmevel.em.msg.api.dto.MsgEntity;
import com.zalmevel.em.msg.api.rest.AssembleMsgRest;
import com.zalmevel.em.msg.api.vo.ImUserVo;
import com.zalmevel.em.msg.api.vo.MsgDataInfoVo;
import com.zalmevel.esb.api.rpc.EsbRpcRemoteInterface;
import com.zalmevel.framework.rpc.annotation.RpcReference;
import com.zalmevel.seconddev.cm.component.ImUtilComponent;
import com.zalmevel.seconddev.cm.util.JrkUtil;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.workflow.common.entity.rpc.WfcRequestRpcEntity;
import com.zalmevel.workflow.core.api.rest.publicapi.WfcGetRequestDataRest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("jrkCustom_wpsWorkOrderRemindAction")
public class WpsWorkOrderRemindAction implements EsbRpcRemoteInterface {

    private final Logger log = LoggerFactory.getLogger(getClass());

    //消息接口
    @RpcReference
    private AssembleMsgRest assembleMsgRest;

    //获取流程
    @RpcReference
    private WfcGetRequestDataRest wfcGetRequestDataRest;

    @Autowired
    private ImUtilComponent jrkComUtil;

    /**
     * Key of the assistant manager id in params; that user becomes the owner when wtfzr holds no
     * positive id.
     */
    private static final String MANAGER_ID = "mgrId";


    @Override
    public Map<String, Object> execute(Map<String, Object> params) {
        log.info("{}: 执行 params =》 {}", getClass(), JSON.toJSONString(params));
        Map<String, Object> apidatas = new HashMap<String, Object>();
        apidatas.put("api_status", 0);
        if (params != null) {
            long userId = JrkUtil.getLongValue(params.get("userId"));// 登录用户ID
            String tenantKey = JrkUtil.null2String(params.get("tenantKey"));// 租户key
            long billId = JrkUtil.getLongValue(params.get("billId"));//表单主表数据ID
            long objId = JrkUtil.getLongValue(params.get("objId"));//对象ID
            long requestId = JrkUtil.getLongValue(params.get("requestId"));//流程id
            String bt = JrkUtil.null2String(params.get("bt"));//标题

            String cjr = JrkUtil.null2String(params.get("cjr"));
            String gdcjianr = JrkUtil.null2String(params.get("gdcjianr"));
            String wtfzr = JrkUtil.null2String(params.get("wtfzr"));
            String dqwtclr = JrkUtil.null2String(params.get("dqwtclr"));

            long msg_groupid = JrkUtil.getLongValue(params.get("msg_groupid"));//message_groupId参数
            String msg = JrkUtil.null2String(params.get("msg"));//发送消息内容参数
            // objId and billId are required because the link message carries them to open the form
            // record.
            if (objId < 1 || billId < 1) {
                log.error("{}:  执行  error =》建模参数异常 objId：{}  ,billId:{}", getClass(), objId, billId);
                apidatas.put("err_msg", getClass() + "：建模参数异常");
                return apidatas;
            }

            if(userId < 1){
                log.error("{}:  执行  error =》未获取到当前操作人员userId：{}", getClass(), userId);
                apidatas.put("err_msg", getClass() + "：未获取到参数userId");
                return apidatas;
            }

            // 未传租户key时按操作人员取租户
            if ("".equals(tenantKey)) {
                SimpleEmployee employee = jrkComUtil.getSimpleEmployeeById(userId);
                if (employee == null) {
                    log.error("{}:  执行  error =》未获取到租户信息tenantKey：{} ", getClass(), tenantKey);
                    apidatas.put("err_msg", getClass() + "：未获取到参数tenantKey");
                    return apidatas;
                }
                tenantKey = employee.getTenantKey();
            } else {
                // Only a tenant key passed in is set on WeaverSentinelContext; a key taken from
                // the employee is only passed as an argument.
                WeaverSentinelContext.setTenantKey(tenantKey);
            }

            //流程发起人ID
            long creator = 0;
            // The operator is loaded again to read the workflow request. When no request is found,
            // creator stays 0 and is not added as a receiver.
            SimpleEmployee employee = jrkComUtil.getSimpleEmployeeById(userId);
            WfcRequestRpcEntity reqEntity = wfcGetRequestDataRest.getRequestEntity(requestId, employee);
            if(reqEntity!=null){
                creator = reqEntity.getCreator();
            }

            //提醒人员信息
            long wpsMgr= JrkUtil.getLongValue(wtfzr); //负责人
            //辅助管理人
            long oaMgr= JrkUtil.getLongValue(params.get(MANAGER_ID));
            // Example: if wtfzr is not positive and mgrId is 15, then 15 owns the group. If wtfzr
            // is 12 and mgrId is 15, 12 stays owner and both become receivers.
            if(wpsMgr<=0 && oaMgr>0){
                wpsMgr=oaMgr;
            }

            if(wpsMgr<0){
                log.error("{}:  执行  error =》未获取到wps管理员信息", getClass());
                apidatas.put("err_msg", getClass() + "：未获取到wps管理员信息");
                return apidatas;
            }
            // 获取消息接收者
            List<Long> receiver=new ArrayList<Long>();
            if(wpsMgr>0 && !receiver.contains(wpsMgr))
                receiver.add(wpsMgr);
            if(oaMgr>0 && !receiver.contains(oaMgr))
                receiver.add(oaMgr);
            if(userId > 0 && !receiver.contains(userId)) {
                receiver.add(userId);
            }
            if(creator > 0 && !receiver.contains(creator)) { //流程创建人
                receiver.add(creator);
            }
            JrkUtil.strToLongList(receiver, cjr);
            JrkUtil.strToLongList(receiver, gdcjianr);
            JrkUtil.strToLongList(receiver, wtfzr);
            JrkUtil.strToLongList(receiver, dqwtclr);

            // cid identifies the team for the group calls and for each ImUserVo below.
            Long cid = jrkComUtil.getCid(tenantKey);
            if (cid == null || cid < 1) {
                log.error("{}:  执行  error =》租户{}未获取到团队主键", getClass(), tenantKey);
                apidatas.put("err_msg", "未获取到消息接收人");
                return apidatas;
            }
            // Only the group and sending steps are inside this try; an exception in the earlier
            // steps propagates out of execute.
            try {
                // A given msg_groupid is reused once checkGroupExist confirms it, and all
                // receivers are added to it. Otherwise a new group titled bt and owned by wpsMgr
                // is created, and its id replaces msg_groupid.
                if (msg_groupid > 0) {
                    // 判断群是否存在，若不存在，则创建群
                    boolean isExists = jrkComUtil.checkGroupExist(wpsMgr, cid, msg_groupid);
                    if (isExists)
                        jrkComUtil.batchJoinGroup(cid, wpsMgr, msg_groupid, receiver);
                    else
                        msg_groupid = jrkComUtil.createGroup(cid, wpsMgr, bt, receiver);
                } else {
                    msg_groupid = jrkComUtil.createGroup(cid, wpsMgr, bt, receiver);
                }

                // A non-positive id here means no usable group came back, so nothing is sent.
                if (msg_groupid > 0) {
                    // The group id in use is returned under msg_groupid, the same key that was
                    // read from params.
                    apidatas.put("msg_groupid", String.valueOf(msg_groupid));

                    List<ImUserVo> users = new ArrayList<>();
                    // Each receiver becomes an ImUserVo with the team cid; both messages go to the
                    // single group plus these users.
                    for (Long rec : receiver) {
                        ImUserVo imUserVo = new ImUserVo();
                        imUserVo.setCid(String.valueOf(cid));
                        imUserVo.setUid(String.valueOf(rec));
                        users.add(imUserVo);
                    }
                    List<String> groupIds = new ArrayList<>();
                    groupIds.add(String.valueOf(msg_groupid));

                    //****************************************  发送建模链接 ****************************************
                    MsgDataInfoVo reqMsgDataInfoVo = new MsgDataInfoVo();
                    // The link message has type 8, the record id billId and objId in ups, so
                    // receivers get a link to this form record.
                    reqMsgDataInfoVo.setEmployeeId(userId);
                    MsgEntity msgEntity = new MsgEntity();
                    msgEntity.setMe("ebuilder");//自定义模块编码
                    msgEntity.setEtype("156");//自定义页面编码
                    msgEntity.setId(String.valueOf(billId));//自定义Id
                    msgEntity.setNm(bt);//标题
                    Map<String, String> ups = new HashMap<>();
                    ups.put("objId", String.valueOf(objId));
                    msgEntity.setUps(ups);
                    //封装参数
                    reqMsgDataInfoVo.setMsgEntity(msgEntity);
                    reqMsgDataInfoVo.setTenantKey(tenantKey);//租户
                    reqMsgDataInfoVo.setType("8");// 消息类型 ："1", "文本" "2", "文件" "8", "建模应用"
                    reqMsgDataInfoVo.setTargetType("2");// 目标类型
                    reqMsgDataInfoVo.setGroups(groupIds);// 接收方ID
                    reqMsgDataInfoVo.setUsers(users);
                    String reqReq = JSON.toJSONString(reqMsgDataInfoVo);
                    log.info("{}:  执行参数  reqReq =》 {}", getClass(), reqReq);
                    // The request JSON and the response JSON are returned as reqReq and reqResp,
                    // besides being logged.
                    apidatas.put("reqReq", reqReq);
                    WeaResult<?> reqRe = assembleMsgRest.sendMultiMsg(reqMsgDataInfoVo);
                    String reqResp = JSON.toJSONString(reqRe);
                    apidatas.put("reqResp", reqResp);
                    log.info("{}:  执行结果 reqResp =》 {}", getClass(), reqResp);

                    //****************************************  发送文本消息 ****************************************
                    if (!"".equals(msg)) {
                        //封装参数

                        MsgDataInfoVo txtMsgDataInfoVo = new MsgDataInfoVo();
                        // The text message goes out only for a non-empty msg, to the same group
                        // and users. Its result is kept as txtResp but does not affect api_status.
                        txtMsgDataInfoVo.setEmployeeId(userId);
                        txtMsgDataInfoVo.setMsgContent(msg);
                        txtMsgDataInfoVo.setTenantKey(tenantKey);
                        txtMsgDataInfoVo.setType("1");// 消息类型 ："1", "文本" "2", "文件" "8", "模块应用"
                        txtMsgDataInfoVo.setTargetType("2");// 目标类型
                        txtMsgDataInfoVo.setGroups(groupIds);// 接收方ID
                        txtMsgDataInfoVo.setUsers(users);
                        String txtReq = JSON.toJSONString(txtMsgDataInfoVo);
                        apidatas.put("txtReq", txtReq);
                        log.info("{}:  执行参数  txtReq =》 {}", getClass(), txtReq);
                        WeaResult<?> txtRe = assembleMsgRest.sendMultiMsg(txtMsgDataInfoVo);
                        String txtResp = JSON.toJSONString(txtRe);
                        apidatas.put("txtResp", txtResp);
                        log.info("{}:  执行结果  txtResp =》 {}", getClass(), txtResp);
                    }
                    // Success depends only on the link message: a null result or a false status
                    // leaves api_status 0 and adds err_msg.
                    if (reqRe == null || !reqRe.isStatus()) {
                        log.error("{}:  执行  error =》租户{} 发送消息失败", getClass(), tenantKey);
                        apidatas.put("err_msg", "发送消息失败");
                    } else {
                        apidatas.put("api_status", 1);
                    }
                } else {
                    log.error("{}:  执行  error =》租户{} 创建聊天群异常", getClass(), tenantKey);
                    apidatas.put("err_msg", "创建聊天群异常");
                }
            } catch (Exception e) {
                log.error("{}:  执行  error =》 {}", getClass(), e.getMessage());
                log.error(e.getMessage(), e);
                // After an exception api_status holds the exception message, so callers may see a
                // string instead of 0 or 1.
                apidatas.put("api_status",e.getMessage());
            }
        }
        return apidatas;
    }

}
