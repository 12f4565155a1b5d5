/*
 * Keeps GitLab accounts in step with two specific workflows, chosen by an exact match on
 * "workflowId". For the first, it reads applicant "sqr" from formtable_main_94 and passes that id
 * to GitLabUtil.addUser. For the second, it reads "sqr" from formtable_main_36, resolves the
 * employee through HrmCommonRpcUtil and passes the login id and employee to deleteUser. Any other
 * workflow id does nothing and still replies SUCCESS.
 */
package com.zalmevel.seconddev.cm.action;

import com.alibaba.fastjson.JSON;
import com.zalmevel.esb.api.rpc.EsbRpcRemoteInterface;
import com.zalmevel.seconddev.cm.component.RequestIdUtil;
import com.zalmevel.seconddev.customerservice.util.CmDataQueryUtil;
import com.zalmevel.seconddev.cm.rpcutil.HrmCommonRpcUtil;
import com.zalmevel.seconddev.cm.util.GitLabUtil;
import com.zalmevel.seconddev.cm.util.StringUtils;
import com.zalmevel.seconddev.cm.util.Util;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.ObjectUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("esbRpcRemoteImpl_gitAccountAction")
public class GitAccountAction implements EsbRpcRemoteInterface {

    private static final Logger log = LoggerFactory.getLogger(GitAccountAction.class);

    @Autowired
    CmDataQueryUtil cmDataQueryUtil;

    @Autowired
    private HrmCommonRpcUtil hrmCommonRpcUtil;

    @Autowired
    private RequestIdUtil requestIdUtil;

    @Autowired
    private GitLabUtil gitLabUtil;



    @Override
    public Map<String, Object> execute(Map<String, Object> params) {
        log.info("接受的参数信息 => {}", JSON.toJSONString(params));
        String userid = (String) params.get("userid");
        HashMap<String, Object> res = new HashMap<>();
        try{
            // toString on a missing requestId or workflowId throws, and the catch below turns that
            // into a reply holding only the exception message.
            String requestid = Util.null2String(params.get("requestId").toString());
            String workflowid = params.get("workflowId").toString();
            log.info("requestid:{},workflowid:{}",requestid,workflowid);
            String dataId = requestIdUtil.getDataId(requestid);
            //处理新员工入职
            if(StringUtils.equals(workflowid,"100003460000000381")){
                String sqrId = null;
                String sql = "SELECT sqr from formtable_main_94 where id = ? ";
                Map<String, Object> map = cmDataQueryUtil.workflowQueryOne(sql,new Object[]{dataId});
                if(ObjectUtils.isNotEmpty(map)){
                    // Concatenating with "" turns a null column into the text "null". sqrId stays
                    // null only when no row is found.
                    sqrId = map.get("sqr")+"";
                }
                log.info("sqrId:{}",sqrId);
                gitLabUtil.addUser(sqrId);
            }else if(StringUtils.equals(workflowid,"100003460000001641")){
                String resignId = null;
                String sql = "SELECT sqr from formtable_main_36  where id = ?";
                Map<String,Object> map = cmDataQueryUtil.workflowQueryOne(sql, new Object[]{dataId});
                if(ObjectUtils.isNotEmpty(map)){
                    resignId = Util.null2String(map.get("sqr"));
                }
                // resignId is null when no form row is found. The employee result is used
                // directly, so a lookup that yields no employee fails at getLoginid inside the try
                // block.
                SimpleEmployee user = hrmCommonRpcUtil.getSimpleEmployee(resignId);
                gitLabUtil.deleteUser(user.getLoginid(),user);

            }
        }catch (Exception e){
            // The error reply has a message key but no status key, and SUCCESS is returned for
            // every path that does not throw.
            log.error("===:{}",e);
            res.put("message", e.getMessage());
            return res;
        }
        res.put("message", "SUCCESS");
        return res;
    }

}
