/*
 * Sends a Feishu archive notice for a workflow request when the ESB serverless step calls it. Only
 * when msgType is "5" does it resolve the creator's and operator's Feishu open ids and hand both,
 * with the request details and a fixed APPROVED status, to the archive sender. The creator's open
 * id is read from the HR mapping through HrmQueryOpenIdDao and, when that is blank, from Feishu by
 * the creator's mobile. It differs from the done action in the msgType it accepts, in reading
 * creatorid with an empty default and in parsing that id without a positivity check. Unless an
 * exception escapes, the reply is always a success with code 200, with the sender's code in
 * status.
 */
package com.zalmevel.seconddev.chapanda.feishu.esb;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.hrm.util.HrmCommonUtil;
import com.zalmevel.esb.api.rpc.EsbServerlessRpcRemoteInterface;
import com.zalmevel.seconddev.chapanda.feishu.dao.HrmQueryOpenIdDao;
import com.zalmevel.seconddev.chapanda.feishu.util.CommonUtil;
import com.zalmevel.seconddev.chapanda.feishu.util.Esb2FeishuOpenIdUtil;
import com.zalmevel.seconddev.chapanda.feishu.util.Esb2FeishuSendFinishUtil;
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
 * Title: ESB发送飞书机器人归档消息(ESB流程内置ServerlessAction中直接调用)
 */
@Service("Esb2FeishuSendFinishAction")
public class Esb2FeishuSendFinishAction implements EsbServerlessRpcRemoteInterface {

    private static final Logger log = LoggerFactory.getLogger(Esb2FeishuSendFinishAction.class);

    /**
     * Turns the creator id into an employee record, which supplies the mobile used for the
     * fallback lookup and the name shown in the message.
     */
    @Autowired
    private HrmCommonUtil hrmCommonUtil;
    /**
     * Resolves the operator's open id by system id and, as a fallback, the creator's open id by
     * mobile.
     */
    @Autowired
    Esb2FeishuOpenIdUtil esb2FeishuOpenIdUtil;
    /**
     * Builds and sends the archive message and returns its result code as a string.
     */
    @Autowired
    Esb2FeishuSendFinishUtil esb2FeishuSendFinishUtil;
    @Autowired
    CommonUtil commonUtil;
    /**
     * Gives the creator's open id from the HR mapping; it is asked first.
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
        // String.valueOf turns a missing key into the text "null", never null; requestid and
        // operatorid keep that text in the reply when absent.
        String requestid = String.valueOf(params.get("requestid"));
        String createTime = String.valueOf(params.get("createTime"));
        // Replaces every uppercase T with a space, so a T-separated date-time is sent
        // space-separated; the text "null" is left as it is.
        if (StringUtils.isNotBlank(createTime) && createTime.contains("T")) {
            createTime = createTime.replace("T", " ");
        }

        String requestName = String.valueOf(params.get("requestName"));

        String archivingTime = String.valueOf(params.get("archivingTime"));
        // Only the "null" text can match, since String.valueOf does not return null; an absent
        // archiving time is sent empty.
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

        // Objects.toString with an empty default, unlike the String.valueOf used for the other
        // fields, makes an absent creatorid empty instead of the text "null".
        String creatorid = Objects.toString(params.get("creatorid"), "");
        String approvestatus = String.valueOf(params.get("approvestatus"));

        String operatorid = String.valueOf(params.get("operatorid"));
        String requestmark = String.valueOf(params.get("requestmark"));
        // An absent request mark is sent as an empty string rather than "null".
        if ("null".equals(requestmark) || requestmark == null) {
            requestmark = "";
        }
        String sendtime = String.valueOf(params.get("sendtime"));

        String msgType = String.valueOf(params.get("msgType"));
        String recepttime = String.valueOf(params.get("recepttime"));
        // Same T-to-space normalisation as createTime, for the receive time.
        if (StringUtils.isNotBlank(recepttime) && recepttime.contains("T")) {
            recepttime = recepttime.replace("T", " ");
        }
        log.error("msgType:{}", msgType);

        String cid = String.valueOf(params.get("cid"));
        log.error("bot:requestid:{},nodeid:{},operatorid:{},cid{},msgType:{},fininsh", requestid, nodeId, operatorid, cid, msgType);
        // Stays empty unless a send happens; it is returned as the status field.
        String code = "";
        // Only msgType "5" sends anything; every other value goes straight to the success reply
        // with an empty status.
        if ("5".equals(msgType)) {// 归档
            String create_open_id = "";
            String creatorname = "";

            if (StringUtils.isNotBlank(creatorid)) {
                // Unlike the done action, Long.valueOf is used directly, so a non-numeric
                // creatorid throws NumberFormatException and the action fails; an absent one is
                // empty and skipped.
                Long creator_id = Long.valueOf(creatorid);
                SimpleEmployee creatorEmployee = hrmCommonUtil.getSimpleEmployee(creator_id);
                String creatorMobile = creatorEmployee.getMobile();
                log.error("creatorMobile:{}", creatorMobile);
                creatorname = creatorEmployee.getUsername();

                // The HR mapping is tried first; the mobile lookup runs only when it returns blank
                // and the employee record has a mobile.
                create_open_id = hrmQueryOpenIdDao.queryHrmOpenId(creatorid);
                // 如果根据人员id没有查询到,可以根据手机号查询(确保手机已在飞书成员注册)
                if (StringUtils.isBlank(create_open_id) && StringUtils.isNotBlank(creatorMobile)) {
                    Map<String, Object> userMap = esb2FeishuOpenIdUtil.queryFeishuOpenIdByMobiles(creatorMobile);
                    // A mobile missing from the returned map yields "", which fails the blank
                    // check below.
                    create_open_id = Objects.toString(userMap.get(creatorMobile), "");
                }
            }
            log.error("create_open_id:{}", create_open_id);
            log.error("creatorname:{}", creatorname);

            // The operator's open id is looked up by id alone, with no mobile fallback.
            String operator_open_id = esb2FeishuOpenIdUtil.queryFeishuOpenId(operatorid);
            log.error("operator_open_id:{}", operator_open_id);

            // Both open ids must be non-blank to send. The creator is checked first, so when both
            // are blank only the creator message is logged.
            if (StringUtils.isNotBlank(create_open_id)) {
                if (StringUtils.isNotBlank(operator_open_id)) {
                    // 发送飞书归档消息
                    String status = "APPROVED";// 已同意
                    code = esb2FeishuSendFinishUtil.senTodoMessage(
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
                    // "0" is the success code. Any other result, null included, is logged and
                    // still returned as status under code 200.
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

        // The reply is fixed at code 200 and the success message. data is request id and operator
        // id joined by an underscore: requestid 1001 and operatorid 7 give "1001_7".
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
