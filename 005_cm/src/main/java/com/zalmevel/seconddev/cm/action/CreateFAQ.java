package com.zalmevel.seconddev.cm.action;

import com.alibaba.fastjson.JSON;
import com.zalmevel.esb.api.rpc.EsbRpcRemoteInterface;
import com.zalmevel.framework.rpc.annotation.RpcReference;
import com.zalmevel.seconddev.cm.component.RequestIdUtil;
import com.zalmevel.seconddev.customerservice.util.CmDataQueryUtil;
import com.zalmevel.seconddev.cm.rpcutil.CmRemoteSimpleDataService;
import com.zalmevel.seconddev.cm.rpcutil.HrmCommonRpcUtil;
import com.zalmevel.seconddev.cm.rpcutil.TodoTaskProcess;
import com.zalmevel.seconddev.cm.util.TimeUtil;
import com.zalmevel.seconddev.cm.util.Util;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.context.UserContext;
import com.zalmevel.workflow.core.api.rest.publicapi.WfcRequestOperateRest;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("esbRpcRemoteImpl_createFAQ")
public class CreateFAQ implements EsbRpcRemoteInterface {

    @Autowired
    private RequestIdUtil requestIdUtil;
    @Autowired
    private CmDataQueryUtil cmDataQueryUtil;      //流程建模查询类数据查询
    @Autowired
    private TodoTaskProcess todoTaskProcess;
    @Autowired
    private CmRemoteSimpleDataService cmRemoteSimpleDataService;
    @Autowired
    private HrmCommonRpcUtil hrmCommonRpcUtil;
    @RpcReference(group = "workflow_engine")
    private WfcRequestOperateRest wfcRequestOperateRest;     //流程操作接口
    private static final Logger log = LoggerFactory.getLogger(CreateFAQ.class);

