/*
 * Counts how often the developers assigned to a workflow request change across modules, keeps that
 * history in form tables, and, once the count passes configured thresholds, gathers the people
 * involved into one IM group and posts a notice there. execute turns the incoming parameter map
 * into a ProblemSupportParam plus a smaller map, and doRemind passes them to doNewRemind.
 * doNewRemind builds the developer timeline from the workflow's operation list (getAllDeveloper),
 * reconciles stored detail rows against it (reWork), counts changes, messages the group and
 * finally writes the new rows through saveExecLog. The main log row and its detail rows are read
 * through EBuilder form queries and also through raw SQL via DatabaseUtil, and several steps first
 * reset and then set conflict flags, so the order of those calls matters. The only instance state
 * is isForward, set through its setter and read on every execute.
 */
package com.zalmevel.seconddev.jrkcustom.problem.action;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.common.form.api.rest.data.FormDataRest;
import com.zalmevel.common.form.dto.data.FormDataDetailDto;
import com.zalmevel.common.form.dto.data.FormDataDto;
import com.zalmevel.common.hrm.domain.organization.HrmEmpRelationCondition;
import com.zalmevel.common.hrm.domain.organization.style.HrmEmpRelationType;
import com.zalmevel.common.hrm.entity.employee.HrmEmpLink;
import com.zalmevel.common.hrm.service.HrmCommonEmployeeService;
import com.zalmevel.ebuilder.form.client.entity.field.ModuleField;
import com.zalmevel.ebuilder.form.client.service.emobile.IEtFormDatasetService;
import com.zalmevel.ebuilder.teams.etform.base.query.ConditionTreeDto;
import com.zalmevel.em.msg.api.dto.AtTarget;
import com.zalmevel.em.msg.api.dto.MsgEntity;
import com.zalmevel.em.msg.api.rest.AssembleMsgRest;
import com.zalmevel.em.msg.api.vo.ImUserVo;
import com.zalmevel.em.msg.api.vo.MsgDataInfoVo;
import com.zalmevel.esb.api.rpc.EsbRpcRemoteInterface;
import com.zalmevel.framework.rpc.annotation.RpcReference;
import com.zalmevel.seconddev.jrkcustom.util.BaseUtil;
import com.zalmevel.seconddev.jrkcustom.util.DatabaseUtil;
import com.zalmevel.seconddev.cm.component.ImUtilComponent;
import com.zalmevel.seconddev.cm.util.JrkUtil;
import com.zalmevel.seconddev.jrkcustom.util.ProblemSupportUtil;
import com.zalmevel.teams.domain.EntityType;
import com.zalmevel.teams.domain.department.SimpleDepartment;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.entity.permission.WeaQueryParam;
import com.zalmevel.teams.service.share.WeaCommShareService;
import com.zalmevel.workflow.common.constant.core.flow.OperateRemarkEnum;
import com.zalmevel.workflow.common.util.OrgUtil;
import com.zalmevel.workflow.core.api.rest.flow.WfcOperateDataRest;
import com.zalmevel.workflow.core.api.rest.flow.entity.operate.WfcOperateEntityDto;

import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Spring bean registered under an explicit name and exposed as an ESB remote action, so
 * execute(params) is the single entry point. With Spring's default singleton scope, the isForward
 * property is shared by every call that reaches this bean.
 */
@Service("jrkCustom_developerChangeAction")
public class MultiDeveloperChangeAction implements EsbRpcRemoteInterface {
    /**
     * Builds EBuilder condition trees and runs form queries (getConditionRootDto,
     * getConditionTreeDto, getDatas) for the log, the configuration rows and the group lookup.
     */
    @Autowired
    BaseUtil baseUtil;
    /**
     * Supplies isRemindCustom, the customer check that can end doNewRemind before anything is
     * written.
     */
    @Autowired
    private ProblemSupportUtil problemSupportUtil;
    /**
     * IM helper that resolves the tenant's cid and creates or joins the chat group in doNewRemind.
     */
    @Autowired
    private ImUtilComponent jrkComUtil;
    /**
     * Used to look up an employee's direct superior, both when climbing the reporting line and
     * when replacing people who have left.
     */
    @Autowired
    private HrmCommonEmployeeService hrmCommonEmployeeService;
    /**
     * Runs plain SQL text against a named backend service; this class targets
     * "weaver-workflow-core-service" for the workflow form and "weaver-ebuilder-form-service" for
     * the log tables.
     */
    @Autowired
    private DatabaseUtil databaseUtil;
    /**
     * Supplies the list of workflow operations from which getAllDeveloper builds the developer
     * timeline.
     */
    @RpcReference(group = "workflow")
    private WfcOperateDataRest wfcOperateDataRest;
    /**
     * Sends both IM messages (the workflow card and the text with mentions) to the group.
     */
    @RpcReference
    private AssembleMsgRest assembleMsgRest;
    /**
     * Supplies field metadata for mapping data keys to field ids, and saves EBuilder form data for
     * every insert into the log forms.
     */
    @RpcReference(group = "ebuilderform")
    private IEtFormDatasetService iEtFormDatasetService;
    /**
     * Called only from saveFieldData.
     */
    @RpcReference(group = "workflow")
    private FormDataRest formDataRest;
    /**
     * Grants the chat group access to the workflow request after the group is created or joined.
     */
    @RpcReference(group = "weaver.common.share.workflow")
    private WeaCommShareService weaCommShareService;
    /**
     * Every trace in this class is written at error level, including routine progress messages.
     */
    private final Logger logger = LoggerFactory.getLogger(this.getClass());
    /**
     * Read by execute and passed down as befForward. When it equals "1", doNewRemind does not add
     * the form's current developer list as a new timeline entry and instead writes the first
     * timeline entry back to the form; any other value, including null, adds the form's list.
     */
    private String isForward;

    /**
     * Bean getter for isForward; nothing in the flow reads it through this getter.
     */
    public String getIsForward() {
        return isForward;
    }

    /**
     * Bean setter for isForward; the value persists on the instance and is used by every later
     * execute.
     */
    public void setIsForward(String isForward) {
        this.isForward = isForward;
    }

    /**
     * Entry point: reads userId, requestId and nodeId from the map, stamps the current time,
     * builds both parameter holders and returns a map whose api_status comes from doRemind. If
     * anything below throws, the exception leaves this method and no map is returned.
     */
    @Override
    public Map<String, Object> execute(Map<String, Object> params) {

        logger.error("========MultiDeveloperChangeAction begin=======");
        Map<String, Object> apidatas = new HashMap<>();
        // Preset to "0" but overwritten two steps later by doRemind's result, so a returned map
        // carries "1".
        apidatas.put("api_status", "0");
        long userId = JrkUtil.getLongValue(params.get("userId"));
        long requestId = JrkUtil.getLongValue(params.get("requestId"));
        long nodeId = JrkUtil.getLongValue(params.get("nodeId"));
        //当前操作时间
        String nowTime=getCurrentDateTimeString();
        //获取流程标题
        String requestName=JrkUtil.null2String(params.get("requestName"));
        // Copies thresholds, message templates and fixed ids from the raw map; all numeric values
        // are converted with JrkUtil here, once.
        ProblemSupportParam problemParam=initParam(params);
        // Keeps only the keys the later steps read, so the rest of the flow works on a smaller
        // map.
        Map<String, Object> otherParams=initOtherParams(params);
        // The isForward field is read here; its value is whatever the setter last stored on this
        // bean.
        String apiStatus=doRemind(requestId,nodeId,nowTime,requestName,problemParam,isForward,otherParams,userId);
        apidatas.put("api_status", apiStatus);
        return apidatas;
    }

    /**
     * Public orchestration step that execute and callers outside this flow can invoke with their
     * own parameters. It decides the statistics mode, checks whether the current node should
     * trigger work, and only then runs doNewRemind on the developer node ids for that mode.
     */
    public String doRemind(long requestId, long currentNodeId, String nowTime,String requestName,ProblemSupportParam problemParam,String befForward,Map<String, Object> otherParams,long userId) {
        // Reads the mode flag from the request's main log row; when no row exists yet the mode is
        // treated as new.
        boolean isNew=isNewStatistics(requestId,befForward,otherParams,userId);
        // In the old mode, work happens only when the current node is the technician node. For
        // example, with isNew false, technicianNodeId 10 and currentNodeId 12, nothing is done and
        // "1" is returned.
        if (isRemindNext(currentNodeId,isNew,otherParams)){
            // New mode watches two nodes (technician and auto-receive); old mode watches only the
            // technician node.
            List<Long> nodeIdList=getDevNodeIds(isNew,otherParams);
            doNewRemind(requestId,nodeIdList,nowTime,requestName,problemParam,befForward,isNew,otherParams,userId);
        }
        // Reports success when it returns; failures inside are only logged, except a failed
        // lookup of the workflow operations, which stops the run with an exception.
        return "1";
    }

    //退回的时候删除开发队列中最后大于当前时间的记录
    public void doWithdraw(long requestId,List<Long> nodeIdList,long userId,Map<String, Object> otherParams) {
        // Rebuilds the timeline without a fresh form entry, so only workflow history decides how
        // many developer entries remain.
        Map<String, List<Long>> operaters = new HashMap<>();
        List<String> timelines=new ArrayList<>();
        // isEnd true keeps the first matching operation, unlike the reminder path, which drops it.
        getAllDeveloper(requestId, nodeIdList, operaters, timelines, userId,true);
        // Both lookups must happen before reWork, which compares the stored rows with the rebuilt
        // timeline.
        Map<String, String> log=queryMultiDeveloperLog(requestId);
        List<Map<String,String>> detailLogs=queryMultiDeveloperDetailLog(requestId);
        // With hasNew false, reWork invalidates only rows whose stored allnum is larger than the
        // current entry count, then runs reComp on the rows that remain to recompute the conflict
        // flags and the main log.
        reWork(operaters,timelines,log,detailLogs,false,userId,otherParams);
    }

