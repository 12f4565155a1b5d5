/*
 * Sends IM reminders about a workflow to that workflow's creator, for a caller that passes in a
 * parameter map. execute checks the parameters in a fixed order and stops at the first one that
 * fails. It takes the tenant key from the creator when none is given, and takes the sender from a
 * default job number when no sender id is given. It then sends a workflow card message and, when
 * content is present, a text message whose placeholders getRemind fills in. Only the card's send
 * result decides whether api_status becomes 1; any other outcome leaves 0, mostly with an err_msg.
 */
package com.zalmevel.seconddev.jrkcustom.laborContract.action;

import com.alibaba.fastjson.JSON;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.hrm.service.HrmCommonEmployeeService;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("jrkCustom_targetLaborContractWfAction")
public class TargetLaborContractWfAction implements EsbRpcRemoteInterface {
    private final Logger log = LoggerFactory.getLogger(getClass());

    /**
     * Messaging client that both sends go through; each MsgDataInfoVo is passed to sendMultiMsg.
     */
    @RpcReference
    private AssembleMsgRest assembleMsgRest;
    @Autowired
    private HrmCommonEmployeeService hrmCommonEmployeeService;
    @Autowired
    private ImUtilComponent jrkComUtil;

    @Override
    public Map<String, Object> execute(Map<String, Object> params) {
        log.info("{}: 执行 params =》 {}",	this.getClass(), JSON.toJSONString(params));
        Map<String, Object> apidatas = new HashMap<>();
        // Starts as failure; every early return below keeps 0, and only a successful card send at
        // the end sets 1.
        apidatas.put("api_status", 0);
        if (params != null) {
            String tenantKey = JrkUtil.null2String(params.get("tenantKey"));//租户key
            long requestId = JrkUtil.getLongValue(params.get("requestId"));//流程id
            long creator = JrkUtil.getLongValue(params.get("creator"));//提醒流程创建人
            String requestName = JrkUtil.null2String(params.get("requestName"));//提醒流程名称
            long sender = JrkUtil.getLongValue(params.get("sender"));//消息发送人
            String defSenderCode = JrkUtil.null2String(params.get("defSenderCode"));//默认消息发送人工号
            String content = JrkUtil.null2String(params.get("en_content"));//消息发送内容
            String ldhtjsrq = JrkUtil.null2String(params.get("ldhtjsrq"));//劳动合同结束时间

            // The creator is checked first because the tenant fallback below and the message
            // recipient both depend on it.
            if (creator < 1) {
                log.error("{}:  执行  error =》{} 未获取到提醒流程creator：{}", this.getClass(), creator);
                apidatas.put("err_msg", this.getClass() + "：未获取到参数creator");
                return apidatas;
            }

            // With no tenantKey the creator's own tenant is used, and a missing employee stops
            // here; only a tenantKey passed in is put on WeaverSentinelContext.
            if ("".equals(tenantKey)) {
                SimpleEmployee employee = jrkComUtil.getSimpleEmployeeById(creator);
                if (employee == null) {
                    log.error("{}:  执行  error =》未获取到租户信息tenantKey：{} ", this.getClass(), tenantKey);
                    apidatas.put("err_msg", this.getClass() + "：未获取到参数tenantKey");
                    return apidatas;
                }
                tenantKey = employee.getTenantKey();
            } else {
                WeaverSentinelContext.setTenantKey(tenantKey);
            }

            // The creator's name fills the {rzxm} placeholder; when the employee is not found it
            // is empty, so getRemind leaves that placeholder as written.
            SimpleEmployee employee = jrkComUtil.getSimpleEmployeeById(creator);
            String rzxm = employee != null ? employee.getName() : "";


            if (requestId < 1) {
                log.error("{}:  执行  error =》 未获取到提醒流程requestId：{}", this.getClass(), requestId);
                apidatas.put("err_msg", this.getClass() + "：未获取到参数requestId");
                return apidatas;
            }

            if ("".equals(requestName)) {
                log.error("{}:  执行  error =》未获取到流程名称requestName：{} ", this.getClass(), requestName);
                apidatas.put("err_msg", this.getClass() + "：未获取到参数requestName");
                return apidatas;
            }

            // When no sender id is given, employees are looked up by the job number defSenderCode
            // in the tenant and the first id found is used; if this still gives no id below 1, the
            // call fails.
            if (sender < 1) {
                if (!"".equals(defSenderCode)) {
                    List<Long> empIds = hrmCommonEmployeeService.getEmpIdsByJobNum(defSenderCode, tenantKey);
                    log.info("{}:  查询默认工号人员{}  result =》 {}", this.getClass(), defSenderCode, JSON.toJSONString(empIds));
                    if (empIds != null && empIds.size() > 0) {
                        sender = empIds.get(0);
                    }
                }
                if (sender < 1) {
                    log.error("{}:  执行  error =》 未获取到发送人sender：{}", this.getClass(), sender);
                    apidatas.put("err_msg", this.getClass() + "：未获取到参数sender");
                    return apidatas;
                }
            }

            // Empty content is only logged and does not stop the call: the card is still sent, and
            // the text message below is skipped.
            if ("".equals(content)) {
                log.error("{}:  执行  error =》未获取到消息发送内容content", this.getClass());
            }


            //通用消息发送流程
            try {
                // The team key is needed for the recipient record; without it the call returns
                // with err_msg "未获取到消息接收人".
                Long cid = jrkComUtil.getCid(tenantKey);
                if (cid == null || cid < 1) {
                    log.error("{}:  执行  error =》租户{}未获取到团队主键", this.getClass(), tenantKey);
                    apidatas.put("err_msg", "未获取到消息接收人");
                    return apidatas;
                }
                // There is a single recipient, the creator inside team cid, and both messages
                // reuse this same list.
                ImUserVo imUserVo = new ImUserVo();
                imUserVo.setCid(String.valueOf(cid));
                imUserVo.setUid(String.valueOf(creator));
                List<ImUserVo> users = new ArrayList<>();
                users.add(imUserVo);

                MsgDataInfoVo reqMsgDataInfoVo = new MsgDataInfoVo();
                reqMsgDataInfoVo.setEmployeeId(sender);//发送人
                // The card is built from the request id and name, so the creator receives a
                // message that points to that workflow.
                reqMsgDataInfoVo.setMsgEntity(new MsgEntity().getWorkflowEntity(String.valueOf(requestId), requestName));
                reqMsgDataInfoVo.setTenantKey(tenantKey);//租户
                reqMsgDataInfoVo.setType("8");//消息类型
                reqMsgDataInfoVo.setTargetType("1");//(0群聊，1单聊)
                reqMsgDataInfoVo.setUsers(users);


                log.info("{}:  执行参数  txtRe =》 {}", this.getClass(), JSON.toJSONString(reqMsgDataInfoVo));
                WeaResult<?> reqRe = assembleMsgRest.sendMultiMsg(reqMsgDataInfoVo);
                log.info("{}:  执行结果 reqRe result =》 {}", this.getClass(), JSON.toJSONString(reqRe));


                // The text message is sent only for non-empty content, and its result is only
                // logged, so a failed text send still allows api_status 1.
                if (!"".equals(content)) {
                    MsgDataInfoVo txtMsgDataInfoVo = new MsgDataInfoVo();
                    txtMsgDataInfoVo.setEmployeeId(sender);//发送人
                    txtMsgDataInfoVo.setMsgContent(getRemind(content, ldhtjsrq, rzxm));
                    txtMsgDataInfoVo.setTenantKey(tenantKey);//租户
                    txtMsgDataInfoVo.setType("1");//消息类型
                    txtMsgDataInfoVo.setTargetType("1");//(0群聊，1单聊)
                    txtMsgDataInfoVo.setUsers(users);


                    log.info("{}:  执行参数  txtRe =》 {}", this.getClass(), JSON.toJSONString(txtMsgDataInfoVo));
                    WeaResult<?> txtRe = assembleMsgRest.sendMultiMsg(txtMsgDataInfoVo);
                    log.info("{}:  执行结果  txtRe =》 {}", this.getClass(), JSON.toJSONString(txtRe));

                }

                // Success depends on the card send alone: a null result or a false status gives
                // err_msg "发送消息失败".
                if (reqRe == null || !reqRe.isStatus()) {
                    log.error("{}:  执行  error =》租户{} 发送消息失败", this.getClass(), tenantKey);
                    apidatas.put("err_msg", "发送消息失败");
                } else {
                    apidatas.put("api_status", 1);
                }
            } catch (Exception e) {
                log.error("{}:  执行  error =》 {}", this.getClass(), e.getMessage());
                log.error(e.getMessage(), e);
            }

        }

        log.info("{}:  执行  result =》 {}", this.getClass(), JSON.toJSONString(apidatas));
        return apidatas;
    }



    /**
     * Replaces the literal tokens {ldhtjsrq} and {rzxm}, each only when its value is non-empty;
     * for example "{rzxm}: {ldhtjsrq}" with rzxm "A" and an empty ldhtjsrq becomes "A:
     * {ldhtjsrq}". replaceAll reads $ and \ in a value as replacement syntax.
     */
    private String getRemind(String remindMd, String ldhtjsrq, String rzxm) {
        String remind = remindMd;
        if (!"".equals(ldhtjsrq)) {
            remind = remind.replaceAll("\\{ldhtjsrq\\}", ldhtjsrq);
        }
        if (!"".equals(rzxm)) {
            remind = remind.replaceAll("\\{rzxm\\}", rzxm);
        }

        return remind;
    }


}
