/*
 * Scheduled ESB job that takes workflow requests waiting at a configured packing node for more
 * than two hours and starts an AutoUpdateThread for each one. Before each thread starts, it
 * deletes the customer's can-update record and resets the request's status. Settings come from the
 * CEUpdateProp flag and node id and from one row of uf_CE_BaseSetting, which can override the
 * submitting user and the per-run task cap. Requests are read from the workflow database, then
 * filtered and capped against uf_CE_AutoUpdateList in the EB database. Threads are started without
 * waiting, so the returned message only reports whether setup and dispatch threw.
 */
package com.zalmevel.seconddev.cm.schedule;

import com.zalmevel.esb.api.rpc.EsbRpcRemoteInterface;
import com.zalmevel.seconddev.cm.component.E10ValTransBiz;
import com.zalmevel.seconddev.cm.prop.CEUpdateProp;
import com.zalmevel.seconddev.customerservice.util.CmDataQueryUtil;
import com.zalmevel.seconddev.cm.rpcutil.CmRemoteSimpleDataService;
import com.zalmevel.seconddev.cm.rpcutil.HrmCommonRpcUtil;
import com.zalmevel.seconddev.cm.taskpack.AutoUpdate;
import com.zalmevel.seconddev.cm.thread.AutoUpdateThread;
import com.zalmevel.seconddev.cm.util.StringUtils;
import com.zalmevel.seconddev.cm.util.TimeUtil;
import com.zalmevel.seconddev.cm.util.Util;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("cm_AutoPackSubmit")
public class AutoPackSubmit implements EsbRpcRemoteInterface {
    @Autowired
    E10ValTransBiz e10ValTransBiz;
    @Autowired
    CmDataQueryUtil cmDataQueryUtil;
    @Autowired
    CmRemoteSimpleDataService cmRemoteSimpleDataService;
    @Autowired
    HrmCommonRpcUtil hrmCommonRpcUtil;
    @Autowired
    private AutoUpdate auto;
    @Override
    public Map<String, Object> execute(Map<String, Object> params) {
        // 返回消息
        HashMap<String, Object> res = new HashMap<>();
        // "1" is returned both on success and when the feature is switched off; only a caught
        // exception changes it to "0".
        res.put("message", "1");
        try {
            // 是否自动发起触发标识位
            int isAutoSubmit = Util.getIntValue(CEUpdateProp.get("isAutoSubmit"), -1);
            // 是 继续执行
            if (isAutoSubmit != 1){
                return res;
            }
            // 流程节点id
            int e9nodeid = Util.getIntValue(CEUpdateProp.get("nodeid"), 1270);
            // e9流程节点id转e10流程节点
            long nodeId = e10ValTransBiz.getE10NodeId(e9nodeid);
            // 默认userid
            String userid = "6490975734347019845";

            // 用户
            SimpleEmployee user = hrmCommonRpcUtil.getSimpleEmployee(6491435402723968937L);
            // 默认最多打包任务数
            int maxTaskNum = 20;

            // 查询设置库
            String sql = "SELECT packhrmid,concurrentNum FROM uf_CE_BaseSetting ";
            // 查询一条
            Map<String, Object> dataMap = cmDataQueryUtil.ebQueryOne(sql);
            // Only the first settings row is read, and with no row the defaults above stay. A
            // blank concurrentNum falls back to 20, while a value of 5 limits this run to at most
            // five threads.
            if (dataMap != null && !dataMap.isEmpty()) {
                userid = Util.null2String(dataMap.get("packhrmid"));
                maxTaskNum = Util.getIntValue(Util.null2String(dataMap.get("concurrentNum")), 20);
            }

            // 两小时前的时间
            String currentDate = TimeUtil.timeAdd(TimeUtil.getCurrentTimeString(),-7200);

            // 查询打包节点待办
            sql = "select t2.requestid,t1.customer from fto_94 t1  join wfc_form_data t2 on t1.id = t2.dataid join wfc_currentnode t3 on t3.requestid = t2.requestid  where t1.is_delete = 0  and t3.delete_type = 0 and t3.nodeid = '"+nodeId+"' order by t2.requestid";
            List<Map<String, Object>> maps = cmDataQueryUtil.workflowQueryList(sql);
            // requestid的List
            List<String> requestIdList = new ArrayList<>();
            // requestid对应的客户
            Map<String, String> requestIdToCustomerMap = new HashMap<>();
            // If the same requestid comes back more than once, the map keeps the last customer and
            // the list keeps every copy.
            for (Map<String, Object> map : maps) {
                String requestid = Util.null2String(map.get("requestid"));
                String customer = Util.null2String(map.get("customer"));
                requestIdToCustomerMap.put(requestid, customer);
                requestIdList.add(requestid);
            }

            // 执行时间大于2小时的打包任务
            if (!requestIdList.isEmpty()) {
                // 排除一些打包任务
                String requestIds = StringUtils.join(requestIdList, ",");
                // The ids are pasted in unquoted. Descending order with the limit means the
                // highest request ids are started when more than maxTaskNum qualify.
                sql = "select requestid from uf_CE_AutoUpdateList c where  c.createdate + ' ' + c.createtime < '"+currentDate+"' and c.requestid in (" + requestIds + ") order by requestid desc limit "+maxTaskNum;
                List<Map<String, Object>> maps1 = cmDataQueryUtil.ebQueryList(sql);
                for (Map<String, Object> map : maps1) {
                    String requestid = Util.null2String(map.get("requestid"));
                    String customerid = requestIdToCustomerMap.get(requestid);
                    // 查询客户可更新对应记录id
                    String queryAutoIdSQL = "select id from  uf_CE_CustomerCanUpdate WHERE customerid = ? and is_delete = 0 ";
                    Map<String, Object> autoMap = cmDataQueryUtil.ebQueryOne(queryAutoIdSQL, new Object[]{customerid});
                    // The deletion below goes through the remote data service as the fixed
                    // employee fetched above, while the thread submits as userid.
                    long autoId = Util.getLongValue(Util.null2String(autoMap.get("id")));
                    // 删除客户可更新对应id
                    cmRemoteSimpleDataService.deleteRecord(user.getEmployeeId(), user.getTenantKey4Im(), autoId, "uf_CE_CustomerCanUpdate");
                    // 状态置为0
                    cmDataQueryUtil.ebExecute("UPDATE uf_CE_AutoUpdateList SET status = 0 WHERE requestid = ? ", new Object[]{requestid});
                    // 创建自动发起打包流程线程
                    AutoUpdateThread autoUpdateThread = new AutoUpdateThread(requestid, userid, auto);
                    // start() returns at once and execute does not wait, so a failure inside the
                    // thread does not change the returned message.
                    autoUpdateThread.start();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            res.put("message", "0");
        }
        return res;
    }

}
