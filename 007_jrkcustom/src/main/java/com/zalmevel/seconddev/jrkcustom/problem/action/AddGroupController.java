/*
 * An HTTP POST endpoint that adds the currently logged-in user to an IM group chat. The session
 * user is converted to a WeaUser, and its id is put in a one-element list. The tenant's team key
 * (cid) is looked up from tenantKey, and these are passed with creator and groupId to
 * batchJoinGroup. Any exception becomes a generic ERROR result.
 */
package com.zalmevel.seconddev.jrkcustom.problem.action;

import com.zalmevel.common.authority.annotation.WeaPermission;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.base.enumeration.result.WeaResultCodeEnum;
import com.zalmevel.seconddev.cm.component.ImUtilComponent;
import com.zalmevel.teams.security.context.UserContext;
import com.zalmevel.workflow.common.entity.org.WeaUser;
import com.zalmevel.workflow.common.util.OrgUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/secondev/problem/addGroup")
public class AddGroupController {
    private final Logger logger = LoggerFactory.getLogger(getClass());

    @Autowired
    private ImUtilComponent jrkComUtil;

    @WeaPermission(publicPermission = true)
    @PostMapping(value = "/addGroup")
    public WeaResult<Map<String, Object>> addGroup(@RequestParam(name = "groupId")
                                                                   long groupId,
                                                      @RequestParam(name = "creator") long creator,
                                                      @RequestParam(name = "tenantKey") String tenantKey) {
        try {
            HashMap<String, Object> resultMap = new HashMap<>();

            //当前登录用户转换
            WeaUser weaUser = OrgUtil.transSimpleEmployee2WeaUser(UserContext.getCurrentUser());
            // Only the caller joins the group, since the list always holds exactly one id taken
            // from the session.
            List<Long> userId = new ArrayList<>();
            userId.add(weaUser.getUserId());

            // The cid comes from tenantKey and goes to batchJoinGroup as it is, with no check in
            // this method.
            Long cid = jrkComUtil.getCid(tenantKey);
            logger.error("addGroup(),info: {}","cid:"+cid+" creator:"+creator+" groupId:"+groupId+" tenantKey:"+tenantKey);
            jrkComUtil.batchJoinGroup(cid, creator, groupId, userId);
            resultMap.put("msg", "添加群聊成功");
            return WeaResult.success(resultMap, "未取消预定过！");
        } catch (Exception e) {
            logger.error("addGroup(),error: ", e.fillInStackTrace());
            logger.error(e.getMessage());
            return WeaResult.fail(WeaResultCodeEnum.ERROR);
        }

    }
}
