/*
 * Sends a Feishu "done" message for a workflow request when the ESB serverless step calls it. It
 * reads the workflow fields from the parameter map as strings. Only when msgType is "1" does it
 * resolve the creator's and operator's Feishu open ids and pass both, with the request details and
 * a fixed APPROVED status, to the done-message sender. The creator's open id comes first from the
 * HR mapping through HrmQueryOpenIdDao and, when that is blank, from a Feishu lookup by the
 * creator's mobile. Unless an exception escapes, the reply is always a success with code 200, and
 * the sender's return code travels only in its status field.
 */
package com.zalmevel.seconddev.chapanda.feishu.esb;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.hrm.util.HrmCommonUtil;
import com.zalmevel.esb.api.rpc.EsbServerlessRpcRemoteInterface;
import com.zalmevel.seconddev.chapanda.feishu.dao.HrmQueryOpenIdDao;
import com.zalmevel.seconddev.chapanda.feishu.util.CommonUtil;
import com.zalmevel.seconddev.chapanda.feishu.util.Esb2FeishuOpenIdUtil;
import com.zalmevel.seconddev.chapanda.feishu.util.Esb2FeishuSendDoneUtil;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Title: ESB发送飞书机器人已办(ESB流程内置ServerlessAction中直接调用)
 */
@Service("Esb2FeishuSendDoneAction")
public class Esb2FeishuSendDoneAction implements EsbServerlessRpcRemoteInterface {

    private static final Logger log = LoggerFactory.getLogger(Esb2FeishuSendDoneAction.class);

    /**
     * Turns the creator id into an employee record, which supplies the creator's mobile and
     * display name.
     */
    @Autowired
    private HrmCommonUtil hrmCommonUtil;
    /**
     * Used for two lookups: the operator's open id by system id, and the creator's open id by
     * mobile as a fallback.
     */
    @Autowired
    Esb2FeishuOpenIdUtil esb2FeishuOpenIdUtil;
    @Autowired
    Esb2FeishuSendDoneUtil esb2FeishuSendDoneUtil;
    @Autowired
    CommonUtil commonUtil;
    /**
     * Supplies the creator's open id from the HR side; it is asked before any Feishu lookup.
     */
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
        // String.valueOf turns a missing key into the text "null", never null, so every field read
        // this way is non-null; an absent requestid stays "null" and appears in the returned data.
        String requestid = String.valueOf(params.get("requestid"));
        String createTime = String.valueOf(params.get("createTime"));
        // Replaces every uppercase T with a space, so a date-time with a T separator is sent in
        // space-separated form; the text "null" has no uppercase T and passes through unchanged.
        if (StringUtils.isNotBlank(createTime) && createTime.contains("T")) {
            createTime = createTime.replace("T", " ");
        }

        String requestName = String.valueOf(params.get("requestName"));

        String archivingTime = String.valueOf(params.get("archivingTime"));
        // Only the "null" text can match here, because String.valueOf does not return null; an
        // absent archiving time is sent as an empty string.
        if ("null".equals(archivingTime) || archivingTime == null) {
            archivingTime = "";
        }
        String nodeId = String.valueOf(params.get("nodeId"));
        String nodeName = String.valueOf(params.get("nodeName"));
        String degree = String.valueOf(params.get("degree"));

        log.error("requestid:{}", requestid);

        log.error("requestName:{}", requestName);
        log.error("nodeName:{}", nodeName);

        String mobileurl = String.valueOf(params.get("mobileurl"));
        String pcurl = String.valueOf(params.get("pcurl"));

        String creatorid = String.valueOf(params.get("creatorid"));
        String approvestatus = String.valueOf(params.get("approvestatus"));

        String operatorid = String.valueOf(params.get("operatorid"));
        String requestmark = String.valueOf(params.get("requestmark"));
        // Same mapping of an absent value to an empty string, here for the request mark.
        if ("null".equals(requestmark) || requestmark == null) {
            requestmark = "";
        }
        String sendtime = String.valueOf(params.get("sendtime"));

        String msgType = String.valueOf(params.get("msgType"));
        String recepttime = String.valueOf(params.get("recepttime"));
        // Same T-to-space normalisation as createTime, applied to the receive time.
        if (StringUtils.isNotBlank(recepttime) && recepttime.contains("T")) {
            recepttime = recepttime.replace("T", " ");
        }
        log.error("msgType:{}", msgType);
        log.error("requestmark:{}", requestmark);

        String cid = String.valueOf(params.get("cid"));
        log.error("bot:requestid:{},nodeid:{},operatorid:{},cid{},msgType:{},todo", requestid, nodeId, operatorid, cid, msgType);
        // Stays empty when msgType is not "1" or an open id is missing, and is returned as the
        // status field.
        String code = "";
        // Only msgType "1" triggers a send; any other value, including an absent one read as
        // "null", goes straight to the success reply.
        if ("1".equals(msgType)) {// 已办
            String status = "APPROVED";// 已同意
            String create_open_id = "";
            String creatorname = "";

            // An absent creatorid arrives as "null", which is not blank, so it reaches the
            // conversion below; only an id that converts to a positive number is looked up.
            if (StringUtils.isNotBlank(creatorid)) {
                Long creator_id = commonUtil.convertStringToLong(creatorid);
                if (creator_id > 0) {
                    SimpleEmployee creatorEmployee = hrmCommonUtil.getSimpleEmployee(creator_id);
                    String creatorMobile = creatorEmployee.getMobile();
                    log.error("creatorMobile:{}", creatorMobile);
                    creatorname = creatorEmployee.getUsername();

                    // The HR mapping is tried first; the mobile lookup below runs only when it
                    // returns blank and the employee has a mobile.
                    create_open_id = hrmQueryOpenIdDao.queryHrmOpenId(creatorid);
                    // 如果根据人员id没有查询到,可以根据手机号查询(确保手机已在飞书成员注册)
                    if (StringUtils.isBlank(create_open_id) && StringUtils.isNotBlank(creatorMobile)) {
                        Map<String, Object> userMap = esb2FeishuOpenIdUtil.queryFeishuOpenIdByMobiles(creatorMobile);
                        // A mobile missing from the returned map yields "", which fails the
                        // check below.
                        create_open_id = Objects.toString(userMap.get(creatorMobile), "");
                    }
                }
            }
            log.error("creatorname:{}", creatorname);

            // The operator's open id is resolved by id only and has no mobile fallback.
            String operator_open_id = esb2FeishuOpenIdUtil.queryFeishuOpenId(operatorid);
            log.error("operator_open_id:{}", operator_open_id);

            // A send needs both open ids. The creator check comes first, so when both are missing
            // only the creator message is logged.
            if (StringUtils.isNotBlank(create_open_id)) {
                if (StringUtils.isNotBlank(operator_open_id)) {
                    // 发送飞书已办
                    code = esb2FeishuSendDoneUtil.senTodoMessage(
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
                    // "0" is the sender's success code. Any other value, including null, is
                    // logged, but it is still returned in status under code 200.
                    if (!"0".equals(code)) {
                        log.error("todoOpenIdList:{}", "创建飞书待办异常");
                    }
                } else {
                    log.error("todoOpenIdList:{}", "获取待办人员为空");
                }
            } else {
                log.error("creatorMobile:{}", "创建人飞书openid为空");
            }
        }

        // The reply carries code 200 and the success message whatever happened above. data joins
        // the request and operator ids with an underscore: requestid 1001 and operatorid 7 give
        // "1001_7".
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
