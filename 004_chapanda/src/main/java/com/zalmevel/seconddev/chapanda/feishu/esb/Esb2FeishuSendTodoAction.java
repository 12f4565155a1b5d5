/*
 * Creates a pending Feishu task for a workflow request when the ESB serverless step calls it. Only
 * when msgType is "0" does it look up the creator's and operator's Feishu open ids by system id
 * and send both, with the request details and a PENDING status, to the task sender. It reads the
 * sender's reply in two stages: the HTTP response code first, then the code in the returned data.
 * Unlike the done and archive actions, the creator's open id has no HR-mapping or mobile fallback,
 * and the creator's name comes from the HR employee record. Unless an exception escapes, the reply
 * is always a success with code 200.
 */
package com.zalmevel.seconddev.chapanda.feishu.esb;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.hrm.util.HrmCommonUtil;
import com.zalmevel.esb.api.rpc.EsbServerlessRpcRemoteInterface;
import com.zalmevel.seconddev.chapanda.feishu.dao.HrmQueryOpenIdDao;
import com.zalmevel.seconddev.chapanda.esign.entity.OkHttpDto;
import com.zalmevel.seconddev.chapanda.feishu.util.CommonUtil;
import com.zalmevel.seconddev.chapanda.feishu.util.Esb2FeishuOpenIdUtil;
import com.zalmevel.seconddev.chapanda.feishu.util.Esb2FeishuSendTodoUtil;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Title: ESB发送飞书机器人待办(ESB流程内置ServerlessAction中直接调用)
 */
@Service("Esb2FeishuSendTodoAction")
public class Esb2FeishuSendTodoAction implements EsbServerlessRpcRemoteInterface {

    private static final Logger log = LoggerFactory.getLogger(Esb2FeishuSendTodoAction.class);

    /**
     * Supplies the creator's display name from the employee record.
     */
    @Autowired
    private HrmCommonUtil hrmCommonUtil;
    /**
     * Resolves both the creator's and the operator's open ids by system id.
     */
    @Autowired
    Esb2FeishuOpenIdUtil esb2FeishuOpenIdUtil;
    /**
     * Sends the pending task and returns the HTTP outcome as an OkHttpDto.
     */
    @Autowired
    Esb2FeishuSendTodoUtil esb2FeishuSendTodoUtil;
    @Autowired
    CommonUtil commonUtil;
    @Autowired
    HrmQueryOpenIdDao hrmQueryOpenIdDao;

