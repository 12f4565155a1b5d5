package com.zalmevel.seconddev.cm.action;

import com.alibaba.fastjson.JSON;
import com.zalmevel.esb.api.rpc.EsbRpcRemoteInterface;
import com.zalmevel.seconddev.cm.component.RequestIdUtil;
import com.zalmevel.seconddev.cm.constants.task.TaskSttsEnum;
import com.zalmevel.seconddev.customerservice.util.CmDataQueryUtil;
import com.zalmevel.seconddev.cm.rpcutil.HrmCommonRpcUtil;
import com.zalmevel.seconddev.cm.rpcutil.TodoTaskProcess;
import com.zalmevel.seconddev.cm.util.Util;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 流程更新QC任务状态
 *
 */
@Service("esbRpcRemoteImpl_UpdateWTLCTaskSttsAction")
public class UpdateWTLCTaskSttsAction implements EsbRpcRemoteInterface{

    @Autowired
    private RequestIdUtil requestIdUtil;
    @Autowired
    private CmDataQueryUtil cmDataQueryUtil;
    @Autowired
    private TodoTaskProcess todoTaskProcess;
    @Autowired
    private HrmCommonRpcUtil hrmCommonRpcUtil;
    private static final Logger log = LoggerFactory.getLogger(UpdateWTLCTaskSttsAction.class);

    @Override
    public Map<String, Object> execute(Map<String, Object> params) {
        Map<String, Object> res = new HashMap<>();
        try{
            String qcid = "";
            String requestid = (String)params.get("requestid");
            String userid = Util.null2String(params.get("userid"));

            String dataId = requestIdUtil.getDataId(requestid);
            // The acting user is looked up before the row is read, so a failed user lookup ends
            // the call with "0" even when no task is linked.
            SimpleEmployee currentUser = hrmCommonRpcUtil.getSimpleEmployee(userid);

            String sql = "select integer2 from fto_83 where id = ?";
            Map<String, Object> rowMap = cmDataQueryUtil.workflowQueryOne(sql, new Object[]{dataId});
            if(rowMap!=null){
                log.info("devuser-rowMap:{}", JSON.toJSONString(rowMap));
                qcid = Util.null2String(rowMap.get("integer2"));
                // integer2 may come back in decimal form; the regex drops everything from the
                // first dot, for example "1024.0" becomes "1024".
                qcid = qcid.replaceAll("\\..*","");
            }
            if(StringUtils.isNotBlank(qcid)){
                //更新todo表中的状态
                Map<String, Object> json = new HashMap<>();
                // The id goes in under the key taskIds as a plain string, unparsed.
                json.put("taskIds",qcid);
                // The enum's E9 value is converted to a string because the update map carries
                // string values.
                json.put("stts",TaskSttsEnum.NEW.getE9Val()+"");
                todoTaskProcess.updateTask(json,currentUser);
            }
        }catch (Exception e){
            log.error("流程更新QC数据出现异常！:{}"+e);
            // A failure at any step, including the task update, is reported as "0"; steps already
            // done are not undone.
            res.put("message", "0");//失败状态
            return res;
        }

        res.put("message", "1");//成功状态
        return res;
    }

}
