package com.zalmevel.seconddev.cm.component;

import com.alibaba.fastjson.JSON;
import com.zalmevel.seconddev.cm.constants.tool.TodoE10BranchEnum;
import com.zalmevel.seconddev.cm.constants.tool.TodoFrontEnvOperateEnum;
import com.zalmevel.seconddev.cm.constants.tool.TodoFrontPubStatusEnum;
import com.zalmevel.seconddev.cm.entity.tool.TodoFrontPubLog;
import com.zalmevel.seconddev.customerservice.util.CmDataQueryUtil;
import com.zalmevel.seconddev.cm.rpcutil.HrmCommonRpcUtil;
import com.zalmevel.seconddev.cm.service.TodoToolService;
import com.zalmevel.seconddev.cm.util.DateUtil;
import com.zalmevel.seconddev.cm.util.E10ProjectPubUtil;
import com.zalmevel.seconddev.cm.util.TodoToolFrontPubUtil;
import com.zalmevel.seconddev.cm.util.Util;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 *  jar包和 npm 包发布控制类
 *
 */
@Component
public class JarAndNpmPubComponent {

    private static final Logger log = LoggerFactory.getLogger(JarAndNpmPubComponent.class);

    @Autowired
    RequestIdUtil requestIdUtil;

    @Autowired
    private CmDataQueryUtil cmDataQueryUtil;

    @Autowired
    private E10ProjectPubUtil e10ProjectPubUtil;

    @Autowired
    private TodoToolFrontPubUtil todoToolFrontPubUtil;

    @Autowired
    private TodoToolService todoToolService;

    @Autowired
    private HrmCommonRpcUtil hrmCommonRpcUtil;

    /**
     * 执行 前端基础包和项目 发布
     */
    public Map<String, Object> pub(String requestid, Long userid) {

        // The operation type and main-row id come from the form row linked to this request, and
        // that id then keys the detail-table queries in both builders.
        Object[] queryParams = {requestid};
        String querySQL = "select m.id mainId,m.czlx operateType from ft_895217419768782850 m join wfc_form_data w on m.id = w.dataid  where requestid = ?";
        Map<String, Object> mainTableMap = cmDataQueryUtil.workflowQueryOne(querySQL, queryParams);
        int operateType = Util.getIntValue(Util.null2String(mainTableMap.get("operateType")));
        String mainId = Util.null2String(mainTableMap.get("mainId"));

        // 构造参数
        TodoFrontEnvOperateEnum todoFrontEnvOperateEnum = TodoFrontEnvOperateEnum.getByCode(operateType);
        //构造发布参数
        List<TodoFrontPubLog> todoFrontPubLogs  = buildPubVOList(userid,mainId,todoFrontEnvOperateEnum);
        // Past this check the entries are reduced to a project-id-to-name map. A request may list
        // the same project several times, and the merge function keeps the first name, so
        // duplicates do not throw and permission is checked once per project.
        if(todoFrontPubLogs == null){
            throw new IllegalArgumentException("todoFrontPubLogs cannot be null");
        }
        //项目编号和项目名称映射 key= 项目id  value = 项目名称 值只应该有一种
        Map<String, String> projectIdToNameMap = todoFrontPubLogs.stream()
                .collect(Collectors.toMap(TodoFrontPubLog::getProject_id, p -> Util.null2String(p.getProject_name()), (a, b) -> a));
        // 检查权限
        checkPubAuth(userid, operateType, projectIdToNameMap);
        // 获取操作人对象
        SimpleEmployee user = hrmCommonRpcUtil.getSimpleEmployee(userid);

        // Entries are published one after another and apidatas is overwritten each time, so the
        // caller sees only the last entry's result, and an empty list returns an empty map. If a
        // later publish throws, earlier entries have already been sent.
        Map<String,Object> apidatas = new HashMap<>();
        //调用 todoToolService pubE10Project 接口发布项目
        for (TodoFrontPubLog todoFrontPubLog : todoFrontPubLogs){
            apidatas = todoToolService.pubE10Project(todoFrontEnvOperateEnum,todoFrontPubLog,user);
        }
        return apidatas ;
    }

