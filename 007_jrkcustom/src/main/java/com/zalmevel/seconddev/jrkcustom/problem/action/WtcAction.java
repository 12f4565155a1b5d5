/*
 * Handles an ESB remote call for a problem request. It reads node IDs, user IDs, the request ID
 * and form values from the parameter map. When xzfs is "0" and the current node is one of the
 * three configured nodes, it intervenes the request to XMQR_NODEID with a remark that names the
 * operator. It then messages either the creator, if the intervention threw, or the first operator
 * of the node the request now sits on. It also messages the creator when the current node is
 * JSRY_NODEID.
 */
package com.zalmevel.seconddev.jrkcustom.problem.action;

import com.alibaba.fastjson.JSON;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.esb.api.rpc.EsbRpcRemoteInterface;
import com.zalmevel.framework.rpc.annotation.RpcReference;
import com.zalmevel.seconddev.cm.util.JrkUtil;
import com.zalmevel.seconddev.jrkcustom.util.WtcUtil;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.workflow.common.entity.core.flow.OperateEntity;
import com.zalmevel.workflow.common.entity.org.WeaUser;
import com.zalmevel.workflow.common.entity.rpc.WfcRequestRpcEntity;
import com.zalmevel.workflow.common.util.OrgUtil;
import com.zalmevel.workflow.core.api.rest.flow.entity.operate.WfcRequestOperateParamDataEntity;
import com.zalmevel.workflow.core.api.rest.flow.entity.operate.WfcRequestOperationResultDto;
import com.zalmevel.workflow.core.api.rest.publicapi.WfcGetRequestDataRest;
import com.zalmevel.workflow.core.api.rest.publicapi.WfcRequestOperateRest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * @ClassName WtcAction
 * @Description: 问题流程,协助方式为"提供解决方案"时,干预流程到项目经理反馈节点,并发送消息给相关人员
 */
@Service("jrkCustom_WtcAction")
public class WtcAction implements EsbRpcRemoteInterface {
    private final Logger log = LoggerFactory.getLogger(this.getClass());
    //工作流提供的RPC接口:获取流程信息
    @RpcReference
    private WfcGetRequestDataRest wfcGetRequestDataRest;
    //工作流提供的RPC接口:流程操作，如提交、退回、干预等
    @RpcReference
    private WfcRequestOperateRest wfcRequestOperateRest;
    /**
     * Sends every notification built in execute; only its sendMsgForWtc method is called here.
     */
    @Autowired
    private  WtcUtil wtcUtil;