    /**
     * Main flow for one change. It gathers the developer timeline, trims stored rows that are now
     * ahead of it, decides from the newest stored row whether the module moved to a different
     * team, and, above the frnum threshold, creates or joins the IM group, shares the request and
     * sends two messages. It always ends with saveExecLog so the change is recorded whether or not
     * a message went out; the one early exit is a failed customer check.
     */
    public String doNewRemind(long requestId, List<Long> nodeIdList, String nowTime,String requestName,ProblemSupportParam problemParam,String befForward,boolean isNew,Map<String, Object> otherParams,long userId) {

        Map<String, List<Long>> operaters = new HashMap<>();
        List<String> timelines=new ArrayList<>();

        // This person creates the group, joins others into it and is the sender of both messages.
        long qzcjr=problemParam.getQzcjr();
        // Converted here but only forwarded to saveExecLog, which passes it on without using it.
        long logModeId=JrkUtil.getLongValue(problemParam.getLogModeId());
        long shareId=0;
        //问题提出人
        long bt_wttjr=0;
        //问题归属的模块
        long bt_mk=0;
        //模块负责人/经理

        long bt_mkfzr=0;
        //模块处理人
        String bt_mkclr="";
        String reqCreateDate="";
        String reqCreateTime="";
        String customer=JrkUtil.null2String(otherParams.get("customer"));
        // Starts as the request creator; if that is zero or negative when a message is due, it
        // falls back to ZJF.
        shareId=JrkUtil.getLongValue(otherParams.get("creater"));


        // Customer gate: on failure nothing is queried, sent or written for this call.
        if(!problemSupportUtil.isRemindCustom(customer)){
            logger.error("{}:  执行  txtRe =》 客户名称校验未通过：{}",this.getClass(),customer);
            return "1";
        }
        // Values from the form, read by their field keys; they feed the message recipients and the
        // log rows.
        bt_wttjr=JrkUtil.getLongValue(otherParams.get("resource4"));
        bt_mk=JrkUtil.getLongValue(otherParams.get("ssxmonly"));
        bt_mkfzr=JrkUtil.getLongValue(otherParams.get("helpresouce"));
        bt_mkclr=JrkUtil.null2String(otherParams.get("mutiresource"));
        // convertToDate and convertToTime need exactly "yyyy-MM-dd HH:mm:ss"; an empty or
        // differently shaped createDateTime throws DateTimeParseException here, before any write.
        reqCreateDate=convertToDate(JrkUtil.null2String(otherParams.get("createDateTime")));
        reqCreateTime=convertToTime(JrkUtil.null2String(otherParams.get("createDateTime")));

        // Unless isForward is "1", the form's current developers become the first timeline entry,
        // keyed by the current time. For example, mutiresource "11,12" gives operaters {now:
        // [11,12]} and timelines [now].
        if(!"1".equals(befForward)){
            getNewDeveloper(nowTime,operaters ,timelines,otherParams);
        }
        // Appends the workflow history after any entry added above; the first matching operation
        // is skipped because isEnd is false.
        getAllDeveloper(requestId, nodeIdList, operaters, timelines, userId,false);
        // When isForward is "1", no form entry was added, so the earliest workflow entry is at
        // index 0 and its developers overwrite the form field.
        if("1".equals(befForward)){
            updateKfry(requestId,operaters,timelines);
        }
        // Names of the current developers joined with commas, falling back to the module lead's
        // name when there are none; only used in message titles.
        String clrName=getUserNames(bt_mkclr);
        if("".equals(clrName)){
            clrName=getUserName(bt_mkfzr);
        }
        // Read before reWork because reWork needs both the main row (null when none exists) and
        // all valid detail rows, newest first.
        Map<String,String> log=queryMultiDeveloperLog(requestId);
        logger.error("{}:  执行  txtRe =》 MultiDeveloperChangeAction log {} ", this.getClass(), JSON.toJSONString(log));
        List<Map<String,String>> detailLogs=queryMultiDeveloperDetailLog(requestId);
        logger.error("{}:  执行  txtRe =》 MultiDeveloperChangeAction before detailLogs {} ", this.getClass(), JSON.toJSONString(detailLogs));
        // Replaces the list with the rows that survive trimming, so every count below ignores rows
        // that the timeline no longer supports.
        detailLogs=reWork(operaters,timelines,log,detailLogs,true,userId,otherParams);
        logger.error("MultiDeveloperChangeAction after detailLogs = "+detailLogs);


        // Manager ids from configuration; never empty because a fixed fallback id is added when
        // the configuration yields none.
        List<Long> mgrs=getMgrUserids();
        // Subcompany ids allowed for reminders; they limit both the module leads and the
        // reporting-line walk.
        List<Long> subIdList=getRemindSubIdList();

        //根据分部过滤出经理
        List<Long> mkfzrs=getMkfzrs(subIdList,otherParams);
        // Number of stored module changes: rows whose isSameMk is not "1", minus one, never below
        // zero. For example, three rows with isSameMk "0", "1" and "" count two, giving 1.
        int num = getChangeCount( detailLogs);
        logger.error("MultiDeveloperChangeAction before num = "+num);
        // Compares the current module with the newest stored row's module, treating modules in one
        // configured group as the same team.
        boolean isDifTeams=isDifferentTeams(JrkUtil.null2String(bt_mk),detailLogs);
        logger.error("MultiDeveloperChangeAction isDifTeams = "+isDifTeams);
        // Set to 1 only when a log exists, has rows, and the module did not change teams. It is
        // passed to saveExecLog, which may still set it to 1 for an identical module.
        int isSameMk=0;
        // detailLogs is never null here because queryMultiDeveloperDetailLog and reWork both
        // return lists.
        if(log!=null && detailLogs.size()!=0 && !isDifTeams){
            isSameMk=1;
        }
        logger.error("MultiDeveloperChangeAction isSameMk = "+isSameMk);
        int isSendEm=0;
        // Counts the change being recorded now on top of the stored ones.
        if(isDifTeams){
            num++;
        }
        logger.error("MultiDeveloperChangeAction after num = "+num);
        String receivers="";
        String relationUserids="";
        String oldGroupid="";
        String groupname="";
        // Messaging threshold. With frnum 3 the count must be above 1, so the first notice goes
        // out at 2; both conditions together mean no notice below 2 whatever frnum is.
        if(isDifTeams && num>1 && num>problemParam.getFrnum()-2){
            boolean isAtz=false;
            boolean isFirst=false;
            // With atzjf 4, counts of 3 or more add ZJF to both recipients and mentions.
            if(num>problemParam.getAtzjf()-2){
                isAtz=true;
            }
            // Exactly the first count that passes the frnum test. On that call the older rows'
            // leads and developers are added and the configured managers are removed.
            if(num==problemParam.getFrnum()-1){
                isFirst=true;
            }
            // Returns two lists: index 0 is the receivers, index 1 the users to mention.
            List<List<Long>> senders=getNewSendOperator(isFirst,isAtz,JrkUtil.null2String(bt_wttjr),JrkUtil.null2String(bt_mkfzr),
                    bt_mkclr,detailLogs,mgrs,mkfzrs,subIdList,problemParam,otherParams);

            logger.error("MultiDeveloperChangeAction senders  = "+senders);

            // Recorded as sent before the group calls are tried; a failure inside the try below
            // does not reset it.
            isSendEm=1;
            // ZJF is used only when the creator id is missing or not positive.
            shareId=shareId<=0? problemParam.getZJF():shareId;
            // Comma-joined id strings; the receivers always contain the fixed id that
            // getNewSendOperator puts first.
            receivers=convertLongListToString(senders.get(0));
            relationUserids=convertLongListToString(senders.get(1));

            // Existing group for this request, or "" when none has been stored yet; "" decides
            // between creating and joining.
            oldGroupid=getGroupid(requestId);
            // People who have left are swapped for their direct superior, but module leads and
            // managers are kept as they are.
            receivers=getLeaderIfQuit(receivers,mkfzrs,mgrs,otherParams);
            relationUserids=getLeaderIfQuit(relationUserids,mkfzrs,mgrs,otherParams);

            // Fills the frmsg template with the count and the "@name" list of the mention targets.
            String remark=getMsg(problemParam.getFrmsg(),String.valueOf(num),getAtUsernames(relationUserids));
            Map<String,String> params= new HashMap<>();
            params.put("creater",String.valueOf(qzcjr));

            // Group name from the groupname template with {requestname} filled in; it is used to
            // create the group and is logged by saveExecLog.
            groupname=getGroupname(requestName,problemParam.getGroupname());
            params.put("groupname",groupname);
            params.put("groupid",oldGroupid);
            params.put("receivers",receivers);
            params.put("userid","1");
            params.put("shareid",JrkUtil.null2String(shareId));
            params.put("requestid",String.valueOf(requestId));
            params.put("requestname",requestName+"\n(变更次数："+num+"次 处理人："+clrName+")");
            params.put("remark",remark);
            params.put("relationUserids",relationUserids);
            //创建群并发送提示
                try{

                    //创建群

                    logger.error("MultiDeveloperChangeAction getCid begin---------------- ");
                    // The IM cid for the tenant; it is needed by group creation and by every user
                    // and mention target below.
                    Long cid=jrkComUtil.getCid(JrkUtil.null2String(otherParams.get("tenantKey")));
                    logger.error("MultiDeveloperChangeAction getCid end---------------- "+cid);
                    long newGroupid=0;
                    logger.error("MultiDeveloperChangeAction .equals(oldGroupid)---------------- "+"".equals(oldGroupid));
                    // A new group is created only when none is stored; otherwise the receivers are
                    // added to the stored group and its id is reused.
                    if("".equals(oldGroupid)){
                        logger.error("MultiDeveloperChangeAction createGroup---------------cid:"+cid+" qzcjr"+qzcjr+" groupname"+groupname+"receives"+String2LongList(receivers,","));
                        newGroupid=jrkComUtil.createGroup(cid,qzcjr,groupname,String2LongList(receivers,","));
                    }else{
                        //加入群
                        logger.error("MultiDeveloperChangeAction batchJoinGroup begin---------------- ");
                        jrkComUtil.batchJoinGroup(cid,qzcjr,JrkUtil.getLongValue(oldGroupid),String2LongList(receivers,","));
                        newGroupid=JrkUtil.getLongValue(oldGroupid);
                    }
                    // A missing group id is only logged; sharing and messaging still run with the
                    // non-positive id.
                    if(newGroupid<=0){
                        logger.error("{}:  执行  error =》租户{} 创建聊天群异常",this.getClass(),otherParams.get("tenantKey"));
                    }

                    // Waits one second before sharing and messaging. An InterruptedException here
                    // lands in the outer catch and skips the rest of the block.
                    Thread.sleep(1000);

                    //分享权限
                    WeaQueryParam weaQueryParam = new WeaQueryParam();

                    // A sharing failure is logged with its query parameters and does not stop the
                    // messages.
                    try {
                        weaQueryParam.setCurrentUserId(userId);
                        weaQueryParam.setDevType(5);
                        weaQueryParam.setModule(EntityType.workflow);
                        weaQueryParam.setTenantKey(JrkUtil.null2String(otherParams.get("tenantKey")));
                        weaQueryParam.setEntityIds(JrkUtil.null2String(requestId));
                        weaQueryParam.setShareGroups(JrkUtil.null2String(newGroupid));
                        weaCommShareService.shareAllCommon(weaQueryParam);

                    } catch (Exception e) {
                        logger.error("{}:  执行 事项权限分享失败 =》{} ", this.getClass(), JSONObject.toJSONString(weaQueryParam));
                    }

                    //发送变更提醒
                    List<ImUserVo>  users=new ArrayList<>();
                    // Each receiver becomes an IM user under the same cid.
                    for(Long rec:String2LongList(receivers,",")){
                        ImUserVo imUserVo=new ImUserVo();
                        imUserVo.setCid(String.valueOf(cid));
                        imUserVo.setUid(String.valueOf(rec));
                        users.add(imUserVo);
                    }
                    List<AtTarget> atTargetList=new ArrayList<>();
                    List<SimpleEmployee> atUsers=new ArrayList<>();
                    // String2LongList returns null for an empty string, so the null check covers a
                    // request with no mention targets.
                    List<Long> atRecs=String2LongList(relationUserids,",");
                    if(atRecs!=null){
                        for(Long atRec:atRecs){
                            SimpleEmployee atUser=OrgUtil.transWeaUser2Employee(OrgUtil.getUser(atRec));
                            atUsers.add(atUser);
                        }
                    }

                    // null when there are no mention targets; the text message then carries a null
                    // list.
                    atTargetList=getAtUserEntities(cid,atUsers);
                    List<String>  groupIds=new ArrayList<>();
                    groupIds.add(String.valueOf(newGroupid));

                    MsgDataInfoVo reqMsgDataInfoVo=new MsgDataInfoVo();
                    reqMsgDataInfoVo.setEmployeeId(qzcjr);
                    MsgEntity msgEntity=new MsgEntity();
                    // Card message of type "8" linking to the workflow request; its title carries
                    // the change count and the developer names.
                    reqMsgDataInfoVo.setMsgEntity(new MsgEntity().getWorkflowEntity(String.valueOf(requestId),requestName+"(变更次数："+num+"次 处理人："+clrName+")"));
                    reqMsgDataInfoVo.setTenantKey(JrkUtil.null2String(otherParams.get("tenantKey")));
                    reqMsgDataInfoVo.setType("8");
                    //消息接收类型1：人；2：群
                    reqMsgDataInfoVo.setTargetType("2");
                    reqMsgDataInfoVo.setGroups(groupIds);
                    reqMsgDataInfoVo.setUsers(users);

                    String reqReq= JSON.toJSONString(reqMsgDataInfoVo);
                    logger.error("{}:  执行参数  reqReq =》 {}", this.getClass(), reqReq);
                    // The send result is logged only; a failed send does not affect what is
                    // recorded afterwards.
                    WeaResult<?> reqRe = assembleMsgRest.sendMultiMsg(reqMsgDataInfoVo);
                    String reqResp= JSON.toJSONString(reqRe);
                    logger.error("{}:  执行结果 reqResp =》 {}", this.getClass(),reqResp);

                    //发送变更提醒
                    MsgDataInfoVo txtMsgDataInfoVo=new MsgDataInfoVo();
                    // Second message: the filled template as plain text, posted to the same group
                    // with the mention targets attached.
                    txtMsgDataInfoVo.setEmployeeId(qzcjr);
                    logger.error("{}:  执行参数  txtRe发送文本消息remark =》 {}", this.getClass(),remark);
                    txtMsgDataInfoVo.setMsgContent(remark);
                    txtMsgDataInfoVo.setTenantKey(JrkUtil.null2String(otherParams.get("tenantKey")));
                    //消息目标分类(1-文本消息类型，2-产品链接,3-表情包消息)
                    txtMsgDataInfoVo.setType("1");
                    //消息接收类型1：人；2：群
                    txtMsgDataInfoVo.setTargetType("2");
                    txtMsgDataInfoVo.setGroups(groupIds);
                    txtMsgDataInfoVo.setUsers(users);
                    txtMsgDataInfoVo.setAtTargetList(atTargetList);
                    logger.error("{}:  执行参数  txtRe发送文本消息 =》 {}", this.getClass(),JSON.toJSONString(txtMsgDataInfoVo));
                    // Sent after the card, so the mentions arrive in the group right after the
                    // card.
                    WeaResult<?> txtRe = assembleMsgRest.sendMultiMsg(txtMsgDataInfoVo);
                    logger.error("{}:  执行  txtRe发送文本消息 =》 {}", this.getClass(), JSON.toJSONString(txtRe));

                    // Stores the group id only when it differs from the stored one: inserts a row
                    // when none existed, otherwise updates the existing one.
                    saveGroupid(requestId,JrkUtil.null2String(newGroupid),oldGroupid,userId,otherParams);
                    // From here on oldGroupid holds the group actually used, which saveExecLog
                    // writes into the log rows.
                    oldGroupid=JrkUtil.null2String(newGroupid);
                }catch (Exception e){
                    logger.error("{}:  执行  error =》 {}",this.getClass(),e.getMessage());
                    logger.error(e.getMessage(),e);
                }

        }
        // The count already includes the pending change when the team changed.
        int cnum=num;
        // Number of distinct receive times, including the form entry when one was added. reWork
        // uses this same number to decide which stored rows to invalidate.
        int allnum=timelines.size();

        // Always runs, whether or not a message was sent or the try block failed; the fixed id is
        // recorded as the creator of new log rows.
        saveExecLog(requestId,requestName,reqCreateDate,reqCreateTime,JrkUtil.null2String(bt_wttjr),
                JrkUtil.null2String(bt_mk),JrkUtil.null2String(bt_mkfzr),bt_mkclr,allnum,
                cnum,isSameMk,isSendEm,oldGroupid,groupname,qzcjr,receivers,relationUserids,logModeId,100001840000000001L,isNew,userId,otherParams);

        logger.error("========MultiDeveloperChangeAction end=======");
        return "1";
    }


    /**
     * Builds the parameter holder in one pass; frnum, atzjf, ZJF, frmsg, groupname, qzcjr and
     * logModeId are the values doNewRemind reads.
     */
    private ProblemSupportParam initParam(Map<String, Object> params){
        ProblemSupportParam problemSupportParam=new ProblemSupportParam();
        problemSupportParam.setZJF(JrkUtil.getLongValue(params.get("ZJF")));
        problemSupportParam.setWorkflowId(JrkUtil.getLongValue(params.get("workflowId")));
        problemSupportParam.setDevNodeId(JrkUtil.getLongValue(params.get("devNodeId")));
        problemSupportParam.setCreateNodeId(JrkUtil.getLongValue(params.get("createNodeId")));
        // frnum and atzjf are read as ints because doNewRemind compares them with the change
        // count.
        problemSupportParam.setFrnum(JrkUtil.getIntValue(params.get("frnum")));
        problemSupportParam.setSrnum(JrkUtil.getIntValue(params.get("srnum")));
        problemSupportParam.setFrmsg(JrkUtil.null2String(params.get("frmsg")));
        problemSupportParam.setSrmsg(JrkUtil.null2String(params.get("srmsg")));
        problemSupportParam.setGroupname(JrkUtil.null2String(params.get("groupname")));
        problemSupportParam.setScycle(JrkUtil.getIntValue(params.get("scycle")));
        problemSupportParam.setQzcjr(JrkUtil.getLongValue(params.get("qzcjr")));
        problemSupportParam.setAtzjf(JrkUtil.getIntValue(params.get("atzjf")));
        problemSupportParam.setLogModeId(JrkUtil.null2String(params.get("logModeId")));
        problemSupportParam.setBtzjnr(JrkUtil.null2String(params.get("btzjnr")));
        problemSupportParam.setYqtxbm(JrkUtil.null2String(params.get("yqtxbm")));

        return problemSupportParam;
    }
    /**
     * Only the keys listed here reach the later steps; any other key in params is dropped.
     */
    private Map<String, Object>  initOtherParams(Map<String, Object> params){
        Map<String, Object> otherParams= new HashMap<>();
        otherParams.put("technicianNodeId", params.get("technicianNodeId"));
        otherParams.put("autoReceiveNodeId",params.get("autoReceiveNodeId"));
        otherParams.put("resource4",params.get("resource4"));
        otherParams.put("ssxmonly",params.get("ssxmonly"));
        otherParams.put("helpresouce",params.get("helpresouce"));
        // Normalised to a string up front, so getNewDeveloper and the name lookup receive ""
        // instead of null.
        otherParams.put("mutiresource",JrkUtil.null2String(params.get("mutiresource")));
        otherParams.put("customer",params.get("customer"));
        otherParams.put("creater",params.get("creater"));
        otherParams.put("createDateTime",params.get("createDateTime"));
        otherParams.put("multiDeveloperDetailLog",params.get("multiDeveloperDetailLog"));
        otherParams.put("tenantKey",params.get("tenantKey"));
        otherParams.put("mkfzrs",params.get("mkfzrs"));
        return otherParams;
    }

    /**
     * Decides the statistics mode from the request's main log row: true when its mode field is
     * "1", false for any other value.
     */
    public boolean isNewStatistics(long requestId,String befForward,Map<String, Object> otherParams,long userId) {
        Map<String, Object> result = new HashMap<>();

        // Single equality condition on the request id against the same form object that the main
        // log insert writes to.
        ConditionTreeDto conditionRoot = baseUtil.getConditionRootDto();
        List<ConditionTreeDto> conditionChildList = new ArrayList<>();

        //reqid
        conditionChildList.add(baseUtil.getConditionTreeDto(String.valueOf(100002760000001806L), String.valueOf(100003720552965173L), "eq", String.valueOf(requestId)));

        conditionRoot.setConditionList(conditionChildList);


        // Only the first matching row is used.
        result = baseUtil.getDatas(100002760000001806L, conditionRoot);
        List<Map<String, Object>> resultList = (List<Map<String, Object>>) result.get("list");
        if (resultList != null && resultList.size() > 0) {
            // The stored mode flag wins, so the mode chosen when the row was first written stays
            // fixed for later calls.
            boolean isNew="1".equals(JrkUtil.null2String(resultList.get(0).get("100003723825225854")));
            logger.error("requestId 1 = "+requestId +" isNew = "+isNew);
            return isNew;
        } else {
            // This branch returns true in every case, but it still fetches the workflow history
            // first, so a failing operations lookup throws from here.
            List<Long> nodeIdList=getDevNodeIds(true,otherParams);
            Map<String, List<Long>> operaters = new HashMap<>();
            List<String> timelines=new ArrayList<>();
            getAllDeveloper(requestId, nodeIdList, operaters, timelines, userId,false);
            int size=operaters.size();
            logger.error("requestId 2 = "+requestId +" operaters = "+ JSON.toJSONString(operaters)+" befForward = "+befForward);
            if(!"1".equals(befForward)){
                size++;
            }
            logger.error("requestId 3 = "+requestId +" size = "+size);
            return true;
        }


    }

