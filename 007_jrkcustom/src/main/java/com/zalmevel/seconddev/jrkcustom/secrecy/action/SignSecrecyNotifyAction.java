/*
 * Sends a request card and an optional text message to a signer, and first grants the signer view
 * rights on the request if they lack them. Each required parameter is checked in turn, and a
 * failure returns early with err_msg and api_status 0. A missing tenantKey is filled in from the
 * operator's employee record. A missing sender is filled in from the job number under "mrfsr".
 * api_status becomes 1 only when the card send reports a true status.
 */
package com.zalmevel.seconddev.jrkcustom.secrecy.action;

import com.alibaba.fastjson.JSON;
import com.zalmevel.common.authority.service.AuthorityService;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.hrm.service.HrmCommonEmployeeService;
import com.zalmevel.common.hrm.util.HrmCommonUtil;
import com.zalmevel.common.mybatis.permission.service.PermissionShareService;
import com.zalmevel.em.msg.api.dto.MsgEntity;
import com.zalmevel.em.msg.api.rest.AssembleMsgRest;
import com.zalmevel.em.msg.api.vo.ImUserVo;
import com.zalmevel.em.msg.api.vo.MsgDataInfoVo;
import com.zalmevel.esb.api.rpc.EsbRpcRemoteInterface;
import com.zalmevel.framework.rpc.annotation.RpcReference;
import com.zalmevel.seconddev.cm.component.ImUtilComponent;
import com.zalmevel.seconddev.cm.util.JrkUtil;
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
 * 签署保密协议动作，发送保密协议消息，并共享权限
 */
@Service("jrkCustom_SignSecrecyNotifyAction")
public class SignSecrecyNotifyAction implements EsbRpcRemoteInterface {

    private final Logger log = LoggerFactory.getLogger(this.getClass());
    /**
     * These constants are the parameter map keys for the sender, the signer (receiver), the text
     * content and the default sender job number.
     */
    private static final String EM_SEND_USER = "emxxfsr";
    private static final String SIGN_USER = "qsr";
    private static final String EM_CONTENT = "emxxnr";
    private static final String DEFAULT_SEND_USER = "mrfsr";

    // 消息推送RPC接口
    @RpcReference
    private AssembleMsgRest assembleMsgRest;
    @Autowired
    private HrmCommonUtil hrmCommonUtil;
    @Autowired
    private AuthorityService authorityservice;
    /**
     * Maps the default sender job number to employee IDs when no sender ID was passed.
     */
    @Autowired
    private HrmCommonEmployeeService hrmCommonEmployeeService;
    @Autowired
    private PermissionShareService permissionShareService;
    /**
     * Looks up employees, checks and shares request view rights, and resolves the tenant's cid for
     * message receivers.
     */
    @Autowired
    private ImUtilComponent jrkComUtil;

