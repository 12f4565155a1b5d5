/*
 * Sends reminder workflows for requests on form formtable_main_167 that sit at node 5152 and whose
 * linked tasks are done. execute runs one workflow-datasource query to find those requests
 * together with a current operator, then calls createWF once per row. The config value
 * isSendRemindCPKFJHZDJRWGZ picks the recipient. "1" addresses the operator found by the query;
 * "2" addresses a fixed employee id and appends the operator to the title; any other value sends
 * nothing. createWF fills the reminder's fields and hands them to CmWorkFlowRpcUtil.createWF under
 * the given reminder workflow id.
 */
package com.zalmevel.seconddev.cm.schedule;

import com.zalmevel.esb.api.rpc.EsbRpcRemoteInterface;
import com.zalmevel.seconddev.cm.component.CMConfigComponent;
import com.zalmevel.seconddev.cm.entity.Property;
import com.zalmevel.seconddev.customerservice.util.CmDataQueryUtil;
import com.zalmevel.seconddev.cm.rpcutil.CmWorkFlowRpcUtil;
import com.zalmevel.seconddev.cm.rpcutil.HrmCommonRpcUtil;
import com.zalmevel.seconddev.cm.util.TimeUtil;
import com.zalmevel.seconddev.cm.util.Util;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 产品开发计划核准单建模 当负责人关联的任务均已完工时，发送提醒流程给当前操作者
 */
@Service("cm_SendRemindCPKFJHZDJRWGZ")
public class SendRemindCPKFJHZDJRWGZ implements EsbRpcRemoteInterface {

    //查询
    @Autowired
    private CmDataQueryUtil cmDataQueryUtil;
    //员工-成员
    @Autowired
    private HrmCommonRpcUtil hrmCommonRpcUtil;

    @Autowired
    CmWorkFlowRpcUtil cmWorkFlowRpcUtil;

    @Autowired
    CMConfigComponent cmConfigUtil;

    private final Logger logger = LoggerFactory.getLogger(SendRemindCPKFJHZDJRWGZ.class);

    @Override
    public Map<String, Object> execute(Map<String, Object> params) {
        String requestId = "";
        String requestname = "";
        String czz = "";
        String stts = "";
        String isSendRemindCPKFJHZDJRWGZ = cmConfigUtil.getFieldVal("isSendRemindCPKFJHZDJRWGZ");
        String sql = " SELECT  t.* ," +
                "         t2.requestname ," +
                "         ( SELECT TOP 1" +
                "                     userid" +
                "           FROM      wfc_operate" +
                "           WHERE     requestid = t.requestid" +
                "                     AND isremark = 0" +
                "         ) czz " +
                " FROM    formtable_main_167 t " +
                " JOIN wfc_form_data t4 ON  t.id=t4.dataid" +
                "        JOIN wfc_requestbase t2 ON t4.requestId = t2.requestid " +
                " WHERE   t2.currentnodeid = 5152" +
                "         AND ( t2.deleted = 0" +
                "               OR t2.deleted IS NULL" +
                "             )" +
                "         AND NOT EXISTS ( SELECT 1" +
                "                          FROM   formtable_main_167_dt1 t1" +
                "                                 left JOIN TODO_TASK t3 ON t3.id = t1.qc" +
                "                          WHERE  t1.mainid = t.id" +
                "                                 AND ( t3.stts <> 110" +
                "                                       OR t1.qc IS NULL" +
                "                                       OR t1.qc = ''" +
                "                                     ) )" +
                " ";
        List<Map<String, Object>> maps = cmDataQueryUtil.workflowQueryList(sql);

        // The query has no condition on earlier reminders, so a request still at that node gets
        // another reminder on every run.
        for (Map<String, Object> map1 : maps) {
            requestId =  Util.null2String(map1.get("requestid"));
            requestname = Util.null2String(map1.get("requestname"));
            czz = Util.null2String(map1.get("czz"));
            if (isSendRemindCPKFJHZDJRWGZ.equals("1")) {
                createWF("100003460000001464", requestId, requestname,czz);
            } else if (isSendRemindCPKFJHZDJRWGZ.equals("2")) {
                // Here the reminder goes to the fixed id, and the title carries the operator in
                // brackets, e.g. "name(123)".
                createWF("100003460000001464", requestId, requestname + "("+czz+")","6491435405281069364");
            }

        }
        return null;
    }

    /**
     * @param remindWorkdflowid 待提交任务流程id
     * @param requestid   流程id
     * @param requestname 流程名称
     * @param fzr         负责人
     * @return 新流程id，当前始终为0
     */
    public int createWF(String remindWorkdflowid, String requestid, String requestname, String fzr) {
        // The employee resolved from fzr creates the new workflow, and fzr is also stored as its
        // btxr field.
        SimpleEmployee user = hrmCommonRpcUtil.getSimpleEmployee(fzr);
        String newrequestid = "";

        List fields = new ArrayList();
        Map<String, Object> fieldMap = new HashMap<>();
        Property field = null;

        // The fields record the reminded person (btxr), today's date from TimeUtil (txrq) and the
        // source request id (xglc).
        field = new Property();
        field.setName("btxr");
        field.setValue(fzr);
        fields.add(field);
        fieldMap.put("btxr", fzr);

        field = new Property();
        field.setName("txrq");
        String txrq = TimeUtil.getCurrentDateString();
        field.setValue(txrq);
        fields.add(field);
        fieldMap.put("txrq", txrq);

        field = new Property();
        field.setName("xglc");
        field.setValue(requestid);
        fields.add(field);
        fieldMap.put("xglc", requestid);


        requestname = "【您负责的标准产品开发任务已完成，请及时提交流程】---" + requestname;
        // The field values are passed as a map of field name to value.
        cmWorkFlowRpcUtil.createWF(remindWorkdflowid, requestname, user, fieldMap, "", "");
        return Util.getIntValue(newrequestid, 0);

    }
}