    /**
     * 执行动作
     *
     * @param params ESB传过来的参数
     * @return 结果
     */
    @Override
    public WeaResult<Map<String, Object>> execute(Map<String, Object> params) {
        // String.valueOf turns a missing key into the text "null", never null, so each field here
        // is non-null.
        String requestid = String.valueOf(params.get("requestid"));
        String createTime = String.valueOf(params.get("createTime"));
        // Replaces every uppercase T with a space, so a T-separated date-time is sent
        // space-separated; the text "null" is unchanged.
        if (StringUtils.isNotBlank(createTime) && createTime.contains("T")) {
            createTime = createTime.replace("T", " ");
        }
        String requestName = String.valueOf(params.get("requestName"));

        String archivingTime = String.valueOf(params.get("archivingTime"));
        // Only the "null" text can match, since String.valueOf does not return null; an absent
        // archiving time becomes empty.
        if ("null".equals(archivingTime) || archivingTime == null) {
            archivingTime = "";
        }
        String nodeId = String.valueOf(params.get("nodeId"));
        String nodeName = String.valueOf(params.get("nodeName"));
        String degree = String.valueOf(params.get("degree"));
        String operatorid = String.valueOf(params.get("operatorid"));
        String mobileurl = String.valueOf(params.get("mobileurl"));
        String pcurl = String.valueOf(params.get("pcurl"));
        String creatorid = String.valueOf(params.get("creatorid"));
        String approvestatus = String.valueOf(params.get("approvestatus"));
        String requestmark = String.valueOf(params.get("requestmark"));
        // An absent request mark is sent as an empty string.
        if ("null".equals(requestmark) || requestmark == null) {
            requestmark = "";
        }
        String sendtime = String.valueOf(params.get("sendtime"));
        String msgType = String.valueOf(params.get("msgType"));
        String recepttime = String.valueOf(params.get("recepttime"));
        // Same T-to-space normalisation as createTime.
        if (StringUtils.isNotBlank(recepttime) && recepttime.contains("T")) {
            recepttime = recepttime.replace("T", " ");
        }
        String cid = String.valueOf(params.get("cid"));
        // One log line records the routing fields, including approvestatus, which goes nowhere
        // else.
        log.error("todo:requestid:{},nodeid:{},operatorid:{},cid{},msgType:{},approvestatus:{}", requestid, nodeId, operatorid, cid, msgType, approvestatus);
        String code = "";
        // Only msgType "0" creates a task; any other value skips straight to the success reply.
        if ("0".equals(msgType)) {// 待办
            // The creator's open id is resolved by id even when creatorid is the text "null"; a
            // blank result stops the send below.
            String create_open_id = esb2FeishuOpenIdUtil.queryFeishuOpenId(creatorid);
            String creatorname = "";
            // The name lookup runs only for an id that converts to a positive number; otherwise
            // the task is sent with an empty creator name.
            if (StringUtils.isNotBlank(creatorid)) {
                Long creator_id = commonUtil.convertStringToLong(creatorid);
                if (creator_id > 0) {
                    SimpleEmployee creatorEmployee = hrmCommonUtil.getSimpleEmployee(creator_id);
                    creatorname = creatorEmployee.getUsername();
                }
            }
            String operator_open_id = esb2FeishuOpenIdUtil.queryFeishuOpenId(operatorid);
            log.error("create_open_id:{}", create_open_id);
            log.error("operator_open_id:{}", operator_open_id);
            // Both open ids must be non-blank. The creator is checked first, so when both are
            // missing only the creator message is logged.
            if (StringUtils.isNotBlank(create_open_id)) {
                if (StringUtils.isNotBlank(operator_open_id)) {
                    // 创建飞书待办
                    String status = "PENDING";
                    OkHttpDto okHttpDto = esb2FeishuSendTodoUtil.senTodoMessage(
                            requestid,
                            requestName,
                            requestmark,
                            creatorname,
                            createTime,
                            nodeId,
                            nodeName,
                            archivingTime,
                            degree,
                            mobileurl,
                            pcurl,
                            create_open_id,
                            operator_open_id,
                            recepttime,
                            status,
                            cid);
                    // A non-200 HTTP code means the call itself failed, and dataCode is not read.
                    // Only on 200 is the Feishu data code checked, where 0 means success.
                    int responseCode = okHttpDto.getResponseCode();
                    if (responseCode == 200) {
                        int dataCode = okHttpDto.getDataCode();
                        if (dataCode != 0) {
                            log.error("创建飞书待办异常");
                        }
                    } else {
                        log.error("调用飞书待办接口异常");
                    }
                } else {
                    log.error("待办人员飞书openid为空");
                }
            } else {
                log.error("创建人员飞书openid为空");
            }
        }

        // The reply is code 200 and the success message whatever the outcome above. data joins the
        // ids with an underscore: requestid 1001 and operatorid 7 give "1001_7".
        Map<String, Object> actionMap = new HashMap<>();
        actionMap.put("code", 200);
        actionMap.put("msg", "成功");
        actionMap.put("data", requestid + "_" + operatorid);
        actionMap.put("status", code);
        actionMap.put("requestid", requestid);
        actionMap.put("nodeid", nodeId);
        actionMap.put("operatorid", operatorid);
        return WeaResult.success(actionMap);
    }

}