    /**
     * Adds one timeline entry keyed by key with the form's developer ids. The entry is created
     * even when mutiresource is empty, so the timeline count still rises by one.
     */
    private void  getNewDeveloper(String key,Map<String,List<Long>> operaters,List<String> timelines,Map<String, Object> otherParams){
        List<Long> operater=new ArrayList<>();
        // The list is registered before being filled; it is filled afterwards through the same
        // reference.
        operaters.put(key,operater);
        String mutiresource=JrkUtil.null2String(otherParams.get("mutiresource"));
        if(!"".equals(mutiresource)){
            operater.addAll(String2LongList(mutiresource,","));
        }
        // Appended, so when called on an empty timeline this entry ends up first.
        timelines.add(key);
    }
    /**
     * Writes the developers of the first timeline entry back into the workflow form's mutiresource
     * column; nothing happens when there are no entries or the first entry has no developers.
     */
    private void  updateKfry(long requestId,Map<String,List<Long>> operaters,List<String> timelines){
        if(timelines.size()>0){
            List<Long> kfryList=operaters.get(timelines.get(0));
            if(kfryList!=null && kfryList.size()>0){
                long dataId=0;
                // Finds the form data row id for the request in the workflow service database.
                String querySql="select dataId from wfc_form_data  where requestid ="+requestId+" ";
                logger.error("查询EB wfc_form_data sql:{}",querySql);
                Map<String, Object> resultMap = databaseUtil.executeSql(databaseUtil.getExecuteSqlEntity(querySql,"weaver-workflow-core-service"));
                logger.error("插入EB wfc_form_data 结果:{}", JSONObject.toJSONString(resultMap));
                // Only the first returned row is used.
                Map<String, Object> data=databaseUtil.getOneDataSource(resultMap);

                dataId=JrkUtil.getLongValue(data.get("dataid"));
                // The id list becomes a comma-joined string, such as "11,12", stored as a quoted
                // literal.
                String updateSql="update fto_83 set mutiresource = '"+convertLongListToString(kfryList)+"' where id = "+dataId+" ";
                logger.error("更新EB fto_83 sql:{}",updateSql);
                Map<String, Object> updateResultMap = databaseUtil.executeSql(databaseUtil.getExecuteSqlEntity(updateSql,"weaver-workflow-core-service"));
                logger.error("插入EB fto_83 结果:{}", JSONObject.toJSONString(updateResultMap));

            }
        }
    }

    /**
     * Builds the developer timeline from the workflow's operations. operators maps each receive
     * time to the user ids received then; timelines records those keys in first-seen order and is
     * appended to, so an entry added earlier stays in front. Any failure is wrapped in a
     * RuntimeException and propagates.
     */
    private void getAllDeveloper(long requestId, List<Long> nodeIdList, Map<String, List<Long>> operators,List<String> timelines, long userIdlong,boolean isEnd){
        try{
             //通过userId获取currentUser
            SimpleEmployee currentUser = OrgUtil.transWeaUser2Employee(OrgUtil.getUser(userIdlong));
            //流程处理人处于审批中的人员
            ArrayList<OperateRemarkEnum> remarkEnumList = new ArrayList<>();
            // An empty remark list is passed; filtering is done locally below.
            List<WfcOperateEntityDto> wfcOperates = wfcOperateDataRest.getOperateList(OrgUtil.getUser(userIdlong), requestId, remarkEnumList);
            logger.error("getAllDeveloper # wfcOperates =>{}",JSONObject.toJSONString(wfcOperates));
            // Keeps only operations at the given nodes whose remark type is NODE_OPERATOR.
            wfcOperates= wfcOperates.stream().filter(item -> nodeIdList.contains(item.getNodeId())&& OperateRemarkEnum.NODE_OPERATOR==item.getPreIsRemark()).collect(Collectors.toList());
            logger.error("getAllDeveloper #筛选1后 wfcOperates =>{}",JSONObject.toJSONString(wfcOperates));
            // Drops the first surviving operation when isEnd is false. For example, operations
            // received at T1 (user 1), T2 (user 2) and T2 (user 3) leave {T2: [2, 3]} with
            // timelines [T2].
            if(!isEnd){
                wfcOperates=wfcOperates.stream().skip(1).collect(Collectors.toList());
            }
            logger.error("getAllDeveloper #筛选2后 wfcOperates =>{}",JSONObject.toJSONString(wfcOperates));
            //按接收时间归集处理人id
            for (WfcOperateEntityDto operate : wfcOperates) {
                // Operations with the same receive time, as text, fall into one entry; a user
                // appearing twice in an entry is kept twice.
                String key=String.valueOf(operate.getReceiveDatetime());
                long wfcUserId=operate.getUserId();
                logger.error("getAllDeveloper #循环 wfcOperates  key:"+key+"  wfcUserId:"+wfcUserId);
                // Creates the entry on first sight of a key, so only the first sighting creates
                // the list.
                List<Long> operater=operators.get(key);
                if(operater==null){
                    operater=new ArrayList<>();
                    operators.put(key,operater);
                }
                operater.add(wfcUserId);
                // The contains check keeps each key once even though several operations share it.
                if(!timelines.contains(key)){
                    timelines.add(key);
                }
            }
        }catch (Exception e){
            logger.error("GetWfCurrentUserAction==获取currentUserId异常 Exception:"+e);
            // Rethrown so callers stop here instead of working on a partial timeline.
            throw new RuntimeException(e);
        }
    }

    /**
     * Reads the request's main log row and maps its field-id keys to short names; returns null
     * when there is none, which every caller treats as the first run.
     */
    private Map<String,String> queryMultiDeveloperLog(long requestId){
        Map<String,String> result=null;
        Map<String, Object> queryResult = new HashMap<>();
        ConditionTreeDto conditionRoot = baseUtil.getConditionRootDto();
        List<ConditionTreeDto> conditionChildList = new ArrayList<>();
        //reqid
        conditionChildList.add(baseUtil.getConditionTreeDto(String.valueOf(100002760000001806L), String.valueOf(100003720552965173L), "eq", String.valueOf(requestId)));

        conditionRoot.setConditionList(conditionChildList);

        // Same form object and condition as isNewStatistics; only the first row is used.
        queryResult = baseUtil.getDatas(100002760000001806L, conditionRoot);
        List<Map<String, Object>> resultList = (List<Map<String, Object>>) queryResult.get("list");
        logger.error("queryMultiDeveloperLog # 获取返回结果 queryResult:{}",JSONObject.toJSONString(queryResult));
        logger.error("queryMultiDeveloperLog # 获取返回结果 resultList:{}",JSONObject.toJSONString(resultList));
        // An empty or null list leaves result null.
        if(resultList!=null && resultList.size()>0) {
            result = new HashMap<>();
            result.put("id", JrkUtil.null2String(resultList.get(0).get("id")));
            result.put("reqid", JrkUtil.null2String(resultList.get(0).get("100003723811686284")));
            result.put("groupid", JrkUtil.null2String(resultList.get(0).get("100003720164528566")));
            result.put("groupcdate", JrkUtil.null2String(resultList.get(0).get("100003723359661686")));
            result.put("groupctime", JrkUtil.null2String(resultList.get(0).get("100003721369585783")));
            result.put("groupcreator", JrkUtil.null2String(resultList.get(0).get("100003722418862007")));
            result.put("cnum", JrkUtil.null2String(resultList.get(0).get("100003720064230257")));
            result.put("mk", JrkUtil.null2String(resultList.get(0).get("100003723260730545")));
            result.put("mkfzr", JrkUtil.null2String(resultList.get(0).get("100003720582139483")));
            result.put("kfry", JrkUtil.null2String(resultList.get(0).get("100003723812385179")));
            result.put("sfcf", JrkUtil.null2String(resultList.get(0).get("100003722061371290")));
            result.put("cflx", JrkUtil.null2String(resultList.get(0).get("100003723142637658")));
            // Creation and update times are split into date and time parts; a value that is not
            // "yyyy-MM-dd HH:mm:ss", including an empty one, throws here.
            result.put("cdate", convertToDate(JrkUtil.null2String(resultList.get(0).get("create_time"))));
            result.put("ctime", convertToTime(JrkUtil.null2String(resultList.get(0).get("create_time"))));
            result.put("udate", convertToDate(JrkUtil.null2String(resultList.get(0).get("update_time"))));
            result.put("utime", convertToTime(JrkUtil.null2String(resultList.get(0).get("update_time"))));
        }
        return result;
    }

    /**
     * Returns the request's valid detail rows newest first, so index 0 is always the latest
     * recorded change. The sort is by the stored date and time strings.
     */
    private List<Map<String,String>> queryMultiDeveloperDetailLog(long reqid){
        // Plain SQL through the form service; the request id is a long, so only digits and a sign
        // reach the quoted value.
        String sql="select id,form_data_id,reqid,btmk,btmkfzr,btkfry,allnum,cnum,dtsybgcs,cdate,ctime,udate,utime,issamemk,issendem,groupid,emreceiverid,ematuserid,cflx,dtsybgmk,dtsybgmkfzr,dtsybgkfry,dtzhytjl,sfyx" +
                " from uf_MultiDeveloper_dt1 " +
                "where reqid = '"+reqid+"'" +
                " order by cdate desc,ctime desc ";
        logger.error("查询EB uf_MultiDeveloper_dt1 sql:{}",sql);
        Map<String, Object> resultMap = databaseUtil.executeSql(databaseUtil.getExecuteSqlEntity(sql,"weaver-ebuilder-form-service"));
        logger.error("插入EB uf_MultiDeveloper 结果:{}", JSONObject.toJSONString(resultMap));
        List<Map<String, Object>>  entity=databaseUtil.getDataSourceList(resultMap);
        List<Map<String,String>> results=new ArrayList<>();
        for(Map<String, Object> rs:entity){
            logger.error("==测试Map<String, Object> rs :{}",JSONObject.toJSONString(rs));
            Map<String,String> result=new HashMap<>();

            result.put("id",JrkUtil.null2String(rs.get("id")));
            // Keys are renamed for the callers: form_data_id becomes mainid, and issamemk,
            // issendem and emreceiverid become isSameMk, isSendEm and emreceiverId.
            result.put("mainid",JrkUtil.null2String(rs.get("form_data_id")));
            result.put("reqid",JrkUtil.null2String(rs.get("reqid")));
            result.put("btmk",JrkUtil.null2String(rs.get("btmk")));
            result.put("btmkfzr",JrkUtil.null2String(rs.get("btmkfzr")));
            result.put("btkfry",JrkUtil.null2String(rs.get("btkfry")));
            result.put("allnum",JrkUtil.null2String(rs.get("allnum")));
            result.put("cnum",JrkUtil.null2String(rs.get("cnum")));
            result.put("dtsybgcs",JrkUtil.null2String(rs.get("dtsybgcs")));
            result.put("cdate",JrkUtil.null2String(rs.get("cdate")));
            result.put("ctime",JrkUtil.null2String(rs.get("ctime")));
            result.put("udate",JrkUtil.null2String(rs.get("udate")));
            result.put("utime",JrkUtil.null2String(rs.get("utime")));
            result.put("isSameMk",JrkUtil.null2String(rs.get("issamemk")));
            result.put("isSendEm",JrkUtil.null2String(rs.get("issendem")));
            result.put("groupid",JrkUtil.null2String(rs.get("groupid")));
            result.put("emreceiverId",JrkUtil.null2String(rs.get("emreceiverid")));
            result.put("ematuserid",JrkUtil.null2String(rs.get("ematuserid")));
            result.put("cflx",JrkUtil.null2String(rs.get("cflx")));
            result.put("dtsybgmk",JrkUtil.null2String(rs.get("dtsybgmk")));
            result.put("dtsybgmkfzr",JrkUtil.null2String(rs.get("dtsybgmkfzr")));
            result.put("dtsybgkfry",JrkUtil.null2String(rs.get("dtsybgkfry")));
            result.put("dtzhytjl",JrkUtil.null2String(rs.get("dtzhytjl")));

            String sfyx=JrkUtil.null2String(rs.get("sfyx"));
            logger.error("==测试sfyx null2String:{}",JrkUtil.null2String(rs.get("sfyx")));
            // Rows with sfyx "1" or empty count as valid; delDetail sets sfyx to 0, which hides a
            // row from every later read.
            if("1".equals(sfyx) || "".equals(sfyx)){
                results.add(result);
            }
        }

        return results;
    }

    /**
     * Drops stored rows that the current timeline no longer supports. It returns the input list
     * unchanged when there is no main row, no rows or nothing to drop; otherwise it returns the
     * kept rows, newest first, after soft-deleting the dropped ones and flagging one kept row per
     * affected date.
     */
    private List<Map<String,String>> reWork( Map<String, List<Long>> operaters,List<String> timelines,Map<String,String> log,List<Map<String,String>> detailLogs,boolean hasNew,long userId,Map<String, Object> otherParam){
        if(log!=null && detailLogs.size()>0){
            // Current number of timeline entries; when hasNew is true this is also the allnum the
            // next saved row will get.
            int num=timelines.size();
            List<Map<String,String>>  fDetailLogs=new ArrayList<>();
            List<Map<String,String>> delDetailLogs=new ArrayList<>();
            Map<String,Integer> delDateMap=new HashMap<>();
            for(Map<String,String> detailLog:detailLogs){
                int allnum=JrkUtil.getIntValue(detailLog.get("allnum"));
                // With hasNew, rows whose allnum is at least the current count are dropped;
                // without it, only rows above it. For example, with count 2 and stored allnum 3, 2
                // and 1, hasNew drops the first two, while the withdraw path drops only the first.
                if(hasNew && num<=allnum || (!hasNew && num<allnum)){
                    delDetailLogs.add(detailLog);
                    String cdate=JrkUtil.null2String(detailLog.get("cdate"));
                    delDateMap.put(cdate,0);
                }else{
                    fDetailLogs.add(detailLog);
                }
            }
            // Nothing outdated, so no writes and the original list is returned.
            if(delDetailLogs.size()==0){
                return detailLogs;
            }
            // Soft-deletes the dropped rows before the kept rows are flagged.
            delDetail(delDetailLogs,userId,otherParam);
            //归档
            List<String>  updateIdList=new ArrayList<>();
            // For each date that lost rows, the newest kept row on that date with isSameMk not "1"
            // is handled once: marked with dtzhytjl 1 unless it already is, and the date then
            // counts as done.
            for(Map<String,String> detailLog:fDetailLogs){
                String cdate=JrkUtil.null2String(detailLog.get("cdate"));
                // A value of 0 means the date still needs a row; 1 means it has been handled.
                if(delDateMap.containsKey(cdate) && delDateMap.get(cdate)!=1){
                    String id=JrkUtil.null2String(detailLog.get("id"));
                    String isSameMk=JrkUtil.null2String(detailLog.get("isSameMk"));
                    String dtzhytjl=JrkUtil.null2String(detailLog.get("dtzhytjl"));
                    // Rows with an unchanged module are skipped and the date stays open for an
                    // older row.
                    if(!"1".equals(isSameMk)){
                        if(!"1".equals(dtzhytjl)){
                            updateIdList.add(id);
                        }
                        delDateMap.put(cdate,1);
                    }

                }
            }
            // One batch update for all chosen rows; an empty list skips the database.
            updateDetailIdFlag(updateIdList,userId,otherParam);
            // Change count of the surviving rows, passed to reComp as the new count.
            int countnum= getChangeCount(fDetailLogs);
            // Only the withdraw path recomputes conflicts and the main row here; the reminder path
            // does that later in saveExecLog.
            if(!hasNew){
                reComp(countnum,fDetailLogs,userId,otherParam);
            }
            return fDetailLogs;
        }
        return detailLogs;
    }

