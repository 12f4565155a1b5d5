package com.zalmevel.seconddev.chapanda.feishu.esb;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.hrm.util.HrmCommonUtil;
import com.zalmevel.esb.api.rpc.EsbServerlessRpcRemoteInterface;
import com.zalmevel.seconddev.chapanda.feishu.util.Esb2FeishuBotTodoUtil;
import com.zalmevel.seconddev.chapanda.feishu.util.Esb2FeishuOpenIdUtil;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("Esb2FeishuBotTodoAction")
public class Esb2FeishuBotTodoAction implements EsbServerlessRpcRemoteInterface  {

    private static final Logger log = LoggerFactory.getLogger(Esb2FeishuBotTodoAction.class);

    /**
     * Resolves numeric employee ids to SimpleEmployee records, from which the mobile and, for the
     * creator, the user name are taken.
     */
    @Autowired
    private HrmCommonUtil hrmCommonUtil;
    /**
     * Looks up Feishu open ids by mobile number; each result map is read using the same mobile as
     * its key.
     */
    @Autowired
    Esb2FeishuOpenIdUtil esb2FeishuOpenIdUtil;
    @Autowired
    Esb2FeishuBotTodoUtil esb2FeishuBotTodoUtil;

    @Override
    public WeaResult<Map<String, Object>> execute(Map<String, Object> params) {

        log.error("Esb2FeishuSendTodoAction start");

        // String.valueOf turns a missing key into the text "null", which is not blank; senderid,
        // creatorid and operatorid therefore default to an empty string so that the later
        // isNotBlank checks skip them.
        String requestid = String.valueOf(params.get("requestid"));
        String requestName = String.valueOf(params.get("requestName"));
        log.error("requestid:{}", requestid);
        log.error("requestName:{}", requestName);
        String mobileurl = String.valueOf(params.get("mobileurl"));
        String pcurl = String.valueOf(params.get("pcurl"));
        String creatorid = Objects.toString(params.get("creatorid"), "");
        String creatorname = "";
        String senderid = Objects.toString(params.get("senderid"), "");
        String operatorid = Objects.toString(params.get("operatorid"), "");
        String requestmark = String.valueOf(params.get("requestmark"));
        if("null".equals(requestmark) || requestmark == null){
            requestmark = "";
        }
        String msgType = String.valueOf(params.get("msgType"));
        log.error("msgType:{}", msgType);
        log.error("mobileurl:{}", mobileurl);
        log.error("pcurl:{}", pcurl);
        log.error("operatorid:{}", operatorid);
        log.error("requestmark:{}", requestmark);
        log.error("creatorid:{}", creatorid);

        // Mobiles start empty, so a missing senderid or creatorid leaves them blank and the
        // matching open-id lookup below is skipped.
        String senderMobile = "";
        if(StringUtils.isNotBlank(senderid)){
            Long sender_id = Long.parseLong(senderid);
            SimpleEmployee senderEmployee = hrmCommonUtil.getSimpleEmployee(sender_id);
            senderMobile = senderEmployee.getMobile();
        }
        String creatorMobile = "";
        if(StringUtils.isNotBlank(creatorid)){
            Long creator_id = Long.parseLong(creatorid);
            SimpleEmployee creatorEmployee = hrmCommonUtil.getSimpleEmployee(creator_id);
            creatorMobile = creatorEmployee.getMobile();
            creatorname = creatorEmployee.getUsername();
        }
        log.error("creatorMobile:{}", creatorMobile);
        log.error("creatorname:{}", creatorname);
        String create_open_id = "";
        if(StringUtils.isNotBlank(creatorMobile)){
            Map<String, Object> creatorMap = esb2FeishuOpenIdUtil.queryFeishuOpenIdByMobiles(creatorMobile);
            // The lookup is keyed by the mobile number; an absent entry becomes "" and fails the
            // isNotBlank check below.
            create_open_id = Objects.toString(creatorMap.get(creatorMobile), "");
        }
        String send_open_id = "";
        if(StringUtils.isNotBlank(senderMobile)){
            Map<String, Object> senderMap = esb2FeishuOpenIdUtil.queryFeishuOpenIdByMobiles(senderMobile);
            send_open_id = Objects.toString(senderMap.get(senderMobile), "");
        }
        // Example: operatorid "12,,34" splits into "12", "", "34". The blank middle token is
        // skipped, so at most two receivers are added, and an operator whose employee has no
        // mobile adds none.
        List<String> todoOpenIdList = new ArrayList<>();
        if(StringUtils.isNotBlank(operatorid)){
            String [] todoUserids = operatorid.split(",");
            for(int i = 0;i < todoUserids.length;i ++){
                String todoUserid = todoUserids[i];
                log.error("todoUserid:{}", todoUserid);
                if(StringUtils.isNotBlank(todoUserid)){
                    Long userid = Long.parseLong(todoUserid);
                    log.error("userid:{}", userid);
                    SimpleEmployee userEmployee = hrmCommonUtil.getSimpleEmployee(userid);
                    String userMobile = userEmployee.getMobile();
                    log.error("userMobile:{}", userMobile);
                    if(StringUtils.isNotBlank(userMobile)){
                        Map<String, Object> userMap = esb2FeishuOpenIdUtil.queryFeishuOpenIdByMobiles(userMobile);
                        String user_open_id = String.valueOf(userMap.get(userMobile));
                        log.error("user_open_id:{}", user_open_id);
                        todoOpenIdList.add(user_open_id);
                    }
                }
            }
        }

        // Each guard below must pass in turn. A failed guard only logs, then falls through to the
        // success response with message_ids still empty.
        String message_ids = "";
        log.error("create_open_id:{}", create_open_id);
        if(StringUtils.isNotBlank(create_open_id)){
            if(StringUtils.isNotBlank(send_open_id)){
                if(todoOpenIdList.size()>0){
                    // Any msgType other than "0" sends nothing and writes no log entry.
                    if("0".equals(msgType)){
                        message_ids = esb2FeishuBotTodoUtil.senBotTodoMessage(requestid,requestName,requestmark,create_open_id,send_open_id,todoOpenIdList,mobileurl,pcurl);
                    }
                }else{
                    log.error("todoOpenIdList:{}", "获取待办人员为空");
                }
            }else{
                log.error("send_open_id:{}", "获取待办人员为空");
            }
        }else{
            log.error("creatorMobile:{}", "创建人飞书openid为空");
        }

        // The map is returned through WeaResult.success whatever happened above. message_ids
        // carries the ids that the util joined with commas.
        Map<String, Object> actionMap = new HashMap<>();
        actionMap.put("code",200);
        actionMap.put("msg","成功");
        actionMap.put("message_ids",message_ids);
        return WeaResult.success(actionMap);
    }

}
