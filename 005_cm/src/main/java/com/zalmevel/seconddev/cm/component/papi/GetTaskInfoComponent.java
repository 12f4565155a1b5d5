package com.zalmevel.seconddev.cm.component.papi;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.hrm.util.HrmCommonUtil;
import com.zalmevel.framework.rpc.annotation.RpcReference;
import com.zalmevel.project.service.RemoteProjectCommentService;
import com.zalmevel.seconddev.cm.biz.TaskQueryBiz;
import com.zalmevel.seconddev.cm.biz.TodoSnBiz;
import com.zalmevel.seconddev.customerservice.util.CmDataQueryUtil;
import com.zalmevel.seconddev.cm.rpcutil.TodoTaskProcess;
import com.zalmevel.seconddev.cm.util.MD5;
import com.zalmevel.seconddev.cm.util.Util;
import com.zalmevel.teams.domain.comment.Comment;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class GetTaskInfoComponent {


    private static final Logger log = LoggerFactory.getLogger(GetTaskInfoComponent.class);
    @Autowired
    private CmDataQueryUtil cmDataQueryUtil;

    private final Logger logger = LoggerFactory.getLogger(GetTaskInfoComponent.class);

    @Autowired
    private TodoSnBiz todoSnBiz;
    @Autowired
    HrmCommonUtil hrmCommonUtil;
    @Autowired
    TodoTaskProcess todoTaskProcess;
    @Autowired
    TaskQueryBiz taskQueryBiz;
    @RpcReference
    private RemoteProjectCommentService remoteProjectCommentService;

    public WeaResult execute(Map<String, Object> params) {
        HashMap<String, Object> resultJson = new HashMap<>();
        // Logs a copy of the parameters with "code" removed, so the code value does not reach the
        // log while the caller's map stays unchanged.
        Map<String, Object> logParams = new HashMap<>(params);
        logParams.remove("code");
        logger.error("params:{}", JSONObject.toJSONString(logParams));
        // The employee is loaded before the code check and serves as the actor for both
        // operations.
        SimpleEmployee se = hrmCommonUtil.getSimpleEmployee(6491435405281069364L);
        String code = Util.null2String(params.get("code"));
        String operation = Util.null2String(params.get("operation"));
        resultJson.put("status", "200");
        // This throw sits outside the try below, so a bad code propagates as an exception instead
        // of turning into a WeaResult failure.
        if(!checkCode(code)){
            throw new RuntimeException("code didn't match!");
        }
        try {
            // E10标签编号
            if("getNextE10LabelIndexId".equals(operation)){
                // E10标签类型
                int labelIndexId = todoSnBiz.getInt("SN_LABEL_E10",se);
                resultJson.put("code", 200);
                resultJson.put("labelIndexId", labelIndexId);
                return WeaResult.success(resultJson);
            } else if("getTaskNotes".equals(operation)){
                String tenantKey4Im = se.getTenantKey4Im();
                String taskId = Util.null2String(params.get("taskId"));
                    logger.info("tenantKey4Im:{},taskId:{}",tenantKey4Im,taskId);
                // The task id is parsed to a long and mapped under the employee's IM tenant key;
                // the resulting id is the one used to fetch comments.
                Long snowflakeIdByQc = taskQueryBiz.getSnowflakeIdByQc(tenantKey4Im,Util.getLongValue(taskId));
                    logger.info("taskId:{}",snowflakeIdByQc);
                // The same employee is passed for both user arguments, and each fetched comment is
                // then created remotely in list order.
                List<Comment> comments = todoTaskProcess.getComments(snowflakeIdByQc,se,se);
                for(Comment comment:comments){
                    remoteProjectCommentService.createComment(comment,se);
                }
                return WeaResult.success(comments);
            }
            else{
                throw new RuntimeException("This operation does not exist");
            }
        }
         catch (Exception e) {
            logger.error(e.getMessage(), e);
            resultJson.put("code", 500);
            resultJson.put("data", e.getMessage());
            // The failure text is the map's toString, so it holds status=200 from earlier together
            // with code=500 and data set to the exception message.
            return WeaResult.fail(resultJson.toString());
        }
    }

    /**
     * Accepts only codes longer than 8 characters: the first 8 act as a prefix, and the rest must
     * exactly equal the MD5 string of that prefix plus a fixed salt. For example, "abcdefgh"
     * followed by MD5("abcdefgh"+salt) passes, while any code of 8 characters or fewer fails.
     */
    private boolean checkCode(String code) {
        if (code.length() > 8) {
            String randomStr = code.substring(0, 8);
            String md5Str = code.substring(8);
            MD5 m = new MD5();
            String md5Str2 = m.getMD5ofStr(randomStr + "<CODE_SALT>");
            // equals is case-sensitive, so the hex digest must match getMD5ofStr's output
            // character for character.
            if (md5Str.equals(md5Str2)) {
                return true;
            }
        }
        return false;
    }
}