    /**
     * Only JAR_PUBLISH and PROJECT_PUBLISH are handled. Any other operation falls through to the
     * exception, and so does a null enum, since both comparisons fail.
     */
    private List<TodoFrontPubLog> buildPubVOList(Long userid, String mainId, TodoFrontEnvOperateEnum todoFrontEnvOperateEnum) {
        if (todoFrontEnvOperateEnum == TodoFrontEnvOperateEnum.JAR_PUBLISH) {
            return  buildJarDeployVOList(mainId, userid);
        }
        if (todoFrontEnvOperateEnum == TodoFrontEnvOperateEnum.PROJECT_PUBLISH) {
            return  buildFrontPubVOList(mainId,userid);
        }
        throw new RuntimeException("不支持的操作类型！" + todoFrontEnvOperateEnum);
    }

    /**
     * 前端项目发布
     */
    private List<TodoFrontPubLog> buildFrontPubVOList(String mainId, Long userid) {
        // One timestamp is shared by every entry built for this request.
        Date currentDate = new Date();
        TodoFrontEnvOperateEnum operateEnum = TodoFrontEnvOperateEnum.PROJECT_PUBLISH;
        int operateType = operateEnum.getCode();
        Object[] detailQueryParams = {mainId};
        String detailQuerySQL = "select qdxmm,fblx,xgsm,kndyx,sfxytswj,rzck from ft_8952174_mxb2 where is_delete = 0 and form_data_id = ?";
        List<TodoFrontPubLog> frontPubLogList = new ArrayList<>();
        List<Map<String, Object>> detailMapList = cmDataQueryUtil.workflowQueryList(detailQuerySQL, detailQueryParams);
        int i = 0;
        // Each detail row becomes one entry on the fixed weaRelease branch. Unlike the jar
        // builder, front-end entries get no status, version or dependency.
        for(Map<String, Object> map : detailMapList){
            Map<String, Object> dataMap = new HashMap<>();
            String projectId = Util.null2String(map.get("qdxmm"));
            String branchName =  "weaRelease";
            String effectNote = Util.null2String(map.get("kndyx"));
            String modifyNote = Util.null2String(map.get("xgsm"));
            String dependency = "";
            String fblx = Util.null2String(map.get("fblx"));
            String rzck = Util.null2String(map.get("rzck"));
            String needTs = Util.null2String(map.get("sfxytswj"));


            // Front-end publishing accepts only projects whose name starts with "weapp-", while
            // the jar builder refuses exactly those, so each project type can be published only
            // through its own operation. The first mismatch aborts the whole request before
            // anything is published.
            String projectName = todoToolFrontPubUtil.getProjectName(projectId);
            // 不是 weapp- 开头的项目不允许执行此操作
            if(!Util.null2String(projectName).startsWith("weapp-")){
                throw new RuntimeException("项目：" + projectName + ",不是以weapp-开头，不允许执行此操作！");
            }
            // The job name is the project name plus the enum constant name, for example
            // "weapp-portal_PROJECT_PUBLISH".
            String jobName = projectName + "_" + operateEnum.name();

            TodoFrontPubLog todoFrontPubLog = new TodoFrontPubLog();
            String uuid = UUID.randomUUID().toString().replace("-", "").toLowerCase();
            todoFrontPubLog.setUuid(uuid);
            todoFrontPubLog.setProject_id(projectId);
            todoFrontPubLog.setProject_name(projectName);
            todoFrontPubLog.setCreate_userid(Util.null2String(userid));
            todoFrontPubLog.setOperate_type(Util.null2String( operateType));
            todoFrontPubLog.setJob_name(jobName);
            todoFrontPubLog.setNeed_ts(Util.null2String(needTs));
            todoFrontPubLog.setBranch_name(branchName);
            todoFrontPubLog.setEffect_note(effectNote);
            todoFrontPubLog.setModify_note(modifyNote);
            todoFrontPubLog.setCreate_time(currentDate);
            frontPubLogList.add(todoFrontPubLog);
        }
        return frontPubLogList;
    }

