package com.zalmevel.seconddev.cm.action;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.hrm.remote.HrmRemoteEmployeeService;
import com.zalmevel.esb.api.rpc.EsbRpcRemoteInterface;
import com.zalmevel.framework.rpc.annotation.RpcReference;
import com.zalmevel.seconddev.cm.base.PatchVersionCominfo;
import com.zalmevel.seconddev.cm.base.SysVersionCominfo;
import com.zalmevel.seconddev.cm.component.E10ValTransBiz;
import com.zalmevel.seconddev.cm.component.RequestIdUtil;
import com.zalmevel.seconddev.cm.constants.task.TaskDevPropertyEnum;
import com.zalmevel.seconddev.cm.constants.task.TaskSttsEnum;
import com.zalmevel.seconddev.cm.entity.Property;
import com.zalmevel.seconddev.customerservice.util.CmDataQueryUtil;
import com.zalmevel.seconddev.cm.rpcutil.CmDocRpcUtil;
import com.zalmevel.seconddev.cm.rpcutil.HrmCommonRpcUtil;
import com.zalmevel.seconddev.cm.rpcutil.TodoTaskProcess;
import com.zalmevel.seconddev.cm.util.MainTableInfoUtil;
import com.zalmevel.seconddev.cm.util.ReturnUtil;
import com.zalmevel.seconddev.cm.util.TimeUtil;
import com.zalmevel.seconddev.cm.util.Util;
import com.zalmevel.teams.attend.enums.AttendDayType;
import com.zalmevel.teams.attend.remote.RemoteAttendService;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.context.UserContext;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * The bean name is fixed explicitly. No field is reassigned after injection, so each call works
 * only on local variables and on the shared collaborators declared below.
 */
@Service("esbRpcRemoteImpl_createQCNew")
public class CreateQCNew implements EsbRpcRemoteInterface {

    /**
     * Reads the main form of a request as a list of Property name/value pairs; each branch walks
     * the whole list, lower-cases the names and keeps only the fields it needs.
     */
    @Autowired
    private MainTableInfoUtil mainTableInfoUtil;
    /**
     * Task gateway used by every branch: insertTask returns the new task id as a Long, insertTask2
     * returns a map carrying it under "tasknumid", and updateTask takes the target ids under
     * "taskIds" and returns a WeaResult whose status some callers check before going on.
     */
    @Autowired
    private TodoTaskProcess todoTaskProcess;
    /**
     * Resolves an employee id string to a SimpleEmployee; its getName() supplies the *_usernames
     * values that accompany the *_userids values in the task parameters.
     */
    @Autowired
    private HrmCommonRpcUtil hrmCommonRpcUtil;
    /**
     * Attendance RPC used only by isWorkday, which asks it for the day type of a single date for a
     * single employee.
     */
    @RpcReference
    private RemoteAttendService remoteAttendService;
    /**
     * Employee lookup by numeric id. Callers convert the id with Long.valueOf, so an empty or
     * non-numeric id throws NumberFormatException before the lookup runs.
     */
    @RpcReference
    private HrmRemoteEmployeeService hrmRemoteEmployeeService;
    /**
     * Maps a requestid to the id of its main-table data row; execute passes the result on as
     * dataId to the branches and helpers that query forms by row id.
     */
    @Autowired
    private RequestIdUtil requestIdUtil;
    /**
     * Runs parameterised SQL: workflowExecute results are unpacked with ReturnUtil.getRecords,
     * workflowQueryOne and ebQueryOne return one row map or null, and the eb* methods are used for
     * the module, version and customer-system lookups.
     */
    @Autowired
    CmDataQueryUtil cmDataQueryUtil;
    /**
     * Run by createTaskForWF225 at its maintenance, submit and rectification nodes, with the same
     * params map execute received.
     */
    @Autowired
    private AutoUpdateAction autoUpdateAction;
    @Autowired
    private PatchVersionCominfo patchVersionCominfo;
    /**
     * Turns a system-version id into its name; the number before the first dot in that name
     * decides rel_version.
     */
    @Autowired
    private SysVersionCominfo sysVersionCominfo;
    /**
     * Maps the short ids given to getE10WorkflowId and getE10NodeId to the long ids that
     * workflowid and currentnodeid are compared against, so every branch and node test written
     * with these calls depends on that mapping.
     */
    @Autowired
    private E10ValTransBiz e10ValTransBiz;
    /**
     * getDocId turns the comma-joined document id string of a form into the single Long sent to
     * the task as rel_doc.
     */
    @Autowired
    private CmDocRpcUtil cmDocRpcUtil;

    private final Logger log = LoggerFactory.getLogger(CreateQCNew.class);