    /**
     * Marks the given detail rows invalid with sfyx 0 rather than deleting them; an empty list
     * does nothing.
     */
    private void delDetail(List<Map<String,String>> detailLogs,long userId,Map<String, Object> otherParam){
        if(detailLogs.size()>0){
            List<String> delIdList=new ArrayList<>();
            for(Map<String,String> detailLog:detailLogs){

                String id=JrkUtil.null2String(detailLog.get("id"));
                delIdList.add(id);
            }

            // Ids pass through joinIdList, so the IN list holds only numbers.
            String updateSql = "update uf_MultiDeveloper_dt1 set sfyx = 0 where id in ("+joinIdList(delIdList)+")";
            logger.error("更新EB uf_MultiDeveloper_dt1 sql:{}",updateSql);
            Map<String, Object> resultMap = databaseUtil.executeSql(databaseUtil.getExecuteSqlEntity(updateSql,"weaver-ebuilder-form-service"));
            logger.error("更新EB uf_MultiDeveloper_dt1 结果:{}", JSONObject.toJSONString(resultMap));

        }
    }

    /**
     * Sets dtzhytjl to 1 and stamps the update time on the given rows; an empty list does nothing.
     */
    private void  updateDetailIdFlag(List<String> updateIdList,long userId,Map<String, Object> otherParam){
        if(updateIdList.size()>0){
            // The update time comes from the same format as create and update times elsewhere,
            // "yyyy-MM-dd HH:mm:ss".
            String updateSql = "update uf_MultiDeveloper_dt1 set dtzhytjl = 1,update_time ='"+getCurrentDateTimeString()+"' where id in ("+joinIdList(updateIdList)+")";
            logger.error("更新EB uf_MultiDeveloper_dt1 sql:{}",updateSql);
            Map<String, Object> resultMap = databaseUtil.executeSql(databaseUtil.getExecuteSqlEntity(updateSql,"weaver-ebuilder-form-service"));
            logger.error("更新EB uf_MultiDeveloper_dt1 结果:{}", JSONObject.toJSONString(resultMap));

        }
    }



    /**
     * Each id goes through JrkUtil.getLongValue and back to text, so the joined list contains only
     * numbers; for example, ids "5" and "7" give "5,7".
     */
    private static String joinIdList(List<String> idList){
        return idList.stream().map(id -> String.valueOf(JrkUtil.getLongValue(id))).collect(Collectors.joining(","));
    }

    /**
     * Doubles each single quote so a quote in the value stays data inside the quoted literal the
     * caller builds; null gives null.
     */
    private static String sqlLiteral(String value){
        return StringUtils.replace(value,"'","''");
    }

    /**
     * Counts rows whose isSameMk is not "1", minus one, floored at zero, so the first recorded
     * module does not count as a change. For example, one such row gives 0 and three give 2.
     */
    private int getChangeCount( List<Map<String,String>> detailLogs){
        // Starting at -1 makes the first differing row the baseline.
        int countnum=-1;
        for(Map<String,String> detailLog:detailLogs){
            String isSameMk=JrkUtil.null2String(detailLog.get("isSameMk"));
            if(!"1".equals(isSameMk)){
                countnum++;
            }
        }
        // An empty list or all-same rows would otherwise return -1.
        if(countnum<0){
            countnum=0;
        }
        return countnum;
    }



    /**
     * Recomputes conflicts and the main row after rows were dropped on withdrawal, treating the
     * newest kept row (index 0) as the current change and the older ones as history.
     */
    private void reComp(  int cnum,List<Map<String,String>> detailLogs,long userId,Map<String, Object> otherParam){
        // Nothing is left to recompute, so this logs and returns without touching the main row.
        if(detailLogs.size()<=0){
            logger.error("{} 归档节点建模明细数据为空=> {}",this.getClass(), JSONObject.toJSONString(otherParam));
            return;
        }
        // detailLogs is newest first, so this is the latest surviving change.
        Map<String,String> newDetailLog=detailLogs.get(0);
        long newDetailId=JrkUtil.getLongValue(newDetailLog.get("id"));
        long mainId=JrkUtil.getLongValue(newDetailLog.get("mainid"));
        int isSameMk=JrkUtil.getIntValue(newDetailLog.get("isSameMk"));
        long reqId=JrkUtil.getLongValue(newDetailLog.get("reqid"));
        String currentDate=JrkUtil.null2String(newDetailLog.get("cdate"));
        String currentTime=JrkUtil.null2String(newDetailLog.get("ctime"));
        String btmk=JrkUtil.null2String(newDetailLog.get("btmk"));
        String btmkfzr=JrkUtil.null2String(newDetailLog.get("btmkfzr"));
        String btkfry=JrkUtil.null2String(newDetailLog.get("btkfry"));


        // Every detail row of the request, valid or not, gets cflx 0 first, so only the rows set
        // below carry a conflict type.
        resertCflxDetailLog(  reqId,currentDate,currentTime,userId,otherParam);
        List<String> allMk=new ArrayList<>();
        List<String> allMkfzr=new ArrayList<>();
        List<String> allkfry=new ArrayList<>();

        List<String> tdMk=new ArrayList<>();
        List<String> tdMkfzr=new ArrayList<>();
        List<String> tdkfry=new ArrayList<>();
        // A row with an unchanged module does not join the lists of modules, leads and developers.
        if(isSameMk!=1){
            allMk.add(btmk);
            allMkfzr.add(btmkfzr);
            allkfry.add(btkfry);
            tdMk.add(btmk);
            tdMkfzr.add(btmkfzr);
            tdkfry.add(btkfry);

        }

        int newcflx=0;
        int cflx=0;
        int sfcf=0;
        long cfid=0;
        String cf_kfry="";
        String cf_mkfzr="";
        String cf_mk="";

        // When the newest row kept its module, rows up to and including the first older row with a
        // module change are passed over before any conflict is checked.
        boolean isFirst=isSameMk==1?true:false;
        boolean isCf=false;
        // The scan starts at index 1 because index 0 is the current row.
        if(detailLogs.size()>1){
            for(int idx=1;idx<detailLogs.size();idx++){
                Map<String,String> detailLog=detailLogs.get(idx);
                long id=JrkUtil.getLongValue(detailLog.get("id"),-1);
                int oldIsSameMk=JrkUtil.getIntValue(detailLog.get("isSameMk"),1);
                String oldkfry=JrkUtil.null2String(detailLog.get("btkfry"));
                String oldmkfzr=JrkUtil.null2String(detailLog.get("btmkfzr"));
                String oldmk=JrkUtil.null2String(detailLog.get("btmk"));
                String oldcdate=JrkUtil.null2String(detailLog.get("cdate")).trim();
                int oldcnum=JrkUtil.getIntValue(detailLog.get("cnum"));

                if(oldIsSameMk!=1){
                    allMk.add(oldmk);
                    allMkfzr.add(oldmkfzr);
                    allkfry.add(oldkfry);
                    if(oldIsSameMk!=1 &&oldcdate.equals(currentDate) && oldcnum>0){
                        tdMk.add(oldmk);
                        tdMkfzr.add(oldmkfzr);
                        tdkfry.add(oldkfry);
                    }
                }

                if(isFirst){
                    if(oldIsSameMk!=1){
                        isFirst=false;
                    }
                }else if(btkfry!=null && !"".equals(btkfry) && oldkfry.equals(btkfry) && btmk!=null && !"".equals(btmk) && oldmk.equals(btmk)){
                    // Same developers and same module gives type 3; once set, types 1 and 2 can no
                    // longer replace it, but a later type-3 match moves cfid to that row.
                    newcflx=3;
                    cflx=3;
                    sfcf=1;
                    cfid=id;
                    cf_kfry=oldkfry;
                    cf_mkfzr=oldmkfzr;
                    cf_mk=oldmk;
                    isCf=true;
                }else if(cflx!=3 && btkfry!=null && !"".equals(btkfry) && oldkfry.equals(btkfry)){
                    // Same developers only gives type 1. Because older rows come later in the
                    // list, the oldest matching row is the one recorded.
                    newcflx=1;
                    cflx=1;
                    sfcf=1;
                    cfid=id;
                    cf_kfry=oldkfry;
                    cf_mkfzr=oldmkfzr;
                    cf_mk=oldmk;
                    isCf=true;
                }else if(cflx!=3 && btmk!=null && !"".equals(btmk) && oldmk.equals(btmk)){
                    // Same module only gives type 2, under the same rule as type 1.
                    newcflx=2;
                    cflx=2;
                    sfcf=1;
                    cfid=id;
                    cf_kfry=oldkfry;
                    cf_mkfzr=oldmkfzr;
                    cf_mk=oldmk;
                    isCf=true;
                }

            }
        }

        // Without a match every conflict field is cleared, so the main row is written with empty
        // values.
        if(!isCf){
            cf_kfry="";
            cf_mkfzr="";
            cf_mk="";
            sfcf=0;
            cflx=0;
        }

        String sybgmk="";
        String sybgmkfzr="";
        String sybgkfry="";

        if(allMk.size()>0){
            sybgmk=String.join(",", allMk);
        }
        if(allMkfzr.size()>0){
            sybgmkfzr=String.join(",", allMkfzr);
        }
        if(allkfry.size()>0){
            sybgkfry=String.join(",", allkfry);
        }

        // The matched older row and the current row both receive the conflict type.
        if(cflx>0 && cfid>0){
            updateMultiDeveloperDetailLog(cfid,cflx,currentDate,currentTime,userId,otherParam);
            updateMultiDeveloperDetailLog(newDetailId,cflx,currentDate,currentTime,userId,otherParam);

        }

        // Collects older rows whose developer or module strings equal the current ones, whatever
        // their cflx; the update below narrows them to rows with a type.
        List<Long>  sameMkIds=new ArrayList<>();
        List<Long>  sameKfIds=new ArrayList<>();
        for(int idx=1;idx<detailLogs.size();idx++){
            Map<String,String> detailLog=detailLogs.get(idx);
            long id=JrkUtil.getLongValue(detailLog.get("id"));
            String oldkfry=JrkUtil.null2String(detailLog.get("btkfry"));
            String oldmk=JrkUtil.null2String(detailLog.get("btmk"));
            if(oldkfry.equals(btkfry)){
                sameKfIds.add(id);
            }
            if(oldmk.equals(btmk)){
                sameMkIds.add(id);
            }

        }
        // The current row is always included so it can carry the flags too.
        sameMkIds.add(newDetailId);
        sameKfIds.add(newDetailId);

        // Clears both flags for every row under the main id and then sets them on the matching
        // rows, depending on cflx.
        updateMultiDeveloperDetailLogCflx(mainId, sameMkIds,sameKfIds,cflx,currentDate,currentTime,userId,otherParam);
        // Writes the count, the matched row's people and module, and the joined history lists to
        // the main row.
        updateMainLogInfo(mainId,isSameMk,cnum,cf_kfry,cf_mkfzr,cf_mk,sfcf,cflx,sybgmk,sybgmkfzr,sybgkfry,currentDate,currentTime,userId,otherParam);

    }

    /**
     * Reads configured manager ids from the first configuration row whose type field equals "3";
     * only positive ids are kept.
     */
    private  List<Long> getMgrUserids(){

        List<Long>  mgrUserIds=new ArrayList<>();

        Map<String, Object>  queryResult = new HashMap<>();
        ConditionTreeDto conditionRoot = baseUtil.getConditionRootDto();
        List<ConditionTreeDto> conditionChildList = new ArrayList<>();
        // The literal "3" selects manager configuration; getRemindSubIdList uses "2" on the same
        // form.
        conditionChildList.add(baseUtil.getConditionTreeDto(String.valueOf(100002760000001311L), String.valueOf(100003721749714236L), "eq", "3"));
        conditionRoot.setConditionList(conditionChildList);

        queryResult = baseUtil.getDatas(100002760000001311L, conditionRoot);
        List<Map<String, Object>> resultList = (List<Map<String, Object>>) queryResult.get("list");
        if (resultList != null && resultList.size() > 0) {
            // Comma-separated ids; String2LongList returns null for an empty value, hence the
            // check below.
            List<Long> glcList=String2LongList(JrkUtil.null2String(resultList.get(0).get("100003720807812349")),",");
            if(glcList!=null){
                for (long glcId : glcList) {
                    if(glcId>0){
                        mgrUserIds.add(glcId);
                    }
                }
            }

        }
        // When the configuration yields no manager, a fixed id is used, so the list is never
        // empty.
        if(mgrUserIds.size()==0){
            mgrUserIds.add(9080972482706531342L);
        }
        return mgrUserIds;
    }

    /**
     * Returns true only when a module is given, a stored row exists, its module differs and no
     * configured group contains both modules. For example, current module "5", newest stored
     * module "7" and group "5,7,9" give false.
     */
    private boolean isDifferentTeams(String mk,List<Map<String,String>> detailLogs){
        if(mk!=null && !"".equals(mk)){
            if(detailLogs!=null && detailLogs.size()>0){
                Map<String,String> detailLog=detailLogs.get(0);
                String btmk=JrkUtil.null2String(detailLog.get("btmk"));

                // An identical module is never a team change.
                if(!"".equals(mk) && btmk.equals(mk)){
                    return false;
                }else{
                    // getMkGroups returns at most one group, so an empty configuration makes every
                    // different module count as a team change.
                    List<List<String>> mkGroups=getMkGroups();
                    for(List<String> mkGroup:mkGroups){
                        // Both modules must be in the same group; membership is an exact string
                        // match.
                        if(mkGroup.contains(mk) && mkGroup.contains(btmk)){
                            return false;
                        }
                    }
                    return true;
                }
            }
        }
        return false;
    }


    //本地获取所属模块组
    public List<List<String>> getMkGroups(){


        // Builds at most one module group from the first configuration row whose status field
        // equals "1"; the list is empty when there is no row or its value is empty.
        List<List<String>> groups=new ArrayList<>();

        Map<String, Object> queryResult = new HashMap<>();
        ConditionTreeDto conditionRoot = baseUtil.getConditionRootDto();
        List<ConditionTreeDto> conditionChildList = new ArrayList<>();
        conditionChildList.add(baseUtil.getConditionTreeDto(String.valueOf(100002760000001903L), String.valueOf(100003723501600860L), "eq", "1"));
        conditionRoot.setConditionList(conditionChildList);

        queryResult = baseUtil.getDatas(100002760000001903L, conditionRoot);
        List<Map<String, Object>> resultList = (List<Map<String, Object>>) queryResult.get("list");
        if (resultList != null && resultList.size() > 0) {

            // Comma-separated module ids kept as strings so they compare with the module strings
            // in the log.
            String ssmks=JrkUtil.null2String(resultList.get(0).get("100003721129235610"));
            if(!"".equals(ssmks)){
                List<String> ssmkList=splitString2List(ssmks,",");
                groups.add(ssmkList);
            }
        }
        return groups;
    }