    /**
     * JAR 包发布
     */
    private List<TodoFrontPubLog> buildJarDeployVOList(String mainId, Long userid) {
        TodoFrontEnvOperateEnum operateEnum = TodoFrontEnvOperateEnum.JAR_PUBLISH;
        int operateType = operateEnum.getCode();
        Date currentDate = new Date();


        // Today's and tomorrow's dates as yyyy-MM-dd strings bound the count query below to the
        // half-open window [today, tomorrow), the calendar day of the request. The daily limits
        // are loaded once per request, not once per detail row.
        String currentDateStr = DateUtil.parseDateToStr(currentDate, "yyyy-MM-dd");
        Date tomorrowDate = DateUtil.addDate(currentDate, 0, 0, 1, 0, 0, 0, 0);
        String tomorrowDateStr = DateUtil.parseDateToStr(tomorrowDate, "yyyy-MM-dd");
        //查询每天发版限制
        Map<String, Integer> jarPubLimitMap = queryJarPubTimeLimitMap();

        SimpleEmployee user = hrmCommonRpcUtil.getSimpleEmployee(userid);


        List<TodoFrontPubLog> frontPubLogList = new ArrayList<>();
        // jarbm holds the id of a row in the jar detail table uf_wfwlb_dt1. The join yields the
        // owning project's id and name, plus the jar name that is used as dependency_name.
        String queryProjectNameSql = "select t1.id,t1.wfwmc,t2.byscjarmc from uf_wfwlb t1 join uf_wfwlb_dt1 t2 on t2.FORM_DATA_ID =t1.id where t2.id = ? ";
        String detailQuerySQL = "select jarbm,xglx,xzfbfz,zdyfz,xgbb,xgsm,kndyx,rzck from ft_8952174_mxb1 where is_delete = 0 and form_data_id = ?";
        Object[] detailQueryParams = {mainId};
        List<Map<String, Object>> detailMapList = cmDataQueryUtil.workflowQueryList(detailQuerySQL, detailQueryParams);
        for(Map<String, Object> dataMap : detailMapList){
            String jarbm = Util.null2String(dataMap.get("jarbm"));
            String xglx = Util.null2String(dataMap.get("xglx"));
            int modifyType = Util.getIntValue(xglx);
            String branch_id = Util.null2String(dataMap.get("xzfbfz"));
            String zdyfz = Util.null2String(dataMap.get("zdyfz"));
            String xgbb = Util.null2String(dataMap.get("xgbb"));
            String modifyNote = Util.null2String(dataMap.get("xgsm"));
            String effectNote = Util.null2String(dataMap.get("kndyx"));
            String rzck = Util.null2String(dataMap.get("rzck"));

            String branchName = null;
            // Branch choice "1" maps to develop and "2" to weaRelease; anything else takes the
            // custom branch text zdyfz verbatim.
            if(StringUtils.equals("1", branch_id )){
                branchName = "develop";
            }else if(StringUtils.equals("2", branch_id )){
                branchName = "weaRelease";
            }else{
                branchName = zdyfz;
            }

            log.info("queryProjectNameSql:{}", queryProjectNameSql);
            Object[] queryParams = {jarbm};
            Map<String, Object> map = cmDataQueryUtil.ebQueryOne(queryProjectNameSql,queryParams);
            String projectName = null;
            String projectId = null;
            String dependency_name = null;

            // With no matching row, the project id, name and jar name stay null and flow into the
            // count, limit and version queries as such.
            if(map!=null){
                projectName = Util.null2String(map.get("wfwmc"));
                projectId = Util.null2String(map.get("id"));
                dependency_name = Util.null2String(map.get("byscjarmc"));
            }
            if(Util.null2String(projectName).startsWith("weapp-")){
                throw new RuntimeException("项目：" + projectName + ",为前端项目，不允许执行此操作！");
            }


           String jobName = "";

           int times = 0;
           Object[] queryParams2 = {projectId, branchName, dependency_name,currentDateStr,tomorrowDateStr};
           // Counts entries for the same project, branch and jar that were created today with
           // status 0 or 1; entries in other statuses do not use up the daily quota.
           String countSql = "select count(1) times from uf_todo_front_pub_log where project_id = ? and branch_name = ? and dependency_name = ? and (status = 0 or status = 1) and create_time >= ? and create_time < ?";
           Map<String, Object> map2 = cmDataQueryUtil.ebQueryOne(countSql,queryParams2);
           if(map2!=null){
               times = Util.getIntValue(Util.null2String(map2.get("times")));
           }

            /**
             * 当jar包为发布版时才限制发版次数
             */
            Integer jarPubLimitTimes = jarPubLimitMap.get(dependency_name);
           // The limit applies only on weaRelease and only to jars listed in uf_jarlb. containsKey
           // must stay before the comparison, otherwise a jar without a limit would unbox a null
           // Integer. Example: with a limit of 3 and 3 counted entries today, the fourth attempt
           // throws.
           if(StringUtils.equals(branchName, "weaRelease")&&jarPubLimitMap.containsKey(dependency_name) && times >= jarPubLimitTimes){
               throw new RuntimeException("jar包:"+dependency_name+"当天已发版次数:"+times+",已达当天限制次数："+jarPubLimitTimes);
           }

           // jarVersion starts as "", which queryNextVersion treats as no version found yet.
           String jarVersion = "";
            String lastJarVersion = "";
            String rel_requestid ="";

            /*************************************** 查询下一级版本号 ******************************************/
            jarVersion = queryNextVersion(modifyType, branchName, projectId, dependency_name, jarVersion);
            // The first three slots of the parsed version are read as the destructive, demand and
            // bug numbers, in that order.
            int[] versionArr = e10ProjectPubUtil.parseVersion(jarVersion);
            int destructiveVersion = versionArr[0];
            int demandVersion = versionArr[1];
            int bugVersion = versionArr[2];

            /***************************************构建log对象 ******************************************/
            TodoFrontPubLog todoFrontPubLog = new TodoFrontPubLog();
            String uuid = UUID.randomUUID().toString().replace("-", "").toLowerCase();
            todoFrontPubLog.setUuid(uuid);
            todoFrontPubLog.setProject_id(projectId);
            todoFrontPubLog.setProject_name(projectName);
            todoFrontPubLog.setDependency_name(dependency_name);
            todoFrontPubLog.setDependency(jarbm);
            // Each jar entry starts with status "0", one of the two statuses that the daily count
            // includes.
            todoFrontPubLog.setStatus("0");
            todoFrontPubLog.setCreate_userid(Util.null2String(userid));
            todoFrontPubLog.setModify_type(Util.null2String(modifyType));
            todoFrontPubLog.setJar_version(jarVersion);
            todoFrontPubLog.setDestructive_version(Util.null2String(destructiveVersion));
            todoFrontPubLog.setDemand_version(Util.null2String(demandVersion));
            todoFrontPubLog.setBug_version(Util.null2String(bugVersion));
            todoFrontPubLog.setOperate_type(Util.null2String(operateEnum.getCode()));
            todoFrontPubLog.setJob_name(jobName);
            todoFrontPubLog.setBranch_id(branch_id);
            todoFrontPubLog.setBranch_name(branchName);
            todoFrontPubLog.setEffect_note(effectNote);
            todoFrontPubLog.setModify_note(modifyNote);
            todoFrontPubLog.setCreate_time(currentDate);
            frontPubLogList.add(todoFrontPubLog);
        }

        return frontPubLogList;
    }