    /**
     * Entry point for one workflow event. The branches form one if/else chain, so only the first
     * matching workflow id runs, and an id matching none returns message "1" with nothing done.
     * Exceptions not caught by a branch's own catch, including those thrown by the helper methods,
     * end in the outer catch, which reports errMsg, message "0" and status false instead of
     * propagating them to the caller.
     */
    @Override
    public Map<String, Object> execute(Map<String, Object> params) {
        Map<String, Object> res = new HashMap<>();
        try {
            String requestid = Util.null2String(params.get("requestid"));
            String workflowid = Util.null2String(params.get("workflowid"));
            String userid = Util.null2String(params.get("userid"));
            // currentnodeid arrives as an object of unknown type, so it is turned into a string
            // and parsed to a long once; every node comparison in this method and in the helpers
            // uses this number.
            long currentnodeid = Util.getLongValue(Util.null2String(params.get("currentnodeid")));
            // currentUser is the actor for most task calls below and also supplies the employee id
            // and tenant key that isWorkday sends to the attendance service.
            SimpleEmployee currentUser = hrmCommonRpcUtil.getSimpleEmployee(userid);
            // dataId is resolved for every call, although some branches query their forms by
            // requestid and never use it.
            String dataId = requestIdUtil.getDataId(requestid);//获取主表id
            log.error("workflowid:{},requestid:{},userid:{},dataId:{}",workflowid,requestid,userid,dataId);
            // Literal workflow id: the description parameter becomes the task title, and
            // createTaskForWTCL decides from the node and the form state whether to adjust hours,
            // create a task or update one; its returned id is not used here.
            if (workflowid.equals("100003460000000232")) {
                String description = Util.null2String(params.get("description"));
                createTaskForWTCL(requestid, currentnodeid, description, currentUser, dataId);
            } else if (Util.getLongValue(workflowid) == e10ValTransBiz.getE10WorkflowId(229) || Util.getLongValue(workflowid) == e10ValTransBiz.getE10WorkflowId(2583)) {// 详细支持记录
                //获取表单信息
                String BG_USER_32 = "";
                //项目经理
                String customerId = "";
                String BG_USER_74 = "";
                //客户最新修复日期
                String xmjl = "";
                String duowendang2 = "";
                String relateddocument = "";
                String xgwd = "";
                String patchversion = "";
                String sysversion = "";
                String rel_version = "";
                // The values fixed here go into every task this branch creates: priority "3",
                // discover_type "10", dev_property "70", and a create_time taken once, so all
                // tasks created in one call share the same time.
                String BG_PRIORITY = "3";
                //优先级
                String discover_type = "10";
                //发现方式
                String BG_DETECTION_DATE = TimeUtil.getCurrentTimeString();
                //发现时间
                String dev_property = "70";
                //BUG类型
                SimpleEmployee rc = (SimpleEmployee) UserContext.getCurrentUser();
                // Branch for the two workflows mapped from 229 and 2583. It reads the main form
                // once, then walks the detail rows of fto_94detail, either creating one task for
                // each detail row that has none or, at two specific nodes, pushing adjusted hours
                // onto tasks that already exist.
                List<Property> properties = mainTableInfoUtil.getMainTableInfo(requestid);
                for (int i = 0; i < properties.size(); i++) {
                    String name = properties.get(i).getName().toLowerCase();
                    String value = Util.null2String(properties.get(i).getValue());
                    // The manager id is taken from the form, but the manager name sent with it is
                    // the name of the user held in UserContext, not a lookup of that id.
                    if (name.toLowerCase().equals("resource_n")) {
                        xmjl = value;
                        BG_USER_32 = Util.null2String(rc.getName());
                        BG_USER_32 = Util.formatMultiLang(BG_USER_32, "7");
                    }
                    // customer becomes rel_customer of every task this branch creates.
                    if (name.toLowerCase().equals("customer")) {
                        customerId = value;
                    }
                    // date1 becomes dev_latest_finish_date of every task this branch creates.
                    if (name.toLowerCase().equals("date1")) {
                        BG_USER_74 = value;
                    }
                    // duowendang2 and relateddocument are merged into xgwd after the loop, and the
                    // result is turned into one document id for rel_doc.
                    if (name.toLowerCase().equals("duowendang2")) {
                        duowendang2 = value;
                    }
                    if (name.toLowerCase().equals("relateddocument")) {
                        relateddocument = value;
                    }
                    // patchversion is sent unchanged as kb_version of each created task.
                    if (name.toLowerCase().equals("patchversion")) {
                        new PatchVersionCominfo();
                        patchversion = value;
                    }
                    if (name.toLowerCase().equals("sysversion")) {
                        sysversion = value;
                        String sysversionName = sysVersionCominfo.getName(sysversion);
                        // rel_version keeps only a major version of 7 or more: a name "9.0.1"
                        // gives the substring "9", the number 9 and rel_version "9.0"; "6.5" gives
                        // 6 and leaves rel_version empty, as do a name without a dot and a null
                        // name.
                        if (sysversionName != null && sysversionName.indexOf(".") > -1) {
                            int sysversionNum = Util.getIntValue(sysversionName.substring(0, sysversionName.indexOf(".")));
                            if (sysversionNum >= 7) {
                                rel_version = sysversionNum + ".0";
                            }
                        }
                    }
                }

                String detailId = "";
                String kfqc = "";
                String BG_USER_01 = "";//开发计划完成日期
                String BG_USER_07 = "";//客户要求完成日期
                String BG_USER_20 = "";//测试计划完成日期
                String BG_DETECTED_BY = "";//测试人员
                String BG_RESPONSIBLE = "";//开发人员
                String kfry = "";
                String csry = "";
                String BG_SUMMARY = "";
                String BG_USER_02 = "";
                String sxmk = "";
                String kfmk = "";
                String BG_USER_26 = "5";
                String BG_USER_10 = "";//预计工时
                String BG_USER_06 = "";//开发难度
                String BG_DESCRIPTION = "";
                String customername = "";

                //合并相关文档
                if (duowendang2.length() == 0) {
                    // xgwd joins the two document lists without a stray comma: "12" and "34" give
                    // "12,34", while an empty side is dropped, so "" and "34" give "34" and two
                    // empty sides give "".
                    xgwd = relateddocument;
                } else if (relateddocument.length() == 0) {
                    xgwd = duowendang2;
                } else {
                    xgwd = duowendang2 + "," + relateddocument;
                }

                //查询明细表信息
                String fto_94detailQuerySql = "select id,kfqc,kfrq,kfcsrq,kfcsr,kfr,kfms,sxmk,e9e10ssmk,kfmk,kfcs,kfgs,kfny,kfsm,customername,tzhxgs,tzgsly,customername from fto_94detail where requestid = ? ";
                Object[] fQueryParams = {requestid};
                Map<String, Object> workflow_formdetailResult2 = cmDataQueryUtil.workflowExecute(fto_94detailQuerySql, fQueryParams);
                List workflow_formdetailRecords = ReturnUtil.getRecords(workflow_formdetailResult2);
                // An empty result skips the loop entirely, so the branch ends and the call reports
                // success without creating anything.
                if (workflow_formdetailRecords.size() > 0) {
                    for (Object o : workflow_formdetailRecords) {
                        Map mapRow2 = (Map) o;
                        // detailId identifies the row for the later write-back; an empty id makes
                        // the row skipped in the creation path and ignored in the hours path.
                        detailId = Util.null2String(mapRow2.get("id"));
                        // A kfqc of "" or "0" means no task yet; any other value is treated as the
                        // id of an existing task.
                        kfqc = Util.null2String(mapRow2.get("kfqc"));

                        // kfrq feeds both the development plan date and dev_actual_finish_date of
                        // a new task.
                        BG_USER_01 = Util.null2String(mapRow2.get("kfrq"));
                        //开发计划完成日期
                        BG_USER_07 = Util.null2String(mapRow2.get("kfrq"));
                        //客户要求完成日期
                        BG_USER_20 = Util.null2String(mapRow2.get("kfcsrq"));
                        // Test and development people are sent both as ids and as display names
                        // resolved through the HRM lookup, each name passed through
                        // Util.formatMultiLang with the argument "7".
                        csry = Util.null2String(mapRow2.get("kfcsr"));
                        BG_DETECTED_BY = hrmCommonRpcUtil.getSimpleEmployee(csry).getName();
                        BG_DETECTED_BY = Util.formatMultiLang(BG_DETECTED_BY, "7");
                        kfry = (String) mapRow2.get("kfr");
                        BG_RESPONSIBLE = hrmCommonRpcUtil.getSimpleEmployee(Util.null2String(kfry)).getName();
                        BG_RESPONSIBLE = Util.formatMultiLang(BG_RESPONSIBLE, "7");
                        BG_SUMMARY = Util.null2String(mapRow2.get("kfms"));
                        //描述
                        sxmk = Util.null2String(mapRow2.get("sxmk"));
                        //系统模块
                        String e9e10ssmk = Util.null2String(mapRow2.get("e9e10ssmk"));
                        // A non-blank e9e10ssmk replaces sxmk, so the module id sent as sys_module
                        // and used for the module-name lookup comes from that field whenever it is
                        // filled.
                        sxmk = StringUtils.isNotBlank(e9e10ssmk) ? e9e10ssmk : sxmk;
                        kfmk = Util.null2String(mapRow2.get("kfmk"));
                        BG_USER_26 = Util.null2String(mapRow2.get("kfcs"));
                        //是否测试
                        BG_USER_10 = Util.null2String(mapRow2.get("kfgs"));
                        //开发工时
                        BG_USER_06 = Util.null2String(mapRow2.get("kfny"));
                        //开发难度
                        BG_DESCRIPTION = Util.toExcelData(Util.null2String(mapRow2.get("kfsm")));
                        //客户名称
                        customername = Util.toExcelData(Util.null2String(mapRow2.get("customername")));
                        // At the two nodes mapped from 1879 and 29840 this loop only adjusts hours
                        // on existing tasks; at every other node it creates tasks for rows that
                        // have none.
                        if (currentnodeid == e10ValTransBiz.getE10NodeId(1879) || currentnodeid == e10ValTransBiz.getE10NodeId(29840)) {
                            // Both a row id and a real task id are needed, because the update
                            // addresses the task by kfqc.
                            if (!detailId.equals("") && !kfqc.equals("") && !kfqc.equals("0")) {
                                String tzhxgs = Util.null2String(mapRow2.get("tzhxgs"));
                                //调整后工时
                                String tzgsly = Util.null2String(mapRow2.get("tzgsly"));
                                //工时变更原因
                                if (!"".equals(tzhxgs)) {
                                    // Sent only when adjusted hours were entered; the reason goes
                                    // with them even when it is empty, and the task is addressed
                                    // by kfqc.
                                    Map<String, Object> json = new HashMap<String, Object>();
                                    json.put("adjust_hours", tzhxgs);
                                    json.put("adjust_reason", tzgsly);
                                    json.put("taskIds", kfqc);

                                    todoTaskProcess.updateTask(json, currentUser);
                                }

                            }
                        } else {
                            //判断QC是否已经创建，创建则不用创建
                            if (detailId.equals("") || (!kfqc.equals("") && !kfqc.equals("0")) || BG_SUMMARY.length() == 0) {
                                // Rows without an id, rows whose kfqc already holds a task id, and
                                // rows without a summary are skipped; only the remaining rows
                                // reach task creation.
                                continue;
                            }
                            if (!"".equals(sxmk)) {
                                // The UNION lets a module id from either formtable_main_178 or
                                // uf_mkfzr resolve to a module name; only the first returned row
                                // is read.
                                String querySql = "select mudu from  (select id,mudu from formtable_main_178 union select id,mkmc from uf_mkfzr) t  where id = ? ";
                                Object[] fQueryParams2 = {sxmk};
                                Map<String, Object> formtable_main_178_result = cmDataQueryUtil.workflowExecute(querySql, fQueryParams2);
                                List formtable_main_178_records = ReturnUtil.getRecords(formtable_main_178_result);
                                if (formtable_main_178_records.size() > 0) {
                                    Map mapRow1 = (Map) formtable_main_178_records.get(0);
                                    BG_USER_02 = Util.null2String(mapRow1.get("mudu"));
                                }
                            }
                            // When the module lookup found no name, the select-item label matching
                            // kfmk is tried as a second source.
                            if ("".equals(BG_USER_02) && !"".equals(kfmk)) {
                                String workflow_SelectItem_sql = "select selectname from workflow_SelectItem where fieldid=369 and selectvalue= ?";
                                Map<String, Object> workflow_SelectItem_result = cmDataQueryUtil.workflowExecute(workflow_SelectItem_sql, new String[]{kfmk});
                                List workflow_SelectItem_records = ReturnUtil.getRecords(workflow_SelectItem_result);
                                if (workflow_SelectItem_records.size() > 0) {
                                    Map selectItemRow = (Map) workflow_SelectItem_records.get(0);
                                    BG_USER_02 = Util.null2String(selectItemRow.get("selectname"));
                                }
                            }
                            // The test flag is mapped to istesting: a kfcs of "0" gives "3", while
                            // any other value, empty included, gives "5".
                            if (BG_USER_26.equals("0")) {
                                BG_USER_26 = "3";
                            } else {
                                BG_USER_26 = "5";
                            }

                            Map<String, Object> json = new HashMap<String, Object>();
                            json.put("stts", "10");
                            json.put("title", BG_SUMMARY);
                            json.put("description", BG_DESCRIPTION);
                            json.put("create_time", BG_DETECTION_DATE);
                            json.put("dev_userids", kfry);
                            json.put("dev_usernames", BG_RESPONSIBLE);
                            json.put("test_userids", csry);
                            json.put("test_usernames", BG_DETECTED_BY);
                            json.put("priority", BG_PRIORITY);
                            json.put("dev_plan_finish_date", BG_USER_01);
                            //开发计划完成日期
                            json.put("sys_module", sxmk);
                            json.put("dev_property", dev_property);
                            json.put("rel_customer", customerId);
                            json.put("dev_difficult", BG_USER_06);
                            //开发难度
                            json.put("dev_actual_finish_date", BG_USER_07);
                            //实际完成
                            json.put("dev_estimate_hours", BG_USER_10);
                            //预估工时
                            json.put("discover_type", discover_type);
                            json.put("test_plan_finish_date", BG_USER_20);
                            //测试计划完成日期
                            json.put("istesting", BG_USER_26);
                            json.put("rel_customer_manager_id", xmjl);
                            json.put("rel_customer_manager_name", BG_USER_32);
                            //项目经理
                             json.put("create_userid",xmjl);
                             json.put("dev_latest_finish_date", BG_USER_74);
                            //客户最新修复日期
                            json.put("rel_process", requestid);
                            // The merged document list becomes one document id; an exception from
                            // this lookup is not caught here and ends the call through the outer
                            // catch.
                            Long docId = cmDocRpcUtil.getDocId(xgwd);
                            json.put("rel_doc", docId);
                            //客户名称(第三方系统)
                            json.put("third_system", customername);
                            json.put("rel_version", rel_version);
                            json.put("kb_version", patchversion);
                            // Tasks are created one row at a time, so a failure on a later row
                            // leaves the tasks already created for earlier rows in place.
                            Long result = todoTaskProcess.insertTask(json, currentUser);

                            boolean flag = false;
                            // Creation counts as successful only when the id is non-null and its
                            // int value is positive; only then is the id written to kfqc of the
                            // row in workflow_formdetail whose id is detailId.
                            if (result != null) {
                                int BG_BUG_ID = result.intValue();
                                if (BG_BUG_ID > 0) {
                                    flag = true;
                                    cmDataQueryUtil.workflowExecute("update workflow_formdetail set kfqc= ? where id= ? ", new Object[]{BG_BUG_ID, detailId});
                                }
                            }
                            if (!flag) {
                                // A failed creation stops the loop and returns at once, with this
                                // text as message and no status key, so later rows are not
                                // processed in this call.
                                res.put("message", "创建qc失败，请稍后重试！error:");
                                return res;
                            }
                        }
                    }
                }

            } else if (Util.getLongValue(workflowid) == e10ValTransBiz.getE10WorkflowId(205) || Util.getLongValue(workflowid) == e10ValTransBiz.getE10WorkflowId(2582)) {//范围配置表

                // Without a requestid there is nothing to configure, and the call reports success
                // with message "1".
                if (requestid.equals("")) {
                    res.put("message", "1");
                    return res;
                }
                String modids = "";
                String e9e10modids = "";


                // sxmk and e9e10ssmk hold comma-separated module ids; the second one wins whenever
                // it is non-blank.
                List<Property> properties = mainTableInfoUtil.getMainTableInfo(requestid);
                for (int i = 0; i < properties.size(); i++) {
                    String name = properties.get(i).getName().toLowerCase();
                    String value = Util.null2String(properties.get(i).getValue());
                    if (name.toLowerCase().equals("sxmk")) {
                        modids = value;
                    }
                    if (name.toLowerCase().equals("e9e10ssmk")) {
                        e9e10modids = value;
                    }
                }

                //先删除已有配置关系，再重新进行配置
                cmDataQueryUtil.workflowExecute("delete from workflow_formdetail where groupId=1 and requestid= ?", new Object[]{requestid});

                // The group-1 rows of this request were deleted just before, so afterwards the
                // table holds only rows for module ids found below; an id that matches neither
                // module table gets no row at all.
                modids = StringUtils.isNotBlank(e9e10modids) ? e9e10modids : modids;
                // The id list is split on commas, so "3,5" gives the ids "3" and "5", each looked
                // up separately; empty entries are skipped by the check below.
                List modidList = Util.TokenizerString(modids, ",");
                String modid = "";
                String fzr = "";
                String csfzr = "";
                for (int i = 0; i < modidList.size(); i++) {
                    modid = Util.null2String((String) modidList.get(i));

                    // Reset for each module so a module whose lookup finds nothing does not reuse
                    // the previous module's people.
                    fzr = "";
                    csfzr = "";

                    if (!modid.equals("")) {
                        //查询模块负责人信息
                        String querySql = "select xmfzr,xmcs from  (select id,xmfzr,xmcs from formtable_main_178 union select id,CAST(mkfzr AS VARCHAR(8000)) xmfzr,CAST(csfzr AS VARCHAR(8000)) xmcs from uf_mkfzr) t  where id = ? ";
                        Object[] fQueryParams = {modid};
                        Map<String, Object> formtable_main_178_result = cmDataQueryUtil.workflowExecute(querySql, fQueryParams);
                        List formtable_main_178_records = ReturnUtil.getRecords(formtable_main_178_result);
                        if (formtable_main_178_records.size() > 0) {
                            Map mapRow2 = (Map) formtable_main_178_records.get(0);
                            // Columns are read by name, as ReturnUtil rows are keyed.
                            fzr = Util.null2String(mapRow2.get("xmfzr"));
                            csfzr = Util.null2String(mapRow2.get("xmcs"));
                            // The new row uses groupId 1, the group deleted above, stores the
                            // module manager as both xmfzr and kfr, and puts the module id into
                            // both sxmk and e9e10ssmk.
                            String updateworkflow_formdetail_sql = "insert into workflow_formdetail(requestid,groupId,sxmk,xmfzr,csfzr,kfr,e9e10ssmk) values (?,?,?,?,?,?,?)";
                            Object[] insertParams = {requestid, 1, modid, fzr, csfzr, fzr, modid};
                            cmDataQueryUtil.workflowExecute(updateworkflow_formdetail_sql, insertParams);
                        }
                    }
                }
            } else if (Util.getLongValue(workflowid) == 100003460000000225L) {//qc派工
                createTaskForWF225(params, res, requestid, currentnodeid, currentUser, dataId);

            }else if (workflowid.equals("100003460000000478")) {
                // At the node mapped from 8541, adjusted hours from each detail row are pushed
                // onto the task named in its qc column.
                if (currentnodeid == e10ValTransBiz.getE10NodeId(8541)) {
                    String kfnum = "";
                    String BG_USER_87 = "";
                    String BG_USER_88 = "";
                    String qc = "";
                    // The SQL filter joins detail rows to the main row of this request and returns
                    // only rows whose qc is filled.
                    Map<String, Object> formtable_main_167_dt1_result = cmDataQueryUtil.workflowExecute(
                            "select dt1.id,dt1.qc,dt1.tzhgs,dt1.tzly,dt1.kfnum from formtable_main_167_dt1 dt1 join formtable_main_167 m on dt1.mainid = m.id where dt1.qc is not null and dt1.qc<>'' and m.requestid= ?",
                            new Object[]{requestid});
                    List formtable_main_167_dt1_records = ReturnUtil.getRecords(formtable_main_167_dt1_result);
                    if (formtable_main_167_dt1_records.size() > 0) {
                        for (Object record : formtable_main_167_dt1_records) {
                            Map rowMap = (Map) record;
                            BG_USER_87 = Util.null2String(rowMap.get("tzhgs"));
                            //调整后工时
                            BG_USER_88 = Util.null2String(rowMap.get("tzly"));
                            qc = Util.null2String(rowMap.get("qc"));
                            kfnum = Util.null2String(rowMap.get("kfnum"));//预计工时
                            // A task is updated only when adjusted hours were given; estimated
                            // hours are added when kfnum is filled, otherwise the task keeps its
                            // current estimate.
                            if (!"".equals(qc) && !"0".equals(qc) && !"".equals(BG_USER_87)) {
                                Map<String, Object> json = new HashMap<String, Object>();
                                json.put("adjust_hours", BG_USER_87);
                                json.put("adjust_reason", BG_USER_88);
                                if (!"".equals(kfnum)) {//工作流中该表单填写有预计工时才更新该字段
                                    json.put("dev_estimate_hours", kfnum);
                                }
                                json.put("taskIds", qc);
                                todoTaskProcess.updateTask(json, currentUser);
                            }
                        }
                    }
                } else if (currentnodeid == e10ValTransBiz.getE10NodeId(5151)) {
                    String kfnum = "";
                    String qc = "";
                    // At the node mapped from 5151, the demand ids are parsed once from the
                    // request title and added, together with this request as rel_process, to every
                    // task updated below.
                    String relDemandIds = getRelDemandIds(requestid);
                    Map<String, Object> formtable_main_167_dt1_result = cmDataQueryUtil
                            .workflowExecute("select dt1.qc,dt1.kfnum from formtable_main_167_dt1 dt1 join formtable_main_167 m on dt1.mainid = m.id where dt1.qc is not null and dt1.qc<>'' and m.requestid= ? ", new Object[]{requestid});
                    List formtable_main_167_dt1_records = ReturnUtil.getRecords(formtable_main_167_dt1_result);
                    if (formtable_main_167_dt1_records.size() > 0) {
                        for (Object record : formtable_main_167_dt1_records) {
                            Map rowMap = (Map) record;
                            qc = Util.null2String(rowMap.get("qc"));
                            kfnum = Util.null2String(rowMap.get("kfnum"));//预计工时
                            // Rows without estimated hours are not updated at all at this node,
                            // even when a task id is present.
                            if (!"".equals(qc) && !"0".equals(qc) && !"".equals(kfnum)) {
                                Map<String, Object> json = new HashMap<String, Object>();
                                json.put("dev_estimate_hours", kfnum);
                                if (StringUtils.isNotBlank(relDemandIds)) {
                                    json.put("rel_demand", relDemandIds);
                                }
                                json.put("rel_process", requestid);
                                json.put("taskIds", qc);
                                todoTaskProcess.updateTask(json, currentUser);
                            }
                        }
                    }
                }
                //通用：如果工时查询功能需求则状态更新为功能完成
                String wcqk = "";
                String sjwcrq = "";

                // The completion check reads wcqk and sjwcrq from the main form at whichever node
                // the call comes from, after any node-specific updates above.
                List<Property> properties = mainTableInfoUtil.getMainTableInfo(requestid);
                for (int i = 0; i < properties.size(); i++) {
                    String name = properties.get(i).getName().toLowerCase();
                    String value = Util.null2String(properties.get(i).getValue());
                    if (name.toLowerCase().equals("wcqk")) {//完成情况
                        wcqk = value;
                    }

                    if (name.toLowerCase().equals("sjwcrq")) {//实际完成日期
                        sjwcrq = value;
                    }
                }


                // A wcqk of "0" marks all work as done, so every task listed in the detail rows is
                // moved to the finished state in a single update.
                if (wcqk.equals("0")) {//全部完成，则将该workflow对应的QC任务自动更新状态为功能完成
                    String sql = "SELECT qc FROM formtable_main_167_dt1 t JOIN formtable_main_167 t2 ON t.mainid = t2.id WHERE t2.requestId = ? AND t.qc IS NOT NULL AND qc <> ''";
                    String qcids = "";
                    Map<String, Object> formtable_main_167_dt1_result = cmDataQueryUtil.workflowExecute(sql, new Object[]{requestid});
                    List formtable_main_167_dt1_records = ReturnUtil.getRecords(formtable_main_167_dt1_result);
                    if (formtable_main_167_dt1_records.size() > 0) {
                        // Every record is read, so all task ids held by the detail rows are sent.
                        for (Object record : formtable_main_167_dt1_records) {
                            Map rowMap = (Map) record;
                            String qc = Util.null2String(rowMap.get("qc"));
                            if (qc.length() > 0) {
                                qcids += "," + qc;
                            }
                        }
                    }

                    if (qcids.length() > 0) {
                        // qcids is built as ",101,102" and the leading comma is cut, giving
                        // "101,102" for the single update call; with no task ids nothing is sent.
                        qcids = qcids.substring(1);
                        Map<String, Object> json = new HashMap<String, Object>();
                        // The closing update sets dev_is_solve 2 and stts "110" on all collected
                        // tasks at once.
                        json.put("dev_is_solve", 2);
                        if(!sjwcrq.equals("")){
                        }

                        json.put("stts", "110");
                        json.put("taskIds", qcids);
                        boolean refreshCloseTime = true;
                        todoTaskProcess.updateTask(json, currentUser);
                    }
                }
            } else if (workflowid.equals("100003460000000729")) {// 项目组需求单
                // Errors in this branch are logged and rethrown, so the outer catch still turns
                // them into message "0" and status false.
                try {
                    String requestname = (String) params.get("description");
                    String poolname = "ecologytd";
                    // An empty requestid ends the branch with the success message and no task.
                    if ("".equals(requestid)) {
                        res.put("message", "1");
                        return res;
                    }
                    String mainTab = "formtable_main_556";
                    // The main row is read by dataId; the request name passed in as description,
                    // not a form field, becomes the task title.
                    String sql = "SELECT a.wt,a.cl,a.e9e10symk,a.rq,a.id,sqr FROM  formtable_main_556 a  WHERE   a.id = ? ";
                    Object[] fQueryParams = {dataId};
                    log.info("sql:{}", sql);
                    Map<String, Object> dataMap = cmDataQueryUtil.workflowQueryOne(sql, fQueryParams);
                    String mk = "";//所属模块
                    String BG_SUMMARY = "";
                    String BG_USER_20 = "";//计划完成日期
                    String BG_DESCRIPTION = "";
                    String sqr = "";
                    log.info("dataMap:{}", dataMap);
                    // A missing main row leaves mk empty, so no task is created and the call
                    // reports success.
                    if (dataMap != null) {
                        BG_SUMMARY = Util.null2String(requestname);
                        mk = Util.null2String(dataMap.get("e9e10symk"));
                        BG_USER_20 = Util.null2String(dataMap.get("rq"));
                        BG_DESCRIPTION = Util.null2String(dataMap.get("wt"));
                        sqr = Util.null2String(dataMap.get("sqr"));
                    }
                    String BG_RESPONSIBLE = "";
                    String BG_DETECTED_BY = "";
                    String dev_property = "100";
                    String discover_type = "30";
                    String BG_PRIORITY = "5";
                    String BG_DETECTION_DATE = TimeUtil.getCurrentTimeString();
                    // mk lists module ids separated by commas; one task is created for each module
                    // that exists in formtable_main_178.
                    if (mk.length() > 0) {
                        //明细中已关联任务的模块不再创建
                        Object[] detailQueryParams = {dataId};
                        // Only one detail row is read, so at most one module, the one equal to its
                        // xgmk while its qc is filled, is dropped as already handled.
                        sql = "SELECT xgmk,qc FROM " + mainTab + "_dt1 WHERE form_data_id = ? ";
                        Map<String, Object> detailRow = cmDataQueryUtil.workflowQueryOne(sql, detailQueryParams);
                        List<String> mks = Util.TokenizerString(mk, ",");
                        if (detailRow != null) {
                            String xgmk = Util.null2String(detailRow.get("xgmk"));
                            String qc_dt1 = Util.null2String(detailRow.get("qc"));
                            int i = 0;
                            // i tracks the position of mode so the match can be removed by index,
                            // and the loop stops right after the removal; with mk "3,5,7" and a
                            // detail row holding xgmk "5" and a task id, the list becomes 3 and 7.
                            for (String mode : mks) {
                                if (mode.equals(xgmk) && !qc_dt1.equals("")) {
                                    mks.remove(i);
                                    break;
                                }
                                i++;
                            }
                        }
                        // The remaining ids are joined back into a comma list such as "3,7"; an
                        // empty list means the only module already has a task, and the branch
                        // returns success.
                        mk = "";
                        for (String mode : mks) {
                            mk += "," + mode;
                        }
                        if (mk.equals("")) {
                            res.put("message", "1");
                            return res;
                        }
                        mk = mk.substring(1);
                        //模块id只能为数字
                        if (!mk.matches("[0-9,\\s]+")) {
                            res.put("message", "1");
                            return res;
                        }
                        sql = "SELECT id,mudu,fzr,csfzr FROM formtable_main_178 WHERE id IN(" + mk + ")";
                        List<Map<String, Object>> mapList = cmDataQueryUtil.ebQueryList(sql);
                        log.info("mapList:{}", JSON.toJSONString(mapList));
                        if (CollectionUtils.isNotEmpty(mapList)) {
                            for (Map<String, Object> moduleRow : mapList) {
                                // Each module row gives the module id sent as sys_module, the
                                // developer in fzr and the tester in csfzr of its task.
                                String modeid = Util.null2String(moduleRow.get("id"));
                                sql = "";
                                String fzr = Util.null2String(moduleRow.get("fzr"));
                                // Long.valueOf throws on an empty or non-numeric fzr. The
                                // exception is logged by the surrounding try and passed on, so the
                                // call answers the failure.
                                SimpleEmployee employee = hrmRemoteEmployeeService.get(Long.valueOf(fzr));
                                // The developer's display name comes from getUsername here, while
                                // the tester's comes from getName through the HRM helper.
                                BG_RESPONSIBLE = employee.getUsername();
                                BG_RESPONSIBLE = Util.formatMultiLang(BG_RESPONSIBLE, "7");
                                String csfzr = Util.null2String(moduleRow.get("csfzr"));
                                BG_DETECTED_BY = hrmCommonRpcUtil.getSimpleEmployee(csfzr).getName();
                                BG_DETECTED_BY = Util.formatMultiLang(BG_DETECTED_BY, "7");
                                Map<String, Object> json = new HashMap<String, Object>();
                                json.put("stts", "10");
                                json.put("title", BG_SUMMARY);
                                json.put("dev_userids", fzr);
                                json.put("dev_usernames", BG_RESPONSIBLE);
                                json.put("test_userids", csfzr);
                                json.put("test_usernames", BG_DETECTED_BY);
                                json.put("priority", BG_PRIORITY);
                                json.put("sys_module", modeid);
                                json.put("dev_property", dev_property);
                                json.put("discover_type", discover_type);
                                json.put("rel_process", requestid);
                                json.put("create_time", BG_DETECTION_DATE);
                                // The applicant from the main row is the creator; the date rq
                                // fills the test plan, development plan and latest finish dates
                                // alike.
                                json.put("create_userid", sqr);
                                json.put("test_plan_finish_date", BG_USER_20);
                                json.put("description", BG_DESCRIPTION);
                                json.put("dev_plan_finish_date", BG_USER_20);
                                json.put("dev_latest_finish_date", BG_USER_20);
                                log.info("json:{}", JSON.toJSONString(json));
                                Long result = todoTaskProcess.insertTask(json, currentUser);
                                //任务号回写明细表
                                Date currentDate = new Date();
                                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                String formattedDate = formatter.format(currentDate);
                                // The new detail row's id is the current time in milliseconds, and
                                // CREATE_TIME is the current time formatted as yyyy-MM-dd
                                // HH:mm:ss.
                                long id = System.currentTimeMillis();
                                sql = "insert into formtable_main_556_dt1(id,form_data_id,qc,xgmk,DATA_INDEX,TENANT_KEY,CREATE_TIME) values(?,?,?,?,?,?,?)";
                                // This row's module id is stored in xgmk. result may be null if
                                // the insert failed.
                                Object[] insertParams = {id, dataId, result, modeid, 1, "t7akvdnf84", formattedDate};
                                // The detail insert runs for each module whether or not task
                                // creation returned an id, recording the module in xgmk for the
                                // next call's check.
                                cmDataQueryUtil.workflowExecute(sql, insertParams);
                            }
                        }
                    }
                } catch (Exception e) {
                    log.error("e:{}", e);
                    throw e;
                }
            } else if (workflowid.equals("832152619612160462")) {// 业务沟通单
                String title = (String) params.get("description");
                String dev_userids = "";
                String dev_usernames = "";
                String submitterId = "";
                String submitterName = "";
                String sys_module = "";
                String BG_USER_07 = "";
                String qwwcsj = "";
                String description = "";
                String qcnumber = "";
                //获取表单信息
                List<Property> properties = mainTableInfoUtil.getMainTableInfo(requestid);
                for (int i = 0; i < properties.size(); i++) {
                    String name = properties.get(i).getName().toLowerCase();
                    String value = Util.null2String(properties.get(i).getValue());
                    // clr may hold several ids; dev_userids keeps all of them, while dev_usernames
                    // gets the name of the first id only, since it is filled only while still
                    // empty.
                    if (name.toLowerCase().equals("clr")) {
                        dev_userids = value;
                        if (dev_userids.indexOf(",") > -1) {
                            List kfrylist = Util.TokenizerString(dev_userids, ",");
                            for (int j = 0; j < kfrylist.size(); j++) {
                                if (dev_usernames.equals("")) {
                                    SimpleEmployee employee = hrmRemoteEmployeeService.get(Long.valueOf((String) kfrylist.get(j)));
                                    dev_usernames = employee.getName();
                                    dev_usernames = Util.formatMultiLang(dev_usernames, "7");
                                }
                            }
                        } else {
                            dev_usernames = Util.null2String(hrmCommonRpcUtil.getSimpleEmployee(dev_userids));
                            dev_usernames = Util.formatMultiLang(dev_usernames, "7");
                        }
                    } else if (name.toLowerCase().equals("tjr")) {
                        submitterId = value;
                        SimpleEmployee employee = hrmRemoteEmployeeService.get(Long.valueOf(submitterId));
                        submitterName = employee.getName();
                    } else if (name.toLowerCase().equals("qwwcsj")) {
                        qwwcsj = value;
                    } else if (name.toLowerCase().equals("wtszmk")) {
                        sys_module = value;
                    } else if (name.toLowerCase().equals("wtsm")) {
                        description = value;
                    }
                }
                if (currentnodeid == e10ValTransBiz.getE10NodeId(25560)) {
                    if ("".equals(qcnumber) || "0".equals(qcnumber)) {

                        if (qwwcsj.equals("") && !"".equals(BG_USER_07)) {
                            qwwcsj = TimeUtil.dateAdd(BG_USER_07, 1);
                            int temp = 0;
                            // Starting from the day after BG_USER_07, the date moves forward one
                            // day at a time until isWorkday accepts it: from a Friday start,
                            // Saturday and Sunday are skipped and Monday is reached after two
                            // steps. After 50 steps the search gives up and falls back to the day
                            // after BG_USER_07.
                            while (!isWorkday(qwwcsj, currentUser.getEmployeeId(), currentUser.getTenantKey4Im()) && !"".equals(qwwcsj)&&temp<50) {
                                temp++;
                                qwwcsj = Util.null2String(TimeUtil.dateAdd(qwwcsj, 1));
                            }
                            if(temp>=50){
                                qwwcsj = TimeUtil.dateAdd(BG_USER_07, 1);
                            }
                        }
                        // Defaults for this workflow: priority "3", dev_property "80",
                        // discover_type "30"; the submitter is the tester unless the module row
                        // names its own test lead.
                        String create_time = TimeUtil.getCurrentTimeString();
                        String priority = "3";
                        String dev_property = "80";
                        String discover_type = "30";
                        String test_userids = submitterId;
                        String test_usernames = submitterName;
                        String csfzrName = "";
                        String csfzrId = "";
                        // The module row for wtszmk is read with ebExecute; a non-blank csfzr
                        // there replaces the submitter as tester, with its name from the HRM
                        // lookup.
                        String querySql = "SELECT * FROM formtable_main_178 WHERE id = ? ";
                        log.info("querySql:{}", querySql);
                        Map<String, Object> formtable_main_178_result = cmDataQueryUtil.ebExecute(querySql, new Object[]{sys_module});
                        List formtable_main_178_records = ReturnUtil.getRecords(formtable_main_178_result);
                        if (formtable_main_178_records.size() > 0) {
                            Map rowMap = (Map) formtable_main_178_records.get(0);
                            csfzrId = Util.null2String(rowMap.get("csfzr"));
                            if (StringUtils.isNotBlank(csfzrId)) {
                                csfzrName = hrmCommonRpcUtil.getSimpleEmployee(csfzrId).getName();
                                test_userids = csfzrId;
                                test_usernames = csfzrName;
                            }
                        }
                        Map<String, Object> json = new HashMap<String, Object>();
                        json.put("stts", "10");
                        json.put("title", title);
                        json.put("description", description);
                        json.put("create_time", create_time);
                        json.put("create_userid", submitterId);
                        json.put("dev_userids", dev_userids);
                        json.put("dev_usernames", dev_usernames);
                        json.put("test_userids", test_userids);
                        json.put("test_usernames", test_usernames);
                        json.put("priority", priority);
                        json.put("sys_module", sys_module);
                        json.put("dev_property", dev_property);
                        json.put("discover_type", discover_type);
                        json.put("dev_plan_finish_date", qwwcsj);
                        json.put("test_plan_finish_date", qwwcsj);
                        json.put("rel_process", requestid);
                        // A positive id is written to tdh of formtable_main_2634 for this request;
                        // a null or non-positive result leaves the form unchanged and the call
                        // still reports success.
                        Long result = todoTaskProcess.insertTask(json, currentUser);
                        if (result != null) {
                            int BG_BUG_ID = result.intValue();
                            if (BG_BUG_ID > 0) {
                                cmDataQueryUtil.workflowExecute("update formtable_main_2634 set tdh = ? where requestid= ? ", new Object[]{BG_BUG_ID, requestid});
                            }
                        }
                    }
                }
            } else if (Util.getLongValue(workflowid) == e10ValTransBiz.getE10WorkflowId(87)) {//项目使用问题登记
                //获取表单信息
                String BG_SUMMARY = (String) params.get("description");
                // For the workflow mapped from 87 the title is the description parameter; the form
                // gives developers, submitter, test date, module and remark, and a task is created
                // only at the node mapped from 398.
                String hrmName = "";
                String kfry = "";
                String BG_RESPONSIBLE = "";
                String submitterId = "";
                String BG_DETECTED_BY = "";
                String mdId = "";
                String BG_USER_01 = "";//开发计划完成日期
                String BG_USER_07 = "";//客户要求完成日期
                String BG_USER_20 = "";//测试计划完成日期
                String BG_USER_06 = "0";

                String BG_DESCRIPTION = "";
                String qcnumber = "";
                List<Property> properties = mainTableInfoUtil.getMainTableInfo(requestid);
                for (int i = 0; i < properties.size(); i++) {
                    String name = properties.get(i).getName().toLowerCase();
                    String value = Util.null2String(properties.get(i).getValue());
                    // mutiresource1 may list several developer ids; all of them are sent as
                    // dev_userids, while the display name comes from the first id only.
                    if (name.toLowerCase().equals("mutiresource1")) {
                        kfry = value;
                        if (kfry.indexOf(",") > -1) {
                            List kfrylist = Util.TokenizerString(kfry, ",");
                            for (int j = 0; j < kfrylist.size(); j++) {
                                if (hrmName.equals("")) {
                                    hrmName = Util.null2String(hrmCommonRpcUtil.getSimpleEmployee((String) kfrylist.get(j)));
                                    hrmName = Util.formatMultiLang(hrmName, "7");
                                }
                            }
                        } else {
                            hrmName = Util.null2String(hrmCommonRpcUtil.getSimpleEmployee(kfry));
                            hrmName = Util.formatMultiLang(hrmName, "7");
                        }
                        BG_RESPONSIBLE = hrmName;
                    } else if (name.toLowerCase().equals("resource_n")) {
                        submitterId = value;
                        BG_DETECTED_BY = hrmCommonRpcUtil.getSimpleEmployee(submitterId).getName();
                    } else if (name.toLowerCase().equals("date1")) {
                        BG_USER_20 = value;
                    } else if (name.toLowerCase().equals("ssxmonly")) {
                        mdId = value;
                    } else if (name.toLowerCase().equals("remark")) {
                        BG_DESCRIPTION = value;
                    }
                }
                if (currentnodeid == e10ValTransBiz.getE10NodeId(398)) {
                    if ("".equals(qcnumber) || "0".equals(qcnumber)) {
                        if (BG_USER_20.equals("") && !"".equals(BG_USER_07)) {
                            BG_USER_20 = TimeUtil.dateAdd(BG_USER_07, 1);
                            int temp = 0;
                            // Same workday search as in the business-communication branch: at most
                            // 50 one-day steps forward, then a fallback to the day after
                            // BG_USER_07.
                            while (!isWorkday(BG_USER_20, currentUser.getEmployeeId(), currentUser.getTenantKey4Im()) && !"".equals(BG_USER_20)&&temp<50) {
                                temp++;
                                BG_USER_20 = Util.null2String(TimeUtil.dateAdd(BG_USER_20, 1));
                            }
                            if(temp>=50){
                                BG_USER_20 = TimeUtil.dateAdd(BG_USER_07, 1);
                            }
                        }
                        String BG_DETECTION_DATE = TimeUtil.getCurrentTimeString();
                        BG_USER_01 = BG_DETECTION_DATE;
                        String BG_PRIORITY = "3";
                        String BG_USER_03 = "系统BUG处理";
                        String dev_property = "80";
                        String discover_type = "30";
                        String BG_USER_66 = TimeUtil.getCurrentTimeString();
                        String test_userids = submitterId;
                        String test_usernames = BG_DETECTED_BY;
                        String csfzrId = "";
                        String csfzrName = "";
                        // The module row for ssxmonly is read; a non-blank csfzr there becomes the
                        // tester instead of the submitter.
                        String querySql = "SELECT * FROM formtable_main_178 WHERE id = ? ";
                        Map<String, Object> formtable_main_178_result = cmDataQueryUtil.ebExecute(querySql, new Object[]{mdId});
                        List formtable_main_178_records = ReturnUtil.getRecords(formtable_main_178_result);
                        if (formtable_main_178_records.size() > 0) {
                            Map map = (Map) formtable_main_178_records.get(0);
                            csfzrId = Util.null2String(map.get("csfzr"));
                            if (StringUtils.isNotBlank(csfzrId)) {
                                csfzrName = hrmCommonRpcUtil.getSimpleEmployee(csfzrId).getName();
                                test_userids = csfzrId;
                                test_usernames = csfzrName;
                            }
                        }
                        Map<String, Object> json = new HashMap<String, Object>();
                        json.put("stts", "10");
                        json.put("title", BG_SUMMARY);
                        json.put("description", BG_DESCRIPTION);
                        json.put("create_time", BG_DETECTION_DATE);
                        json.put("create_userid", submitterId);
                        json.put("dev_userids", kfry);
                        json.put("dev_usernames", BG_RESPONSIBLE);
                        json.put("test_userids", test_userids);
                        json.put("test_usernames", test_usernames);
                        json.put("priority", BG_PRIORITY);
                        json.put("sys_module", mdId);
                        json.put("dev_property", dev_property);
                        json.put("discover_type", discover_type);
                        json.put("dev_plan_finish_date", BG_USER_20);
                        json.put("test_plan_finish_date", BG_USER_20);
                        json.put("rel_process", requestid);
                        Long result = todoTaskProcess.insertTask(json, currentUser);
                        if (result != null) {
                            int BG_BUG_ID = result.intValue();
                            if (BG_BUG_ID > 0) {
                                // A positive id is stored in desc1 of workflow_form for this
                                // request; otherwise the form is left as it is.
                                cmDataQueryUtil.workflowExecute("update workflow_form set desc1= ? where requestid= ? ", new Object[]{BG_BUG_ID, requestid});
                            }
                        }
                    }
                }
            } else if (Util.getLongValue(workflowid) == e10ValTransBiz.getE10WorkflowId(2244)) {//Bug提交流程
                // The applicant id sqr is read as an int and passed on as a string; a failure
                // inside task creation is logged and answered at once with message "0".
                String title = (String) params.get("description");
                int creator = 0;
                //获取表单信息
                List<Property> properties = mainTableInfoUtil.getMainTableInfo(requestid);
                for (int i = 0; i < properties.size(); i++) {
                    String name = properties.get(i).getName().toLowerCase();
                    String value = Util.null2String(properties.get(i).getValue());
                    if (name.toLowerCase().equals("sqr")) {
                        creator = Util.getIntValue(value);
                    }
                }
                try {
                    createTaskForWf2244(requestid, title, creator + "");
                } catch (Exception e) {
                    log.error("{}", e);
                    res.put("message", "0");
                    return res;
                }
            } else if (workflowid.equals("100003460000000258")) {//其他支持类型
                // Applicant and request reason come from formtable_main_13 by dataId; when no map
                // comes back, the creator stays 0 and the reason stays empty.
                String title = (String) params.get("description");
                String sqsy = "";
                String submitterId = "";
                int creator = 0;
                String sql = "select sqr,sqsy from formtable_main_13 where id = ? ";
                Object[] fQueryParams = {dataId};
                Map<String, Object> map = cmDataQueryUtil.workflowExecute(sql, fQueryParams);
                if (map != null) {
                    creator = Util.getIntValue((String) map.get("sqr"));
                    sqsy = (String) map.get("sqsy");
                }
                try {
                    // userid, the caller of execute, is passed on and becomes the actor for the
                    // task creation.
                    createTaskForWF258(requestid, title, sqsy, creator + "", dataId, userid);
                } catch (Exception e) {
                    log.error("===:{}", e);
                    res.put("message", "0");
                    return res;
                }
            } else if (Util.getLongValue(workflowid) == e10ValTransBiz.getE10WorkflowId(2069)) {// 需求需求点信息登记单
                // For the workflow mapped from 2069 the title, description and attachment come
                // from the form fields xqmc, xqxxms and xgfj, and the creator from sqr.
                String sqsy = "";
                int creator = 0;
                String title = "";
                String description = "";
                String rel_doc = "";
                List<Property> properties = mainTableInfoUtil.getMainTableInfo(requestid);
                for (int i = 0; i < properties.size(); i++) {
                    String name = properties.get(i).getName().toLowerCase();
                    String value = Util.null2String(properties.get(i).getValue());
                    if (name.toLowerCase().equals("sqr")) {
                        creator = Util.getIntValue(value);
                    } else if (name.toLowerCase().equals("xqmc")) {
                        title = value;
                    } else if (name.toLowerCase().equals("xqxxms")) {
                        description = value;
                    } else if (name.toLowerCase().equals("xgfj")) {
                        rel_doc = value;
                    }
                }
                try {
                    createTaskForWF2069(requestid, creator + "", title, description, rel_doc);
                } catch (Exception e) {
                    log.error("{}", e);
                    res.put("message", "0");
                    return res;
                }
            } else if (workflowid.equals("100003460000002361")) {//新版：入账问题登记单
                //获取表单信息
                String sqr = null;
                // Applicant, hours and related customer come from formtable_main_4087 by dataId;
                // String.valueOf turns a missing gs into the text "null".
                String gs = "";
                String xgkh = "";
                String sql = "select sqr,gs,xgkh from formtable_main_4087 where id = ?";
                Object[] fQueryParams = {dataId};
                Map<String, Object> map1 = cmDataQueryUtil.workflowQueryOne(sql, fQueryParams);
                if (map1 != null) {
                    sqr = (String) map1.get("sqr"); //创建人（申请人）
                    gs = String.valueOf(map1.get("gs")); //工时
                    xgkh = (String) map1.get("xgkh"); //相关客户
                }

                String title = Util.null2String((String) params.get("description"));
                // A blank description or the literal text "undefined" falls back to the request
                // name stored in wfc_requestbase.
                if ("".equals(title.trim()) || "undefined".equals(title)) {
                    sql = "select requestname from wfc_requestbase where requestid = ? ";
                    Object[] fQueryParams2 = {requestid};
                    Map<String, Object> map2 = cmDataQueryUtil.workflowQueryOne(sql, fQueryParams2);
                    if (map2 != null) {
                        title = (String) map2.get("requestname");
                    }
                }

                try {
                    // sqr stays null when no row came back; createTaskForWf2361 then fails in
                    // Long.valueOf, and this catch answers with message "0".
                    createTaskForWf2361(requestid, title, sqr, xgkh, gs);
                } catch (Exception e) {
                    log.error("==e:{}", e);
                    res.put("message", "0");
                    return res;
                }

            } else if (Util.getLongValue(workflowid) == e10ValTransBiz.getE10WorkflowId(1796)) {//售前支持申请
                // For the workflow mapped from 1796 the form supplies applicant, handler xjr,
                // hours pggs, a situation text, the expected date and the customer khmc.
                int sqr = 0;
                String xjr = "";
                String pggs = "";
                String xmdqqkms = "";
                String yjsxsj = "";
                String khmc = "";

                List<Property> properties = mainTableInfoUtil.getMainTableInfo(requestid);
                for (int i = 0; i < properties.size(); i++) {
                    String name = properties.get(i).getName().toLowerCase();
                    String value = Util.null2String(properties.get(i).getValue());
                    if (name.toLowerCase().equals("sqr")) {
                        sqr = Util.getIntValue(value);
                    } else if (name.toLowerCase().equals("xjr")) {
                        xjr = value;
                    } else if (name.toLowerCase().equals("pggs")) {
                        pggs = value;
                    } else if (name.toLowerCase().equals("xmdqqkms")) {
                        xmdqqkms = value;
                    } else if (name.toLowerCase().equals("yjsxsj")) {
                        yjsxsj = value;
                    } else if (name.toLowerCase().equals("khmc")) {
                        khmc = value;
                    }
                }
                String title = Util.null2String((String) params.get("description"));
                // Same title fallback as in the previous branch, here read through workflowExecute
                // and ReturnUtil.
                if ("".equals(title.trim()) || "undefined".equals(title)) {
                    String sql = "select requestname from wfc_requestbase where requestid = ? ";
                    Object[] fQueryParams = {requestid};
                    Map<String, Object> workflow_requestbase_result = cmDataQueryUtil.workflowExecute(sql, fQueryParams);
                    List workflow_requestbase_records = ReturnUtil.getRecords(workflow_requestbase_result);
                    if (workflow_requestbase_records.size() > 0) {
                        Map map = (Map) workflow_requestbase_records.get(0);
                        // The request name is read by column name, as in the 2361 branch.
                        title = (String) map.get("requestname");
                    }
                }
                try {
                    // khmc is passed as the customer id whose system record decides the version
                    // fields of the new task.
                    createTaskForWf1796(requestid, khmc, sqr, xjr, pggs, xmdqqkms, yjsxsj, title);
                } catch (Exception e) {
                    log.error("{}", e);
                    res.put("message", "0");
                    return res;
                }

            }
        } catch (Exception e) {
            // Any exception not handled inside a branch ends here: its text goes into errMsg,
            // together with message "0" and status false.
            log.error("{}", e);
            res.put("errMsg", e.getMessage());
            res.put("message", "0");
            res.put("status", false);
            return res;
        }
        // Reached by branches that finished without returning; success is reported even when a
        // branch found nothing to create or update.
        res.put("message", "1");
        return res;
    }