    @Override
    public Map<String, Object> execute(Map<String, Object> params) {

        HashMap<String, Object> res = new HashMap<>();
        try {
            SimpleEmployee currentUser = (SimpleEmployee) UserContext.getCurrentUser();
            // Concatenating with an empty string turns a missing userid into the text "null"
            // rather than throwing.
            String userid = params.get("userid")+"";
            hrmCommonRpcUtil.getSimpleEmployee(userid);

            // The Long cast and Integer.parseInt throw on a value of another type or on a
            // non-numeric workflowid; the catch below turns that into message "0".
            Long currentnodeid = (Long) params.get("currentnodeid");
            int workflowid = Integer.parseInt((String) params.get("workflowid"));

            String requestname=(String) params.get("requestname");

            String lcgroupId=(String) params.get("lcgroupId");

            int workflowid_old = 232;
            int workflowid_2019 = 1565;

            Long technicalHandleNodeid = 832152911535719097L; //技术处理回填字段所在节点
            String qcid = "0";//QC流程ID
            String q_type = "";//QC结果分类
            String whethersolve = "";//是否解决/是否处理回复
            String thema = "";//问题主题
            String content = "";//问题描述
            String mutiresource1 = "0";//问题来源
            String date1 = "";//问题提出日期
            String time1 = "";//问题提出时间
            String mutiresource = "0";//问题责任部门
            String mk = "";//问题所在模块
            String sfjj = "";//是否解决
            String rel_standard_task="";//关联标准任务
            String sfxydb="";//是否需要短信
            String sfxydb_replaceHandler="2";//是否需要短信

            // The form row is keyed by the data id mapped from requestid, not by requestid itself.
            // Every field below keeps its default when no row matches, so qcid stays "0" and the
            // QC block is skipped.
            String dataId = requestIdUtil.getDataId(params.get("requestid")+"");
            String sql="select * from formtable_main_1737_trcec7wb7h where workflowid = ? and id = ? ";
            Object[] queryParams1 = {workflowid, dataId};
            Map<String, Object> rowMap = cmDataQueryUtil.workflowQueryOne(sql, queryParams1);
            if(rowMap!=null){
                log.info("sample-rowMap:{}",JSON.toJSONString(rowMap));
                thema = Util.fromScreen3((String)rowMap.get("textvalue1"),7);
                content = Util.fromScreen3((String)rowMap.get("textvalue2"),7);
                // Numeric fields go through Util.getIntValue with fallback 0 and are turned back
                // into strings, so later checks are string comparisons such as "0".equals(qcid).
                mutiresource1 = Util.getIntValue((String)rowMap.get("mutiresource1"),0)+"";
                date1 = Util.fromScreen3((String)rowMap.get("date1"),7);
                time1 = Util.fromScreen3((String)rowMap.get("time1"),7);
                mutiresource = Util.getIntValue((String)rowMap.get("mutiresource"),0)+"";
                mk = Util.getIntValue((String)rowMap.get("ssxmonly"),0)+"";
                rel_standard_task = Util.fromScreen3((String)rowMap.get("desc3"),7);
                // This second assignment replaces the desc3 value, so rel_standard_task ends up
                // holding the xgbzqc column.
                rel_standard_task = Util.fromScreen3((String)rowMap.get("xgbzqc"),7);
                qcid = Util.getIntValue((String)rowMap.get("integer2"),0)+"";
                q_type = Util.getIntValue((String)rowMap.get("wentileixing001"),0)+"";
                whethersolve = Util.getIntValue((String)rowMap.get("whethersolve"),0)+"";
                sfjj = Util.getIntValue((String)rowMap.get("whethersolve"),0)+"";
                sfxydb = Util.getIntValue((String)rowMap.get("sfxydb"),0)+"";
            }


            // A qcid of "0" means there is no linked QC task, whether because the row is missing
            // or because integer2 is zero.
            if (qcid != null && !"".equals(qcid) && !"0".equals(qcid)) {

                //是否解决/是否处理回复 1：已解决 2：未解决 3：未发现问题 4：不属于我组problem
                if (whethersolve.equals("0")) {
                    whethersolve = "2";
                }else if (whethersolve.equals("1")) {
                    whethersolve = "1";
                }else if (whethersolve.equals("2")) {
                    whethersolve = "3";
                }

                //新老表单QC分类转化
                String  sql1="SELECT qctype FROM uf_resolveqc WHERE wftype = ? ";
                // Translates the workflow's question type into the QC category. If no mapping row
                // exists, the raw code is sent; a null qctype column throws and is reported as
                // message "0".
                Map<String,Object> map = cmDataQueryUtil.ebQueryOne(sql1,new Object[]{q_type});
                if(map!=null){
                    q_type = map.get("qctype").toString();
                }

                // currentnodeid unboxes here, so a null node id throws at this point. The archive
                // update sends the category, the solve flag, the task id and the current time as
                // the confirmation time.
                if (currentnodeid == 1029L){//流程归档更新qc单位门户状态 问题解决时间 sfjj-是否解决 qcid-qc流程id
                    Map<String,Object> json = new HashMap<>();
                    json.put("dev_process_result_type",q_type);
                    json.put("dev_is_solve",whethersolve);
                    json.put("taskIds",qcid);
                    json.put("confirm_solved_time",TimeUtil.getCurrentTimeString());
                    todoTaskProcess.updateTask(json,currentUser);
                }

                // equals is null-safe for currentnodeid. At this node only the standard-task link
                // and the category are sent, and only when both are non-empty.
                if (technicalHandleNodeid.equals(currentnodeid)){//技术处理环节更新qc单位门户状态关联的标准任务编号
                    if (!rel_standard_task.isEmpty() && !q_type.isEmpty()){
                        Map<String,Object> json = new HashMap<>();
                        json.put("taskIds",qcid);
                        if (!rel_standard_task.isEmpty()){
                            json.put("rel_standard_task",rel_standard_task);
                        }
                        json.put("dev_process_result_type",q_type);
                        todoTaskProcess.updateTask(json,currentUser);
                    }
                }

            }
        } catch (Exception e){
            log.error("流程更新QC数据出现异常！:{}"+e);
            res.put("message", "0");
            return res;
        }

        String s = "";
        res.put("message", "1");
        return res;
    }

}
