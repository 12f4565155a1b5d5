package com.zalmevel.seconddev.cm.action;

import cn.hutool.core.codec.Base64;

import com.zalmevel.ebuilder.datasource.api.entity.ExecuteSqlEntity;
import com.zalmevel.ebuilder.datasource.api.enums.SourceType;
import com.zalmevel.ebuilder.datasource.api.service.DataSetService;
import com.zalmevel.esb.api.rpc.EsbRpcRemoteInterface;
import com.zalmevel.seconddev.cm.component.RequestIdUtil;
import com.zalmevel.seconddev.cm.constants.task.TaskSttsEnum;
import com.zalmevel.seconddev.cm.rpcutil.HrmCommonRpcUtil;
import com.zalmevel.seconddev.cm.rpcutil.TodoTaskProcess;
import com.zalmevel.seconddev.cm.util.ReturnUtil;
import com.zalmevel.seconddev.cm.util.StringUtils;
import com.zalmevel.seconddev.cm.util.Util;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.context.UserContext;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringEscapeUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("esbRpcRemoteImpl_wFAction87UpdateTask")
public class WFAction87UpdateTask implements EsbRpcRemoteInterface {
    @Autowired
    private DataSetService dataSetService;
    @Autowired
    private HrmCommonRpcUtil hrmCommonRpcUtil;
    @Autowired
    private TodoTaskProcess todoTaskProcess;
    @Autowired
    private RequestIdUtil requestIdUtil;

    private static final Logger log = LoggerFactory.getLogger(WFAction87UpdateTask.class);

