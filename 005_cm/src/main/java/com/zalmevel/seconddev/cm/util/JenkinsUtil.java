/*
 * Sends Jenkins administration requests through the JSP page at JENKINS_API_URL on the local
 * public URL. Each public method builds a parameter map with an operation name and hands it to
 * sendPost. sendPost works on a copy, adds an encryptText derived from a key that Encrypt computes
 * for the acting employee, and posts it with CommonTransUtil. The userid form of assignRole first
 * resolves the employee through HrmCommonRpcUtil and the groups through GitLabUtil. The private
 * form then gets the login name through CMRemotePassportService.
 */
package com.zalmevel.seconddev.cm.util;

import com.alibaba.fastjson.JSON;
import com.zalmevel.seconddev.cm.action.AssignJenkisBuilderAciton;
import com.zalmevel.seconddev.cm.constants.CmConstants;
import com.zalmevel.seconddev.cm.rpcutil.CMRemotePassportService;
import com.zalmevel.seconddev.cm.rpcutil.HrmCommonRpcUtil;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class JenkinsUtil {
    @Autowired
    private Encrypt encrypt;
    @Autowired
    private CMRemotePassportService cmRemotePassportService;
    @Autowired
    private HrmCommonRpcUtil hrmCommonRpcUtil;
    @Autowired
    private CommonTransUtil commonTransUtil;
    @Autowired
    private GitLabUtil gitLabUtil;
    
    private final static Logger log = LoggerFactory.getLogger(AssignJenkisBuilderAciton.class);

    public static final String JENKINS_API_URL = "/apply/cs/Jenkinsperation.jsp";

    private static final String OPERATION_ADD_USER = "addUser";
    private static final String OPERATION_ADD_ROLE = "addRole";
    private static final String OPERATION_UPDATE_ROLE = "updateRole";
    private static final String OPERATION_ASSIGN_ROLE = "assignRole";
    private static final String OPERATION_AUTHORITY_JOB = "authorityJob";
    private static final String OPERATION_RESET_JOB_BUILDER = "resetJobBuilder";
    private static final String OPERATION_CREATE_Job = "createJob";

    private static final String OPERATION_PUB_FRONT = "pubFront";
    private static final String OPERATION_GET_FRONTPUB_RESULT = "getFrontPubResult";
    
    
    /**
     * Errors from the post are returned as their message rather than thrown. The key is computed
     * before the try, so a failure there reaches the caller. The caller's map never receives
     * encryptText, because only the copy gets it.
     */
    public String sendPost(Map<String, Object> params, SimpleEmployee user) {
        String localurl = CmConstants.localpublicurl;
        String url = localurl + JENKINS_API_URL;
        Map<String, Object> map = new HashMap<String, Object>();
        map.putAll(params);
        long encryptKey = this.encrypt.getUniqueKey(user);
        String encryptText = Encrypt.getEncryptText(encryptKey);
        map.put("encryptText", encryptText);
        try {
            // 密码和加密串不写入日志
            Map<String, Object> logMap = new HashMap<String, Object>(map);
            logMap.remove("password");
            logMap.remove("encryptText");
            log.error("map:{}", JSON.toJSONString(logMap));
            return commonTransUtil.sendPost(url, map);
        } catch (Exception e) {
            e.printStackTrace();
            return e.getMessage();
        }
    }
    
    /**
     * Writes the operation into the caller's map before posting, so that map keeps the operation
     * key afterwards; pubFront does the same.
     */
    public String getFrontPubResult(Map<String, Object> paramMap, SimpleEmployee user) {
        paramMap.put("operation", OPERATION_GET_FRONTPUB_RESULT);
        return sendPost(paramMap, user);
    }

    public String assignRole(String userid) throws Exception {
        SimpleEmployee user = hrmCommonRpcUtil.getSimpleEmployee(userid);
        String groups = gitLabUtil.getGroupsByUserid(userid);
        return assignRole(groups, user);
    }

    public String pubFront(Map<String, Object> paramMap, SimpleEmployee user) {
        paramMap.put("operation", OPERATION_PUB_FRONT);
        log.info("paramMap:{}", JSON.toJSONString(paramMap));
        return sendPost(paramMap, user);
    }

    /**
     * Asks for project roles (type "projectRoles") for the given groups, identifying the user by
     * login name rather than by user ID.
     */
    private String assignRole(String groups, SimpleEmployee user) {
        String loginName = cmRemotePassportService.findLoginName(user);
        
        Map<String,Object> paramMap = new HashMap<String,Object>();
        paramMap.put("loginId", loginName);
        paramMap.put("groups", groups);
        paramMap.put("type", "projectRoles");
        paramMap.put("operation", OPERATION_ASSIGN_ROLE);

        return sendPost(paramMap, user);
    }

    /**
     * The password goes in the posted map but is removed from the copy that sendPost logs.
     */
    public String addUser(String loginId, String lastName, String password, SimpleEmployee user) {
        Map<String,Object> paramMap = new HashMap<String,Object>();
        paramMap.put("lastName", lastName);
        paramMap.put("loginId", loginId);
        paramMap.put("password", password);
        paramMap.put("operation", OPERATION_ADD_USER);
        return sendPost(paramMap, user);
    }  

    
    /**
     * accountInfoArr and projectNames are forwarded as given, and the response is logged before it
     * is returned.
     */
    public String resetJobBuilder(String accountInfoArr, String projectNames, SimpleEmployee user) {
        Map<String,Object> paramMap = new HashMap<String,Object>();
        paramMap.put("accountInfoArr", accountInfoArr);
        paramMap.put("projectNames", projectNames);
        paramMap.put("operation", OPERATION_RESET_JOB_BUILDER);
        String result = sendPost(paramMap, user);
        log.info("result:{}", result);
        return result;
    }
}