    /**
     * Handles the workflow with the literal id ending in 225 across its nodes: it reads the main
     * row of fto_94 and then, by node, confirms or reassigns tasks, sets the main task's status,
     * creates or updates one task per detail row, or updates a single detail task. Nothing happens
     * for an empty requestid.
     */
    private void createTaskForWF225(Map<String, Object> params, Map<String, Object> res, String requestid, long currentnodeid, SimpleEmployee currentUser, String dataId) {
        if (!requestid.equals("")) {
            //获取表单信息
            String qcnum = "";
            String qrjg = "";
            String updatetype = "";
            String cllx = "";
            String requestname = (String) params.get("requestname");
            String textvalue1 = "";
            String customer = "";
            String resource_n = "";
            String BG_USER_74 = "";
            // qcnum holds the main task id, qrjg decides the path at the confirmation node, cllx
            // gates the status change, and data1 fills dev_latest_finish_date.
            String sql = "select qcnum,qrjg,updatetype,cllx,textvalue1,customer,resource_n,data1 from fto_94 where id = ? ";
            Object[] fQueryParams1 = {dataId};
            Map<String, Object> rowMap = cmDataQueryUtil.workflowQueryOne(sql, fQueryParams1);

            if (rowMap != null) {
                qcnum = Util.null2String(rowMap.get("qcnum"));
                qrjg = Util.null2String(rowMap.get("qrjg"));
                updatetype = Util.null2String(rowMap.get("updatetype"));
                cllx = Util.null2String(rowMap.get("cllx"));
                textvalue1 = Util.null2String(rowMap.get("textvalue1"));
                customer = Util.null2String(rowMap.get("customer"));
                resource_n = Util.null2String(rowMap.get("resource_n"));
                BG_USER_74 = Util.null2String(rowMap.get("data1"));
            }

            //查询明细表信息
            String detailId = "";
            String kfqc = "";
            String BG_USER_01 = "";//开发计划完成日期
            String BG_USER_20 = "";//测试计划完成日期
            String BG_DETECTED_BY = "";//测试人员
            String BG_RESPONSIBLE = "";//开发人员
            log.info("currentnodeid:{},qcnum:{}", currentnodeid, qcnum);
            // When the main row has no task id yet, the kfqc of a detail row is taken and saved
            // back into fto_94, so later nodes read it from the main row.
            if (qcnum.length() == 0) {
                sql = "select id,kfqc,xmfzr,csfzr,kfrq,kfcsrq,sxmk from mxtb_94_dt_0 where is_delete =0 and form_data_id = ? ";
                Object[] fQueryParams2 = {dataId};
                Map<String, Object> mapRow2 = cmDataQueryUtil.workflowQueryOne(sql, fQueryParams2);
                if (mapRow2 != null) {
                    qcnum = Util.null2String(mapRow2.get("kfqc"));
                    sql = "update fto_94 set qcnum = ? where id = ? ";
                    Object[] updateParams = {qcnum, dataId};
                    cmDataQueryUtil.workflowExecute(sql, updateParams);
                }
            }
            // At this node a qrjg of "1" sets the main task to stts "100"; any other value
            // reassigns the developer and tester of the detail task from the detail row.
            if (currentnodeid == 100004140000001285L) {//客户确认结果
                if (qrjg.equals("1")) {
                    Map<String, Object> json = new HashMap<String, Object>();
                    json.put("stts", "100");
                    json.put("taskIds", qcnum);
                    todoTaskProcess.updateTask(json, currentUser);
                } else {//客户不同意本次修复

                    //获取QC并更新层人员，同步工作流相关信息
                    sql = "select id,kfqc,xmfzr,csfzr,kfrq,kfcsrq,sxmk from mxtb_94_dt_0 where is_delete =0 and form_data_id= ? ";
                    Object[] fQueryParams3 = {dataId};
                    Map<String, Object> rowMap1 = cmDataQueryUtil.workflowQueryOne(sql, fQueryParams3);
                    log.info("cmrowMap1:{}", JSON.toJSONString(rowMap1));
                    if (rowMap1 != null) {
                        detailId = Util.null2String(rowMap1.get("id"));
                        kfqc = Util.null2String(rowMap1.get("kfqc"));
                        String csry = Util.null2String(rowMap1.get("csfzr"));
                        BG_DETECTED_BY = hrmCommonRpcUtil.getSimpleEmployee(csry).getName();
                        BG_DETECTED_BY = Util.formatMultiLang(BG_DETECTED_BY, "7");
                        String kfry = Util.null2String(rowMap1.get("xmfzr"));
                        BG_RESPONSIBLE = hrmCommonRpcUtil.getSimpleEmployee(kfry).getName();
                        BG_RESPONSIBLE = Util.formatMultiLang(BG_RESPONSIBLE, "7");

                        // An empty row id or a missing task id leaves everything unchanged at this
                        // node.
                        if (detailId.equals("") || kfqc.equals("") || kfqc.equals("0")) {
                        } else {
                            Map<String, Object> json = new HashMap<String, Object>();
                            json.put("dev_userids", kfry);
                            json.put("dev_usernames", BG_RESPONSIBLE);
                            json.put("test_userids", csry);
                            json.put("test_usernames", BG_DETECTED_BY);
                            json.put("taskIds", kfqc);
                            todoTaskProcess.updateTask(json, currentUser);
                        }
                    }

                }
            } else if (currentnodeid == 100004140000000982L || currentnodeid == 100004140000001270L || currentnodeid == 100004140000005380L) {//客户日常维护、提交、整改
                log.info("cllx:{}",cllx);
                // Only with cllx "1" and a main task id above 500000 is the status set to "60":
                // qcnum "600000" is updated, "400000" is not. A failed update marks res status
                // false and throws, which also skips the automatic run below.
                if (cllx.equals("1") && Util.getLongValue(qcnum) > 500000L) {//提交的客户支持单，将QC状态更新为待打包
                    Map<String, Object> json = new HashMap<String, Object>();
                    json.put("stts", "60");
                    json.put("taskIds", qcnum);
                    WeaResult result = todoTaskProcess.updateTask(json, currentUser);
                    if (!result.isStatus()) {
                        res.put("status", false);
                        throw new RuntimeException("更新QC状态为待打包失败，请重新提交！error");

                    }
                }
                //触发自动打包
                log.info("触发自动打包");
                // Runs at these nodes whether or not the status update happened, as long as
                // nothing threw before.
                autoUpdateAction.execute(params);

            } else if (currentnodeid == 100004140000005252L) {
                //获取表单信息
                String BG_DESCRIPTION = Util.toExcelData(textvalue1);
                // At this node every detail row is processed in id order: rows without a task get
                // a new one linked to the main task qcnum, rows with a task are updated, and
                // afterwards the main task and the main form are refreshed with the collected
                // people.
                String BG_DETECTION_DATE = TimeUtil.getCurrentTimeString();
                String BG_PRIORITY = "3";
                String BG_USER_06 = "0";
                String dev_property = "90";
                String customerId = Util.null2String(customer);
                String discover_type = "10";
                String BG_USER_32 = hrmCommonRpcUtil.getSimpleEmployee(resource_n).getName();
                BG_USER_32 = Util.formatMultiLang(BG_USER_32, "7");
                String BG_BUG_ID_MAIN = "";
                String subnums = "";
                // index counts processed rows; only the first row, when it already has a task,
                // becomes the main task whose description is rewritten after the loop.
                int index = 0;
                String allkfr = "";
                String allcsr = "";
                String kfry = "";
                String csry = "";
                sql = "select id,kfqc,xmfzr,csfzr,kfrq,kfcsrq,sxmk from mxtb_94_dt_0 where is_delete = 0 and form_data_id= ? order by id";
                Object[] fQueryParams = {dataId};
                List<Map<String,Object>> mapList = cmDataQueryUtil.workflowQueryList(sql, fQueryParams);
                log.error("创建任务开发人不存在：{}",JSON.toJSONString(mapList));
                if(CollectionUtils.isNotEmpty(mapList)){
                    for (Map<String,Object> rowMap3:mapList){
                        detailId = Util.null2String(rowMap3.get("id"));
                        kfqc = Util.null2String(rowMap3.get("kfqc"));
                        BG_USER_01 = Util.null2String(rowMap3.get("kfrq"));
                        //开发计划完成日期
                        BG_USER_20 = Util.null2String(rowMap3.get("kfcsrq"));
                        kfry = Util.null2String(rowMap3.get("xmfzr"));
                        BG_RESPONSIBLE = hrmCommonRpcUtil.getSimpleEmployee(kfry).getName();
                        BG_RESPONSIBLE = Util.formatMultiLang(BG_RESPONSIBLE, "7");
                        String sxmk = Util.null2String(rowMap3.get("sxmk"));
                        csry = Util.null2String(rowMap3.get("csfzr"));
                        BG_DETECTED_BY = hrmCommonRpcUtil.getSimpleEmployee(csry).getName();
                        BG_DETECTED_BY = Util.formatMultiLang(BG_DETECTED_BY, "7");
                        String kfr = Util.null2String(rowMap3.get("xmfzr"));
                        String csr = Util.null2String(rowMap3.get("csfzr"));
                        // allkfr and allcsr collect distinct ids; wrapping both sides in commas
                        // keeps "7" from matching inside "17". Rows with developers 7, 8 and 7
                        // give ",7,8", the second 7 being skipped.
                        if (!kfr.equals("") && ("," + allkfr + ",").indexOf("," + kfr + ",") < 0) {
                            allkfr += "," + rowMap3.get("xmfzr");
                        }
                        if (!csr.equals("") && ("," + allcsr + ",").indexOf("," + csr + ",") < 0) {
                            allcsr += "," + rowMap3.get("csfzr");
                        }
                        if (kfry.length() != 0 && csry.length() != 0 && sxmk.length() == 0) {
                        }

                        //qc任务是否存在，存在则更新任务，不存在则新建任务
                        if (detailId.equals("") || kfqc.equals("") || kfqc.equals("0")) {
                            String BG_USER_02 = "";
                            Object[] queryParams = {sxmk};
                            sql = "select mudu,csfzr from formtable_main_178 where id= ? ";
                            Map<String, Object> rowMap2 = cmDataQueryUtil.ebQueryOne(sql, queryParams);
                            if (rowMap2 != null) {
                                BG_USER_02 = Util.null2String(rowMap2.get("mudu"));
                            }
                            // A module without a name falls back to the fixed label, which then
                            // forms the task title as requestname, a dash and the label.
                            BG_USER_02 = BG_USER_02.length() == 0 ? "版本升级" : BG_USER_02;
                            Map<String, Object> json = new HashMap<String, Object>();
                            json.put("stts", TaskSttsEnum.CODING.getE9Val() + "");
                            json.put("title", requestname + "-" + BG_USER_02);
                            json.put("description", BG_DESCRIPTION);
                            json.put("create_time", BG_DETECTION_DATE);
                            json.put("dev_userids", kfry);
                            json.put("dev_usernames", BG_RESPONSIBLE);
                            json.put("test_userids", csry);
                            json.put("test_usernames", BG_DETECTED_BY);
                            json.put("priority", BG_PRIORITY);
                            json.put("sys_module", sxmk);
                            json.put("dev_property", dev_property);
                            json.put("rel_customer", customerId);
                            json.put("dev_difficult", BG_USER_06);
                            json.put("discover_type", discover_type);
                            json.put("dev_plan_finish_date", BG_USER_01);
                            json.put("test_plan_finish_date", BG_USER_20);
                            json.put("create_userid", resource_n);
                            //生成的qc都关联到总任务下
                            json.put("rel_task", qcnum);
                            json.put("dev_latest_finish_date", BG_USER_74);
                            json.put("rel_process", requestid);
                            //日常维护开发人测试人也需要将所有人均关联过去，且标识为是否协同办公
                            json.put("istesting", "3");
                            json.put("rel_customer_manager_id", resource_n);
                            json.put("rel_customer_manager_name", BG_USER_32);
                            Map<String, Object> result = todoTaskProcess.insertTask2(json, currentUser);

                            // A missing tasknumid makes the comparison throw NullPointerException,
                            // which ends the call through execute's outer catch; a positive id
                            // goes into subnums and into kfqc of the detail row.
                            Long aLong = (Long) result.get("tasknumid");
                            if (aLong > 0) {
                                // subnums collects ids separated by spaces, e.g. "101 102 ", and
                                // ends up in the main task's description after the loop.
                                subnums += aLong + " ";
                                Object[] updateParams = {aLong, detailId};
                                sql = "update mxtb_94_dt_0 set kfqc= ? where id = ? ";
                                log.error("创建子qcsql：{}", sql);
                                cmDataQueryUtil.workflowExecute(sql, updateParams);
                            }
                        } else {
                            // An existing task on the first row is taken as the main task;
                            // existing tasks on later rows join subnums. Each existing task, the
                            // first included, is then updated with stts "20".
                            if (index == 0) {
                                BG_BUG_ID_MAIN = kfqc;
                            } else {
                                subnums += kfqc + " ";
                            }
                            Map<String, Object> json = new HashMap<String, Object>();
                            json.put("dev_userids", kfry);
                            json.put("dev_usernames", BG_RESPONSIBLE);
                            json.put("test_userids", csry);
                            json.put("test_usernames", BG_DETECTED_BY);
                            json.put("dev_latest_finish_date", BG_USER_74);
                            json.put("stts","20");
                            // Dates are sent only when filled, so an empty detail date keeps the
                            // task's current value.
                            if(!BG_USER_01.equals("")){
                                json.put("dev_plan_finish_date", BG_USER_01);
                            }
                            if(!BG_USER_20.equals("")){
                                json.put("test_plan_finish_date", BG_USER_20);
                            }
                            json.put("taskIds", kfqc);
                            log.error("更新qc：{}", JSON.toJSONString(json));
                            todoTaskProcess.updateTask(json, currentUser);
                        }

                        index++;
                    }
                }


                log.info("BG_BUG_ID_MAIN:{}", BG_BUG_ID_MAIN);
                if (!BG_BUG_ID_MAIN.equals("")) {
                    // The main task gets the form text plus the list of sub task ids; its
                    // developer and tester are those of the last row processed.
                    String maindesc = Util.toExcelData(textvalue1) + "\n次QC号：" + subnums;
                    Map<String, Object> json = new HashMap<String, Object>();
                    json.put("description", maindesc);
                    json.put("dev_userids", kfry);
                    json.put("dev_usernames", BG_RESPONSIBLE);
                    json.put("test_userids", csry);
                    json.put("test_usernames", BG_DETECTED_BY);
                    json.put("taskIds", BG_BUG_ID_MAIN);
                    log.error("创建任务开发人不存在：{}",JSON.toJSONString(json));
                    todoTaskProcess.updateTask(json, currentUser);
                }

                // The leading comma is cut, turning ",7,8" into "7,8" before it is stored.
                if (!allkfr.equals("")) {
                    allkfr = allkfr.substring(1);
                }
                if (!allcsr.equals("")) {
                    allcsr = allcsr.substring(1);
                }

                // The collected testers fill both mutiresource6 and dbry of the main row, and the
                // collected developers fill kffzr.
                sql = "update fto_94  set kffzr= ? ,mutiresource6= ? ,dbry= ?  where id= ?";
                Object[] updateParams = {allkfr, allcsr, allcsr, dataId};
                log.info("更新主表开发人测试人打包人sql：{}",sql);
                Map<String, Object> updateResult = cmDataQueryUtil.workflowExecute(sql, updateParams);
                log.error("更新主表开发人测试人打包人:{}", updateResult);

            } else if (currentnodeid == e10ValTransBiz.getE10NodeId(5370)) {

                //获取QC并更新层人员，同步工作流相关信息
                String testnames = "";
                // The default query excludes the row holding the main task id; with updatetype "3"
                // it instead excludes rows whose sxmk is 0, and the update below also resets the
                // task to stts "10".
                sql = "select id,kfqc,xmfzr,csfzr,kfrq,kfcsrq,sxmk from mxtb_94_dt_0 where is_delete =0 and form_data_id = ? and kfqc<>?";
                Object[] fQueryParams5 = {dataId, qcnum};
                if ("3".equals(updatetype)) {
                    sql = "select id,kfqc,xmfzr,csfzr,kfrq,kfcsrq,sxmk from mxtb_94_dt_0 where is_delete =0 and form_data_id=? and sxmk<>0";
                    fQueryParams5 = new Object[]{dataId};
                }

                // Only one row is read, so at most one detail task is updated at this node.
                Map<String, Object> rowMap5 = cmDataQueryUtil.workflowQueryOne(sql, fQueryParams5);
                if (rowMap5 != null) {
                    detailId = Util.null2String(rowMap5.get("id"));
                    kfqc = Util.null2String(rowMap5.get("kfqc"));

                    BG_USER_01 = Util.null2String(rowMap5.get("kfrq"));
                    //开发计划完成日期
                    BG_USER_20 = Util.null2String(rowMap5.get("kfcsrq"));
                    String kfry = Util.null2String(rowMap5.get("xmfzr"));
                    BG_RESPONSIBLE = hrmCommonRpcUtil.getSimpleEmployee(kfry).getName();
                    BG_RESPONSIBLE = Util.formatMultiLang(BG_RESPONSIBLE, "7");
                    String csry = Util.null2String(rowMap5.get("csfzr"));
                    BG_DETECTED_BY = hrmCommonRpcUtil.getSimpleEmployee(csry).getName();
                    BG_DETECTED_BY = Util.formatMultiLang(BG_DETECTED_BY, "7");
                    //qc任务存在则更新任务
                    if (detailId.equals("") || kfqc.equals("") || kfqc.equals("0")) {

                    } else {
                        Map<String, Object> json = new HashMap<String, Object>();
                        json.put("dev_userids", kfry);
                        json.put("dev_usernames", BG_RESPONSIBLE);
                        json.put("test_userids", csry);
                        json.put("test_usernames", BG_DETECTED_BY);
                        json.put("dev_plan_finish_date", BG_USER_01);
                        json.put("test_plan_finish_date", BG_USER_20);
                        if ("3".equals(updatetype)) {
                            json.put("stts", "10");
                        }
                        json.put("taskIds", kfqc);
                        todoTaskProcess.updateTask(json, currentUser);
                    }
                }
            }
        }
    }