    //获取需要提醒的分部id
    private List<Long> getRemindSubIdList(){

        // Reads the subcompany ids allowed for reminders from the first configuration row whose
        // type field equals "2"; only positive ids are kept and the list can be empty.
        List<Long> subIds=new ArrayList<>();

        Map<String, Object> queryResult = new HashMap<>();
        ConditionTreeDto conditionRoot = baseUtil.getConditionRootDto();
        List<ConditionTreeDto> conditionChildList = new ArrayList<>();
        conditionChildList.add(baseUtil.getConditionTreeDto(String.valueOf(100002760000001311L), String.valueOf(100003721749714236L), "eq", "2"));
        conditionRoot.setConditionList(conditionChildList);

        queryResult = baseUtil.getDatas(100002760000001311L, conditionRoot);
        logger.error("getRemindSubIdList => {}", JSONObject.toJSONString(queryResult));
        List<Map<String, Object>> resultList = (List<Map<String, Object>>) queryResult.get("list");
        if (resultList != null && resultList.size() > 0) {
            logger.error("getRemindSubIdList =>100003724054377277 {}", JSONObject.toJSONString(resultList.get(0).get("100003724054377277")));

            // The field is serialized back to JSON and parsed as an array of objects with "id"; a
            // missing or non-numeric id throws and stops the run, since this call is outside any
            // catch.
            long[] ids = getIdsFromJsonArray(JSONObject.toJSONString(resultList.get(0).get("100003724054377277")));
            for(long id:ids){
                if(id>0){
                    subIds.add(id);
                }
            }
            logger.error("getRemindSubIdList =>subList {}", JSONObject.toJSONString(ids));
        }

        logger.error("getRemindSubIdList =>subIds {}", JSONObject.toJSONString(subIds));
        return subIds;
    }

    /**
     * Looks up the stored IM group id for the request; returns "" when no row exists, which tells
     * doNewRemind to create a new group.
     */
    private String getGroupid(long requestid){
        Map<String, Object> queryResult = new HashMap<>();
        ConditionTreeDto conditionRoot = baseUtil.getConditionRootDto();
        List<ConditionTreeDto> conditionChildList = new ArrayList<>();
        // Keyed on the request id in the same form that insertMultiDevLog writes to.
        conditionChildList.add(baseUtil.getConditionTreeDto(String.valueOf(889386391635779587L), String.valueOf(889386438964305930L), "eq", JrkUtil.null2String(requestid)));
        conditionRoot.setConditionList(conditionChildList);

        queryResult = baseUtil.getDatas(889386391635779587L, conditionRoot);
        List<Map<String, Object>> resultList = (List<Map<String, Object>>) queryResult.get("list");
        if(resultList!=null && resultList.size()>0) {


            return JrkUtil.null2String(resultList.get(0).get("889386438964305931"));
        }
        return "";
    }


    /**
     * Clears cflx and stamps the update date and time on all of the request's detail rows,
     * including invalid ones, so stale conflict types never survive a recompute.
     */
    private void resertCflxDetailLog(long reqid,String currentDate,String currentTime,long userId,Map<String, Object> otherParams){

        // Date and time go through sqlLiteral; the request id is a long.
        String updateSql = "update uf_MultiDeveloper_dt1 set cflx = 0,udate = '"+sqlLiteral(currentDate)+"',utime = '"+sqlLiteral(currentTime)+"' ,update_time= '"+getCurrentDateTimeString()+"' where reqid = '"+reqid+"' ";

        logger.error("更新EB uf_multidevlog sql:{}",updateSql);
        Map<String, Object> resultMap = databaseUtil.executeSql(databaseUtil.getExecuteSqlEntity(updateSql,"weaver-ebuilder-form-service"));
        logger.error("更新EB uf_multidevlog 结果:{}", JSONObject.toJSONString(resultMap));

    }
    /**
     * Sets the conflict type on one detail row and stamps its update date and time.
     */
    private void updateMultiDeveloperDetailLog(long id,int cflx,String currentDate,String currentTime,long userId,Map<String, Object> otherParams){
        String updateSql = "update uf_MultiDeveloper_dt1 set cflx = "+cflx+",udate = '"+sqlLiteral(currentDate)+"',utime = '"+sqlLiteral(currentTime)+"' ,update_time= '"+getCurrentDateTimeString()+"' where id = "+id+" ";
        logger.error("更新EB uf_multidevlog sql:{}",updateSql);
        Map<String, Object> resultMap = databaseUtil.executeSql(databaseUtil.getExecuteSqlEntity(updateSql,"weaver-ebuilder-form-service"));
        logger.error("更新EB uf_multidevlog 结果:{}", JSONObject.toJSONString(resultMap));

    }

    /**
     * Resets both conflict flags for every detail row of the main row, then sets the module flag
     * for types 2 and 3 and the developer flag for types 1 and 3. For example, cflx 1 sets only
     * the developer flag.
     */
    private void updateMultiDeveloperDetailLogCflx(long mainid, List<Long> sameMkIds, List<Long> sameKfIds, int cflx,String currentDate,String currentTime,long userId,Map<String, Object> otherParams){
        // Runs unconditionally, so cflx 0 leaves every row with both flags cleared.
        String sql="update uf_MultiDeveloper_dt1 set sfcfxtkf = 0,sfcfxtmk = 0,update_time = '"+getCurrentDateTimeString()+"' where form_data_id = "+mainid+" ";
        logger.error("更新EB uf_MultiDeveloper_dt1 sql:{}",sql);
        Map<String, Object> resultMap = databaseUtil.executeSql(databaseUtil.getExecuteSqlEntity(sql,"weaver-ebuilder-form-service"));
        logger.error("更新EB uf_MultiDeveloper_dt1 结果:{}", JSONObject.toJSONString(resultMap));
        // Narrowed to rows whose cflx is 1 to 3. After the earlier reset, those are only the
        // matched row and the current row, even though sameMkIds may list more.
        if((cflx==2||cflx==3) && sameMkIds.size()>0){
            String sql1="update uf_MultiDeveloper_dt1 set sfcfxtmk = 1,udate = '"+sqlLiteral(currentDate)+"',utime = '"+sqlLiteral(currentTime)+"' ,update_time= '"+getCurrentDateTimeString()+"' where form_data_id = "+mainid+" and id in ("+StringUtils.join(sameMkIds,",")+") and cflx in (1,2,3)";
            logger.error("更新EB uf_MultiDeveloper_dt1 sql1:{}",sql);
            Map<String, Object> resultMap1 = databaseUtil.executeSql(databaseUtil.getExecuteSqlEntity(sql1,"weaver-ebuilder-form-service"));
            logger.error("更新EB uf_MultiDeveloper_dt1 结果1:{}", JSONObject.toJSONString(resultMap1));
        }
        // Same narrowing for the developer flag, over the developer-match ids.
        if((cflx==1||cflx==3)  && sameKfIds.size()>0){
            String sql2="update uf_MultiDeveloper_dt1 set sfcfxtkf = 1,udate = '"+sqlLiteral(currentDate)+"',utime = '"+sqlLiteral(currentTime)+"' ,update_time= '"+getCurrentDateTimeString()+"' where form_data_id = "+mainid+" and id in ("+StringUtils.join(sameKfIds,",")+") and cflx in (1,2,3)";
            logger.error("更新EB uf_MultiDeveloper_dt1 sql2:{}",sql2);
            Map<String, Object> resultMap2 = databaseUtil.executeSql(databaseUtil.getExecuteSqlEntity(sql2,"weaver-ebuilder-form-service"));
            logger.error("更新EB uf_MultiDeveloper_dt1 结果2:{}", JSONObject.toJSONString(resultMap2));
        }

    }

    /**
     * Writes the recomputed totals and conflict fields to the main row; when isSameMk is 1 the
     * stored update date and time are left unchanged.
     */
    private void updateMainLogInfo(long mainId,int isSameMk,int cnum,String kfry,String mkfzr,String mk,int sfcf,int cflx,String sybgmk,String sybgmkfzr,String sybgkfry,String currentDate,String currentTime,long userId,Map<String, Object> otherParams){
        String updateSql = "";
        // Two statements that differ only in whether udate and utime are written.
        if(isSameMk==1){
            updateSql = "update uf_MultiDeveloper set cnum="+cnum+",kfry='"+sqlLiteral(kfry)+"',mkfzr='"+sqlLiteral(mkfzr)+"',mk='"+sqlLiteral(mk)+"',sfcf="+sfcf+",cflx="+cflx+",sybgmk='"+sqlLiteral(sybgmk)+"',sybgmkfzr='"+sqlLiteral(sybgmkfzr)+"',sybgkfry='"+sqlLiteral(sybgkfry)+"',update_time='"+getCurrentDateTimeString()+"' where id = "+mainId+" ";

        }else{
            updateSql = "update uf_MultiDeveloper set cnum="+cnum+",kfry='"+sqlLiteral(kfry)+"',mkfzr='"+sqlLiteral(mkfzr)+"',mk='"+sqlLiteral(mk)+"',sfcf="+sfcf+",cflx="+cflx+",sybgmk='"+sqlLiteral(sybgmk)+"',sybgmkfzr='"+sqlLiteral(sybgmkfzr)+"',sybgkfry='"+sqlLiteral(sybgkfry)+"',update_time='"+getCurrentDateTimeString()+"',udate = '"+sqlLiteral(currentDate)+"',utime = '"+sqlLiteral(currentTime)+"' where id = "+mainId+" ";

        }
        logger.error("更新EB uf_MultiDeveloper sql2:{}",updateSql);
        Map<String, Object> resultMap2 = databaseUtil.executeSql(databaseUtil.getExecuteSqlEntity(updateSql,"weaver-ebuilder-form-service"));
        logger.error("更新EB uf_MultiDeveloper 结果2:{}", JSONObject.toJSONString(resultMap2));

    }
    /**
     * Stores a newly used group id: inserts a group row when none existed, updates it when it
     * changed, and does nothing when the id is empty or unchanged.
     */
    private void saveGroupid(long requestid,String newGroupid,String oldGroupid,long userId,Map<String, Object> otherParams){
       newGroupid=JrkUtil.null2String(newGroupid);
        oldGroupid=JrkUtil.null2String(oldGroupid);
        // An empty new id, which happens when group creation returned nothing usable, never
        // overwrites a stored one.
        if(!newGroupid.equals(oldGroupid) && !"".equals(newGroupid)){
           // No stored group yet, so a row holding the request id and the group id is inserted
           // through the form service.
           if("".equals(oldGroupid)){
               insertMultiDevLog(889386391635779587L,getCurrentDateTimeString(),getCurrentDateTimeString(),100001840000000001L,0,JrkUtil.null2String(otherParams.get("tenantKey")),requestid,newGroupid);
           }else{
               // The new id passes through getLongValue, so only a number reaches the statement.
               String updateSql = "update uf_multidevlog set groupid = "+JrkUtil.getLongValue(newGroupid)+",update_time = '"+getCurrentDateTimeString()+"' where requestid = '"+requestid+"' ";
               logger.error("更新EB uf_multidevlog sql:{}",updateSql);
               Map<String, Object> resultMap = databaseUtil.executeSql(databaseUtil.getExecuteSqlEntity(updateSql,"weaver-ebuilder-form-service"));
               logger.error("更新EB uf_multidevlog 结果:{}", JSONObject.toJSONString(resultMap));
           }
        }

    }

    /**
     * Returns the node ids whose operations count as developer entries; either list can hold 0 if
     * its key is missing.
     */
    public List<Long> getDevNodeIds(boolean isNew,Map<String, Object> otherParams){
        List<Long> nodeList=new ArrayList<>();
        if(isNew){
            nodeList.add(JrkUtil.getLongValue(otherParams.get("technicianNodeId")));
            nodeList.add(JrkUtil.getLongValue(otherParams.get("autoReceiveNodeId")));
            return nodeList;
        }else{
            nodeList.add(JrkUtil.getLongValue(otherParams.get("technicianNodeId")));
            return nodeList;
        }

    }

    /**
     * Old-mode requests react only at the technician node; new-mode requests react at every node.
     */
    private  boolean isRemindNext(long currentNodeId,boolean isNew,Map<String, Object> otherParams){

        if(!isNew){
            return currentNodeId==JrkUtil.getLongValue(otherParams.get("technicianNodeId"))?true:false;
        }
        return true;
    }
    /**
     * Name of one employee, or "" for a non-positive id.
     */
    private String getUserName(long userId){
        if(userId>0){
            SimpleEmployee employee = OrgUtil.transWeaUser2Employee(OrgUtil.getUser(userId));
            return employee.getName();
        }
        return "";
    }
    /**
     * Names of the comma-separated user ids in order, joined with commas; "" for null or empty
     * input.
     */
    private String getUserNames(String userIds){
        try {
            if(userIds==null || "".equals(userIds))
                return "";
            //将逗号分隔的userIds转为list集合
            List<Long>  userIdList = String2LongList(userIds,",");
            if(userIdList.size()<=0)
                return  "";
            StringJoiner joiner = new StringJoiner(",");
            for (Long userId:userIdList) {
                SimpleEmployee employee = OrgUtil.transWeaUser2Employee(OrgUtil.getUser(userId));
                joiner.add(employee.getName());
            }
            return joiner.toString();
        }catch (Exception e){
            // Any lookup failure returns "", which makes doNewRemind fall back to the module
            // lead's name.
            logger.error("{}获取表单[解决问题负责人]字段异常:{}",this.getClass(),e.getMessage());
            return "";
        }
    }

