/*
 * Dispatches each request from the code-merge page on its "operation" parameter and returns the
 * outcome as a map wrapped in a success result. For mergeCode, getMergeCodeList and
 * checkCommitStatus it resolves the customer name and forwards the request parameters through
 * commonTransUtil.doHttp; mergeCode first checks that the referenced task is closed. commitCode
 * adds the user's SVN credentials, forwards the request and records the committed files as a task
 * comment. getTaskInfo reads a task and its customer's version-upgrade tasks, and getToken hashes
 * a merge id with a fixed salt. Any exception becomes a failed result carrying its message.
 */
package com.zalmevel.seconddev.cm.controller;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.authority.annotation.WeaPermission;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.seconddev.cm.biz.TaskQueryBiz;
import com.zalmevel.seconddev.cm.constants.CmConstants;
import com.zalmevel.seconddev.cm.constants.TaskCustomFieldEnum;
import com.zalmevel.seconddev.cm.constants.task.TaskSttsEnum;
import com.zalmevel.seconddev.cm.util.MD5;
import com.zalmevel.seconddev.cm.rpcutil.CMRemotePassportService;
import com.zalmevel.seconddev.cm.rpcutil.CmCustomerInfoRpcUtil;
import com.zalmevel.seconddev.customerservice.util.CmDataQueryUtil;
import com.zalmevel.seconddev.cm.rpcutil.TodoTaskProcess;
import com.zalmevel.seconddev.cm.task.TaskModfityNoteTypeEnum;
import com.zalmevel.seconddev.cm.util.CommonTransUtil;
import com.zalmevel.seconddev.cm.util.ParamUtil;
import com.zalmevel.seconddev.cm.util.Util;
import com.zalmevel.task.entity.SimpleTask;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.context.UserContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * Exposes one endpoint, /operation, under this base path, and marks it with publicPermission set
 * to true.
 */
@RestController
@RequestMapping("/api/secondev/cm/codeMerge")
@WeaPermission(publicPermission=true)
public class CodeMergeOperationController {
    @Autowired
    private CmDataQueryUtil cmDataQueryUtil;
    @Autowired
    private CommonTransUtil commonTransUtil;
    @Autowired
    private TodoTaskProcess todoTaskProcess;
    @Autowired
    private CmCustomerInfoRpcUtil cmCustomerInfoRpcUtil;
    @Autowired
    private TaskQueryBiz taskQueryBiz;
    @Autowired
    private CMRemotePassportService cmRemotePassportService;

