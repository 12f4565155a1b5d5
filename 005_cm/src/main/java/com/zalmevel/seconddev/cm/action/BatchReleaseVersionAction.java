/*
 * Marks a comma-separated list of tasks as released in a given version, working on a background
 * thread while reporting success at once. For each task id it appends a comment naming the
 * version, then sets the task's release version and sets modify_version to 9, acting as a fixed
 * employee. A failure on one task is logged with its id, and the loop moves on to the next.
 */
package com.zalmevel.seconddev.cm.action;

import com.zalmevel.esb.api.rpc.EsbRpcRemoteInterface;
import com.zalmevel.seconddev.cm.rpcutil.HrmCommonRpcUtil;
import com.zalmevel.seconddev.cm.rpcutil.TodoTaskProcess;
import com.zalmevel.seconddev.cm.util.Util;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("cm_batchReleaseVersionAction")
public class BatchReleaseVersionAction implements EsbRpcRemoteInterface {

    @Autowired
    private HrmCommonRpcUtil hrmCommonRpcUtil;
    @Autowired
    private TodoTaskProcess todoTaskProcess;

    private static final Logger logger = LoggerFactory.getLogger(BatchReleaseVersionAction.class);


    @Override
    public Map<String, Object> execute(Map<String, Object> params) {
        Map<String, Object> res = new HashMap<>();
        res.put("status", true);

        SimpleEmployee user = hrmCommonRpcUtil.getSimpleEmployee(6491435402723968937L);
        String taskIds = Util.null2String(params.get("taskIds"));
        String kb_version = Util.null2String(params.get("kb_version"));
        String kb_versionName = Util.null2String(params.get("kb_versionName"));
        // The loop runs after execute has returned, so res reports status true whatever happens to
        // the tasks.
        new Thread(() -> {
            // An empty taskIds splits into one empty id, which is passed to the task calls like
            // any other.
            for (String taskId : taskIds.split(",")) {
                try {
                    Map<String, Object> map = new HashMap<>();
                    map.put("taskId", taskId+"");
                    map.put("info", kb_versionName+"版本已整理");
                    //追加日志
                    todoTaskProcess.addComment(null, map, user);

                    Map<String, Object> json = new HashMap<>();
                    json.put("taskId", taskId+"");
                    //发布版本赋值
                    json.put("realse_version", kb_version);
                    //修改版本=9
                    json.put("modify_version","9");
                    todoTaskProcess.updateTask(json, user);
                } catch (Exception e) {
                    logger.error("cmtaskId:{}", taskId);
                }
            }
        }).start();
        return res;
    }
}