    /**
     * 创建或更新任务
     *
     * @param requestid
     * @param currentnodeid
     * @param requestName
     * @param currentUser
     * @param dataId
     * @return
     */
    private Long createTaskForWTCL(String requestid, Long currentnodeid, String requestName, SimpleEmployee currentUser, String dataId) {
        String iscreate = "";
        String hrmName = "";
        String othername = "";
        String BG_RESPONSIBLE = "";
        String hrmName2 = "";
        String BG_DETECTED_BY = "";
        String mdId = "";
        String BG_USER_02 = "";
        String BG_USER_32 = "";
        String xmjl = "";
        //项目经理
        String BG_USER_01 = "";
        //预计完成日期
        String BG_USER_07 = "";
        //客户要求完成日期
        String BG_USER_20 = "";
        String customerId = "";
        String BG_USER_74 = "";
        //客户最新修复日期
        String BG_USER_06 = "0";
        String BG_USER_10 = "";
        String BG_DESCRIPTION = "";
        String BG_USER_87 = "";
        String BG_USER_88 = "";
        String qcnumber = "";
        String kfry = "";
        //开发人员
        String csry = "";
        String cjr = "";
        String xiangguanwendang1 = "";
        String attach2 = "";
        // 多文档
        String xgwd = "";
        String patchversion = "";
        String sysversion = "";
        String rel_version = "";
        //问题属性
        String issue_sec_type = "";
        // Reads one row of fto_83 by dataId; developers, testers and manager are comma-separated
        // id lists whose names are joined by getHrms, and integer2 holds the task id once one was
        // created.
        String sql = "select createqc,mutiresource,duorenliziyuan3,mutiresource1,ssxmonly,date6,date5,customer,integer2,gzlgs,textvalue1,data7,resource4,xiangguanwendang1,attach2,tzhxgs,tzgsly,sap1,patchversion,sysversion from fto_83 where id = ?";
        Map<String, Object> map = cmDataQueryUtil.workflowQueryOne(sql, new Object[]{dataId});
        if (map != null) {
            iscreate = Util.null2String(map.get("createqc"));
            kfry = Util.null2String(map.get("mutiresource"));
            hrmName = getHrms(kfry);
            csry = Util.null2String(map.get("duorenliziyuan3"));
            hrmName2 = getHrms(csry);
            xmjl = Util.null2String(map.get("mutiresource1"));
            BG_USER_32 = getHrms(xmjl);
            mdId = Util.null2String(map.get("ssxmonly"));
            BG_USER_01 = Util.null2String(map.get("date6"));
            BG_USER_07 = Util.null2String(map.get("date6"));
            BG_USER_20 = Util.null2String(map.get("date5"));
            customerId = Util.null2String(map.get("customer"));
            qcnumber = Util.null2String(map.get("integer2"));
            // A number stored with a fraction is cut at the first dot, so "123.0" becomes "123"
            // before it is compared and used as a task id.
            qcnumber = qcnumber.replaceAll("\\..*", "");
            BG_USER_10 = Util.null2String(map.get("gzlgs"));
            BG_DESCRIPTION = Util.fromScreen3(Util.null2String(map.get("textvalue1")), 7);
            BG_USER_74 = Util.null2String(map.get("data7"));
            cjr = Util.null2String(map.get("resource4"));
            xiangguanwendang1 = Util.null2String(map.get("xiangguanwendang1"));
            attach2 = Util.null2String(map.get("attach2"));
            BG_USER_87 = Util.null2String(map.get("tzhxgs"));
            BG_USER_88 = Util.null2String(map.get("tzgsly"));
            issue_sec_type = Util.null2String(map.get("sap1"));
            patchversion = Util.null2String(map.get("patchversion"));
            sysversion = Util.null2String(map.get("sysversion"));
            String sysversionName = sysVersionCominfo.getName(sysversion);
            if (sysversionName != null && sysversionName.indexOf(".") > -1) {
                int sysversionNum = Util.getIntValue(sysversionName.substring(0, sysversionName.indexOf(".")));
                if (sysversionNum >= 7) {
                    rel_version = sysversionNum + ".0";
                }
            }
        }

        // Same document merge as in execute: "12" and "34" give "12,34", and an empty side is
        // dropped.
        if (xiangguanwendang1.length() == 0) {
            xgwd = attach2;
        } else if (attach2.length() == 0) {
            xgwd = xiangguanwendang1;
        } else {
            xgwd = xiangguanwendang1 + "," + attach2;
        }

        log.info("currentnodeid:{}", currentnodeid);
        // At this node only adjusted hours are pushed to an existing task, and only when they were
        // entered; nothing is created.
        if (currentnodeid == 100004140000002177L) {//返工
            if (!"".equals(qcnumber) && !"0".equals(qcnumber) && !"".equals(BG_USER_87)) {
                Map<String, Object> json = new HashMap<String, Object>();
                json.put("adjust_hours", BG_USER_87);
                json.put("adjust_reason", BG_USER_88);
                json.put("taskIds", qcnumber);

                todoTaskProcess.updateTask(json, currentUser);
            }
        } else {
            log.info("iscreate:{},qcnumber:{}", iscreate, qcnumber);
            // Work goes on when createqc is "1" or when integer2 already holds a real id, meaning
            // anything except "", "0" or "-1".
            if ("1".equals(iscreate) || (!"".equals(qcnumber) && !"0".equals(qcnumber) && !"-1".equals(qcnumber))) {
                if (!"".equals(othername)) {
                    BG_DESCRIPTION += "<br>此问题由" + othername + "共同负责解决！";
                }
                if (!"".equals(mdId)) {
                    sql = "select mudu from formtable_main_178 where id= ? ";
                    Map<String, Object> map1 = cmDataQueryUtil.ebQueryOne(sql, new Object[]{mdId});
                    if (map1 != null) {
                        BG_USER_02 = Util.null2String(map1.get("mudu"));
                    }
                }

                if (BG_USER_20.equals("") && !"".equals(BG_USER_07)) {
                    BG_USER_20 = TimeUtil.dateAdd(BG_USER_07, 1);
                    int temp = 0;
                    // Same search as in execute: the day after BG_USER_07 moves forward to a
                    // workday, with at most 50 one-day steps before falling back.
                    while (!isWorkday(BG_USER_20, currentUser.getEmployeeId(), currentUser.getTenantKey4Im()) && !"".equals(BG_USER_20)&&temp<50) {
                        temp++;
                        BG_USER_20 = Util.null2String(TimeUtil.dateAdd(BG_USER_20, 1));
                    }
                    if(temp>=50){
                        BG_USER_20 = TimeUtil.dateAdd(BG_USER_07, 1);
                    }
                }
                String BG_DETECTION_DATE = TimeUtil.getCurrentTimeString();
                //发现时间
                String BG_PRIORITY = "3";
                //优先级
                String dev_property = "80";
                //BUG类型
                String discover_type = "10";
                //发现方式
                BG_RESPONSIBLE = hrmName;
                BG_DETECTED_BY = hrmName2;
                String dev_process_change_date = TimeUtil.getCurrentTimeString();

                // Without a real task id the task is created, which here can only happen when
                // createqc is "1"; otherwise the existing task is updated.
                if (StringUtils.isEmpty(qcnumber) || "0".equals(qcnumber) || StringUtils.equals(qcnumber, "-1")) {
                    Map<String, Object> json = new HashMap<String, Object>();
                    json.put("stts", "10");
                    json.put("title", requestName);
                    json.put("description", BG_DESCRIPTION);
                    json.put("create_time", BG_DETECTION_DATE);
                    json.put("dev_userids", kfry);
                    json.put("dev_usernames", BG_RESPONSIBLE);
                    json.put("test_userids", csry);
                    json.put("test_usernames", BG_DETECTED_BY);
                    json.put("priority", BG_PRIORITY);
                    //优先级
                    json.put("dev_plan_finish_date", BG_USER_01);
                    //开发计划完成日期
                    json.put("sys_module", mdId);
                    json.put("dev_property", dev_property);
                    json.put("rel_customer", customerId);
                    json.put("dev_difficult", BG_USER_06);
                    //开发难度
                    json.put("dev_actual_finish_date", BG_USER_07);
                    //实际完成
                    json.put("dev_estimate_hours", BG_USER_10);
                    //预估工时
                    json.put("discover_type", discover_type);
                    json.put("test_plan_finish_date", BG_USER_20);
                    json.put("rel_customer_manager_id", xmjl);
                    json.put("rel_customer_manager_name", BG_USER_32);
                    json.put("create_userid", cjr);
                    json.put("rel_process", requestid);
                    json.put("dev_latest_finish_date", BG_USER_74);
                    // A failing document lookup is logged and leaves rel_doc at -1 instead of
                    // stopping the creation.
                    Long docId = -1L;
                    try {
                        docId = cmDocRpcUtil.getDocId(xgwd);
                    } catch (Exception e) {
                        log.error("{}",e);
                    }
                    json.put("rel_doc", docId);
                    // 处理时间
                    json.put("dev_process_change_date", dev_process_change_date);
                    json.put("rel_version", rel_version);
                    json.put("kb_version", patchversion);
                    log.info("json:{}", JSON.toJSONString(json));
                    // The task is created in the name of the person in resource4, not of the
                    // current user.
                    SimpleEmployee createUser = hrmCommonRpcUtil.getSimpleEmployee(cjr);
                    Map<String, Object> result = todoTaskProcess.insertTask2(json, createUser);
                    log.info("newResult:" + JSONObject.toJSONString(result));
                    Long bugId = (Long) result.get("tasknumid");
                    log.info("bugId：{}",bugId);
                    boolean flag = false;
                    // A null or non-positive id throws, which execute's outer catch reports; a
                    // valid id is saved to integer2 so the next call updates instead of creating.
                    if (bugId!=null&&bugId > 0) {
                        flag = true;
                        sql = "update fto_83 set integer2= ?  where id = ? ";
                        cmDataQueryUtil.workflowExecute(sql, new Object[]{bugId, dataId});

                    }
                    if (!flag) {
                        throw new RuntimeException("创建任务失败！");
                    }
                    return bugId;
                } else {
                    Map<String, Object> json = new HashMap<String, Object>();
                    // The title is the request name plus the module name from formtable_main_178;
                    // an unknown module leaves the title ending in a dash.
                    json.put("title", requestName + "-" + BG_USER_02);
                    json.put("description", BG_DESCRIPTION);
                    json.put("dev_userids", kfry);
                    json.put("dev_usernames", BG_RESPONSIBLE);
                    json.put("test_userids", csry);
                    json.put("test_usernames", BG_DETECTED_BY);
                    json.put("dev_plan_finish_date", BG_USER_01);
                    json.put("sys_module", mdId);
                    json.put("rel_customer", customerId);
                    json.put("dev_difficult", BG_USER_06);
                    json.put("dev_actual_finish_date", BG_USER_07);
                    json.put("dev_estimate_hours", BG_USER_10);
                    json.put("test_plan_finish_date", BG_USER_20);
                    json.put("rel_customer_manager_id", xmjl);
                    json.put("rel_customer_manager_name", BG_USER_32);
                    json.put("dev_latest_finish_date", BG_USER_74);
                    // 处理时间
                    json.put("dev_process_change_date", dev_process_change_date);
                    json.put("taskIds", qcnumber);
                    json.put("rel_version", rel_version);
                    json.put("kb_version", patchversion);
                    // sap1 goes through Util.getIntValue and back to text before it is sent as
                    // issue_sec_type.
                    json.put("issue_sec_type", Util.getIntValue(issue_sec_type) + "");
                    // A false status throws, so the workflow call reports failure through
                    // execute's outer catch.
                    WeaResult weaResult = todoTaskProcess.updateTask(json, currentUser);
                    if (!weaResult.isStatus()) {
                        throw new RuntimeException("更新QC状态信息失败，请重新提交！");
                    }
                }
            }
        }

        // Reached after updates and skipped cases; execute does not use the returned value.
        return 0L;
    }

