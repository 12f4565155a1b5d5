/*
 * Guards and finishes one workflow (id 100003460000000225); other workflows return "1" without
 * action. At the create node it blocks submission when colleagues leave requests too long at a
 * result-confirmation node. It lists this workflow's requests by employees of the caller's
 * department that sit at a given node with cllx = 3. It counts working days since each was
 * received through the attendance service, and throws a message naming those over 14 days. At any
 * other node it fills an empty enddate on the request's fto_94 row. Failures return status false
 * with the exception message.
 */
package com.zalmevel.seconddev.cm.action;

import com.alibaba.fastjson.JSON;
import com.zalmevel.common.hrm.service.HrmCommonEmployeeService;
import com.zalmevel.esb.api.rpc.EsbRpcRemoteInterface;
import com.zalmevel.framework.rpc.annotation.RpcReference;
import com.zalmevel.seconddev.cm.component.RequestIdUtil;
import com.zalmevel.seconddev.customerservice.util.CmDataQueryUtil;
import com.zalmevel.seconddev.cm.rpcutil.HrmCommonRpcUtil;
import com.zalmevel.seconddev.cm.util.StringUtils;
import com.zalmevel.seconddev.cm.util.Util;
import com.zalmevel.teams.attend.enums.AttendDayType;
import com.zalmevel.teams.attend.remote.RemoteAttendService;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.workflow.core.api.rest.publicapi.WfcRequestOperateRest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.ObjectUtils;

/**
 * 功能描述：创建请求执行的扩展
 */
