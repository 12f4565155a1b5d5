package com.zalmevel.seconddev.cm.service.impl;

import com.alibaba.fastjson.JSON;
import com.zalmevel.seconddev.cm.component.GrayTestEnvUtil;
import com.zalmevel.seconddev.cm.constants.tool.TodoE10BranchEnum;
import com.zalmevel.seconddev.cm.constants.tool.TodoFrontEnvOperateEnum;
import com.zalmevel.seconddev.cm.constants.tool.TodoFrontPubStatusEnum;
import com.zalmevel.seconddev.cm.entity.tool.CustomerSqlRecord;
import com.zalmevel.seconddev.cm.entity.tool.TodoFrontPubLog;
import com.zalmevel.seconddev.customerservice.util.CmDataQueryUtil;
import com.zalmevel.seconddev.cm.rpcutil.HrmCommonRpcUtil;
import com.zalmevel.seconddev.cm.service.TodoOrmService;
import com.zalmevel.seconddev.cm.service.TodoToolService;
import com.zalmevel.seconddev.cm.util.DateUtil;
import com.zalmevel.seconddev.cm.util.E10ProjectPubUtil;
import com.zalmevel.seconddev.cm.util.TodoToolFrontPubUtil;
import com.zalmevel.seconddev.cm.util.Util;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.context.UserContext;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class TodoToolServiceImpl implements TodoToolService {
    private final Logger logger = LoggerFactory.getLogger(TodoToolServiceImpl.class);
    @Autowired
    private CmDataQueryUtil cmDataQueryUtil;
    @Autowired
    private HrmCommonRpcUtil hrmCommonRpcUtil;
    @Autowired
    private TodoOrmService todoOrmService;
    @Autowired
    private E10ProjectPubUtil e10ProjectPubUtil;
    @Autowired
    private TodoToolFrontPubUtil todoToolFrontPubUtil;
    @Autowired
    private GrayTestEnvUtil grayTestEnvUtil;

    @Override
    public Map<String, Object> saveFrontEndPubLog(Map<String, Object> params, SimpleEmployee user) {
        boolean isTest = true;
        Map<String, Object> apidatas = new HashMap<>();
        apidatas.put("api_status", true);

        try {
            //获取参数
            String id = Util.null2String(params.get("id"));
            String kbVersion = Util.null2String(params.get("kb_version"));
            String branch_id = Util.null2String(params.get("branch_id"));
            String branchName = null;
            if (StringUtils.equals("1", branch_id)) {
                branchName = "develop";
            } else if (StringUtils.equals("2", branch_id)) {
                branchName = "weaRelease";
            } else {
                branchName = "weaRelease";
            }
            String custormerId = Util.null2String(params.get("rel_customer"));
            String modifyNote = Util.null2String(params.get("modify_note"));
            String effectNote = Util.null2String(params.get("effect_note"));
            String projectId = Util.null2String(params.get("project_id"));
            int operateType = Util.getIntValue(params.get("operate_type") + "");
            int modifyType = Util.getIntValue(params.get("modify_type") + "");
            String dependencyIds = Util.null2String(params.get("dependency"));
            String ori_commit_hash = Util.null2String(params.get("ori_commit_hash"));
            String projectName = todoToolFrontPubUtil.getProjectName(projectId);

            SimpleEmployee currentUser = (SimpleEmployee) UserContext.getCurrentUser();
            Long createUserid = currentUser.getEmployeeId();

            TodoFrontEnvOperateEnum todoFrontEnvOperateEnum = TodoFrontEnvOperateEnum.getByCode(operateType);

            // 每个依赖生成一条发版记录，统一在后面逐条发布
            List<TodoFrontPubLog> frontPubLogList = new ArrayList<>();

            String jobName = "";
            String dependency_name = "";
            Map<String, String> projectIdToNameMap = new HashMap<>();
            Date currentDate = new Date();
            if (todoFrontEnvOperateEnum == TodoFrontEnvOperateEnum.JAR_PUBLISH) {
                Map<String, Integer> jarPubLimitMap = queryJarPubTimeLimitMap();
                String currentDateStr = DateUtil.parseDateToStr(currentDate, "yyyy-MM-dd");
                Date tomorrowDate = DateUtil.addDate(currentDate, 0, 0, 1, 0, 0, 0, 0);
                String tomorrowDateStr = DateUtil.parseDateToStr(tomorrowDate, "yyyy-MM-dd");
                String[] dependencyIdsArr = dependencyIds.split(",");
                int depdencyAmont = dependencyIdsArr.length;
                // 无历史发版记录时的起始版本号
                String versionSuffix = ".RELEASE";
                String startVersion = "2.2.10" + versionSuffix;
                if (StringUtils.equals(branchName, TodoE10BranchEnum.develop.name())) {
                    versionSuffix = ".develop";
                    startVersion = "1.5.21" + versionSuffix;
                }
                logger.info("dependencyIdsArr:{}", JSON.toJSONString(dependencyIdsArr));
                for (String dependency : dependencyIdsArr) {
                    long dependencyId = Long.parseLong(dependency.trim());
                    String queryProjectNameSql = "select t1.id,t1.wfwmc,t2.byscjarmc from uf_wfwlb t1 join uf_wfwlb_dt1 t2 on t2.FORM_DATA_ID =t1.id where t2.id = " + dependencyId;
                    logger.info("queryProjectNameSql:{}", queryProjectNameSql);
                    Map<String, Object> map = cmDataQueryUtil.ebQueryOne(queryProjectNameSql);
                    logger.info("map:{}", JSON.toJSONString(map));
                    if (map != null) {
                        projectName = Util.null2String(map.get("wfwmc"));
                        projectId = Util.null2String(map.get("id"));
                        projectIdToNameMap.put(projectId + "", projectName);
                        dependency_name = Util.null2String(map.get("byscjarmc"));
                    }
                    if (Util.null2String(projectName).startsWith("weapp-")) {
                        throw new RuntimeException("项目：" + projectName + ",为前端项目，不允许执行此操作！");
                    }
                    int times = 0;
                    String countSql = "select count(1) times from uf_todo_front_pub_log where project_id = '" + projectId + "' and branch_name = '" + branchName + "' and dependency_name = '" + dependency_name + "'" +
                            " and (status = 0 or status = 1) and create_time >= '" + currentDateStr + "' and create_time< '" + tomorrowDateStr + "'";
                    logger.info("countSql:{}", countSql);
                    Map<String, Object> map2 = cmDataQueryUtil.ebQueryOne(countSql);
                    if (map2 != null) {
                        times = Util.getIntValue(map2.get("times") + "");
                    }
                    //判断当前项目当天是否还能发布
                    Integer jarPubLimitTimes = jarPubLimitMap.get(dependency_name);
                    logger.info("jarPubLimitTimes:{}", jarPubLimitTimes);
                    if (StringUtils.equals(branchName, "weaRelease")) {
                        if (jarPubLimitMap.containsKey(dependency_name) && (times >= jarPubLimitTimes)) {
                            throw new RuntimeException("jar包:" + dependency_name + "当天已发版次数:" + times + ",已达当天限制次数：" + jarPubLimitTimes);
                        }
                    }
                    String jarVersion = "";
                    String lastJarVersion = "";
                    String rel_requestid = "";
                    String querySql = "select jar_version,rel_requestid,status from uf_todo_front_pub_log where project_id = '" + projectId + "' and branch_name = '" + branchName + "' and status!=-1 and dependency_name = '" + dependency_name + "' order by id desc LIMIT 1";
                    logger.info("querySql:{}", querySql);
                    Map<String, Object> map1 = cmDataQueryUtil.ebQueryOne(querySql);
                    if (map1 != null) {
                        lastJarVersion = Util.null2String(map1.get("jar_version"));
                        rel_requestid = Util.null2String(map1.get("rel_requestid"));
                        int status = Util.getIntegerPart(map1.get("status"));
                        //防重复点击
                        status--;
                        logger.info("status:{}", status);
                        if (!isTest) {
                            if (TodoFrontPubStatusEnum.RUNNING.getCode() == status) {
                                throw new RuntimeException("当前项目正在发版中请勿重复点击！");
                            }
                        }
                        if (!lastJarVersion.equals("")) {
                            jarVersion = e10ProjectPubUtil.addVersion(lastJarVersion, modifyType) + versionSuffix;
                        }
                    }
                    if (jarVersion.equals("")) {
                        jarVersion = startVersion;
                    }
                    int[] versionArr = e10ProjectPubUtil.parseVersion(jarVersion);
                    int destructiveVersion = versionArr[0];
                    int demandVersion = versionArr[1];
                    int bugVersion = versionArr[2];

                    TodoFrontPubLog todoFrontPubLog = new TodoFrontPubLog();
                    //生成uuid
                    String uuid = UUID.randomUUID().toString().replace("-", "").toLowerCase();
                    todoFrontPubLog.setUuid(uuid);
                    todoFrontPubLog.setProject_id(projectId);
                    todoFrontPubLog.setProject_name(projectName);
                    todoFrontPubLog.setDependency_name(dependency_name);
                    todoFrontPubLog.setDependency(dependency);
                    todoFrontPubLog.setRel_customer(custormerId);
                    todoFrontPubLog.setStatus("0");
                    todoFrontPubLog.setCreate_userid(Util.null2String(createUserid));
                    todoFrontPubLog.setKb_version(kbVersion);
                    todoFrontPubLog.setModify_type(Util.null2String(modifyType));
                    todoFrontPubLog.setJar_version(jarVersion);
                    todoFrontPubLog.setDestructive_version(Util.null2String(destructiveVersion));//破坏性变更版本号
                    todoFrontPubLog.setDemand_version(Util.null2String(demandVersion));//需求变更版本号
                    todoFrontPubLog.setBug_version(Util.null2String(bugVersion));//bug版本号
                    todoFrontPubLog.setOperate_type(Util.null2String(operateType));
                    todoFrontPubLog.setJob_name(jobName);
                    todoFrontPubLog.setBranch_id(branch_id);
                    todoFrontPubLog.setBranch_name(branchName);
                    todoFrontPubLog.setEffect_note(effectNote);
                    todoFrontPubLog.setModify_note(modifyNote);
                    todoFrontPubLog.setCreate_time(currentDate);
                    logger.info("depdencyAmont:{}", depdencyAmont);
                    if (depdencyAmont == 1) {
                        todoFrontPubLog.setOri_commit_hash(ori_commit_hash);
                    }
                    frontPubLogList.add(todoFrontPubLog);
                }
            } else {
                logger.info("projectName:{}", projectName);
                if (!Util.null2String(projectName).startsWith("weapp-")) {
                    throw new RuntimeException("项目：" + projectName + ",不是以weapp-开头，不允许执行此操作！");
                }
                boolean needTsBoolean = Boolean.valueOf(Util.null2String(params.get("need_ts")));
                int needTs = needTsBoolean ? 1 : 0;
                String jarVersion = Util.null2String(params.get("jar_version"));
                projectIdToNameMap.put(projectId + "", projectName);
                jobName = projectName + "_" + todoFrontEnvOperateEnum.name();
                String dependency = "";
                TodoFrontPubLog todoFrontPubLog = new TodoFrontPubLog();
                //生成uuid
                String uuid = UUID.randomUUID().toString().replace("-", "").toLowerCase();
                todoFrontPubLog.setUuid(uuid);
                todoFrontPubLog.setProject_id(projectId);
                todoFrontPubLog.setProject_name(projectName);
                todoFrontPubLog.setDependency_name(dependency_name);
                todoFrontPubLog.setDependency(dependency);
                todoFrontPubLog.setRel_customer(custormerId);
                todoFrontPubLog.setCreate_userid(Util.null2String(createUserid));
                todoFrontPubLog.setKb_version(kbVersion);
                todoFrontPubLog.setJar_version(jarVersion);
                todoFrontPubLog.setOperate_type(Util.null2String(operateType));
                todoFrontPubLog.setJob_name(jobName);
                todoFrontPubLog.setModify_type(Util.null2String(modifyType));
                todoFrontPubLog.setNeed_ts(Util.null2String(needTs));
                todoFrontPubLog.setBranch_id(branch_id);
                todoFrontPubLog.setBranch_name(branchName);
                todoFrontPubLog.setEffect_note(effectNote);
                todoFrontPubLog.setModify_note(modifyNote);
                todoFrontPubLog.setOri_commit_hash(ori_commit_hash);
                todoFrontPubLog.setCreate_time(currentDate);
                frontPubLogList.add(todoFrontPubLog);
            }

            for (Map.Entry<String, String> entry : projectIdToNameMap.entrySet()) {
                String tmpProjectId = entry.getKey();
                String tmpProjectName = entry.getValue();
                logger.info("tmpProjectId:{},tmpProjectName:{}", tmpProjectId, tmpProjectName);
                if (!todoToolFrontPubUtil.checkFrontPubAuth(createUserid, tmpProjectId, operateType)) {
                    String fzrName = "";
                    String querySql = "select id ,fzrd,fzr from uf_wfwlb where id =  " + Long.parseLong(tmpProjectId.trim());
                    Map<String, Object> map = cmDataQueryUtil.ebQueryOne(querySql);
                    if (map != null) {
                        long fzrd = Util.getLongValue(map.get("fzrd") + "");
                        fzrName = hrmCommonRpcUtil.getHrmEmployeeName(fzrd);
                    }
                    if (!isTest) {
                        throw new RuntimeException("您不是微服务列表中项目：" + tmpProjectName + ",登记的负责人或发布人，无权限执行此操作！请找负责人【" + fzrName + "】通过《发版操作者调整申请》流程来增加自己为发布人。");
                    }
                }
            }

            if (StringUtils.isBlank(id)) {
                logger.info("frontPubLogList:{}", JSON.toJSONString(frontPubLogList));
                for (TodoFrontPubLog todoFrontPubLog : frontPubLogList) {
                    apidatas = pubE10Project(todoFrontEnvOperateEnum, todoFrontPubLog, user);
                }
            } else {
                //已有记录时只更新修改说明和影响说明
                String updateSql = "update uf_todo_front_pub_log set modify_note = ?,effect_note = ? where id = ? ";
                cmDataQueryUtil.ebExecute(updateSql, new Object[]{modifyNote, effectNote, id});
            }
            return apidatas;
        } catch (Exception e) {
            logger.error("==e:{}", e);
            apidatas.put("api_status", false);
            apidatas.put("api_errormsg", e.getMessage());
            return apidatas;
        }
    }

    @NotNull
    private Map<String, Integer> queryJarPubTimeLimitMap() {
        Map<String, Integer> jarPubLimitMap = new HashMap<>();
        String queryLimitSql = "select jarmc, fbcs from uf_jarlb";
        logger.info("queryLimitSql:{}", queryLimitSql);
        List<Map<String, Object>> mapList = cmDataQueryUtil.ebQueryList(queryLimitSql);
        logger.info("mapList:{}", JSON.toJSONString(mapList));
        if (CollectionUtils.isNotEmpty(mapList)) {
            for (Map<String, Object> map : mapList) {
                String jarmc = Util.null2String(map.get("jarmc"));
                int fbcs = Util.getIntValue(map.get("fbcs") + "");
                jarPubLimitMap.put(jarmc, fbcs);
            }
        }
        return jarPubLimitMap;
    }

    @Override
    public Map<String, Object> saveGrayTestEnv(Map<String, Object> params, SimpleEmployee user) {
        Map<String, Object> apidatas = new HashMap<>();
        apidatas.put("api_status", true);

        try {
            //获取请求体ID
            int id = Util.getIntValue(Util.null2String(params.get("id")), 0);
            String wdlx = Util.null2String(params.get("wdlx"));
            String wdz = Util.null2String(params.get("wdz"));
            String updateSql = "update formtable_main_3437 set wdlx= ?,wdz= ? where id = ?";
            cmDataQueryUtil.workflowExecute(updateSql, new Object[]{wdlx, wdz, id});
            String sql = "select * from formtable_main_3437 where id = ?";
            Map<String, Object> map1 = cmDataQueryUtil.workflowQueryOne(sql, new Object[]{id});
            if (map1 != null) {
                String xmmc = Util.null2String(map1.get("xmmc"));
                String xkmc = Util.null2String(map1.get("xkmc"));
                String yyhj = Util.null2String(map1.get("yyhj"));
                String fwqip = Util.null2String(map1.get("fwqip"));
                grayTestEnvUtil.pushGrayTestRule(yyhj);
            }
        } catch (Exception e) {
            apidatas.put("api_status", false);
            apidatas.put("api_errormsg", "catch exception : " + e.getMessage());
        }
        return apidatas;
    }

    @Override
    public Map<String, Object> getCustomerSqlFormItems(Map<String, Object> params) throws IllegalAccessException, InstantiationException {
        Map<String, Object> apidatas = new HashMap<>();
        String id = params.get("id") + "";
        String sql = "select filename,filetype,dbtype,systemid,aboutqc,rel_customer,customerName,sqlserver,oracle,mysql,dm,st,jc,gs,pg from uf_cm_CustomerSql_Record where id = " + Util.getLongValue(id);
        CustomerSqlRecord customerSqlRecord = (CustomerSqlRecord) todoOrmService.selectOne(sql, CustomerSqlRecord.class);
        apidatas.put("obj", customerSqlRecord);
        return apidatas;
    }


}