    /**
     * 创建QC任务
     *
     * @param requestid
     * @param title
     * @param creater
     * @param relative_customers
     * @param gs
     * @return
     */
    public Map<String, Object> createTaskForWf2361(String requestid, String title, String creater, String relative_customers, String gs) {
        // Creates a task that is closed from the start: every date is the current time, the
        // applicant is creator, developer and tester, and a follow-up update sets dev_is_solve and
        // the actual finish and close times. The id is written to xgqc of formtable_main_4087; a
        // missing id throws.
        Map<String, Object> result = new HashMap<String, Object>();
        String relative_customer = relative_customers;
        //根据申请人获取账号
        SimpleEmployee se = hrmRemoteEmployeeService.get(Long.valueOf(creater));
        log.info("SimpleEmployee:{}", JSON.toJSONString(se));
        String create_username = se.getUsername();//获取账号
        //组织taskParaMap参数
        String create_userid = creater + "";
        //申请人
        String currentTimeStr = TimeUtil.getCurrentTimeString();
        String create_time = currentTimeStr;
        //申请时间
        String close_time = currentTimeStr;
        //处理日期:默认当前日期
        String dev_plan_finish_date = currentTimeStr;
        //开发计划日期:默认当前日期
        String test_plan_finish_date = currentTimeStr;
        //测试计划完成日期:默认当前日期
        String test_actual_finish_date = currentTimeStr;
        //测试实际完成日期
        String dev_actual_finish_date = currentTimeStr;
        //开发实际完成日期
        String stts = TaskSttsEnum.CLOSED.getE9Val() + "";
        //状态：直接为关闭
        String discover_type = "10";
        //发现方式
        String sys_module = "52";
        //不需要选
        String dev_property = TaskDevPropertyEnum.BUG.getE9Val() + "";
        //BUG类型
        String priority = "2";
        //优先级
        String dev_userids = creater + "";
        //开发人员
        String dev_usernames = create_username;
        //开发人员名称
        String test_userids = creater + "";
        //测试人员
        String test_usernames = create_username;
        //测试人员名称
        String dev_estimate_hours = gs;
        //预计工时
        String rel_customer = relative_customer;
        //客户名称
        String istesting = "5";
        //是否需要测试处理：不需要测试处理
        String dev_is_solve = "2";

        // 封装参数，创建QC任务
        Map<String, Object> taskParaMap = new HashMap<String, Object>();
        taskParaMap.put("title", title);
        taskParaMap.put("create_userid", create_userid);
        taskParaMap.put("create_time", create_time);
        taskParaMap.put("close_time", close_time);
        taskParaMap.put("dev_plan_finish_date", dev_plan_finish_date);
        taskParaMap.put("test_plan_finish_date", test_plan_finish_date);
        taskParaMap.put("dev_actual_finish_date", dev_actual_finish_date);
        taskParaMap.put("test_actual_finish_date", test_actual_finish_date);
        taskParaMap.put("stts", stts);
        taskParaMap.put("discover_type", discover_type);
        taskParaMap.put("sys_module", sys_module);
        taskParaMap.put("dev_property", dev_property);
        taskParaMap.put("priority", priority);
        taskParaMap.put("dev_userids", dev_userids);
        taskParaMap.put("dev_usernames", dev_usernames);
        taskParaMap.put("test_userids", test_userids);
        taskParaMap.put("test_usernames", test_usernames);
        taskParaMap.put("dev_estimate_hours", dev_estimate_hours);
        taskParaMap.put("rel_customer", rel_customer);
        taskParaMap.put("istesting", istesting);

        taskParaMap.put("rel_process", requestid);

        // 进行创建任务
        Long taskId = todoTaskProcess.insertTask(taskParaMap, se);
        //创建任务成功之后完善信息：完成时间等等
        log.info("taskIdLong:{}", taskId);
        // The follow-up update runs only after a positive id came back, and its result is not
        // checked.
        if (taskId != null && taskId > 0) {
            Map<String, Object> json = new HashMap<>();
            json.put("taskId", taskId + "");
            json.put("dev_is_solve", dev_is_solve);
            json.put("dev_actual_finish_date", dev_actual_finish_date);
            json.put("test_actual_finish_date", test_actual_finish_date);
            json.put("close_time", close_time);
            todoTaskProcess.updateTask(json, se);
            result.put("flag", true);
            // The data id is looked up again from requestid to address the main row for the
            // write-back.
            String dataId = requestIdUtil.getDataId(requestid);
            String sqls = "update formtable_main_4087 set xgqc = ? where id= ? ";
            cmDataQueryUtil.workflowExecute(sqls, new Object[]{taskId, dataId});
        } else {
            throw new RuntimeException("流程创建QC数据出现异常！--api_errormsg:" + result.get("api_errormsg"));
        }
        return result;
    }