@Service("esbRpcRemoteImpl_wFCreateAction")
public class WFCreateAction implements EsbRpcRemoteInterface {
    private static final Logger log = LoggerFactory.getLogger(WFCreateAction.class);
    @Autowired
    private HrmCommonRpcUtil hrmCommonRpcUtil;
    @RpcReference
    private RemoteAttendService remoteAttendService;
    @Autowired
    private HrmCommonEmployeeService hrmCommonEmployeeService;
    @RpcReference(group = "workflow_engine")
    private WfcRequestOperateRest wfcRequestOperateRest;
    @Autowired
    private RequestIdUtil requestIdUtil;
    @Autowired
    private CmDataQueryUtil cmDataQueryUtil;
    @Override
    public Map<String, Object> execute(Map<String, Object> params) {
        log.info("接受的参数信息 => {}",JSON.toJSONString(params));
        HashMap<String , Object> res = new HashMap<>();
        try {
            // A missing requestId or workflowId makes toString throw, which ends in status false.
            String requestid = com.zalmevel.seconddev.cm.util.Util.null2String(params.get("requestId").toString());
            String workflowid = com.zalmevel.seconddev.cm.util.Util.null2String(params.get("workflowId").toString());
            String dataId = requestIdUtil.getDataId(requestid);
            // nodeId must arrive as a Long; any other type throws ClassCastException into the
            // catch.
            long nodeid = (Long) params.get("nodeId");
            String userid = (String) params.get("userid");
            SimpleEmployee user = hrmCommonRpcUtil.getSimpleEmployee(userid);
            log.info("nodeid:{}", nodeid);
            // Tenant key and department id from the caller's employee record scope both the
            // department lookup and the attendance query.
            String tenantKey = user.getTenantKey4Im();
            long dept = user.getDepartment().getId();
            Date date = new Date();
            // receivedatetime strings must match this pattern, or parse throws and the call
            // returns status false.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            if(workflowid.equals("100003460000000225")){
                long wf225createnode = 100004140000002282L;
                long cnodeid = 100004140000000985L;
                if(nodeid == wf225createnode){
                    List<Long> empid = hrmCommonEmployeeService.getEmpByDeptId(tenantKey, dept);
                    String uids = StringUtils.join(empid, ",");
                    // Joins fto_94 rows with cllx = 3 through wfc_form_data and wfc_requestbase to
                    // wfc_operate, keeping undeleted requests at node cnodeid where the creator is
                    // the operator, isremark is 0, 1 or 2, and the operator is in the department
                    // list.
                    String sql = "SELECT   t.requestid,   t.receivedatetime,   t.userid,   t2.requestname,   t3.id "
                            +" FROM   fto_94 t3   join wfc_form_data t4 on t3.id = t4.dataid   join wfc_requestbase t2 on"
                            +" t4.requestid = t2.requestid   join wfc_operate t on t.requestid = t2.requestid WHERE  t3.cllx = 3         AND t.nodeid = "+cnodeid+"        "
                            +"AND t2.creater = t.userid         AND t2.workflowid = "+workflowid+"        AND t.isremark IN (0,1,2)         "
                            +"AND  t2.delete_type = 0         AND t.userid IN ("+uids+") ";
                    int day = 14;
                    // Serves as a seen-set keyed by requestid, since the join can give several
                    // operate rows per request and only the first is checked.
                    Map<String, String> map = new HashMap<>();
                    List<Map<String, Object>> recordList = cmDataQueryUtil.workflowQueryList(sql);
                    StringBuffer sb = new StringBuffer();
                    if(!ObjectUtils.isEmpty(recordList)){
                        for(Map<String , Object> rst : recordList) {
                            String rid = com.zalmevel.seconddev.cm.util.Util.null2String(rst.get("requestid"));
                            if(null == map.get(rid)){
                                map.put(rid, rid);
                                String receivedatetime = com.zalmevel.seconddev.cm.util.Util.null2String(rst.get("receivedatetime"));
                                Date receivedate = simpleDateFormat.parse(receivedatetime);
                                List<Long> l = new ArrayList<>();
                                // The attendance query uses the calling user's uid for every row,
                                // from the received time up to now.
                                l.add(user.getUid());
                                Map<Long, Map<String, AttendDayType>> diffday = remoteAttendService.queryDayType(l,receivedate,date,tenantKey );
                                int workday=0;
                                // Counts every WORK entry across the returned map; 15 working days
                                // exceeds 14 and lists the request, while exactly 14 does not.
                                for (Long eid : diffday.keySet()) {
                                    Map<String, AttendDayType> stringAttendDayTypeMap = diffday.get(eid);
                                    for(String s: stringAttendDayTypeMap.keySet()){
                                        AttendDayType attendDayType = stringAttendDayTypeMap.get(s);
                                        if(attendDayType == AttendDayType.WORK){
                                            workday++;
                                        }
                                    }
                                }
                                if(workday > day){
                                    String uid = com.zalmevel.seconddev.cm.util.Util.null2String(rst.get("userid"));
                                    SimpleEmployee u = hrmCommonRpcUtil.getSimpleEmployee(uid);
                                    String rname = com.zalmevel.seconddev.cm.util.Util.null2String(rst.get("requestname"));
                                    // Each entry begins with "、", and substring(1) below drops the
                                    // leading one.
                                    sb.append("、"+u.getUsername()+"有【"+rname+"】");
                                }
                            }
                        }
                    }
                    if(sb.length() > 0){
                        String msg =  sb.substring(1);
                        String message = "流程提交失败，你部门（dept="+dept+"）："+"<br>"+msg+"<br>流程处于提交人确定结果节点超过"+day+"天没有提交，请及时提交！后续此二次开发导致的问题，请及时提交【Ecology客户问题支持解决流程】处理。";
                        // The catch below turns this into status false with the message text.
                        throw new RuntimeException(message);
                    }

                }else{
                    // Sets enddate only when it is empty or null and cllx = 3, so a later run
                    // keeps the first end date.
                    String sql = "UPDATE fto_94 SET enddate = ? WHERE id = ? AND (enddate = '' OR enddate IS NULL) AND cllx = 3";
                    cmDataQueryUtil.workflowExecute(sql, new Object[]{date, dataId});
                }
            }
        } catch (Exception e) {
            log.info("===e:{}", e);
            res.put("status", false);
            res.put("message", e.getMessage());
            return res;
        }
        // The success result carries only message "1", with no status key.
        res.put("message","1");
        return res;
    }
}