    private void checkPubAuth(Long userid, int operateType, Map<String, String> projectIdToNameMap) {
        // Iterates the distinct projects; the owner lookup from uf_wfwlb runs only when
        // checkFrontPubAuth refuses.
        for (Map.Entry<String, String> entry : projectIdToNameMap.entrySet()) {
            String tmpProjectId = entry.getKey();
            String tmpProjectName = entry.getValue();
            log.info("tmpProjectId:{},tmpProjectName:{}", tmpProjectId, tmpProjectName);
            if(!todoToolFrontPubUtil.checkFrontPubAuth(userid, tmpProjectId, operateType)){
                String fzrName = "";
                String querySql = "select id ,fzrd,fzr from uf_wfwlb where id = ? ";

                Object[] paramMap = {tmpProjectId};
                Map<String, Object> map = cmDataQueryUtil.ebQueryOne(querySql,paramMap);
                if(map!=null){
                    // fzr is a comma-separated list of user ids matched by exact string equality
                    // against the caller's id, so a space around a comma prevents a match.
                    String fzr = Util.null2String(map.get("fzr") + "");
                    List<String> fzrList = Arrays.asList(fzr.split(","));
                    long fzrd = Util.getLongValue(map.get("fzrd") + "");
                    // The main owner's name is fetched before the check so that it can be quoted
                    // in the refusal message.
                    fzrName = hrmCommonRpcUtil.getHrmEmployeeName(fzrd);
                    // Access is granted to the main owner fzrd, anyone listed in fzr, or the one
                    // hard-coded id. A project with no uf_wfwlb row is refused below.
                    if(fzrd != userid && !fzrList.contains(userid + "") && ! userid.equals(6491435405281069364L)){
                        //指定的发布人不拦截
                        throw new RuntimeException("您不是微服务列表中项目：" + tmpProjectName + ",登记的负责人或发布人，无权限执行此操作！请找负责人【"+fzrName+"】通过《发版操作者调整申请》流程来增加自己为发布人。");
                    }
                }else{
                    throw new RuntimeException("您不是微服务列表中项目：" + tmpProjectName + ",登记的负责人或发布人，无权限执行此操作！");
                }
            }
        }
    }