    /**
     * Creates one support task per request of formtable_main_3630 and stores its id in rwh. The
     * developer, who is also the tester, comes from kfrycl, hours from gs, customer from Customer
     * and description from wtms; without a row all of them stay empty.
     */
    public void createTaskForWf2244(String requestid, String title, String submitterId) throws Exception {
        String mainTableName = "formtable_main_3630";
        String dev_userids = "";
        String gs = "";
        String rwh = "";
        String customerId = "";
        String wtms = "";

        String querySql = "select * from  formtable_main_3630 where requestid= ? ";
        Map<String, Object> formtable_main_3630_result = cmDataQueryUtil.workflowExecute(querySql, new Object[]{requestid});
        List formtable_main_3630_records = ReturnUtil.getRecords(formtable_main_3630_result);
        if (formtable_main_3630_records.size() > 0) {
            Map mapRow2 = (Map) formtable_main_3630_records.get(0);
            rwh = Util.null2String(mapRow2.get("rwh"));
            // A filled rwh means a task exists already, so the method returns without creating
            // another one.
            if (StringUtils.isNotBlank(rwh)) {
                return;
            }
            dev_userids = Util.null2String(mapRow2.get("kfrycl"));//研发人员处理
            gs = Util.null2String(mapRow2.get("gs"));//工时
            customerId = Util.null2String(mapRow2.get("Customer"));//客户
            wtms = Util.null2String(mapRow2.get("wtms"));//bug描述
        }
        //组织taskParaMap参数
        String dev_usernames = Util.formatMultiLang(Util.null2String(hrmCommonRpcUtil.getSimpleEmployee(dev_userids)), "7");

        //开发人员名称
        String test_userids = dev_userids;
        //测试人员
        String test_usernames = Util.formatMultiLang(Util.null2String(hrmCommonRpcUtil.getSimpleEmployee(test_userids)), "7");
        //测试人员名称
        String currentTimeStr = TimeUtil.getCurrentTimeString();
        String priority = "3";
        //优先级
        String sys_module = "52";
        //不需要选
        String discover_type = "30";
        //发现方式
        String dev_property = TaskDevPropertyEnum.SUPPORT.getE9Val() + "";
        String create_time = currentTimeStr;
        //申请时间
        String dev_plan_finish_date = currentTimeStr;
        //开发计划日期:默认当前日期
        String test_plan_finish_date = currentTimeStr;
        //测试计划完成日期:默认当前日期
        String dev_estimate_hours = gs;
        //预计工时
        String stts = TaskSttsEnum.NEW.getE9Val() + "";
        //状态：新建
        String isTesting = "5";

        Map<String, Object> json = new HashMap<String, Object>();
        json.put("stts", stts);
        json.put("title", title);
        json.put("description", wtms);
        json.put("create_time", create_time);
        json.put("create_userid", submitterId);
        json.put("dev_userids", dev_userids);
        json.put("dev_usernames", dev_usernames);
        json.put("test_userids", test_userids);
        json.put("test_usernames", test_usernames);
        json.put("priority", priority);
        json.put("sys_module", sys_module);
        json.put("dev_property", dev_property);
        json.put("discover_type", discover_type);
        json.put("dev_plan_finish_date", dev_plan_finish_date);
        json.put("test_plan_finish_date", test_plan_finish_date);
        json.put("dev_estimate_hours", dev_estimate_hours);
        json.put("istesting", isTesting);
        json.put("rel_process", requestid);
        json.put("rel_customer", customerId);
        SimpleEmployee currentUser = (SimpleEmployee) UserContext.getCurrentUser();
        // The user held in UserContext acts for the creation; the id is stored only when its int
        // value is positive.
        Long result = todoTaskProcess.insertTask(json, currentUser);
        if (result != null) {
            int BG_BUG_ID = result.intValue();
            if (BG_BUG_ID > 0) {
                cmDataQueryUtil.workflowExecute("update formtable_main_3630 set rwh = ? where requestid= ? ", new Object[]{BG_BUG_ID, requestid});

            }
        }

    }