    private final Logger logger = LoggerFactory.getLogger(CodeMergeOperationController.class);
    /**
     * 功能描述: <br>
     * 控制合并代码所有操作
     **/
    @RequestMapping("/operation")
    public WeaResult getFrontEndPubLogListDataKey(HttpServletRequest request) {
        // The response map starts empty. Code 200 is added only after the operation check passes,
        // and it is overwritten with 500 when the operation is unknown.
        Map<String,Object> resultJson = new HashMap<>();
        try {
            // The current user supplies the name, tenant key and employee id used below, and is
            // passed to every downstream call.
            SimpleEmployee user=(SimpleEmployee) UserContext.getCurrentUser();
            Map<String,Object> paramMap = ParamUtil.request2Map(request);
            logger.info("paramMap:{}",JSON.toJSONString(paramMap));
            //操作类型
            String operation = Util.null2String(paramMap.get("operation"));
            // A blank operation fails at once, before any parameters are touched or any remote
            // call is made.
            if(StringUtils.isBlank(operation)){
                return  WeaResult.fail("操作为空！");
            }
            resultJson.put("code",200);
            String userName = user.getName();
            // Drops these two keys, if the request conversion added them, so they are not
            // forwarded by doHttp along with the page parameters.
            paramMap.remove("param_ip");
            paramMap.remove("request_header_user_agent");
            // Makes name a non-null string. The merge, list and status branches later overwrite it
            // with the customer's name.
            String name = Util.null2String(paramMap.get("name"));
            paramMap.put("name", name);
            paramMap.put("userName", userName);
            String localurl  = CmConstants.localpublicurl;
            // Concatenating with "" turns a missing qc parameter into the text "null" rather than
            // a null reference.
            String qc = request.getParameter("qc") + "";
            // Every operation gets this url in paramMap: the code-merge JSP under the configured
            // public base URL.
            String packageUrl = localurl + "/apply/cs/CodeMergeOperation.jsp";
            paramMap.put("url", packageUrl);
            //合并代码、获取合并代码列表、检查提交状态
            if (StringUtils.equals(operation, "mergeCode") ||StringUtils.equals(operation,"getMergeCodeList")
                    ||StringUtils.equals(operation,"checkCommitStatus")) {

                if(StringUtils.equals(operation, "mergeCode")){
                    long taskL = Util.getLongValue(qc);
                    paramMap.put("taskId", qc);
                    //超出int范围的视为任务雪花id，否则按qc查询雪花id
                    Long snowflakeIdByQc = taskL > Integer.MAX_VALUE ? taskL : taskQueryBiz.getSnowflakeIdByQc(user.getTenantKey4Im(), Long.valueOf(Util.getLongValue(qc))).longValue();
                    logger.error("qc:{},snowflakeIdByQc:{}",qc,snowflakeIdByQc);
                    SimpleTask simpleTask = todoTaskProcess.getBySnowflakeId(snowflakeIdByQc, user);
                    logger.error("simpleTask:{}", JSONObject.toJSONString(simpleTask));
                    TaskSttsEnum taskStts = todoTaskProcess.getTaskStts(simpleTask);
                    // Only a known status other than CLOSED blocks the merge; an empty status lets
                    // it proceed. The exception reaches the outer catch, which returns its message
                    // as a failure.
                    if(ObjectUtils.isNotEmpty(taskStts) && taskStts != TaskSttsEnum.CLOSED){

                        throw new RuntimeException("参考的任务号【"+qc+"】未关闭，不允许合并代码!");
                    }
                }

                // Applies to all three operations: the customer name looked up from customerId
                // replaces the name sent with the request.
                String customerId = request.getParameter("customerId");
                String customerName = cmCustomerInfoRpcUtil.getName(Util.getLongValue(customerId));
                logger
                        .info("customerName:{}", customerName);
                paramMap.put("name", customerName);
                // The remote response is returned as msg exactly as received, without being
                // parsed.
                String result = commonTransUtil.doHttp(paramMap, user);
                logger.error("===result:{}", result);
                resultJson.put("msg", result);
            } else if (StringUtils.equals(operation, "commitCode") ) {
                String eTodoTaskId = request.getParameter("eTodoTaskId");
                String customerId = request.getParameter("customerId");
                String customerName = cmCustomerInfoRpcUtil.getName(Util.getLongValue(customerId));
                paramMap.put("customerName",customerName);
                // The SVN user name is the user's passport login name, and it is also the key for
                // the password lookup.
                String loginid = cmRemotePassportService.findLoginName(user.getTenantKey4Im(), user.getEmployeeId());
                String svnPassword = "";
                // Returns the first non-empty password column in the order the CASE lists them, or
                // an empty string if all are empty.
                String sql = " SELECT  ( CASE WHEN ( pwd_70 IS NOT NULL                        AND pwd_70 <> ''                      ) THEN pwd_70                 WHEN ( pwd_71 IS NOT NULL                        AND pwd_71 <> ''                      ) THEN pwd_71                 WHEN ( pwd_71 IS NOT NULL                        AND pwd_71 <> ''                      ) THEN pwd_71                 WHEN ( pwd_207 IS NOT NULL                        AND pwd_207 <> ''                      ) THEN pwd_207                 WHEN ( pwd_210 IS NOT NULL                        AND pwd_210 <> ''                      ) THEN pwd_210                 ELSE ''            END ) AS password  FROM    uf_svnAccount  WHERE   loginid = ?";

                logger.info("cmsql:{}",sql);
                Map<String, Object> map1 = cmDataQueryUtil.ebQueryOne(sql, new Object[]{loginid});
                // If no account row exists, the password stays empty but the request is still
                // forwarded.
                if(map1!=null){
                    svnPassword = map1.get("password")+"";
                }
                paramMap.put("svnPassword",svnPassword);
                paramMap.put("svnUserName",loginid);
                String result = commonTransUtil.doHttp(paramMap,user);
                logger.info("result:{}",result);
                // The response must be JSON with an integer code. Any code other than 200 returns
                // the whole response text as a failure, and text that cannot be parsed throws into
                // the outer catch.
                org.json.JSONObject jsonObject = new org.json.JSONObject(result);
                if(jsonObject.getInt("code")!= 200){
                    return  WeaResult.fail(result);
                }
                List<String> list = new ArrayList<>();

                // data must be an array. Each element becomes one line of the task comment.
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                for(int i =0 ;i < jsonArray.length(); i++){
                    list.add(jsonArray.getString(i));
                }
                //将自动提交的文件列表写入任务备注
                if(CollectionUtils.isNotEmpty(list)){
                    // If adding the comment fails, the commit still succeeds. The error message is
                    // reported in submitModifyNoteMsg instead.
                    try {
                            String info = "(自动)以下文件列表由程序自动提交SVN库：\n" +StringUtils.join(list, "\n");
                            Map<String,Object> map = new HashMap<>();
                            // The raw eTodoTaskId is used here as the task id, without the
                            // snowflake-id resolution that getTaskInfo applies.
                            map.put("taskId", eTodoTaskId+"");
                            map.put("info",info);
                            map.put("addType", TaskModfityNoteTypeEnum.CODE_PATH_ADD_BY_AUTO.getE9code()+"");
                            logger.info("cmmap:{}",JSON.toJSONString(map));
                            todoTaskProcess.addComment(null, map, user);
                        resultJson.put("submitModifyNoteMsg", "成功");
                    } catch (Exception e) {
                        resultJson.put("submitModifyNoteMsg", e.getMessage());
                    }
                }
            } else if (StringUtils.equals(operation, "getTaskInfo")) {
                String eTodoTaskId = request.getParameter("eTodoTaskId");
                // Resolves the id with the same int-range rule as mergeCode.
                long taskL = Util.getLongValue(eTodoTaskId);
                Long snowflakeIdByQc = taskL > Integer.MAX_VALUE ? taskL : taskQueryBiz.getSnowflakeIdByQc(user.getTenantKey4Im(), Long.valueOf(taskL)).longValue();
                String taskTitle = "";
                String rel_customer = "";
                SimpleTask simpleTask = todoTaskProcess.getBySnowflakeId(snowflakeIdByQc, user);
                taskTitle = simpleTask.getName();
                // Concatenating with "" turns a null field value into the text "null", which is
                // then used as the customer key for the upgrade-task query.
                rel_customer = todoTaskProcess.getFormFieldValue(simpleTask, TaskCustomFieldEnum.rel_customer, false) + "";

                List<Map<String, Object>> versionUpgradeTasks = taskQueryBiz.getVersionUpgradeTasks(user.getTenantKey4Im(), rel_customer);
                resultJson.put("taskTitle",taskTitle);
                resultJson.put("versionUpgradeTasks",versionUpgradeTasks);

            }
            else if(StringUtils.equals(operation,"getToken")){
                String mergeId = request.getParameter("mergeId");
                logger.info("mergeId:{}",mergeId);
                MD5 m=new MD5();
                // The token is the MD5 of mergeId followed by a fixed salt. A missing mergeId is
                // hashed as the text "null".
                String md5Str= m.getMD5ofStr(mergeId+"CODE_MERGE_SALT_PLACEHOLDER");
                resultJson.put("token",md5Str);
            }
            else{
                // An unknown operation still yields a success result, so callers must check the
                // code inside the map.
                resultJson.put("code",500);
                resultJson.put("msg","不支持的操作类型！"+operation);
            }
        } catch (Exception e) {
            logger.error("CodeMergeOperationController:{}", e);
            return WeaResult.fail(e.getMessage());
        }
        return WeaResult.success(resultJson);
    }
}