    /**
     * Returns the version for the next publish of one jar on one branch. The develop branch starts
     * at "1.5.21.develop". Every other branch, custom ones included, uses the ".RELEASE" suffix
     * and starts at "2.2.10.RELEASE". When a previous entry exists, addVersion bumps its version
     * according to modifyType, and the suffix is appended.
     */
    private String queryNextVersion(int modifyType, String branchName, String projectId, String dependency_name, String jarVersion) {
        String versionSuffix = ".RELEASE";

        //发布版本设置当前开始版本为2.2.10.RELEASE
        String startVersion = "2.2.10"+versionSuffix;
        if(StringUtils.equals(branchName, TodoE10BranchEnum.develop.name())){
            versionSuffix = ".develop";
            startVersion = "1.5.21"+versionSuffix;
        }
        Object[] queryParams3 = {projectId, branchName, dependency_name};
        // Takes the newest entry by id for this project, branch and jar, ignoring entries with
        // status -1.
        String querySql = "select jar_version,rel_requestid,status from uf_todo_front_pub_log where project_id = ? and branch_name = ? and status!=-1 and dependency_name = ? order by id desc LIMIT 1";
        log.info("querySql:{}",querySql);

        Map<String, Object> map1 = cmDataQueryUtil.ebQueryOne(querySql,queryParams3);
        if(map1!=null){
            String lastJarVersion = Util.null2String(map1.get("jar_version"));
            String rel_requestid = Util.null2String(map1.get("rel_requestid"));
            int status = Util.getIntegerPart(map1.get("status"));

            //如果当前项目正在发版中,不可重复发版
            status--;
            log.info("status:{}",status);
            if(TodoFrontPubStatusEnum.RUNNING.getCode() ==status){
                throw new RuntimeException("当前项目正在发版中请勿重复点击！");
            }
            if(!lastJarVersion.equals("")){
                jarVersion = e10ProjectPubUtil.addVersion(lastJarVersion, modifyType) + versionSuffix;
            }

        }

        // Falls back to the start version when there was no earlier entry or its version was
        // empty.
        if(jarVersion.equals("")){
            jarVersion = startVersion;
        }
        return jarVersion;
    }

    /**
     * 查询各jar包每天的发版次数限制
     */
    private Map<String, Integer> queryJarPubTimeLimitMap(){
        // Maps each jar name to its daily publish limit; if two rows share a name, the later row's
        // limit wins.
        Map<String, Integer> jarPubLimitMap = new HashMap<>();
        String queryLimitSql = "select jarmc, fbcs from uf_jarlb";
        log.info("queryLimitSql:{}",queryLimitSql);
        List<Map<String, Object>> mapList = cmDataQueryUtil.ebQueryList(queryLimitSql);
        log.info("mapList:{}", JSON.toJSONString(mapList));
        if(CollectionUtils.isNotEmpty(mapList)){
            for(Map<String, Object> map : mapList){
                String jarmc = Util.null2String(map.get("jarmc"));
                int fbcs = Util.getIntValue(map.get("fbcs") + "");
                jarPubLimitMap.put(jarmc, fbcs);
            }

        }
        return jarPubLimitMap;
    }
}
