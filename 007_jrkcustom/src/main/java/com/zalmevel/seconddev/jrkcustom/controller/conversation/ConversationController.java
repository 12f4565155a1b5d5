/*
 * Exposes a GET endpoint that adds the calling user to an existing chat group. It looks up the
 * group's creator, resolves the tenant's cid, confirms the group exists for that creator and cid,
 * then joins the current user through the creator. Every path returns a success wrapper, so the
 * real outcome is carried in api_status and err_msg.
 */
package com.zalmevel.seconddev.jrkcustom.controller.conversation;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.seconddev.cm.component.ImUtilComponent;
import com.zalmevel.seconddev.cm.util.JrkUtil;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.context.TenantContext;
import com.zalmevel.teams.security.context.UserContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "/api/ecodesdk/jrkcustom")
public class ConversationController {
    private final Logger log = LoggerFactory.getLogger(this.getClass());
    @Autowired
    private ImUtilComponent jrkComUtil;

    @GetMapping("/getConversation")
    public WeaResult<Map<String, Object>> getConversation(@RequestParam("groupId") Long groupId) {
        // api_status starts at 0, so every early return or caught exception reports failure; only
        // a completed join sets it to 1.
        Map<String, Object> results = new HashMap<String, Object>();
        results.put("api_status",0);
        try {
            log.info("ConversationController getConversation  groupId={}",groupId);
            // A null or non-positive creator is treated as a missing group.
            Long creator = JrkUtil.getLongValue(jrkComUtil.queryGroupCreator(groupId));
            if(creator != null && creator > 0) {
                String tenantKey = TenantContext.getCurrentTenantKey();
                SimpleEmployee employee = UserContext.getCurrentUser();
                // cid comes from the tenant key and is passed, with the creator, to both the
                // existence check and the join.
                Long cid = jrkComUtil.getCid(tenantKey);
                if(!jrkComUtil.checkGroupExist(creator,cid,groupId)){
                    results.put("err_msg","未查询到当前聊天群");
                    return WeaResult.success(results);
                }
                // The receiver list holds only the current user's id.
                List<Long> receivers = new ArrayList<Long>();
                receivers.add(employee.getId());
                jrkComUtil.batchJoinGroup(cid,creator,groupId,receivers);
                results.put("api_status",1);
            }else{
                results.put("err_msg","未查询到当前聊天群");
            }
        }catch (Exception e){
            log.error(e.getMessage(),e);
            results.put("err_msg","未知异常："+e.getMessage());
        }
        return WeaResult.success(results);
    }

}