    @Override
    public Map<String, Object> execute(Map<String, Object> params) {
        log.info("{}: 执行 params =》 {}",this.getClass(), JSON.toJSONString(params));
        Map<String, Object> apidatas = new HashMap<>();
        // Starts at 0 so that a null map or any exception returns failure; it is set to 1 only
        // after all messages are sent.
        apidatas.put("api_status", 0);

        if(params != null){
            try{
                // These three node IDs come from the caller and are compared with currentNodeId
                // below; XMQR_NODEID is also the node the intervention targets.
                long XMQR_NODEID = JrkUtil.getLongValue(params.get("XMQR_NODEID"));//项目确认节点ID
                long KFEYJS_NODEID = JrkUtil.getLongValue(params.get("KFEYJS_NODEID"));
                long JSRY_NODEID = JrkUtil.getLongValue(params.get("JSRY_NODEID")); //技术人员节点ID
                long userId = JrkUtil.getLongValue(params.get("userId"));//当前操作人ID
                long interventionUserId = JrkUtil.getLongValue(params.get("interventionUserId"));//干预操作人ID
                // The request ID is read from the "xglc" key, not from a key named after the
                // request.
                long requestId = JrkUtil.getLongValue(params.get("xglc"));//当前流程ID
                long currentNodeId = JrkUtil.getLongValue(params.get("currentNodeId"));//当前流程当前节点ID
                String tenantKey = JrkUtil.null2String(params.get("tenantKey"));
                String jjfa =JrkUtil.null2String(params.get("jjfa"));//解决方案
                String xzfs =JrkUtil.null2String(params.get("xzfs"));//协助方式
                String xswt =JrkUtil.null2String(params.get("xswt"));
                String xgfj =JrkUtil.null2String(params.get("xgfj"));//相关附件
                String yy =JrkUtil.null2String(params.get("yy"));//原因

                // The operator is used for reads and in the remark text, while the intervention
                // runs as interventionUser.
                WeaUser user = OrgUtil.getUser(userId);//当前操作人
                WeaUser interventionUser = OrgUtil.getUser(interventionUserId);//干预操作人
                // Starts true so that when the intervention branch is skipped, the message still
                // goes to the current node's first operator.
                boolean interventionResult = true;//干预成功标识位

                SimpleEmployee employee = OrgUtil.transWeaUser2Employee(user);
                SimpleEmployee interventionEmployee = OrgUtil.transWeaUser2Employee(interventionUser);

                //根据流程ID获取流程数据实体
                WfcRequestRpcEntity reqEntity = wfcGetRequestDataRest.getRequestEntity(requestId,employee);
                String requestName = reqEntity.getRequestName();
                // The intervention needs both conditions: xzfs must equal "0", and the request
                // must be at one of the three configured nodes. With any other xzfs value, only
                // the messages below are sent.
                if("0".equals(xzfs) && (currentNodeId==XMQR_NODEID||currentNodeId==KFEYJS_NODEID||currentNodeId==JSRY_NODEID)){
                    log.info("==>协助方式【提供解决方案】");
                    //协助方式为【提供解决方案】时，干预流程到【项目经理反馈节点】
                    log.info("==>干预流程到【项目经理反馈节点】requestid=【"+requestId+"】");
                    String remarkTemplate = "xxx为您提供了解决方案，请查看；如果没有解决客户问题，请将该问题流程的“是否解决问题“字段选择“尚未解决”后及时提交流程退回给技术人员进行处理!";
                    // String.replace swaps every "xxx" for the operator's user name, so the remark
                    // reads as coming from that person.
                    remarkTemplate = remarkTemplate.replace("xxx",user.getUserName());
                    WfcRequestOperateParamDataEntity param = new WfcRequestOperateParamDataEntity();
                    param.setRequestId(requestId);//设置流程id
                    param.setSubmitToNodeId(XMQR_NODEID);//设置项目经理反馈节点节点id
                    param.setEnableIntervention(true);//设置启用干预
                    param.setInterventionGetReceiver(true);//设置干预时获取接收人
                    param.setRemark(remarkTemplate);
                    //rpc干预返回数据
                    try {
                        // Only a thrown exception marks failure; the returned result is logged but
                        // its status is not checked.
                        WeaResult<WfcRequestOperationResultDto> result = wfcRequestOperateRest.intervention(param,interventionEmployee);
                        log.info("==>WtcAction干预结果："+JSON.toJSONString(result.getData()));
                    }catch (Exception ee){
                        // The exception is caught here rather than by the outer handler, so the
                        // messages below are still sent.
                        interventionResult = false;
                        log.error("==>WtcAction干预异常："+ee);
                    }
                }
                log.info("==>发送消息给流程当前节点操作者");
                long receiver = 0;
                //发送消息给流程当前节点操作者
                if (!interventionResult){
                    //干预失败，发给流程创建人
                    receiver = reqEntity.getCreator();
                }else{
                    //干预成功，发给当前流程节点的第一个操作者
                    List<OperateEntity> operateEntityList = wfcGetRequestDataRest.queryCurrentNodeAllOperators(requestId,employee);
                    // The operator list is queried after the intervention, so it reflects the node
                    // the request moved to. An empty list makes get(0) throw, and the outer catch
                    // then leaves api_status at 0.
                    receiver = operateEntityList.get(0).getUserId();
                }
                wtcUtil.sendMsgForWtc(tenantKey,receiver,userId,requestId,requestName,jjfa,yy,xswt,xgfj,xzfs);               //给接收人发消息
                // At JSRY_NODEID the creator gets a second message. If the creator is also the
                // receiver chosen above, they receive it twice.
                if (currentNodeId==JSRY_NODEID){
                    wtcUtil.sendMsgForWtc(tenantKey,reqEntity.getCreator(),userId,requestId,requestName,jjfa,yy,xswt,xgfj,xzfs);//给创建人发消息
                }
                apidatas.put("api_status", 1);
            }catch (Exception e){
                log.error("==>WtcAction异常：" + e);
            }
        }

        log.info("{}:  执行  result =》 {}",this.getClass(), JSON.toJSONString(apidatas));
        return apidatas;
    }
}
