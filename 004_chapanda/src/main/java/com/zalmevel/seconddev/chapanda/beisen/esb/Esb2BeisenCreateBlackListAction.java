/*
 * Creates a blacklist record on the remote side for one person. A given internal user id leads
 * through HrmCommonUtil to a job number, and through BeisenQueryUseridUtil to a remote user id.
 * With a positive remote id the resign-user variant of BlackList2BeiSenUtil is called; otherwise
 * the non-system variant is called with name and email. Either call needs a token from
 * Token2BeiSenUtil. The created object id, or "" when nothing was created, is returned in a
 * success result.
 */
package com.zalmevel.seconddev.chapanda.beisen.esb;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.hrm.util.HrmCommonUtil;
import com.zalmevel.esb.api.rpc.EsbServerlessRpcRemoteInterface;
import com.zalmevel.seconddev.chapanda.beisen.util.BeisenQueryUseridUtil;
import com.zalmevel.seconddev.chapanda.beisen.util.BlackList2BeiSenUtil;
import com.zalmevel.seconddev.chapanda.beisen.util.Token2BeiSenUtil;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("Esb2BeisenCreateBlackListAction")
public class Esb2BeisenCreateBlackListAction implements EsbServerlessRpcRemoteInterface {
    private static final Logger log = LoggerFactory.getLogger(Esb2BeisenCreateBlackListAction.class);

    @Autowired
    BlackList2BeiSenUtil blackList2BeiSenUtil;

    @Autowired
    Token2BeiSenUtil token2BeiSenUtil;

    @Autowired
    private HrmCommonUtil hrmCommonUtil;

    @Autowired
    BeisenQueryUseridUtil beisenQueryUseridUtil;

    @Override
    public WeaResult<Map<String, Object>> execute(Map<String, Object> params) {
        log.error("EsbRequestSubmitAction start");

        // 0 means no internal user. Only a non-blank "userid" is parsed, and a non-numeric value
        // makes Long.valueOf throw NumberFormatException.
        Long userId = 0L;
        if (params.containsKey("userid")) {
            String userIdStr = String.valueOf(params.get("userid"));
            log.error("userIdStr:{}",userIdStr);
            if (StringUtils.isNotBlank(userIdStr)) userId = Long.valueOf(userIdStr);
        }
        // These entries are cast, so each must be a String or absent; an absent one stays null and
        // is passed on as null.
        String lastWorkDate = (String)params.get("lastworkdate");
        String blackAddReason = (String)params.get("blackaddreason");
        String blackStaffDesc = (String)params.get("blackstaffdesc");
        String name = (String)params.get("name");
        String staffemail = (String)params.get("staffemail");
        log.error("userId:{}",userId);
        log.error("lastWorkDate:{}",lastWorkDate);
        log.error("blackAddReason:{}",blackAddReason);
        log.error("blackStaffDesc:{}",blackStaffDesc);
        log.error("name:{}",name);
        log.error("staffemail:{}",staffemail);

        // -1 marks that no remote user was found. It stays -1 when there is no job number or the
        // lookup returns blank, which sends the request down the non-system branch.
        int beisenUserId = -1;
        String jobNum = "";
        if(userId>0){
            SimpleEmployee simpleEmployee = hrmCommonUtil.getSimpleEmployee(userId);
            jobNum = simpleEmployee.getJobNum();
        }
        log.error("jobNum:{}",jobNum);

        if (StringUtils.isNotBlank(jobNum)) {
            String beisenUser = beisenQueryUseridUtil.queryBeisenUserIdByJobNum(jobNum);
            if (StringUtils.isNotBlank(beisenUser)) beisenUserId = Integer.valueOf(beisenUser);
        }
        log.error("beisenUserId:{}",beisenUserId);

        String token = token2BeiSenUtil.getToken();
        log.error("token obtained:{}",StringUtils.isNotBlank(token));
        String objectId = "";

        // Without a token neither call is made and objectId stays "". For example, userid 0 gives
        // jobNum "", so beisenUserId stays -1 and createBlackList4NonSystem is called with name
        // and staffemail.
        if (StringUtils.isNotBlank(token)) {
            if (beisenUserId > 0) {
                objectId = blackList2BeiSenUtil.createBlackList4ResignUser(token,String.valueOf(beisenUserId),lastWorkDate,blackAddReason,blackStaffDesc);
            } else {
                objectId = blackList2BeiSenUtil.createBlackList4NonSystem(token,name,staffemail,blackAddReason,blackStaffDesc);
            }
        }
        log.error("objectId:{}",objectId);

        // The result is a success even when objectId is "", so callers must check objectId to know
        // whether a record was created.
        Map<String, Object> actionMap = new HashMap<>();
        actionMap.put("code", 200);
        actionMap.put("msg", "Esb2BeisenCreateBlackListAction");
        actionMap.put("objectId", objectId);
        return WeaResult.success(actionMap);
    }
}
