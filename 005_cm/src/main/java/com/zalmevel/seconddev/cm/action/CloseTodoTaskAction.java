/*
 * Closes the to-do task linked to a workflow request, but only for one specific workflow. execute
 * resolves the acting user and the request's form data id, then reads the task id rwid from
 * formtable_main_13. closeTask updates that task to status CLOSED and sets both actual finish
 * dates to now. The result's "message" is "1" on success or when nothing applies, and "0" on any
 * exception.
 */
package com.zalmevel.seconddev.cm.action;

import com.zalmevel.esb.api.rpc.EsbRpcRemoteInterface;
import com.zalmevel.seconddev.cm.component.RequestIdUtil;
import com.zalmevel.seconddev.cm.constants.task.TaskSttsEnum;
import com.zalmevel.seconddev.customerservice.util.CmDataQueryUtil;
import com.zalmevel.seconddev.cm.rpcutil.HrmCommonRpcUtil;
import com.zalmevel.seconddev.cm.rpcutil.TodoTaskProcess;
import com.zalmevel.seconddev.cm.util.Util;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.collections4.MapUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * @description: 关闭流程关联的todo任务
 */
@Service("esbRpcRemoteImpl_closeTodoTaskAction")
public class CloseTodoTaskAction implements EsbRpcRemoteInterface {

    @Autowired
    private TodoTaskProcess todoTaskProcess;
    @Autowired
    private CmDataQueryUtil cmDataQueryUtil;
    @Autowired
    private RequestIdUtil requestIdUtil;
    @Autowired
    private HrmCommonRpcUtil hrmCommonRpcUtil;

    private static final Logger log = LoggerFactory.getLogger(CloseTodoTaskAction.class);

    public CloseTodoTaskAction() {
    }

    @Override
    public Map<String, Object> execute(Map<String, Object> params) {
        Map<String, Object> res = new HashMap<>();
        try {
            String userid = (String) params.get("userid");
            SimpleEmployee user = hrmCommonRpcUtil.getSimpleEmployee(userid);
            // workflowId must be present; a missing value throws NullPointerException and yields
            // message "0".
            String workflowid = params.get("workflowId").toString();
            String requestid = (String) params.get("requestid");
            String dataId = requestIdUtil.getDataId(requestid);

            // Requests of any other workflow get "1" without touching a task.
            if (workflowid.equals("100003460000000258")) {
                String sql = "select rwid from formtable_main_13 where id = ?";
                Object[] queryParams = new Object[]{dataId};
                Map<String, Object> map = cmDataQueryUtil.workflowQueryOne(sql, queryParams);
                if (MapUtils.isNotEmpty(map)) {
                    // rwid is read as text and parsed by Util.getLongValue; closeTask then skips
                    // any id that is not positive.
                    Long rwid = Util.getLongValue(map.get("rwid")+"");
                    //关闭任务
                    closeTask(user,rwid);
                }
            }
        } catch (Exception e) {
            log.error("===:{}", e);
            res.put("message", "0");
            return res;
        }
        res.put("message", "1");
        return res;
    }
    private void closeTask(SimpleEmployee user,Long rwid){
        if(rwid>0){
            // The quoted literals make the pattern produce text like yyyy-MM-dd HH:mm:ss, the form
            // both finish-date fields receive.
            String timestrformart = "yyyy'-'MM'-'dd' 'HH:mm:ss";
            // A new SimpleDateFormat is built per call, since that class is not thread-safe and a
            // shared instance could garble concurrent requests.
            SimpleDateFormat SDF = new SimpleDateFormat(timestrformart);
            Calendar calendar = Calendar.getInstance();
            String currentTimeStr = SDF.format(calendar.getTime());
            String test_actual_finish_date = currentTimeStr;
            String dev_actual_finish_date = currentTimeStr;
            Map<String, Object> json = new HashMap<>();
            json.put("taskId", rwid+"");
            json.put("dev_actual_finish_date",dev_actual_finish_date);
            json.put("test_actual_finish_date",test_actual_finish_date);
            //任务状态=已关闭
            json.put("stts", TaskSttsEnum.CLOSED.getE9Val()+"");
            todoTaskProcess.updateTask(json, user);
        }
    }

}