    public static String base64(String sql) {
        return Base64.encode(sql);
    }
    /**
     * Encodes the SQL with base64 before setting it, together with the group id and source type.
     */
    public static ExecuteSqlEntity getExecuteSqlEntity(String sql, String groupId, SourceType sourceType) {
        ExecuteSqlEntity executeSqlEntity = new ExecuteSqlEntity();
        executeSqlEntity.setSql(base64(sql));
        executeSqlEntity.setGroupId(groupId);
        executeSqlEntity.setSourceType(sourceType);
        return executeSqlEntity;
    }
    @SuppressWarnings("unchecked")
    @Override
    public Map<String, Object> execute(Map<String, Object> params) {
        Map<String, Object> res = new HashMap<>();
        try {
            String requestid = (String) params.get("requestid");
            String lcgroupId = "weaver-workflow-report-serviceworkflowreport";
            // currentnodeid must be a numeric string; a missing or non-numeric value throws, and
            // execute returns "0".
            int currentnodeid = Integer.parseInt((String) params.get("currentnodeid"));
            String dataId = requestIdUtil.getDataId(requestid);

            int technicalHandle_nodeid = 25561;
            // Captured once here for the operator filter in the request log query of mode "0".
            SimpleEmployee user = (SimpleEmployee) UserContext.getCurrentUser();
            String dev_userids = "", dev_usernames = "", submitterId = "", submitterName = "", sys_module = "", clfs = "";
            // clfs is compared with these two codes only; any other value skips both branches.
            String clfs_bgwtclr = "1" /*变更问题处理人*/ , clfs_clwctjgd = "0" /*处理完毕提交功单*/;
            String qcnumber = "";
            String sql = "select * from formtable_main_2634 where id = " + dataId;
            Map<String, Object> rs = dataSetService.executeSql(getExecuteSqlEntity(sql, lcgroupId, SourceType.LOGIC));
            List records = ReturnUtil.getRecords(rs);
            // Only the first record is used; with no record every field stays "" and the blank
            // task number skips the node logic.
            if(records.size() > 0){
                Map rowMap = (Map) records.get(0);
                submitterId = (String) rowMap.get("tjr");
                // The name is read straight from the returned employee, so a null result throws
                // and ends with "0".
                SimpleEmployee simpleEmployee = hrmCommonRpcUtil.getSimpleEmployee(submitterId);
                submitterName = simpleEmployee.getName();
                dev_userids = (String) rowMap.get("clr");
                // For a comma-separated clr list the loop fills dev_usernames from the first id
                // only, because the empty check fails on later passes; "11,12" yields just the
                // name for 11, while dev_userids keeps the full list.
                if(dev_userids.indexOf(",") > -1){
                    List kfrylist = Util.TokenizerString(dev_userids, ",");
                    for (int j = 0; j < kfrylist.size(); j++) {
                        if (dev_usernames.equals("")) {
                            SimpleEmployee simpleEmployee1 = hrmCommonRpcUtil.getSimpleEmployee((String) kfrylist.get(j));
                            dev_usernames = Util.null2String(simpleEmployee1.getName());
                            dev_usernames = com.zalmevel.seconddev.cm.util.Util.formatMultiLang(dev_usernames, "7");
                        }
                    }
                }else{
                    SimpleEmployee simpleEmployee1 = hrmCommonRpcUtil.getSimpleEmployee(dev_userids);
                    dev_usernames = Util.null2String(simpleEmployee1.getName());
                    dev_usernames = com.zalmevel.seconddev.cm.util.Util.formatMultiLang(dev_usernames, "7");
                }
                sys_module = (String) rowMap.get("wtszmk");
                qcnumber = (String) rowMap.get("tdh");
                clfs = (String) rowMap.get("clfs");
            }
            //当前节点是技术处理节点
            if (currentnodeid == technicalHandle_nodeid && StringUtils.isNotBlank(qcnumber)) {
                String test_userids = submitterId, test_usernames = submitterName, csfzrId = "", csfzrName = "";
                // The same dataId is used to read formtable_main_178 for the test lead.
                String querySql = "SELECT * FROM formtable_main_178 WHERE id =  " + dataId;
                Map<String, Object> rs1 = dataSetService.executeSql(getExecuteSqlEntity(querySql, lcgroupId, SourceType.LOGIC));
                List records1 = ReturnUtil.getRecords(rs1);
                if(records1.size() > 0) {
                    Map rowMap = (Map) records1.get(0);
                    csfzrId = Util.null2String((String) rowMap.get("csfzr"));
                    // A non-blank csfzr replaces the submitter as both tester id and tester name.
                    if(StringUtils.isNotBlank(csfzrId)){
                        SimpleEmployee simpleEmployee1 = hrmCommonRpcUtil.getSimpleEmployee(csfzrId);
                        csfzrName = simpleEmployee1.getName();
                        test_userids = csfzrId;
                        test_usernames = csfzrName;
                    }
                }
                //变更问题处理人
                if(StringUtils.equals(clfs, clfs_bgwtclr)){
                    // These keys make up the task update request for mode "1"; taskIds carries the
                    // single task number from tdh.
                    Map<String, Object> json = new HashMap<>();
                    json.put("taskIds", qcnumber);
                    json.put("dev_userids", dev_userids);
                    json.put("dev_usernames", dev_usernames);
                    json.put("test_userids", test_userids);
                    json.put("test_usernames", test_usernames);
                    json.put("sys_module", sys_module);
                    SimpleEmployee currentUser = (SimpleEmployee) UserContext.getCurrentUser();
                    todoTaskProcess.updateTask(json, currentUser);
                }
                //处理完毕提交功单
                else if(StringUtils.equals(clfs, clfs_clwctjgd)){
                    // TOP 1 with operatedate and operatetime descending picks this user's latest
                    // log entry at this node for the request.
                    sql = "select TOP 1 * from workflow_requestLog where requestid =  " + requestid + " and nodeid = " + currentnodeid + " and  operator = " + user.getUserId() + " order by operatedate desc,operatetime desc";
                    Map<String, Object> rs2 = dataSetService.executeSql(getExecuteSqlEntity(sql, lcgroupId, SourceType.LOGIC));
                    List records2 = ReturnUtil.getRecords(rs2);
                    if(records2.size() > 0) {
                        Map rowMap = (Map) records2.get(0);
                        String signAdvice = (String) rowMap.get("remark");
                        if(StringUtils.isNotBlank(signAdvice)){
                            // The remark is HTML-unescaped, then prefixed with the marker and
                            // request id and wrapped with </br> breaks.
                            String info = "(自动)(requestid=" + requestid + "):</br>\n" + StringEscapeUtils.unescapeHtml(signAdvice) + "</br>\n";
                            Map<String, Object> map = new HashMap<>();
                            map.put("id", "0");
                            map.put("taskId", qcnumber);
                            map.put("info", info);
                            SimpleEmployee currentUser = (SimpleEmployee) UserContext.getCurrentUser();
                            todoTaskProcess.addComment(null, map, currentUser);
                        }
                    }

                    // The status update runs whether or not a comment was added.
                    Map<String, Object> json = new HashMap<>();
                    json.put("taskIds", qcnumber);
                    // getE9Val is appended to "" to pass the status as a string.
                    json.put("stts", TaskSttsEnum.SUBMIT_TESTING.getE9Val() + "");
                    json.put("istesting", "1");
                    SimpleEmployee currentUser = (SimpleEmployee) UserContext.getCurrentUser();
                    todoTaskProcess.updateTask(json, currentUser);
                }
            }

        } catch (Exception e) {
            res.put("message", "0");
            return res;
        }
        res.put("message","1");
        return res;
    }
}