    /**
     * Parses the JSON array of module leads from the form and keeps each positive, not yet seen id
     * whose SubCompanyid is in the reminder subcompany list.
     */
    public List<Long>  getMkfzrs(List<Long>subIdList,Map<String, Object> otherParams){
        List<Long>  results=new ArrayList<>();
        String mkfzrs = JrkUtil.null2String(otherParams.get("mkfzrs"));
        // Each element must be an object with "id" and "SubCompanyid"; only those two keys are
        // read.
        JSONArray jsonArray = JSONArray.parseArray(mkfzrs);
        for (int i = 0; i < jsonArray.size(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            long fzr=JrkUtil.getLongValue(jsonObject.get("id"));
            long subCompanyId=JrkUtil.getLongValue(jsonObject.get("SubCompanyid"));
            if(fzr>0){
                // Dedup keeps the first occurrence, so the order follows the input.
                if(!results.contains(fzr) && subIdList.contains(subCompanyId)){
                    results.add(fzr);
                }
            }
        }
        return results;
    }




    /**
     * Builds the two lists used for messaging. Receivers: the fixed id, the submitter, current and
     * previous developers, current and previous module leads, and every leader found above those
     * developers. Mentions: ZJF when isATz, plus both module leads. On the first notice, leads and
     * developers from all older rows are added and configured managers are removed from both
     * lists.
     */
    private List<List<Long>> getNewSendOperator(boolean isFirst,boolean isATz,String wttjr,String mkfzr,String kfry,List<Map<String,String>> detailLogs,List<Long>  mgrs,List<Long>  mkfzrs,List<Long>  subIdList ,ProblemSupportParam problemParam,Map<String, Object> otherParams){
        String oldMkfzr=getMkfzr(detailLogs);
        String oldKfry=getKfry(detailLogs);
        // Current developers come from the form; previous ones come from the newest stored row.
        List<Long> operator1=getIntUsers(kfry);
        List<Long> operator2=getIntUsers(oldKfry);

        String tenantKey=JrkUtil.null2String(otherParams.get("tenantKey"));
        // Level 2 makes each chain climb until a manager is reached.
        Map<Long,List<Long>> leader1=getLineUserMap(operator1,2,mgrs,mkfzrs,subIdList,tenantKey);
        Map<Long,List<Long>> leader2=getLineUserMap(operator2,2,mgrs,mkfzrs,subIdList,tenantKey);

        List<Long> mkO1=getIntUsers(mkfzr);
        List<Long> mkO2=getIntUsers(oldMkfzr);
        List<Long> tjO=getIntUsers(wttjr);

        // addList skips ids already present, so each person appears once in order of first
        // appearance.
        List<Long> receiver=new ArrayList<>();
        // A fixed id always heads the receivers.
        receiver.add(100001840000000001L);
        addList(receiver,tjO);

        addList(receiver,operator1);
        addList(receiver,operator2);
        addList(receiver,mkO1);
        addList(receiver,mkO2);

        Iterator<Long> it = leader1.keySet().iterator();
        while(it.hasNext()){
            addList(receiver,leader1.get(it.next()));
        }
        Iterator<Long> it1 = leader2.keySet().iterator();
        while(it1.hasNext()){
            addList(receiver,leader2.get(it1.next()));
        }
        // Mention targets start empty; developers are never mentioned, only leads and ZJF.
        List<Long> atuser=new ArrayList<>();
        // Added directly, so ZJF can appear twice if it is also a developer or lead.
        if(isATz){
            receiver.add(problemParam.getZJF());
            atuser.add(problemParam.getZJF());
        }
        addList(atuser,mkO1);
        addList(atuser,mkO2);
        // Only on the first notice are older rows' people brought in, and managers taken out.
        if(isFirst){
            // Starts at 1 because index 0 was already covered as the previous lead and developers.
            for(int idx=1;idx<detailLogs.size();idx++){
                Map<String,String> detailLog=detailLogs.get(idx);
                if(detailLog!=null){
                    String btmkfzr=JrkUtil.null2String(detailLog.get("btmkfzr"));
                    String btkfry=JrkUtil.null2String(detailLog.get("btkfry"));
                    List<Long>  other_mkfzr=getIntUsers(btmkfzr);
                    List<Long>  other_kfry=getIntUsers(btkfry);
                    addList(receiver,other_mkfzr);
                    addList(receiver,other_kfry);
                    addList(atuser,other_mkfzr);

                }
            }
            // Removing managers here also removes the fixed id if it is one of them.
            receiver.removeAll(mgrs);
            atuser.removeAll(mgrs);
        }
        List<List<Long>> result=new ArrayList<>();
        result.add(receiver);
        result.add(atuser);
        return result;
    }

    /**
     * Module lead string of the newest stored row, or "" when there are no rows.
     */
    private  String getMkfzr(List<Map<String,String>> detailLogs){
        if(detailLogs!=null && detailLogs.size()>0){
            Map<String,String> detailLog=detailLogs.get(0);
            return JrkUtil.null2String(detailLog.get("btmkfzr"));
        }
        return "";
    }
    /**
     * Developer string of the newest stored row, or "" when there are no rows.
     */
    private String getKfry(List<Map<String,String>> detailLogs){
        if(detailLogs!=null && detailLogs.size()>0){
            Map<String,String> detailLog=detailLogs.get(0);
            return JrkUtil.null2String(detailLog.get("btkfry"));
        }
        return "";
    }
    /**
     * Splits a comma-separated id string into unique positive ids in order; for example "3,0,3,7"
     * gives [3, 7].
     */
    private List<Long>  getIntUsers(String ry){
        List<Long> operator=new ArrayList<>();
        List<String> l1=splitString2List(ry,",");
        for(String s:l1){
            long u=JrkUtil.getLongValue(s);
            if(u>0 && !operator.contains(u)){
                operator.add(u);
            }

        }
        return operator;
    }

    /**
     * Maps each developer to the leaders found above them; developers with no leader are left out
     * of the map.
     */
    public Map<Long,List<Long>> getLineUserMap(List<Long> developers,int lev,List<Long> mgrs,List<Long>  mkfzrs,List<Long> subIdList,String tenantKey){
        Map<Long,List<Long>> results=new HashMap<>();
        for(Long developer:developers){
            List<Long>  mkfzrOrMgr=getMkfzrOrMgrs(developer,mkfzrs,mgrs,lev,subIdList,tenantKey);
            if(mkfzrOrMgr.size()>0){
                results.put(developer,mkfzrOrMgr);
            }

        }
        return results;
    }


    /**
     * Collects leaders above one person. If the person is a lead or manager they are included
     * first, and at level 2 the walk then continues. At level 2 it keeps climbing until a manager
     * is reached or nothing more is found. For example, with d reporting to lead m and m's chain
     * reaching manager g, the result is [m, g].
     */
    private List<Long>  getMkfzrOrMgrs(long developer,List<Long>  mkfzr,List<Long>  mgr,int lev,List<Long> subIdList,String tenantKey){
        logger.error("测试获取模块负责人及上级 mgr=>{}",JSONObject.toJSONString(mgr));
        logger.error("测试获取模块负责人及上级 mkfzr=>{}",JSONObject.toJSONString(mkfzr));
        logger.error("测试获取模块负责人及上级 subIdList=>{}",JSONObject.toJSONString(subIdList));
        List<Long>  results=new ArrayList<>();
        long leader=developer;
        // The person's own role counts, so a lead developer appears in their own result.
        if(mkfzr.contains(leader) || mgr.contains(leader)){
            results.add(leader);
            // Any other level returns right away when the person is a lead or manager.
            if(lev !=2){
                return results;
            }
        }
        // Runs at least once; at any other level it returns after the first leader found.
        do {
            leader=getMkfzrOrMgr(leader,mkfzr,mgr,subIdList,tenantKey);
            if(leader>0){
                results.add(leader);
            }
            logger.error("测试获取模块负责人及上级 leader1=>{}",JSONObject.toJSONString(leader));
        }while (lev==2 && leader>0 && !mgr.contains(leader));
        logger.error("测试获取模块负责人及上级 results=>{}",JSONObject.toJSONString(results));
        return results;
    }

    /**
     * Walks direct superiors upward, at most 19 steps, and returns the first one who is a lead or
     * manager. It returns 0 when someone has no superior or when the person whose superior was
     * just read belongs to a subcompany outside the reminder list.
     */
    private long getMkfzrOrMgr(long userid,List<Long>  mkfzr,List<Long>  mgr,List<Long> subIdList,String tenantKey){
        long result=0;
        // The counter starts at 1 and the loop continues while ++deep is below 20, which caps the
        // walk at 19 superiors.
        int deep=1;
        long leader=userid;
        do{
            logger.error("getMkfzrOrMgr UserId==> {}",userid);
            SimpleEmployee employee = OrgUtil.transWeaUser2Employee(OrgUtil.getUser(leader));
            List<Long> ids= new ArrayList<>();
            ids.add(leader);
            List<Long> directSuperIds=hrmCommonEmployeeService.queryEmpRelationIdsByCondition(HrmEmpRelationCondition.builder().ids(ids).tenantKey(tenantKey).relationType(HrmEmpRelationType.direct_superior).build())

                    .stream().map(HrmEmpLink::getPid).distinct().collect(Collectors.toList());

            logger.error("getMkfzrOrMgr 获取直接上级id==> {}",JSONObject.toJSONString(directSuperIds));
            // Only the first distinct superior id is followed.
            leader=directSuperIds.isEmpty()?0L:directSuperIds.get(0);
            if(leader<=0){
                return 0;
            }
            // The subcompany checked is that of the lower person in this step, not of the superior
            // just found.
            SimpleDepartment department = employee.getDepartment();
            long subid =department.getSubCompanyId();
            // Leaving the reminder subcompanies ends the walk with no leader.
            if(!subIdList.contains(subid)){
                return 0;
            }
            // Leads are checked before managers, though either one ends the walk.
            if(mkfzr.contains(leader)){
                result=leader;
                return result;
            }
            if(mgr.contains(leader)){
                result=leader;
                return result;
            }
        }while (++deep< 20);
        return 0;
    }
    /**
     * Appends each non-null element of l2 not already in l1, keeping l1's order; a null on either
     * side does nothing.
     */
    private void addList(List<Long> l1,List<Long> l2){
        if(l2==null || l1==null){
            return;
        }
        for(Long i:l2){
            if(i!=null && !l1.contains(i)){
                l1.add(i);
            }
        }
    }


    /**
     * Comma-string wrapper around the list version, joined back with commas.
     */
    public String getLeaderIfQuit(String userIds,List<Long> mkfzr,List<Long> mgr,Map<String, Object> otherParams){
        List<String> userList=splitString2List(userIds,",");
        List<String> repList=getLeaderIfQuit(userList,mkfzr,mgr,otherParams);
        return joinList(repList);
    }
    /**
     * Keeps leads, managers and people with a personnel status from 1 to 4. Anyone else is
     * replaced by their first direct superior, or kept when there is none. The output is
     * deduplicated in first-seen order, and non-positive ids are dropped.
     */
    public List<String> getLeaderIfQuit(List<String> userList,List<Long> mkfzr,List<Long> mgr,Map<String, Object> otherParams){
        List<String> repList=new ArrayList<>();
        for(String userStr:userList){
            long userId=JrkUtil.getLongValue(userStr);
            if(userId>0){
                SimpleEmployee   employee = OrgUtil.transWeaUser2Employee(OrgUtil.getUser(userId));
                // Leads and managers are kept whatever their status.
                if(mkfzr.contains(userId) || mgr.contains(userId)){
                    if(!repList.contains(String.valueOf(userId))){
                        repList.add(String.valueOf(userId));
                    }
                    continue;
                }
                // A missing or unreadable status counts as 1.
                int status=JrkUtil.getIntValue(employee.getPersonnelStatus(),1);
                if(status>0 && status<5){
                    if(!repList.contains(String.valueOf(userId))){
                        repList.add(String.valueOf(userId));
                    }
                    continue;
                }
                //非在职人员替换为直接上级
                List<Long> ids= new ArrayList<>();
                ids.add(userId);
                List<Long> directSuperIds=hrmCommonEmployeeService.queryEmpRelationIdsByCondition(HrmEmpRelationCondition.builder().ids(ids).tenantKey(JrkUtil.null2String(otherParams.get("tenantKey"))).relationType(HrmEmpRelationType.direct_superior).build())

                        .stream().map(HrmEmpLink::getPid).distinct().collect(Collectors.toList());

                logger.error("getLeaderIfQuit 获取直接上级id==> {}",JSONObject.toJSONString(directSuperIds));
                // With no superior the original person stays, so nobody is lost from the list.
                long leader=directSuperIds.isEmpty()?0L:JrkUtil.getLongValue(directSuperIds.get(0));
                if(leader>0){
                    if(!repList.contains(String.valueOf(leader))){
                        repList.add(String.valueOf(leader));
                    }
                }else{
                    if(!repList.contains(String.valueOf(userId))){
                        repList.add(String.valueOf(userId));
                    }
                }
            }
        }
        return repList;
    }
    /**
     * Fills {multiDeveloperChanges} with the count and {mkfzr} with the mention names.
     */
    private  String getMsg(String msg,String num,String atusers){

        return msg.replace("{multiDeveloperChanges}",num).replace("{mkfzr}",atusers);
    }
    public  String getAtUsernames(String userids){
        StringBuffer buffer=new  StringBuffer();
        List<String> useridList=splitString2List(userids,",");
        for(String userid:useridList){
            SimpleEmployee   employee = OrgUtil.transWeaUser2Employee(OrgUtil.getUser(JrkUtil.getLongValue(userid)));
            String username=employee.getUsername();
            if(!"".equals(username)){
                buffer.append("@").append(username);
            }
        }
        return buffer.toString();
    }

    /**
     * Fills {requestname} in the group name template.
     */
    private String getGroupname(String requestname,String msg){
        return msg.replace("{requestname}",requestname);
    }


    /**
     * @description: 变更次数统计
     */
    public void saveExecLog(long reqId,String requestName, String reqCreatedate,String reqCreatetime,String btwttjr,String btmk,String btmkfzr,String btkfry, int allnum,int cnum,int isSameMk,int isSendEm,String groupId,String groupname,long groupcreator,String emreceiverId, String ematuserid,long logModeId, long creator, boolean isNew, long userId, Map<String, Object> otherParams){
        // Records one change. On the first run it creates the main row and its first detail row.
        // Otherwise it resets the conflict types, re-reads the rows, works out today's changes and
        // any conflict with older rows, inserts the new detail row, then updates the flags and the
        // main row.
        String currentDate=getCurrentDateString();
        String currentTime=getOnlyCurrentTimeString();
        // Re-read here because reWork and the messaging steps may have changed what exists.
        Map<String,String> log=queryMultiDeveloperLog(reqId);
        List<String> allMk=new ArrayList<>();
        List<String> allMkfzr=new ArrayList<>();
        List<String> allkfry=new ArrayList<>();
        List<String> tdMk=new ArrayList<>();
        List<String> tdMkfzr=new ArrayList<>();
        List<String> tdkfry=new ArrayList<>();

        int tdnum=0;
        // First change for the request: module and lead always go into the history lists;
        // developer and today's lists only when the module counted as a change.
        if(log==null){
            allMk.add(btmk);
            allMkfzr.add(btmkfzr);
            if(isSameMk!=1){
                allkfry.add(btkfry);
                tdMk.add(btmk);
                tdMkfzr.add(btmkfzr);
                tdkfry.add(btkfry);
            }
            // Creates the main row and returns its id, which the detail row links to.
            long mainBillid=insertMultiDeveloperLog(isNew,reqId,requestName, reqCreatedate,reqCreatetime, btwttjr,cnum,groupId,groupname,groupcreator,isSameMk,allMk,allMkfzr,allkfry,creator,currentDate,currentTime,otherParams);

            // The first detail row has today's count 0 and no conflict type.
            insertMultiDeveloperDetailLog(mainBillid,reqId,btmk,btmkfzr,btkfry,allnum,cnum,tdnum,isSameMk,tdMk,tdMkfzr,tdkfry,isSendEm,groupId,emreceiverId,ematuserid,0,currentDate,currentTime,otherParams);

        }else{
            // Clears every cflx of the request before the new conflict scan sets the current ones.
            resertCflxDetailLog(  reqId,currentDate,currentTime,userId,otherParams);
            // Read after the reset and after reWork's soft deletes, so only valid rows are
            // scanned.
            List<Map<String,String>> detailLogs=queryMultiDeveloperDetailLog(reqId);

            if(detailLogs.size()>0){
                String last_btmk=JrkUtil.null2String(detailLogs.get(0).get("btmk"));
                // An identical module to the newest row always counts as unchanged, whatever
                // doNewRemind decided.
                if(btmk.equals(last_btmk)){
                    isSameMk=1;
                }
            }
            if(isSameMk!=1){
                allMk.add(btmk);
                allMkfzr.add(btmkfzr);
                allkfry.add(btkfry);

                tdMk.add(btmk);
                tdMkfzr.add(btmkfzr);
                tdkfry.add(btkfry);
                // The change counts toward today only when older rows exist.
                if(detailLogs.size()>0){
                    tdnum++;
                }
            }
            long mainId=JrkUtil.getLongValue(log.get("id"));
            // A negative count is stored as 0.
            if(cnum<0){
                cnum=0;
            }
            // Group details on the main row are rewritten only when the group id changed.
            if(null!=groupId && !"".equals(groupId)){
                String oldGroupId=JrkUtil.null2String(log.get("groupid"));
                if(!oldGroupId.equals(groupId)){
                    updateGroupInfo(mainId,groupId,groupname,currentDate,currentTime,groupcreator);
                }

            }

            int newcflx=0;
            int cflx=0;
            int sfcf=0;
            long cfid=0;
            String cf_kfry="";
            String cf_mkfzr="";
            String cf_mk="";
            // Same conflict rules as reComp, but the scan starts at index 0 because the current
            // change has no row yet. For example, if the newest row has the same developer string
            // and module, the result is type 3 against that row.
            boolean isFirst=isSameMk==1?true:false;
            boolean isCf=false;
            if(detailLogs.size()>0){
                // Same-day rows with a module change and cnum above zero add to today's lists and
                // raise tdnum by one each.
                for(int idx=0;idx<detailLogs.size();idx++){
                    Map<String,String> detailLog=detailLogs.get(idx);
                    long id=JrkUtil.getLongValue(detailLog.get("id"),-1);
                    int oldIsSameMk=JrkUtil.getIntValue(detailLog.get("isSameMk"),1);
                    String oldkfry=JrkUtil.null2String(detailLog.get("btkfry"));
                    String oldmkfzr=JrkUtil.null2String(detailLog.get("btmkfzr"));
                    String oldmk=JrkUtil.null2String(detailLog.get("btmk"));
                    String oldcdate=JrkUtil.null2String(detailLog.get("cdate")).trim();
                    int oldcnum=JrkUtil.getIntValue(detailLog.get("cnum"));

                    if(oldIsSameMk!=1){
                        allMk.add(oldmk);
                        allMkfzr.add(oldmkfzr);
                        allkfry.add(oldkfry);
                        logger.error("MultiDeveloperChangeAction oldcdate = "+oldcdate);
                        logger.error("MultiDeveloperChangeAction currentDate = "+currentDate);
                        if(oldIsSameMk!=1 &&oldcdate.equals(currentDate) && oldcnum>0){
                            logger.error("MultiDeveloperChangeAction currentDate in ");
                            tdMk.add(oldmk);
                            tdMkfzr.add(oldmkfzr);
                            tdkfry.add(oldkfry);
                            tdnum++;
                        }
                    }

                    // When the module is unchanged, rows up to and including the first older
                    // module change are passed over before any conflict is checked.
                    if(isFirst){
                        if(oldIsSameMk!=1){
                            isFirst=false;
                        }
                    }else if(btkfry!=null && !"".equals(btkfry) && oldkfry.equals(btkfry) && btmk!=null && !"".equals(btmk) && oldmk.equals(btmk)){
                        // Developers and module both match: type 3, which types 1 and 2 can no
                        // longer replace.
                        newcflx=3;
                        cflx=3;
                        sfcf=1;
                        cfid=id;
                        cf_kfry=oldkfry;
                        cf_mkfzr=oldmkfzr;
                        cf_mk=oldmk;
                        isCf=true;
                    }else if(cflx!=3 && btkfry!=null && !"".equals(btkfry) && oldkfry.equals(btkfry)){
                        // Developers match only: type 1; a later, older match replaces the
                        // recorded row.
                        newcflx=1;
                        cflx=1;
                        sfcf=1;
                        cfid=id;
                        cf_kfry=oldkfry;
                        cf_mkfzr=oldmkfzr;
                        cf_mk=oldmk;
                        isCf=true;
                    }else if(cflx!=3 && btmk!=null && !"".equals(btmk) && oldmk.equals(btmk)){
                        // Module matches only: type 2, under the same replacement rule.
                        newcflx=2;
                        cflx=2;
                        sfcf=1;
                        cfid=id;
                        cf_kfry=oldkfry;
                        cf_mkfzr=oldmkfzr;
                        cf_mk=oldmk;
                        isCf=true;
                    }


                }
            }
            // No match clears the conflict fields written to the main row.
            if(!isCf){
                cf_kfry="";
                cf_mkfzr="";
                cf_mk="";
                sfcf=0;
                cflx=0;
            }

            String sybgmk="";
            String sybgmkfzr="";
            String sybgkfry="";

            if(allMk.size()>0){
                sybgmk=joinList(allMk);
            }
            if(allMkfzr.size()>0){
                sybgmkfzr=joinList(allMkfzr);
            }
            if(allkfry.size()>0){
                sybgkfry=joinList(allkfry);
            }


            // The new row is inserted with the type found above and its generated id is returned.
            long newDetailId=insertMultiDeveloperDetailLog(mainId,reqId,btmk,btmkfzr,btkfry,allnum,cnum,tdnum,isSameMk,tdMk,tdMkfzr,tdkfry,isSendEm,groupId,emreceiverId,ematuserid,newcflx,currentDate,currentTime,otherParams);
            // The matched older row receives the same type.
            if(cflx>0 && cfid>0){
                updateMultiDeveloperDetailLog(cfid,cflx,currentDate,currentTime,userId,otherParams);

            }

            // Unlike reComp, this includes index 0, and a missing id becomes -1.
            List<Long>  sameMkIds=new ArrayList<>();
            List<Long>  sameKfIds=new ArrayList<>();
            for(int idx=0;idx<detailLogs.size();idx++){
                Map<String,String> detailLog=detailLogs.get(idx);
                long id=JrkUtil.getLongValue(detailLog.get("id"),-1);
                String oldkfry=JrkUtil.null2String(detailLog.get("btkfry"));
                String oldmk=JrkUtil.null2String(detailLog.get("btmk"));
                if(oldkfry.equals(btkfry)){
                    sameKfIds.add(id);
                }
                if(oldmk.equals(btmk)){
                    sameMkIds.add(id);
                }

            }
            // The new row is added so the flag update can reach it.
            sameMkIds.add(newDetailId);
            sameKfIds.add(newDetailId);

            // Must run after the inserts and type updates above, because it filters on cflx 1 to
            // 3.
            updateMultiDeveloperDetailLogCflx(mainId, sameMkIds,sameKfIds,cflx,currentDate,currentTime,userId,otherParams);
            updateMainLogInfo(mainId,isSameMk,cnum,cf_kfry,cf_mkfzr,cf_mk,sfcf,cflx,sybgmk,sybgmkfzr,sybgkfry,currentDate,currentTime,userId,otherParams);
        }
    }


    /**
     * Creates the main log row through the EBuilder form service and returns its id. Group date,
     * time and creator are only filled when a group exists; mk, mkfzr, kfry, sfcf and cflx start
     * empty or 0 and are filled by later updates.
     */
    private long insertMultiDeveloperLog(boolean isNew,long reqId,String requestName, String reqCreatedate,String reqCreatetime, String btwttjr,int cnum,String groupId,String groupname,long groupcreator,long isSameMk,List<String> allmk,List<String> allmkfzr,List<String> allkfry,long creator,String currentDate,String currentTime,Map<String, Object> otherParams){
        String groupcdate="";
        String groupctime="";
        // Without a group the creator is stored as 0.
        if(null!=groupId && !"".equals(groupId)){
            groupcdate=currentDate;
            groupctime=currentTime;
        }else{
            groupcreator=0;
        }
        if(cnum<0){
            cnum=0;
        }

        String udate=currentDate;
        String utime=currentTime;
        // An unchanged module leaves the update date and time empty.
        if(isSameMk==1){
            udate="";
            utime="";
        }
        // The mode flag that isNewStatistics reads back on later calls.
        String xtj=isNew?"1":"0";

        long wttjr=JrkUtil.getLongValue(btwttjr);
        // The submitter's department and subcompany are stored alongside them.
        SimpleEmployee employee = OrgUtil.transWeaUser2Employee(OrgUtil.getUser(wttjr));
        SimpleDepartment   department=employee.getDepartment();
        long deptId=JrkUtil.getLongValue(department.getId());
        long subId=JrkUtil.getLongValue(department.getSubCompanyId());

        String sql="insert into uf_MultiDeveloper (id,xtj,reqid,lcid,lcmc,lccjrq,lccjsj,tjr,tjrbm,tjrfb,sfygd,groupid,groupname,groupcdate,groupctime,groupcreator,cnum,mk,mkfzr,kfry,sfcf,cflx,udate,utime,sybgmk,sybgmkfzr,sybgkfry,creator,is_delete,create_time,update_time) " +
                " values()";
        logger.error("insertMultiDevLog insertSql=>{}",sql);
        // Maps data keys to field ids so values can be set by name; a data key listed twice would
        // make toMap throw IllegalStateException.
        List<ModuleField> ebField = iEtFormDatasetService.getFields("secdev", 100002760000001806L,"0");
        Map<String, String> ebFieldMap = ebField.stream()
                .filter(x -> StringUtils.isNotBlank(x.getDataKey()))
                .collect(Collectors.toMap(x -> x.getDataKey(), x -> x.getFieldId()));
        Map<String, Object> valueMap = new HashMap<>();
        valueMap.put(ebFieldMap.get("xtj"), JrkUtil.null2String(xtj));
        valueMap.put(ebFieldMap.get("reqid"), JrkUtil.null2String(reqId));
        valueMap.put(ebFieldMap.get("lcid"), JrkUtil.null2String(reqId));
        valueMap.put(ebFieldMap.get("lcmc"), JrkUtil.null2String(requestName));
        valueMap.put(ebFieldMap.get("lccjrq"), JrkUtil.null2String(reqCreatedate));
        valueMap.put(ebFieldMap.get("lccjsj"), JrkUtil.null2String(reqCreatetime));
        valueMap.put(ebFieldMap.get("tjr"), JrkUtil.null2String(wttjr));
        valueMap.put(ebFieldMap.get("tjrbm"), JrkUtil.null2String(deptId));
        valueMap.put(ebFieldMap.get("tjrfb"), JrkUtil.null2String(subId));
        valueMap.put(ebFieldMap.get("sfygd"), JrkUtil.null2String(0));
        valueMap.put(ebFieldMap.get("groupid"), JrkUtil.null2String(groupId));
        valueMap.put(ebFieldMap.get("groupname"), JrkUtil.null2String(groupname));
        valueMap.put(ebFieldMap.get("groupcdate"), JrkUtil.null2String(groupcdate));
        valueMap.put(ebFieldMap.get("groupctime"), JrkUtil.null2String(groupctime));
        valueMap.put(ebFieldMap.get("groupcreator"), JrkUtil.null2String(groupcreator));
        valueMap.put(ebFieldMap.get("cnum"), JrkUtil.null2String(cnum));

        valueMap.put(ebFieldMap.get("mk"), JrkUtil.null2String(""));
        valueMap.put(ebFieldMap.get("mkfzr"), JrkUtil.null2String(""));
        valueMap.put(ebFieldMap.get("kfry"), JrkUtil.null2String(""));
        valueMap.put(ebFieldMap.get("sfcf"), JrkUtil.null2String(0));
        valueMap.put(ebFieldMap.get("cflx"), JrkUtil.null2String(0));
        valueMap.put(ebFieldMap.get("udate"), JrkUtil.null2String(udate));
        valueMap.put(ebFieldMap.get("utime"), JrkUtil.null2String(utime));
        valueMap.put(ebFieldMap.get("sybgmk"), JrkUtil.null2String(joinList(allmk)));
        valueMap.put(ebFieldMap.get("sybgmkfzr"), JrkUtil.null2String(joinList(allmkfzr)));
        valueMap.put(ebFieldMap.get("sybgkfry"), JrkUtil.null2String(joinList(allkfry)));
        // Saved as the fixed operator id under the request's tenant.
        WeaResult result = saveEbData(100002760000001806L, valueMap, 100001840000000001L, JrkUtil.null2String(otherParams.get("tenantKey")));
        logger.error("[insertmultiDevLog ] =>{}",JSONObject.toJSONString(result));
        logger.error("[insertmultiDevLog getData] =>{}",JSONObject.toJSONString(result.getData()));
        logger.error("[insertmultiDevLog dataId ] =>{}",JSONObject.toJSONString(JrkUtil.getLongValue(((Map<String, Object>) result.getData()).get("data"))));
        // The new row id is read from the first element of "ids" in the result data.
        JSONArray jsonArray = JSON.parseArray(((Map<String, Object>) result.getData()).get("ids").toString());

        return JrkUtil.getLongValue(jsonArray.get(0));

    }

    /**
     * Appends one detail row under the main row and returns its generated id. If the row is a
     * module change, it first clears dtzhytjl on same-day rows whose update_time equals the
     * current date and time exactly.
     */
    private long insertMultiDeveloperDetailLog(long mainid,long reqId, String btmk,String btmkfzr,String btkfry,int allnum,int cnum,int tdnum,int isSameMk,List<String> tdmk,List<String> tdmkfzr,List<String> tdkfry,int isSendEm,String groupid,String emreceiverId,String ematuserid,int cflx,String currentDate,String currentTime,Map<String, Object> otherParams){
        if(cnum<0){
            cnum=0;
        }
        // A module change gets dtzhytjl 1 and an unchanged module gets 0.
        int dtzhytjl=isSameMk==1?0:1;
        if(dtzhytjl==1){
            // The match is on cdate and on update_time as "date time"; rows updated at any other
            // second keep their flag.
            String updateSql = "update uf_MultiDeveloper_dt1 set dtzhytjl = 0 where reqid = '"+reqId+"' and FORM_DATA_ID ="+mainid+" and cdate ='"+sqlLiteral(currentDate)+"' and update_time = '"+sqlLiteral(currentDate)+" "+sqlLiteral(currentTime)+"' ";
            logger.error("更新EB uf_MultiDeveloper_dt1 sql:{}",updateSql);
            Map<String, Object> resultMap = databaseUtil.executeSql(databaseUtil.getExecuteSqlEntity(updateSql,"weaver-ebuilder-form-service"));
            logger.error("更新EB uf_MultiDeveloper_dt1 结果:{}", JSONObject.toJSONString(resultMap));

        }
        // The id is generated here and saved as the new record's id, so the caller can find it.
        long id = getId();
        Map<String, Object> detail1 = new HashMap<>();
        Map<String, Object> operate = new HashMap<>();
        // "append" adds a detail row without replacing the existing ones.
        operate.put("operateType", "append");
        List<Map<String, Object>> datas = new ArrayList<>();
        Map<String, Object> datasMap = new HashMap<>();

        datasMap.put("id", id);
        datasMap.put("100003723389486104",JrkUtil.null2String(reqId));//reqid
        datasMap.put("100003720193571800",JrkUtil.null2String(btmk));//btmk
        datasMap.put("100003722557566750",JrkUtil.null2String(btmkfzr));//btmkfzr
        datasMap.put("100003721509916894",JrkUtil.null2String(btkfry));//btkfry
        datasMap.put("100003721344676138",JrkUtil.null2String(allnum));//allnum  人数
        datasMap.put("100003722443771626",JrkUtil.null2String(cnum));//cnum 变更次数
        datasMap.put("100003721222538767",JrkUtil.null2String(tdnum));//tdnum 当日变更次数
        datasMap.put("100003723096701801",JrkUtil.null2String(isSameMk));//issamemk
        datasMap.put("100003722031957161",JrkUtil.null2String(isSendEm));//issendem
        datasMap.put("100003723940925551",JrkUtil.null2String(groupid));//groupid
        datasMap.put("100003720728440751",JrkUtil.null2String(emreceiverId));//emreceiverId
        datasMap.put("100003723414388037",JrkUtil.null2String(ematuserid));//ematuserid
        datasMap.put("100003720168669829",JrkUtil.null2String(cflx));//cflx 冲突类型
        datasMap.put("100003723774829224",JrkUtil.null2String(currentDate));//cdate
        datasMap.put("100003720561089896",JrkUtil.null2String(currentTime));//ctime

        datasMap.put("100003720139106539",JrkUtil.null2String(currentDate));//udate
        datasMap.put("100003723385083691",JrkUtil.null2String(currentTime));//utime

        datasMap.put("100003723389694479",JrkUtil.null2String(joinList(tdmk)));//dtsybgmk
        datasMap.put("100003720193232335",JrkUtil.null2String(joinList(tdmkfzr)));//dtsybgmkfzr
        datasMap.put("100003722558298377",JrkUtil.null2String(joinList(tdkfry)));//dtsybgkfry
        datasMap.put("100003721509054153",JrkUtil.null2String(dtzhytjl));//dtzhytjl
        // Each row counts as one change; dtsybgcs is always 1.
        datasMap.put("100003720377213174",JrkUtil.null2String(1));//dtsybgcs

        datas.add(datasMap);
        detail1.put("operate", operate);
        detail1.put("datas", datas);
        Map<String, Object> valueMap = new HashMap<>();
        // Only the main row id is sent, so the main row's fields stay as they are.
        valueMap.put("id", mainid);
        logger.error("插入EB uf_MultiDeveloper id:{}", JSONObject.toJSONString(id));
        logger.error("插入EB uf_MultiDeveloper 入参:{}", JSONObject.toJSONString(datas));
        // The save result is only logged; the returned id is the one generated above.
        WeaResult result = saveEbDeatilsData(100002760000001806L, valueMap, detail1, 100001840000000001L, JrkUtil.null2String(otherParams.get("tenantKey")));
        logger.error("插入EB uf_MultiDeveloper 结果:{}", JSONObject.toJSONString(result));
        return id;
    }



    /**
     * Overwrites the main row's group id, name, creation date, time and creator in one statement.
     */
    private void updateGroupInfo(long mainId,String groupid,String groupname,String groupcdate,String groupctime,long groupcreator){
        String sql="update uf_MultiDeveloper set groupid = '"+sqlLiteral(groupid)+"',groupname = '"+sqlLiteral(groupname)+"',groupcdate = '"+sqlLiteral(groupcdate)+"', groupctime = '"+sqlLiteral(groupctime)+"',groupcreator = "+groupcreator+",update_time= '"+getCurrentDateTimeString()+"' where id = "+mainId+" ";
        logger.error("更新EB uf_MultiDeveloper sql:{}",sql);
        Map<String, Object> resultMap = databaseUtil.executeSql(databaseUtil.getExecuteSqlEntity(sql,"weaver-ebuilder-form-service"));
        logger.error("更新EB uf_MultiDeveloper 结果:{}", JSONObject.toJSONString(resultMap));
    }



    /**
     * @description: 获取本地化时间
     */
    public String getCurrentDateTimeString(){
        // Quoted literals keep the separators fixed; the output has the form "yyyy-MM-dd HH:mm:ss"
        // in the JVM's default time zone. A new formatter is made on every call.
        String timestrformart = "yyyy'-'MM'-'dd' 'HH:mm:ss";
        SimpleDateFormat SDF = new SimpleDateFormat(timestrformart);
        Calendar calendar = Calendar.getInstance();
        return SDF.format(calendar.getTime());
    }

    /**
     * Returns the date part of a "yyyy-MM-dd HH:mm:ss" string; any other shape, such as one with
     * milliseconds or a "T", throws DateTimeParseException.
     */
    public static String convertToDate(String dateTimeString) {
        DateTimeFormatter inputFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
        DateTimeFormatter outputFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd");


        LocalDateTime dateTime = LocalDateTime.parse(dateTimeString, inputFormatter);


        return dateTime.format(outputFormatter);
    }

    /**
     * Returns the "HH:mm:ss" part of a "yyyy-MM-dd HH:mm:ss" string, with the same parsing rule
     * and exception as convertToDate.
     */
    public static String convertToTime(String dateTimeString) {
        DateTimeFormatter inputFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
        DateTimeFormatter outputFormatter = DateTimeFormatter.ofPattern("HH:mm:ss");

        LocalDateTime dateTime = LocalDateTime.parse(dateTimeString, inputFormatter);

        return dateTime.format(outputFormatter);
    }
    /**
     * Today's date as "yyyy-MM-dd" in the default time zone, used as cdate and for same-day
     * matching.
     */
    public static String getCurrentDateString(){
        String timestrformart = "yyyy'-'MM'-'dd";
        SimpleDateFormat SDF = new SimpleDateFormat(timestrformart);
        Calendar calendar = Calendar.getInstance();
        return SDF.format(calendar.getTime());
    }
    /**
     * The current time as "HH:mm:ss", used as ctime and utime.
     */
    public static String getOnlyCurrentTimeString(){
        String timestrformart = "HH:mm:ss";
        SimpleDateFormat SDF = new SimpleDateFormat(timestrformart);
        Calendar calendar = Calendar.getInstance();
        return SDF.format(calendar.getTime());
    }
    /**
     * 字符串转集合
     * @param str
     * @param split
     * @return
     */
    public static List<Long> String2LongList(String str,String split){
        // Returns null, not an empty list, for null or empty input, so callers must check. The
        // split argument is a regular expression, and each piece goes through
        // JrkUtil.getLongValue.
        if(str!=null && !"".equals(str)){
            String[] strArray = str.split(split);
            List<Long> list = new ArrayList<>();
            for(String s:strArray){
                list.add(JrkUtil.getLongValue(s));
            }
            return list;
        }
        return null;

    }

    public String convertToCSV(List<String> numbers) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < numbers.size(); i++) {
            sb.append("'").append(numbers.get(i)).append("'");
            // 除了最后一个元素外，其他元素都需要加逗号
            if (i < numbers.size() - 1) {
                sb.append(",");
            }
        }
        return sb.toString();
    }
    /**
     * 拼接数组中的每个元素为字符串
     *
     * */

    public static String joinList(List<String> list) {
        // An empty list gives "" and one element gives it unchanged; for example ["a","b"] gives
        // "a,b".
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < list.size(); i++) {
            sb.append(list.get(i));

            // 除了最后一个元素外，其他元素都需要加逗号
            if (i < list.size() - 1) {
                sb.append(",");
            }
        }

        return sb.toString(); // 返回拼接后的字符串
    }



    /**
     * 集合转字符串
     *
     * @param list
     * @return
     */
    public static String convertLongListToString(List<Long> list) {
        // Comma-joins the ids' decimal forms; an empty list gives "".
        return list.stream().map(Object::toString).collect(Collectors.joining(","));
    }
    /**
     * A limit of -1 means no cap and keeps trailing empty parts; for example "a,,b," gives [a, "",
     * b, ""].
     */
    public static List<String> splitString2List( String input,String delim ) {
        return splitString2List(input, delim, -1);
    }
    /**
     * Splits on a literal delimiter, not a regular expression. A positive limit caps the number of
     * parts, with the last part holding the rest; 0 drops trailing empty parts; a negative limit
     * keeps everything. The result is a subList view of the working list.
     */
    public static List<String> splitString2List( String input, String delim, int limit ) {
        // Without the delimiter the whole input is the only element, so "" gives [""] and "5"
        // gives ["5"].
        int i = input.indexOf( delim );

        // Shortcut solution for non-existing or trivial delim
        if ( i == -1)
            return new ArrayList<>( Arrays.asList( input ));

        // The delimiter position and iterator
        int dlen = delim.length();
        int off = 0;
        int next = 0;

        // Limit the result contained in a list
        boolean limited = limit > 0;
        List<String> list = new ArrayList<>();

        // Scan & split
        while (( next = input.indexOf( delim, off )) != -1) {


            // At the cap the rest of the input becomes the last part; for example "a,b,c" with
            // limit 2 gives [a, "b,c"].
            if (limited && list.size() >= (limit - 1) ) {

                list.add( input.substring(off, input.length()) );
                off = input.length();
                break;
            }

            // Cut the substring
            list.add( input.substring( off, next ));
            // Moves past the delimiter by its full length, so delimiters longer than one character
            // work.
            off = next + dlen;
        }

        // Cut the final part
        if (off == 0)
            list.add( input ); // If the string doesn't contain the delim
        else if (!limited || list.size() < limit)
            list.add( input.substring( off, input.length() )); // Add only, if not overriding the limited list
        // Result the list, adjusted to limit
        int resultSize = list.size();

        // With limit 0, "a,,b," gives [a, "", b].
        if (limit == 0)
            while (resultSize > 0 && list.get(resultSize - 1).length() == 0)
                resultSize--;


        // A view over the working list, trimmed to the computed size.
        return list.subList(0, resultSize);
    }

    /**
     * Distributed id used as the id of each new detail row.
     */
    public Long getId(){
        return  IdGenerator.generate();
    }

    /**
     * Saves one field of one workflow form row as the given employee. Non-positive data or field
     * ids return a success result whose map carries status -1 and a message; otherwise the saved
     * form is only logged and a success result with an empty map is returned.
     */
    public WeaResult<Map<String, Object>> saveFieldData(SimpleEmployee simpleEmployee,long dataId,long formId,long fieldId,String Content) throws Exception {
        Map<String, Object> resultMap = new HashMap<>();
        // Invalid ids are reported inside the map, not as a failed result.
        if(dataId<=0||fieldId<=0){
            logger.error( "queryOrUpdateReserveStatus(),参数有误,dataId={}, fieldId={}", dataId, fieldId);
            resultMap.put("status", -1);
            resultMap.put("msg", "参数有误，没有此表单或字段！");
            return WeaResult.success(resultMap, "参数有误，没有此表单或字段！");
        }
        FormDataDetailDto formDataDetailDto = new FormDataDetailDto();
        formDataDetailDto.setFieldId(fieldId);
        formDataDetailDto.setContent(Content);
        FormDataDto formDataDto = new FormDataDto();
        formDataDto.setDataDetails(Arrays.asList(formDataDetailDto));
        formDataDto.setFormId(formId);
        formDataDto.setModule("workflow");
        formDataDto.setDataId(dataId);
        logger.error( "formDataDto:{}", JSONObject.toJSONString(formDataDto));
        // The module is fixed to "workflow" and only the given field is sent.
        FormDataDto rtn = formDataRest.saveFieldData(formDataDto, simpleEmployee);

        logger.error( "rtn:{}", JSONObject.toJSONString(rtn));

        return WeaResult.success(resultMap, "修改表单数据成功！");
    }

    /**
     * Creates the row linking a request to its group through the EBuilder form service, setting
     * only the group id and request id fields, and returns the "dataId" from the result.
     */
    public long  insertMultiDevLog(Long objId,String createTime,String updateTime,Long creator,int deleteType,String tenantKey,Long requestId,String groupid){
        String sql = "insert into uf_multidevlog (id, create_time, update_time, creator, delete_type, tenant_key, groupid, requestid) values (?,?,?,?,?,?,?,?)";
        logger.error("insertMultiDevLog insertSql=>{}",sql);
        // The data key to field id mapping follows the same pattern as insertMultiDeveloperLog,
        // with the same duplicate-key rule.
        List<ModuleField> ebField = iEtFormDatasetService.getFields("secdev", objId,"0");
        Map<String, String> ebFieldMap = ebField.stream()
                .filter(x -> StringUtils.isNotBlank(x.getDataKey()))
                .collect(Collectors.toMap(x -> x.getDataKey(), x -> x.getFieldId()));
        Map<String, Object> valueMap = new HashMap<>();
        valueMap.put(ebFieldMap.get("groupid"), JrkUtil.null2String(groupid));
        valueMap.put(ebFieldMap.get("requestid"), JrkUtil.null2String(requestId));
        WeaResult result = saveEbData(objId, valueMap, creator, tenantKey);
        logger.error("[insertmultiDevLog ] =>{}",JSONObject.toJSONString(result));
        return JrkUtil.getLongValue(((Map<String, Object>) result.getData()).get("dataId"));

    }

    /**
     * 保存ebuilder表单数据
     *
     * @param objId      表单对象id
     * @param dataMap    key - value
     * @param employeeId 操作人id
     * @param tenantKey  租户
     * @return weaResult
     */
    public WeaResult<Map<String, Object>> saveEbData(Long objId, Map<String, Object> dataMap, Long employeeId, String tenantKey) {
        // Wraps the field map as mainTable together with operation flags and a header of tenant,
        // form object and operator, then saves it through the form service.
        Map<String, Object> datajson = new HashMap<>();
        Map<String, Object> datasMap = new HashMap<>();
        Map<String, Object> operationinfoMap = new HashMap<>();

        // The flags are strings, in the form the form service reads them.
        operationinfoMap.put("optionNoFindIgnore", "true");
        operationinfoMap.put("checkRight", "n");
        operationinfoMap.put("doAction", "n");
        operationinfoMap.put("needAdd", "y");

        datasMap.put("operationinfo", operationinfoMap);
        datasMap.put("mainTable", dataMap);

        Map<String, Object> headerMap = new HashMap<>();
        headerMap.put("tenantKey", tenantKey);
        headerMap.put("objId", objId);
        headerMap.put("operator", employeeId);

        datajson.put("header", headerMap);
        datajson.put("datas", datasMap);

        logger.error("入参：{}", JSONObject.toJSONString(datajson));
        return iEtFormDatasetService.saveFormData(datajson);
    }

    /**
     * 保存ebuilder表单明细数据
     *
     * @param objId       表单对象id
     * @param mainDataMap 主表 key - value
     * @param dataMap     明细表1数据
     * @param employeeId  操作人id
     * @param tenantKey   租户
     * @return weaResult
     */
    public WeaResult<Map<String, Object>> saveEbDeatilsData(Long objId,Map<String, Object> mainDataMap,Map<String, Object> dataMap, Long employeeId, String tenantKey) {
        // Same envelope as saveEbData with an added detail1 block, so one call can update the main
        // row and append detail rows.
        Map<String, Object> datajson = new HashMap<>();
        Map<String, Object> datasMap = new HashMap<>();
        Map<String, Object> operationinfoMap = new HashMap<>();

        operationinfoMap.put("optionNoFindIgnore", "true");
        operationinfoMap.put("checkRight", "n");
        operationinfoMap.put("doAction", "n");
        operationinfoMap.put("needAdd", "y");

        datasMap.put("operationinfo", operationinfoMap);
        datasMap.put("mainTable", mainDataMap);
        // Holds the operate and datas structure built by insertMultiDeveloperDetailLog.
        datasMap.put("detail1", dataMap);

        Map<String, Object> headerMap = new HashMap<>();
        headerMap.put("tenantKey", tenantKey);
        headerMap.put("objId", objId);
        headerMap.put("operator", employeeId);

        datajson.put("header", headerMap);
        datajson.put("datas", datasMap);

        logger.error("入参：{}", JSONObject.toJSONString(datajson));
        return iEtFormDatasetService.saveFormData(datajson);
    }
    /**
     * 从JSON数组中提取id，并转换为数组
     * @param jsonData JSON格式的字符串数据
     * @return 包含id的数组
     */
    public  long[] getIdsFromJsonArray(String jsonData) {
        // 解析JSON字符串为JSONArray对象
        JSONArray jsonArray = JSONArray.parseArray(jsonData);

        // 创建一个long类型数组来存储id
        long[] ids = new long[jsonArray.size()];

        // 遍历JSONArray对象，提取每个元素中的id，并存储到数组中
        for (int i = 0; i < jsonArray.size(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            // Each element must be an object with a numeric "id"; anything else throws
            // NumberFormatException.
            ids[i] = Long.parseLong(jsonObject.getString("id")); // 从JSON对象中获取id字符串值并转换为long类型，并存储到数组中
        }

        return ids;
    }
    /**
     * Builds IM mention targets under one cid, skipping null employees; returns null, not an empty
     * list, when there are no users.
     */
    public List<AtTarget> getAtUserEntities(Long cid,List<SimpleEmployee> atUsers) {
        if (atUsers != null && atUsers.size()>0) {
            List<AtTarget> users = new ArrayList<>();
            for (SimpleEmployee atUser : atUsers) {
                // A null entry is skipped, so the result can be shorter than the input.
                if (atUser != null){
                    users.add(AtTarget.getAtUserTarget(String.valueOf(cid), String.valueOf(atUser.getId()), atUser.getName()));
                }
            }
            return users;
        }

        // The caller passes this null on as the message's mention list.
        return null;
    }

}
