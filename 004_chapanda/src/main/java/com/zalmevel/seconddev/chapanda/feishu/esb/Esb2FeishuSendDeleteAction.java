/*
 * Marks a workflow to-do as deleted in Feishu for one operator. execute normalises timestamps and
 * empty fields from the params map. Only for msgType "2" does it resolve the creator's name and
 * Feishu open id (database first, then by mobile) and the operator's open id, then send the to-do
 * with status DELETED through Esb2FeishuSendDeleteUtil. The call always returns success: the
 * util's code goes into status and stays empty when nothing was sent, so callers must read status
 * to know whether Feishu accepted it.
 */
package com.zalmevel.seconddev.chapanda.feishu.esb;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.hrm.util.HrmCommonUtil;
import com.zalmevel.esb.api.rpc.EsbServerlessRpcRemoteInterface;
import com.zalmevel.seconddev.chapanda.feishu.dao.HrmQueryOpenIdDao;
import com.zalmevel.seconddev.chapanda.feishu.util.CommonUtil;
import com.zalmevel.seconddev.chapanda.feishu.util.Esb2FeishuOpenIdUtil;
import com.zalmevel.seconddev.chapanda.feishu.util.Esb2FeishuSendDeleteUtil;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("Esb2FeishuSendDeleteAction")
public class Esb2FeishuSendDeleteAction implements EsbServerlessRpcRemoteInterface {

    private static final Logger log = LoggerFactory.getLogger(Esb2FeishuSendDeleteAction.class);

    @Autowired
    private HrmCommonUtil hrmCommonUtil;
    @Autowired
    Esb2FeishuOpenIdUtil esb2FeishuOpenIdUtil;
    @Autowired
    Esb2FeishuSendDeleteUtil esb2FeishuSendDeleteUtil;
    @Autowired
    HrmQueryOpenIdDao hrmQueryOpenIdDao;
    @Autowired
    CommonUtil commonUtil;

    /**
     * 入口执行
     *
     * @param params : 前端传递的参数
     *               <p>
     *               return 返回给前端的结果
     */
    @Override
    public WeaResult<Map<String, Object>> execute(Map<String, Object> params) {
        // String.valueOf turns any missing key into the text "null" rather than null, which is why
        // several fields below compare against "null".
        String requestid = String.valueOf(params.get("requestid"));
        String createTime = String.valueOf(params.get("createTime"));
        // Turns an ISO-style value such as yyyy-MM-ddTHH:mm:ss into yyyy-MM-dd HH:mm:ss; every "T"
        // in the string is replaced.
        if (StringUtils.isNotBlank(createTime) && createTime.contains("T")) {
            createTime = createTime.replace("T", " ");
        }
        String requestName = String.valueOf(params.get("requestName"));
        String archivingTime = String.valueOf(params.get("archivingTime"));
        // A missing archivingTime becomes empty instead of the text "null" before it is sent.
        if ("null".equals(archivingTime) || archivingTime == null) {
            archivingTime = "";
        }
        String nodeId = String.valueOf(params.get("nodeId"));
        String nodeName = String.valueOf(params.get("nodeName"));
        String degree = String.valueOf(params.get("degree"));

        log.error("requestid:{}", requestid);
        log.error("requestName:{}", requestName);
        log.error("nodeName:{}", nodeName);
        //移动端链接
        String mobileurl = String.valueOf(params.get("mobileurl"));
        //PC端链接
        String pcurl = String.valueOf(params.get("pcurl"));
        //创建人
        String creatorid = String.valueOf(params.get("creatorid"));
        //流程状态
        String approvestatus = String.valueOf(params.get("approvestatus"));

        //当前节点人员
        String operatorid = String.valueOf(params.get("operatorid"));
        String requestmark = String.valueOf(params.get("requestmark"));
        // Same "null"-to-empty rule as archivingTime.
        if ("null".equals(requestmark) || requestmark == null) {
            requestmark = "";
        }


        //需要同步的类型
        String msgType = String.valueOf(params.get("msgType"));
        String recepttime = String.valueOf(params.get("recepttime"));
        // Same T-to-space conversion as createTime.
        if (StringUtils.isNotBlank(recepttime) && recepttime.contains("T")) {
            recepttime = recepttime.replace("T", " ");
        }
        log.error("msgType:{}", msgType);

        String cid = String.valueOf(params.get("cid"));
        log.error("bot:requestid:{},nodeid:{},operatorid:{},cid{},msgType:{},todo", requestid, nodeId, operatorid, cid, msgType);

        String code = "";
        // Only msgType "2" sends anything; any other type falls through to the success response
        // with an empty status.
        if ("2".equals(msgType)) {
            String creatorname = "";
            //创建人飞书id
            String create_open_id = "";
            if (StringUtils.isNotBlank(creatorid)) {
                Long creator_id = commonUtil.convertStringToLong(creatorid);
                // Only positive ids are looked up; otherwise creatorname and create_open_id stay
                // empty and the send is skipped.
                if (creator_id > 0) {
                    SimpleEmployee creatorEmployee = hrmCommonUtil.getSimpleEmployee(creator_id);
                    // The mobile is kept as the fallback key for the open-id lookup below.
                    String creatorMobile = creatorEmployee.getMobile();
                    log.error("creatorMobile:{}", creatorMobile);
                    creatorname = creatorEmployee.getUsername();
                    // The open id stored in the database is tried first; the Feishu lookup by
                    // mobile runs only when it is blank and a mobile exists.
                    create_open_id = hrmQueryOpenIdDao.queryHrmOpenId(creatorid);
                    if (StringUtils.isBlank(create_open_id) && StringUtils.isNotBlank(creatorMobile)) {
                        Map<String, Object> userMap = esb2FeishuOpenIdUtil.queryFeishuOpenIdByMobiles(creatorMobile);
                        // If the mobile is not in the result, the open id is "", which fails the
                        // not-blank check below.
                        create_open_id = Objects.toString(userMap.get(creatorMobile), "");
                    }
                }
            }
            log.error("creatorname:{}", creatorname);
            log.error("create_open_id:{}", create_open_id);

            // The operator's open id is resolved separately from the creator's; both must be
            // non-blank for the to-do to be sent.
            String operator_open_id = esb2FeishuOpenIdUtil.queryFeishuOpenId(operatorid);
            log.error("operator_open_id:{}", operator_open_id);
            if (StringUtils.isNotBlank(create_open_id)) {
                if (StringUtils.isNotBlank(operator_open_id)) {
                    String status = "DELETED";
                    // status is passed as DELETED; a returned code of "0" is success, and anything
                    // else is only logged.
                    code = esb2FeishuSendDeleteUtil.senTodoMessage(requestid, requestName, requestmark, creatorname, createTime, nodeId, nodeName, archivingTime, degree, mobileurl, pcurl, create_open_id, operator_open_id, recepttime, status, cid);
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

        // The response is success with code 200 even when the send failed or was skipped; status
        // holds the util's code, "0" on success and empty when no send was attempted.
        Map<String, Object> actionMap = new HashMap<>();
        //接口公共返回
        actionMap.put("code", 200);
        actionMap.put("msg", "成功");
        //业务返回
        actionMap.put("data", requestid + "_" + operatorid);
        actionMap.put("status", code);
        actionMap.put("requestid", requestid);
        actionMap.put("nodeid", nodeId);
        actionMap.put("operatorid", operatorid);
        return WeaResult.success(actionMap);
    }

}