    @Override
    public Map<String, Object> execute(Map<String, Object> params) {
        log.info("{}: 执行 params =》 {}",this.getClass(), JSON.toJSONString(params));
        Map<String, Object> apidatas = new HashMap<>();
        // Every early return below leaves this value at 0, and the caller reads err_msg for the
        // reason.
        apidatas.put("api_status", 0);

        if(params != null){
            long userId = JrkUtil.getLongValue(params.get("userId"));//当前操作人ID
            String tenantKey = JrkUtil.null2String(params.get("tenantKey"));
            long requestId = JrkUtil.getLongValue(params.get("requestId"));
            long creator = JrkUtil.getLongValue(params.get("creator"));
            String requestName = JrkUtil.null2String(params.get("requestName"));

            long sender = JrkUtil.getLongValue(params.get(EM_SEND_USER));
            String defSenderCode = JrkUtil.null2String(params.get(DEFAULT_SEND_USER));
            long receiver = JrkUtil.getLongValue(params.get(SIGN_USER));
            String content = JrkUtil.null2String(params.get(EM_CONTENT));

            // Any value below 1 counts as missing, including 0.
            if( userId < 1) {
                log.error("{}:  执行  error =》未获取到当前操作人员userId：{}",this.getClass(), userId);
                apidatas.put("err_msg",this.getClass()+"：未获取到参数userId");
                return apidatas;
            }

            // An empty tenantKey is filled from the operator's employee record. The method gives
            // up only when that record cannot be found.
            if("".equals(tenantKey)){
                SimpleEmployee employee = jrkComUtil.getSimpleEmployeeById(userId);
                if(employee == null){
                    log.error("{}:  执行  error =》未获取到租户信息tenantKey：{} ",this.getClass(), tenantKey);
                    apidatas.put("err_msg",this.getClass()+"：未获取到参数tenantKey");
                    return apidatas;
                }
                tenantKey = employee.getTenantKey();
            }
            if( requestId < 1){
                log.error("{}:  执行  error =》 未获取到提醒流程requestId：{}",this.getClass(), requestId);
                apidatas.put("err_msg",this.getClass()+"：未获取到参数requestId");
                return apidatas;
            }
            if( creator < 1) {
                log.error("{}:  执行  error =》{} 未获取到提醒流程creator：{}",this.getClass(), creator);
                apidatas.put("err_msg",this.getClass()+"：未获取到参数creator");
                return apidatas;
            }
            if("".equals(requestName)){
                log.error("{}:  执行  error =》未获取到流程名称requestName：{} ",this.getClass(), requestName);
                apidatas.put("err_msg",this.getClass()+"：未获取到参数requestName");
                return apidatas;
            }

            // Used only when no sender ID was passed. For example, if the job number lookup
            // returns [15, 22], the sender becomes 15.
            if( sender < 1 ){
                if(!"".equals(defSenderCode)){
                    List<Long> empIds = hrmCommonEmployeeService.getEmpIdsByJobNum(defSenderCode,tenantKey);
                    log.info("{}:  查询默认工号人员{}  result =》 {}",new Object[]{this.getClass(),defSenderCode,JSON.toJSONString(empIds)});
                    if(empIds != null && empIds.size()>0){
                        sender =empIds.get(0);
                    }
                }
                // This check is reached when there was no job number or the lookup found nobody.
                if( sender < 1 ){
                    log.error("{}:  执行  error =》 未获取到发送人sender：{}",this.getClass(), sender);
                    apidatas.put("err_msg",this.getClass()+"：未获取到参数sender");
                    return apidatas;
                }
            }

            if( receiver < 1) {
                log.error("{}:  执行  error =》 未获取到接收人receiver：{}",this.getClass(), receiver);
                apidatas.put("err_msg",this.getClass()+"：未获取到参数receiver");
                return apidatas;
            }
            // Empty content is logged but does not stop the method. The card is still sent, and
            // only the text message is skipped.
            if("".equals(content)){
                log.error("{}:  执行  error =》未获取到消息发送内容content：{} ",this.getClass(), content);
            }

            //判断签署人是否具有流程访问权限
            if (!jrkComUtil.hasRequestViewRight(requestId,receiver)){
                List<Long> userIdList = new ArrayList<>();
                userIdList.add(receiver);
                log.error("{}:  执行 requestid:{} 分享权限给 receiver:{} ",new Object[]{this.getClass(),requestId,receiver});
                // The receiver is wrapped in a one-element list and shared together with the
                // creator ID.
                jrkComUtil.addShareRequest(requestId, creator,userIdList);
            }

            try {
                Long cid = jrkComUtil.getCid(tenantKey);
                // A null or non-positive cid returns early, because every receiver entry needs a
                // cid.
                if(cid == null || cid <1){
                    log.error("{}:  执行  error =》租户{}未获取到团队主键",this.getClass(), tenantKey);
                    apidatas.put("err_msg","未获取到消息接收人");
                    return apidatas;
                }
                // This single-receiver list is built once and reused for both the card and the
                // text message.
                ImUserVo imUserVo =  new ImUserVo();
                imUserVo.setCid(String.valueOf(cid));
                imUserVo.setUid(String.valueOf(receiver));//设置接收人id
                List<ImUserVo> users = new ArrayList<>();
                users.add(imUserVo);

                MsgDataInfoVo reqMsgDataInfoVo = new MsgDataInfoVo();
                reqMsgDataInfoVo.setEmployeeId(sender);//设置消息发起人
                MsgEntity reqMsgEntity = new MsgEntity().getWorkflowEntity(String.valueOf(requestId), requestName);
                reqMsgDataInfoVo.setMsgEntity(reqMsgEntity);
                reqMsgDataInfoVo.setTenantKey(tenantKey);//设置租户key
                // Type "8" sends the workflow card built from requestId and requestName, while the
                // text message below uses type "1".
                reqMsgDataInfoVo.setType("8");//设置推送类型（协同卡片）
                reqMsgDataInfoVo.setTargetType("1");//接收人类型为人员
                reqMsgDataInfoVo.setUsers(users);//设置接收人
                String reqReq = JSON.toJSONString(reqMsgDataInfoVo);
                log.info("{}:  执行参数  reqReq =》 {}",this.getClass(), reqReq);
                // The request JSON and response JSON of each send are returned to the caller in
                // the result map, alongside api_status.
                apidatas.put("reqReq",reqReq);
                WeaResult<?> reqRe = assembleMsgRest.sendMultiMsg(reqMsgDataInfoVo); //发送消息
                String reqResp = JSON.toJSONString(reqRe);
                apidatas.put("reqResp",reqResp);
                log.info("{}:  执行结果 reqResp =》 {}",this.getClass(), reqResp);

                if(!"".equals(content)){
                    MsgDataInfoVo txtMsgDataInfoVo = new MsgDataInfoVo();
                    txtMsgDataInfoVo.setEmployeeId(sender);//设置消息发起人
                    txtMsgDataInfoVo.setMsgContent(transforContent(content));//设置发送消息内容
                    txtMsgDataInfoVo.setTenantKey(tenantKey);//设置租户key
                    txtMsgDataInfoVo.setType("1");//设置推送类型（文本消息）
                    txtMsgDataInfoVo.setTargetType("1");//接收人类型为人员
                    txtMsgDataInfoVo.setUsers(users);//设置接收人
                    String txtReq = JSON.toJSONString(txtMsgDataInfoVo);
                    apidatas.put("txtReq",txtReq);
                    log.info("{}:  执行参数  txtReq =》 {}",this.getClass(), txtReq);
                    WeaResult<?> txtRe = assembleMsgRest.sendMultiMsg(txtMsgDataInfoVo); //发送消息
                    String txtResp = JSON.toJSONString(txtRe);
                    apidatas.put("txtResp",txtResp);
                    log.info("{}:  执行结果  txtResp =》 {}",this.getClass(), txtResp);
                }


                // Success depends only on the card send. The text message response is recorded in
                // the result map but does not change api_status.
                if(reqRe == null || !reqRe.isStatus()){
                    log.error("{}:  执行  error =》租户{} 发送消息失败",this.getClass(), tenantKey);
                    apidatas.put("err_msg","发送消息失败");
                }else{
                    apidatas.put("api_status", 1);
                }
            } catch (Exception e) {
                // Any exception from lookup or sending leaves api_status at 0. The exception is
                // logged twice, once as its message and once with its stack trace.
                log.error("{}:  执行  error =》 {}",this.getClass(),e.getMessage());
                log.error(e.getMessage(),e);
            }
        }
        log.info("{}:  执行  result =》 {}",this.getClass(), JSON.toJSONString(apidatas));
        return apidatas;
    }
    //转换消息中的&nbsp和 <br>
    private String transforContent(String content){
        // replaceAll treats its arguments as regex, but these patterns hold no special characters
        // and match literally. For example, "a&nbsp;b<br>c" becomes "a b\nc", while a variant such
        // as "<br/>" is left unchanged.
        return content.replaceAll("&nbsp;"," ").replaceAll("<br>","\n");
    }
}