    /**
     * 流程创建QC任务数据：售前支持申请
     *
     * @param requestid
     * @param customerId
     * @param sqr
     * @param xjr
     * @param pggs
     * @param xmdqqkms
     * @param yjsxsj
     * @param title
     */
    private void createTaskForWf1796(String requestid, String customerId, int sqr, String xjr, String pggs,
                                     String xmdqqkms, String yjsxsj, String title) throws Exception {
        // Creates one presales task per request of formtable_main_2259, with a fixed tester,
        // module and type, and stores its id in qc; the customer's system record supplies the
        // version fields.
        String mainTableName = "formtable_main_2259";
        String qc = "";
        String querySql = "select * from " + mainTableName + " where requestid = ? ";
        Map<String, Object> formtable_main_2259_result = cmDataQueryUtil.workflowExecute(querySql, new Object[]{requestid});
        List formtable_main_2259_records = ReturnUtil.getRecords(formtable_main_2259_result);
        if (formtable_main_2259_records.size() > 0) {
            Map mapRow2 = (Map) formtable_main_2259_records.get(0);
            qc = Util.null2String(mapRow2.get("qc"));
        }
        // A filled qc means a task exists already, so the method returns without creating another
        // one.
        if (StringUtils.isNotBlank(qc)) {
            return;
        }
        String currentTimeStr = TimeUtil.getCurrentTimeString();
        String description = xmdqqkms;
        String create_time = currentTimeStr;
        String create_userid = sqr + "";
        //申请人
        String dev_userids = xjr;
        //BUG处理人
        String dev_usernames = Util.formatMultiLang(Util.null2String(hrmCommonRpcUtil.getSimpleEmployee(dev_userids)), "7");
        //开发人员名称
        String test_userids = "2721";
        //测试人员
        String test_usernames = Util.formatMultiLang(Util.null2String(hrmCommonRpcUtil.getSimpleEmployee(test_userids)), "7");
        //测试人员名称
        String priority = "3";
        //优先级
        String sys_module = "85";
        //系统模块：售前支持申请
        String dev_property = TaskDevPropertyEnum.CUSTOMER_DEMAND.getE9Val() + "";
        //BUG类型
        String discover_type = "10";
        String dev_plan_finish_date = yjsxsj;
        //开发计划日期
        String test_plan_finish_date = yjsxsj;
        //测试计划完成日期
        String dev_estimate_hours = pggs;
        //预计工时
        String istesting = "5";
        //是否需要测试处理：不需要测试处理

        String patchversionId = "";
        String rel_version = "";
        //预估QB版本;
        String sysVersionId = "";
        //预估OA版本

        // 获取客户系统信息的相关版本情况:根据客户获取客户的CominfoID，然后根据CominfoID获取绑定的patchVersionID。
        Map<String, Object> CE_CustomerSystemRecord_result = cmDataQueryUtil.ebExecute("select sysVersionId1 sysVersionId,patchVersionI1 patchVersionId from uf_CE_CustomerSystemRecord t where (t.deleted1=0 or t.deleted1 is null ) and t.is_delete= 0 and customerId1 = ?", new Object[]{customerId});
        // The first live customer-system record of the customer supplies the system and patch
        // version ids; without one both stay empty, and so does rel_version.
        List CE_CustomerSystemRecord_records = ReturnUtil.getRecords(CE_CustomerSystemRecord_result);
        if (CE_CustomerSystemRecord_records.size() > 0) {
            Map mapRow2 = (Map) CE_CustomerSystemRecord_records.get(0);
            patchversionId = Util.null2String(mapRow2.get("patchVersionId"));
            sysVersionId = Util.null2String(mapRow2.get("sysVersionId"));
        }
        new PatchVersionCominfo();
        String sysversionName = sysVersionCominfo.getName(sysVersionId);
        // Same rule as in execute: a system version named "8.1" gives rel_version "8.0", while a
        // major number below 7 gives nothing.
        if (sysversionName != null && sysversionName.indexOf(".") > -1) {
            int sysversionNum = Util.getIntValue(sysversionName.substring(0, sysversionName.indexOf(".")));
            if (sysversionNum >= 7) {
                rel_version = sysversionNum + ".0";
            }
        }

        // 封装参数，创建QC任务
        Map<String, Object> json = new HashMap<String, Object>();
        json.put("stts", "10");
        json.put("title", title);
        json.put("description", description);
        json.put("create_time", create_time);
        json.put("create_userid", create_userid);
        json.put("dev_userids", dev_userids);
        json.put("dev_usernames", dev_usernames);
        json.put("test_userids", test_userids);
        json.put("test_usernames", test_usernames);
        json.put("priority", priority);
        json.put("sys_module", sys_module);
        json.put("dev_property", dev_property);
        json.put("discover_type", discover_type);
        json.put("dev_plan_finish_date", dev_plan_finish_date);
        json.put("test_plan_finish_date", test_plan_finish_date);
        json.put("rel_process", requestid);
        json.put("dev_estimate_hours", dev_estimate_hours);
        json.put("rel_customer", customerId);
        json.put("istesting", istesting);
        json.put("rel_version", rel_version);
        json.put("kb_version", patchversionId);

        SimpleEmployee currentUser = (SimpleEmployee) UserContext.getCurrentUser();
        Long taskId = todoTaskProcess.insertTask(json, currentUser);
        // The new id is written to qc only when it is positive; a failed creation leaves the form
        // unchanged and raises nothing.
        if (taskId != null && taskId > 0) {
            cmDataQueryUtil.workflowExecute("update " + mainTableName + " set qc = ? where requestid= ?", new Object[]{taskId, requestid});

        }
    }

