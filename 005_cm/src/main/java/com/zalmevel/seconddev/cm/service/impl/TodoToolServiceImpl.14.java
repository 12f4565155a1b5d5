package com.zalmevel.seconddev.cm.service.impl;

import com.alibaba.fastjson.JSON;
import com.zalmevel.seconddev.cm.component.CMConfigComponent;
import com.zalmevel.seconddev.cm.constants.DbTypeEnum;
import com.zalmevel.seconddev.cm.entity.tool.E10SqlLog;
import com.zalmevel.seconddev.customerservice.util.CmDataQueryUtil;
import com.zalmevel.seconddev.cm.service.TodoOrmService;
import com.zalmevel.seconddev.cm.service.TodoToolService;
import com.zalmevel.seconddev.cm.util.CommonTransUtil;
import com.zalmevel.seconddev.cm.util.HttpUtil;
import com.zalmevel.seconddev.cm.util.StringUtil;
import com.zalmevel.seconddev.cm.util.TodoTaskPackUtil;
import com.zalmevel.seconddev.cm.util.UpgradePackageConfigUtil;
import com.zalmevel.seconddev.cm.util.Util;
import com.zalmevel.seconddev.cm.vo.tool.SqlFolderVO;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.context.UserContext;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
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
    private TodoOrmService todoOrmService;
    @Autowired
    private CMConfigComponent cmConfigUtil;
    @Autowired
    private CommonTransUtil commonTransUtil;
    @Autowired
    UpgradePackageConfigUtil upgradePackageConfigUtil;
    @Autowired
    TodoTaskPackUtil todoTaskPackUtil;


    /**
     * 自动打包操作
     */
    @Override
    public String autoPackOperation(Map<String, Object> params) throws Exception {
        String result = "";
        org.json.JSONObject resultJson = new org.json.JSONObject();
        String operation = params.get("operation")+"";
        if(StringUtils.isBlank(operation)){
            return "操作为空";
        }

        // 重复请求校验
        String uuid = params.get("uuid")+"";
        if(uuid!=null && uuid.length()>0){
            String sql=" select 1 from uf_LoopCheck where uuid='"+sqlText(uuid)+"'";
            Map<String,Object> map=cmDataQueryUtil.ebQueryOne(sql);
            if(map !=null){
                return "repeatRequest";
            }
        }
        String systempath = params.get("systempath")+"";
        String query_conditions = params.get("query_conditions")+"";
        if(StringUtils.isNotBlank(query_conditions)){
            query_conditions = query_conditions.replace("&quot;", "\"");
        }
        String localurl= upgradePackageConfigUtil.getPackageServerUrl("e-Todo");
        String packageUrl=localurl+"/apply/cs/AutoPackOperation.jsp";
        String qcNum = params.get("qcNum")+"";
        String customerId = params.get("customerId")+"";
        String sysModules = params.get("sysModules")+"";
        String lines = params.get("lines")+"";
        SimpleEmployee user = (SimpleEmployee) UserContext.getCurrentUser();
        String userid = user.getEmployeeId()+"";
        String packageId = params.get("packageId")+"";
        String hasVersionList = params.get("hasVersionList")+"";
        String  repoPath = params.get("repoPath")+"";
        String  khhjbh = params.get("khhjbh")+"";
        String  serverName = params.get("serverName")+"";
        String buildModule = params.get("buildModule")+"";
        String haveRemind = params.get("haveRemind")+"";
        String commandStr = params.get("commandStr")+"";
        String errorMsg = "";
        String errorMsg2 = "";

        String autoPackServerIP = todoTaskPackUtil.getAutoPackServerIP(userid);
        Map<String, Object> dataMap = new HashMap<>();
        dataMap.put("autoPackServerIP",autoPackServerIP);
        dataMap.put("url", packageUrl);
        dataMap.put("userid", userid);

        if (StringUtils.equals("refreshCMConfig",operation)) {
            cmConfigUtil.init();
            resultJson.put("msg","初始化配置成功!");
            return "初始化配置成功";
        }
        if("getPackInfo".equals(operation) && StringUtils.isNotBlank(qcNum)){
            Map<String, Object> map = new HashMap<>();
            map.put("qcNum",qcNum);
            map.put("haveRemind",haveRemind);
            return resultJson.toString();
        }else if("getUpdateFileResult".equals(operation) || "getCompareResult".equals(operation) || "getInstallFTPResult".equals(operation)
            || "getPackageResult".equals(operation) || "getSVNNumberResult".equals(operation)){
            if(StringUtils.isBlank(packageId)){
                resultJson.put("msg","packageId为空!");
                return resultJson.toString();
            }else {
                resultJson = todoTaskPackUtil.getResultOperation(user,operation,uuid,lines,packageId,hasVersionList);
                return resultJson.toString();
            }
        }else if("continueGenerator".equals(operation) || "continueUpdateFile".equals(operation) || "continueGeneTemp".equals(operation)
            || "clearFBPackage".equals(operation)){
            if(StringUtils.isBlank(packageId)){
                resultJson.put("msg","packageId为空!");
                return resultJson.toString();
            }
            return resultJson.toString();
        }else if("generatorPackage".equals(operation) || "compareVersion".equals(operation) || "reCompareVersion".equals(operation)
            || "updateFile".equals(operation) || "updateFileWithNoCheck".equals(operation) || "updateFileRevision".equals(operation)
            || "getRevisionInfoByFullPath".equals(operation) ||"packFileList".equals(operation) ||"recoverFileFromHis".equals(operation)
            || "genBeiAnPackage".equals(operation) || "geneTempPackage".equals(operation)){
            String fileList = params.get("fileList")+"";
            String taskFileList = params.get("taskFileList")+"";

            params.put("fileList",fileList);
            params.put("taskFileList",taskFileList);
            return resultJson.toString();
        }else if ("checkCanUpdate".equals(operation)) {
            String sql = "SELECT openupdate FROM uf_CE_BaseSetting";
            Map<String,Object> map = cmDataQueryUtil.ebQueryOne(sql);
            if(map != null){
                String openupdate = Util.null2String(map.get("openupdate"));
                if(!openupdate.equals("1")){
                    resultJson.put("canUpdate",false);
                    resultJson.put("msg","打包功能维护中，暂停打包！");
                }
            }
            sql = "SELECT checkdemoupgrade FROM uf_CE_BaseSetting";
            return resultJson.toString();
        }else if("getUpdateResult".equals(operation)){
            String recordId = params.get("recordId")+"";
            String updateId = params.get("updateId")+"";
            String qc = params.get("qc")+"";
            String sessionkey = params.get("sessionkey")+"";
            if(recordId.equals("") || sessionkey.equals("")){
                return null;
            }
            return resultJson.toString();
        }else if ("getUpdateLog".equals(operation)) {

            String logKey = params.get("logKey")+"";
            String logLines=params.get("logLines")+"";

            return result;
        }else if ("getModifyNote".equals(operation)) {
            String recordId = params.get("recordId")+"";
            String updateId = params.get("updateId")+"";
            String qc = params.get("qc")+"";
            String sessionkey = params.get("sessionkey")+"";
            if(recordId.equals("") || sessionkey.equals("")){
                return resultJson.toString();
            }else {
                String sql = "SELECT result FROM uf_CE_CustomerUpdateResult WHERE recordId = "+sqlNumber(recordId)+" AND uuid = '"+sqlText(sessionkey)+"'";
                Map<String,Object> map = cmDataQueryUtil.ebQueryOne(sql);
                result="";
                if(map != null){
                    result = Util.null2String(map.get("result"));
                }
                result=result.replaceAll("<myok>","").replaceAll("<mybr>","<br>");
            }
            return resultJson.toString();
        }else if ("getCustomerInfo".equals(operation)) {
            String svnpath = "";
            if(StringUtils.isNotBlank(customerId)){
                String sql = "select * from CE_CustomerSystemRecord where deleted1  = 0 and customerId1 = "+sqlNumber(customerId);
                Map<String,Object> map = cmDataQueryUtil.ebQueryOne(sql);
                if(map != null){
                    svnpath = Util.null2String(map.get("svnpath1"));
                }
            }
            resultJson.put("svnAddress",svnpath);

            return resultJson.toString();
        }else if("getRevisionInfo".equals(operation)){
            String revisions = params.get("revisions")+"";
            dataMap.put("operation", operation);
            dataMap.put("repoPath", repoPath);
            dataMap.put("revisions", revisions);
            result = Util.null2String(commonTransUtil.doHttp(dataMap,user));
            resultJson = new org.json.JSONObject(result);
            return resultJson.toString();
        }else if("getFrontModule".equals(operation)){
            dataMap.put("operation", operation);
            dataMap.put("query_conditions", query_conditions);
            result = Util.null2String(commonTransUtil.doHttp(dataMap,user));
            resultJson = new org.json.JSONObject(result);
            return resultJson.toString();
        }else if("getConcurrentTask".equals(operation)){

            return resultJson.toString();
        }else if("getFileRevision".equals(operation)){
            String  relativeFilePath = params.get("relativeFilePath")+"";
            dataMap.put("operation", operation);
            dataMap.put("repoPath", repoPath);
            dataMap.put("relativeFilePath", relativeFilePath);
            result = Util.null2String(HttpUtil.doHttpWithNoEncryptKey(dataMap));
            resultJson = new org.json.JSONObject(result);
            return resultJson.toString();
        }else if("executeCmd".equals(operation)){
            dataMap.put("environment_VM", systempath);
            dataMap.put("commandStr", commandStr);
            dataMap.put("operation", operation);
            result = Util.null2String(HttpUtil.doHttpWithNoEncryptKey(dataMap));
            resultJson = new org.json.JSONObject(result);
            return resultJson.toString();
        }else if("codeDifferScan".equals(operation)){
            try {
                String taskId=params.get("currentTaskId")+"";
                String compareTaskId=params.get("compareTaskId")+"";
                String baseCodePaths=params.get("baseCodePaths")+"";
                String compareCodePaths=params.get("compareCodePaths")+"";
                List< String> basePaths=Arrays.asList(baseCodePaths.split("\n")) ;
                List< String> compareBasePaths=Arrays.asList(compareCodePaths.split("\n")) ;
                resultJson = new org.json.JSONObject(result);
            }catch (Exception ex){
                resultJson.put("msg",ex.getMessage());
            }
            return resultJson.toString();
        }else if("upgradeKBEnv".equals(operation) || "getKBEnvOperateLog".equals(operation)){
            if ("upgradeKBEnv".equals(operation)) {
                String updateSysVersion ="";
                String updateKB = (String) params.get("updateKB");
                String sql = "select t2.name1 sysVersionName from uf_CE_PatchVersion t1 "
                    + "join uf_CE_SysVersion  t2 on t1.sysversionId = t2.id "
                    + "where t1.name1  = "+ sqlNumber(updateKB);
                Map<String,Object> map = cmDataQueryUtil.ebQueryOne(sql);
                if(map != null){
                    updateSysVersion = map.get("sysVersionName")+"";
                }
                dataMap.put("updateSysVersion", updateSysVersion);
            }
            result = Util.null2String(HttpUtil.doHttpWithNoEncryptKey(dataMap));
            resultJson = new org.json.JSONObject(result);
            return resultJson.toString();

        }else if("getAutoMergeFileInfo".equals(operation)){
            List<Map<String,Object>> list = new ArrayList<>();
            List<String> whiteCustomerIdList = Arrays.asList("2474290".split(","));
            if(whiteCustomerIdList.contains(customerId)){
                resultJson.put("data",list);
                return resultJson.toString();
            }
            String autoMergeId = "";
            String rwbh = "";
            String rwbhnew = "";
            String wjlb = "";
            String wtgs = "";


            String dbversionName = "";

            //先查客户版本和数据库类型
            String querySql1 = " SELECT  t2.name dbversionName ,"
                + "         t1.*"
                + " FROM    uf_CE_CustomerSystemRecord t1"
                + "         LEFT JOIN uf_CE_DBVersion t2 ON t2.id = t1.dbVersionId1"
                + " WHERE   t1.customerid1 =  "+ sqlNumber(customerId)+" "
                + "         AND t1.deleted1 = 0  ";
            Map<String, Object> map1 = cmDataQueryUtil.ebQueryOne(querySql1);
            if (map1 != null) {
                dbversionName = Util.null2String(map1.get("dbversionName"));
            }
            DbTypeEnum dbTypeEnum = DbTypeEnum.getDbTypeByDesc(dbversionName);
            String dbFolder = "";
            if (dbTypeEnum != null) {
                dbFolder = dbTypeEnum.getFolder();
            }
            //针对gbase数据库单独判断
            if (StringUtils.isBlank(dbFolder) && dbversionName.toLowerCase().trim().startsWith("gbase")) {
                dbFolder = "Mysql";
            }
            String sysModuleCondition = "";
            if (StringUtils.isNotBlank(sysModules)) {
                String tempSql = "";
                for (String sysModule : sysModules.split(",")) {
                    tempSql += " t1.szmk = " + sqlNumber(sysModule) + " or";
                }
                tempSql = tempSql.endsWith("or") ? tempSql.substring(0, tempSql.length() - 2) : tempSql;
                sysModuleCondition = " and (" + tempSql + ")";//and (t1.szmk = 164 or t1.szmk = 161) 这样的结构
            }
            String querySql = " SELECT  t2.name wtcsbb ,"
                + "         t3.name wtxfbb ,"
                + "         t5.name currentPatchName ,"
                + "         t1.*"
                + " FROM    uf_tywtlb t1"
                + "         JOIN uf_CE_CustomerSystemRecord t4 ON t4.customerId1 =  "+sqlNumber(customerId)+" "
                + "         LEFT JOIN uf_CE_PatchVersion t2 ON CAST(t1.fbykb AS NVARCHAR) = CAST(t2.id AS NVARCHAR)"
                + "         LEFT JOIN uf_CE_PatchVersion t3 ON CAST(t1.wjlb1 AS NVARCHAR) = CAST(t3.id AS NVARCHAR)"
                + "         LEFT JOIN uf_CE_PatchVersion t5 ON t4.patchVersionI1 = CAST(t5.id AS NVARCHAR)"
                + " WHERE   t1.qy = 1 "+sysModuleCondition
                + "         AND t5.name >= t2.name"
                + "         AND t5.name < t3.name"
                + "         AND NOT EXISTS ( SELECT 1"
                + "                          FROM   uf_commonProblemOfferLog"
                + "                          WHERE  customerId =  "+sqlNumber(customerId)+" "
                + "                                 AND commonProblemId = t1.id and isDeleted = 0 ) ";

            List<Map<String, Object>> mapList = cmDataQueryUtil.ebQueryList(querySql);
            if (CollectionUtils.isNotEmpty(mapList)) {
                for (Map<String, Object> map : mapList) {
                    autoMergeId = Util.null2String(map.get("id"));
                    rwbh = Util.null2String(map.get("rwbh"));
                    rwbhnew = Util.null2String(map.get("rwbhnew"));
                    wjlb = Util.null2String(map.get("wjlb"));
                    wtgs = Util.null2String(map.get("wtgs"));
                    Map<String,Object> map3 = new HashMap<>();
                    map3.put("taskId",rwbh);
                    map3.put("rwbhnew",rwbhnew);
                    map3.put("title",wtgs);
                    map3.put("autoMergeId",autoMergeId);
                    list.add(map3);
                }
            }
            resultJson.put("data",list);
            return resultJson.toString();
        }else if("contentDiff".equals(operation)){
            try {
                String compareTaskId=params.get("compareTaskId")+"";
                String baseCodePaths=params.get("currentTaskCode")+"";
                String compareCodePaths=params.get("compareCodePaths")+"";
                List< String> basePaths=Arrays.asList(baseCodePaths.split("\n")) ;
                List< String> compareBasePaths=Arrays.asList(compareCodePaths.split("\n")) ;
                resultJson = new org.json.JSONObject(result);
            }catch (Exception ex){
                resultJson.put("msg",ex.getMessage());
            }
            return resultJson.toString();
        }else {
            dataMap.put("environment_VM", systempath);
            dataMap.put("khhjbh", khhjbh);
            dataMap.put("serverName", serverName);
            dataMap.put("operation", operation);
            logger.error("dataMap:{}", JSON.toJSONString(dataMap));
            result = Util.null2String(commonTransUtil.doHttp(dataMap,user));
            resultJson = new org.json.JSONObject(result);
        }
        return resultJson.toString();
    }

    /**
     * uf_wfwlb查询专属服务名称
     */
    private List<String> querySpecProjectNameList(String synchProjectIds) {
        List<String> specProjectNameList = new ArrayList<>();
        // 查询选中的专属服务的名称
        List<String> idList = new ArrayList<>();
        for (String id : (synchProjectIds + "").split(",")) {
            idList.add(sqlNumber(id));
        }
        String querySql = "select * from uf_wfwlb where id in(" + String.join(",", idList) + ")";
        List<Map<String, Object>> mapList = cmDataQueryUtil.ebQueryList(querySql);
        if (CollectionUtils.isNotEmpty(mapList)) {
            for (Map<String, Object> map : mapList) {
                String projectName = Util.null2String(map.get("wfwmc"));
                specProjectNameList.add(projectName);
            }
        }
        return specProjectNameList;
    }


    private List<SqlFolderVO> queryTargetSQLFolderVOList(String mainId) {
        List<SqlFolderVO> targetFolderVOList = new ArrayList<>();
        String queryDetailSQL = "select projectname,projectid,folderpath,giturl from uf_Sdkjb_dt1 where form_data_id = '" + sqlText(mainId) + "'";
        List<Map<String, Object>> mapList = cmDataQueryUtil.ebQueryList(queryDetailSQL);
        if (CollectionUtils.isNotEmpty(mapList)) {
            for (Map<String, Object> map : mapList) {
                String projectName = Util.null2String(map.get("projectname"));
                int projectId = Util.getIntValue(map.get("projectid") + "");
                String folderPath = Util.null2String(map.get("folderpath"));
                String gitUrl = Util.null2String(map.get("giturl"));
                SqlFolderVO sqlFolderVO = buildSqlFolderVO(projectName, projectId, folderPath, gitUrl);
                targetFolderVOList.add(sqlFolderVO);
            }
        }
        return targetFolderVOList;
    }

    private SqlFolderVO querySDKSqlFolderVO(String mainId) {
        SqlFolderVO sdkFolderVO = null;
        String queryMainSQL = "select projectname,projectid,sdk_sql_path,giturl,sdkjarbm from uf_Sdkjb where id = '" + sqlText(mainId) + "'";
        Map<String, Object> map = cmDataQueryUtil.ebQueryOne(queryMainSQL);
        if (map != null) {
            String projectName = Util.null2String(map.get("projectname"));
            int projectId = Util.getIntValue(map.get("projectid") + "");
            String sdkSqlPath = Util.null2String(map.get("sdk_sql_path"));
            String gitUrl = Util.null2String(map.get("giturl"));
            String sdkjarbm = Util.null2String(map.get("sdkjarbm"));
            sdkFolderVO = buildSqlFolderVO(projectName, projectId, sdkSqlPath, gitUrl);
            sdkFolderVO.setSdkJarName(sdkjarbm);
        }
        return sdkFolderVO;
    }

    private static String sqlNumber(String value) {
        String v = value == null ? "" : value.trim();
        return v.matches("-?\\d+(\\.\\d+)?") ? v : "NULL";
    }

    private static String sqlText(String value) {
        return value == null ? "" : value.replace("'", "''");
    }

    private SqlFolderVO buildSqlFolderVO(String projectName, int projectId, String folderPath, String gitUrl) {
        SqlFolderVO sqlFolderVO = new SqlFolderVO();
        sqlFolderVO.setProjectName(projectName);
        sqlFolderVO.setProjectId(projectId);
        sqlFolderVO.setFolderPath(folderPath);
        sqlFolderVO.setGitUrl(gitUrl);
        return sqlFolderVO;
    }

    @Override
    public Map<String, Object> getE10SqlLogFormItems(Map<String, Object> params) throws IllegalAccessException, InstantiationException {
        Map<String, Object> apidatas = new HashMap<>();
        String sql = "select * from uf_TODO_TOOL_E10Sql_Log where id = " + sqlNumber(params.get("id") + "");
        E10SqlLog e10SqlLog = (E10SqlLog) todoOrmService.selectOne(sql, E10SqlLog.class);
        if (StringUtil.isNotNullAndEmpty(e10SqlLog.getSqlserver())) {
            e10SqlLog.setSqlserver(Util.convertDB2Input(e10SqlLog.getSqlserver()));
        }
        if (StringUtil.isNotNullAndEmpty(e10SqlLog.getOracle())) {
            e10SqlLog.setOracle(Util.convertDB2Input(e10SqlLog.getOracle()));
        }
        if (StringUtil.isNotNullAndEmpty(e10SqlLog.getMysql())) {
            e10SqlLog.setMysql(Util.convertDB2Input(e10SqlLog.getMysql()));
        }
        if (StringUtil.isNotNullAndEmpty(e10SqlLog.getDm())) {
            e10SqlLog.setDm(Util.convertDB2Input(e10SqlLog.getDm()));
        }
        if (StringUtil.isNotNullAndEmpty(e10SqlLog.getSt())) {
            e10SqlLog.setSt(Util.convertDB2Input(e10SqlLog.getSt()));
        }
        apidatas.put("obj", e10SqlLog);
        return apidatas;
    }
}