    /**
     * QC任务创建：需求需求点信息登记单
     *
     * @param requestid
     * @param create_userid
     * @param title
     * @param description
     * @param rel_doc
     */
    private void createTaskForWF2069(String requestid, String create_userid, String title, String description,
                                     String rel_doc) throws Exception {
        // The user held in UserContext acts for the creation; developer and tester are one fixed
        // id, and the customer is fixed as well.
        SimpleEmployee currentUser = (SimpleEmployee) UserContext.getCurrentUser();

        String mainTableName = "formtable_main_3025";
        String rwid = "";
        //校验数据是否存在 begin
        String querySql = "select * from " + mainTableName + " where requestid= ? ";
        Map<String, Object> formtable_main_3025_result = cmDataQueryUtil.workflowExecute(querySql, new Object[]{requestid});
        List formtable_main_3025_records = ReturnUtil.getRecords(formtable_main_3025_result);
        // A filled rwh means a task exists already, so the method returns without creating another
        // one.
        if (formtable_main_3025_records.size() > 0) {
            Map mapRow2 = (Map) formtable_main_3025_records.get(0);
            rwid = Util.null2String(mapRow2.get("rwh"));
            if (StringUtils.isNotBlank(rwid)) {
                return;
            }
        }
        //校验数据是否存在 end
        String dev_userids = "6607";
        String dev_usernames = Util.formatMultiLang(Util.null2String(hrmCommonRpcUtil.getSimpleEmployee(dev_userids)), "7");

        //开发人员名称
        String test_userids = dev_userids;
        //测试人员
        String test_usernames = Util.formatMultiLang(Util.null2String(hrmCommonRpcUtil.getSimpleEmployee(test_userids)), "7");
        //测试人员名称
        String currentTimeStr = TimeUtil.getCurrentTimeString();
        String priority = "3";
        //优先级
        String sys_module = "52";
        //不需要选
        String discover_type = "30";
        //发现方式
        String dev_property = TaskDevPropertyEnum.TECH_DEPT_TASK.getE9Val() + "";
        //需求设计类型
        String create_time = currentTimeStr;
        //申请时间
        String dev_plan_finish_date = currentTimeStr;
        //开发计划日期:默认当前日期
        String test_plan_finish_date = currentTimeStr;
        //测试计划完成日期:默认当前日期
        String dev_estimate_hours = "1";
        //预计工时
        String stts = TaskSttsEnum.NEW.getE9Val() + "";
        //状态：新建
        String istesting = "3";
        //是否需要测试处理
        String rel_customer = "983290";//关联客户：固定值

        Map<String, Object> json = new HashMap<String, Object>();
        json.put("stts", stts);
        json.put("title", title);
        json.put("description", description);
        json.put("create_time", create_time);
        json.put("create_userid", create_userid);
        json.put("dev_userids", dev_userids);
        json.put("dev_usernames", dev_usernames);
        json.put("test_userids", test_userids);
        json.put("test_usernames", test_usernames);
        json.put("priority", priority);
        json.put("sys_module", sys_module);
        json.put("dev_property", dev_property);
        json.put("discover_type", discover_type);
        json.put("dev_plan_finish_date", dev_plan_finish_date);
        json.put("test_plan_finish_date", test_plan_finish_date);
        json.put("dev_estimate_hours", dev_estimate_hours);
        json.put("istesting", istesting);
        json.put("rel_process", requestid);
        json.put("rel_customer", rel_customer);

        Long result = todoTaskProcess.insertTask(json, currentUser);
        if (result != null) {
            int taskId = result.intValue();
            if (taskId > 0) {
                // The new id is stored in rwh only when its int value is positive.
                cmDataQueryUtil.workflowExecute("update " + mainTableName + " set rwh = ? where requestid= ?", new Object[]{taskId, requestid});
            }
        }
    }

    /**
     * 其他支持类型-创建任务
     *
     * @param requestid
     * @param title
     * @param sqsy
     * @param submitterId
     * @param dataId
     * @param userid
     */
    public void createTaskForWF258(String requestid, String title, String sqsy,
                                   String submitterId, String dataId, String userid) throws Exception {
        // Creates one support task per row of formtable_main_13, with a fixed developer who is
        // also the tester, and stores its id in rwid.
        String mainTableName = "formtable_main_13";
        String rwid = "";
        //校验数据是否存在 begin
        String querySql = "select * from " + mainTableName + " where id= ?";
        Map<String, Object> map = cmDataQueryUtil.workflowQueryOne(querySql, new Object[]{dataId});
        if (map != null) {
            // A filled rwid means a task exists already, so the method returns without creating
            // another one.
            rwid = Util.null2String(map.get("rwid"));
            if (StringUtils.isNotBlank(rwid)) {
                return;
            }
        }
        //校验数据是否存在 end
        String dev_userids = "6491435405316069370";
        String dev_usernames = Util.formatMultiLang(Util.null2String(hrmCommonRpcUtil.getSimpleEmployee(dev_userids)), "7");
        //开发人员名称
        String test_userids = dev_userids;
        //测试人员
        String test_usernames = Util.formatMultiLang(Util.null2String(hrmCommonRpcUtil.getSimpleEmployee(test_userids)), "7");
        //测试人员名称
        String currentTimeStr = TimeUtil.getCurrentTimeString();
        String priority = "3";
        //优先级
        String sys_module = "52";
        //不需要选
        String discover_type = "30";
        //发现方式
        String dev_property = TaskDevPropertyEnum.SUPPORT.getE9Val() + "";
        //BUG类型
        String create_time = currentTimeStr;
        //申请时间
        String dev_plan_finish_date = currentTimeStr;
        //开发计划日期:默认当前日期
        String test_plan_finish_date = currentTimeStr;
        //测试计划完成日期:默认当前日期
        String dev_estimate_hours = "0.1";
        //预计工时
        String stts = TaskSttsEnum.NEW.getE9Val() + "";
        //状态：新建
        Map<String, Object> json = new HashMap<String, Object>();
        json.put("stts", stts);
        json.put("title", title);
        json.put("description", sqsy);
        json.put("create_time", create_time);
        json.put("create_userid", submitterId);
        json.put("dev_userids", dev_userids);
        json.put("dev_usernames", dev_usernames);
        json.put("test_userids", test_userids);
        json.put("test_usernames", test_usernames);
        json.put("priority", priority);
        json.put("sys_module", sys_module);
        json.put("dev_property", dev_property);
        json.put("discover_type", discover_type);
        json.put("dev_plan_finish_date", dev_plan_finish_date);
        json.put("test_plan_finish_date", test_plan_finish_date);
        json.put("dev_estimate_hours", dev_estimate_hours);
        json.put("istesting", "5");
        //是否协同办公
        json.put("rel_process", requestid);

        // The actor is the employee behind the userid execute received, not the UserContext user.
        SimpleEmployee simpleEmployee = hrmCommonRpcUtil.getSimpleEmployee(userid);
        Long taskId = todoTaskProcess.insertTask(json, simpleEmployee);
        // A null or non-positive id throws, and execute's catch answers with message "0".
        if (taskId != null) {
            if (taskId > 0) {
                String sql = "update " + mainTableName + " set rwid = ? where id= ?";
                Object[] params = {taskId, dataId};
                cmDataQueryUtil.workflowExecute(sql, params);
            } else {
                throw new RuntimeException("流程创建QC数据出现异常！--api_errormsg:");
            }
        } else {
            throw new RuntimeException("流程创建QC数据出现异常！--api_errormsg:");
        }
    }

    /**
     * 获取客户信息：包括补丁版本和OA版本
     *
     * @param customerid
     * @return
     * @throws Exception
     */
    public String[] getCustomerInfo(String customerid) throws Exception {
        // Reads the first live customer-system record; the second element is the system version's
        // major number plus ".0", e.g. "9.0.2" gives "9.0", with no lower bound. An empty customer
        // id returns two empty strings.
        String BG_USER_05 = "";//客户信息
        String BG_USER_73 = "";//版本信息
        if (!"".equals(customerid)) {
            String querySQL = "select upgradePath1 upgradePath,sysversionid1 sysVersionId,patchversioni1 patchVersionId from uf_CE_CustomerSystemRecord t where (t.deleted1=0 or t.deleted1 is null ) and customerId1 = ?";
            Object[] queryParams = {customerid};
            Map<String, Object> formtable_main_13_result = cmDataQueryUtil.ebExecute(querySQL, queryParams);
            List formtable_main_13_records = ReturnUtil.getRecords(formtable_main_13_result);
            if (formtable_main_13_records.size() > 0) {
                Map mapRow2 = (Map) formtable_main_13_records.get(0);
                SysVersionCominfo SysVersionCominfo1 = new SysVersionCominfo();
                PatchVersionCominfo PatchVersionCominfo1 = new PatchVersionCominfo();
                BG_USER_05 = Util.null2String(mapRow2.get(1));
                String sysVersion = SysVersionCominfo1.getName(Util.null2String(mapRow2.get("sysVersionId")));
                String patchVersion = PatchVersionCominfo1.getName(Util.null2String(mapRow2.get("patchVersionId")));//补丁版本（用不上）
                if (sysVersion != null && sysVersion.indexOf(".") > -1) {
                    BG_USER_73 = sysVersion.substring(0, sysVersion.indexOf(".")) + ".0";
                }
            }
        }
        return new String[]{BG_USER_05, BG_USER_73};
    }

    /**
     * 获取人员信息姓名
     *
     * @param hrmid
     * @return
     */
    public String getHrms(String hrmid) {
        // Joins the names of a comma-separated id list with commas, one HRM lookup per id; null or
        // empty input returns "".
        String hrmName = "";
        if (hrmid != null && hrmid.length() > 0) {
            List hrmidlist = Util.TokenizerString(hrmid, ",");
            for (int j = 0; j < hrmidlist.size(); j++) {
                hrmName += "," + Util.null2String(hrmCommonRpcUtil.getSimpleEmployee((String) hrmidlist.get(j)).getName());
            }
            // Names are appended with a leading comma, which is cut once at the end: ids "5,6"
            // give the two names separated by one comma.
            hrmName = hrmName.startsWith(",") ? hrmName.substring(1) : hrmName;
        }
        return hrmName;
    }

    /**
     * 从流程标题中提取关联的需求id
     * @param requestid
     * @return
     */
    public String getRelDemandIds(String requestid) {
        // Reads the request title from workflow_requestbase; without a row the result is "".
        String sql = "select requestname from workflow_requestbase where  requestid = ?";
        String demandIds = "";
        Map<String, Object> workflow_requestbase_result = cmDataQueryUtil.workflowExecute(sql, new Object[]{requestid});
        List workflow_requestbase_records = ReturnUtil.getRecords(workflow_requestbase_result);
        if (workflow_requestbase_records.size() > 0) {
            Map mapRow2 = (Map) workflow_requestbase_records.get(0);
            String requestname = (String) mapRow2.get("requestname");
            demandIds = getDemandIdsFromTitle(requestname);
        }
        return demandIds;
    }

    public static String getDemandIdsFromTitle(String requestname) {
        String demandIds = "";
        if (StringUtils.isNotBlank(requestname)) {
            // Only the first pair of 【 and 】 is used, and 、 becomes a comma: "【12、34】fix" gives
            // "12,34". A missing bracket gives "", and a 】 before the first 【 makes substring
            // throw StringIndexOutOfBoundsException.
            int start = requestname.indexOf("【");
            int end = requestname.indexOf("】");
            if (start != -1 && end != -1) {
                demandIds = requestname.substring(start + 1, end);
                demandIds = demandIds.replace("、",",");
            }
        }
        return demandIds;
    }

    /**
     * 判断是否是工作日
     *
     * @param currentDate
     * @param employeeId
     * @param tenantKey
     * @return
     */
    private boolean isWorkday(String currentDate, Long employeeId, String tenantKey) {
        // 先确认是否为工作日
        List<Long> emps = Collections.singletonList(employeeId);
        // The date string must follow yyyy-MM-dd; the attendance service is asked about that
        // single day for one employee.
        Date start = TimeUtil.getString2Date(currentDate, "yyyy'-'MM'-'dd");
        Map<Long, Map<String, AttendDayType>> dayTypeMap = remoteAttendService.queryDayType(emps, start, start, tenantKey);
        // Missing data throws, which ends the caller's workday search and the whole call.
        if (dayTypeMap == null || dayTypeMap.get(employeeId) == null) {
            throw new RuntimeException("获取是否工作日信息异常");
        }
        // The day type is looked up by the same date string, and a missing entry for that key
        // throws NullPointerException; only a type whose message equals WORK's counts as a
        // workday.
        String dayType = dayTypeMap.get(employeeId).get(currentDate).getMsg();
        return AttendDayType.WORK.getMsg().equals(dayType);
    }


}
