/*
 * Connects task records to a remote automatic packaging server. It pulls a task's file list out of
 * its comments, checks each path against the customer's environment and system version, and posts
 * packaging requests over HTTP. Most remote calls start from getBaseDataMap, which picks the
 * server through getAutoPackServerIP and attaches the high-risk table list; execute and vmExecute
 * then pass the reply through handleInnerResult. getPackInfo gathers what a packing page needs
 * before execute is called, using the static regex helpers getFileFullpath, checkFilePath and
 * checkSql, which share the string keys declared as constants. Instance state is limited to
 * loggers and injected collaborators, so the public methods can be called in any order.
 */
package com.zalmevel.seconddev.cm.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalmevel.seconddev.cm.base.DBVersionCominfo;
import com.zalmevel.seconddev.cm.base.PatchVersionCominfo;
import com.zalmevel.seconddev.cm.base.SysVersionCominfo;
import com.zalmevel.seconddev.cm.biz.PackageUrlBiz;
import com.zalmevel.seconddev.cm.biz.TaskQueryBiz;
import com.zalmevel.seconddev.cm.component.CMConfigComponent;
import com.zalmevel.seconddev.cm.component.CusSysRecordComponent;
import com.zalmevel.seconddev.cm.component.E9ValTransBiz;
import com.zalmevel.seconddev.cm.component.RequestIdUtil;
import com.zalmevel.seconddev.cm.constants.DbTypeEnum;
import com.zalmevel.seconddev.cm.constants.TaskCustomFieldEnum;
import com.zalmevel.seconddev.cm.constants.TaskRoleFieldEnum;
import com.zalmevel.seconddev.cm.constants.task.TaskDevPropertyEnum;
import com.zalmevel.seconddev.cm.constants.task.TaskSttsEnum;
import com.zalmevel.seconddev.cm.entity.cus.CusSysRecordEntity;
import com.zalmevel.seconddev.cm.prop.CEUpdateProp;
import com.zalmevel.seconddev.cm.rpcutil.CMRemotePassportService;
import com.zalmevel.seconddev.cm.rpcutil.CmCustomerInfoRpcUtil;
import com.zalmevel.seconddev.customerservice.util.CmDataQueryUtil;
import com.zalmevel.seconddev.cm.rpcutil.CmWorkFlowRpcUtil;
import com.zalmevel.seconddev.cm.rpcutil.HrmCommonRpcUtil;
import com.zalmevel.seconddev.cm.rpcutil.TodoTaskProcess;
import com.zalmevel.seconddev.cm.service.AutoPackService;
import com.zalmevel.seconddev.cm.util.CustomerEnvUtil;
import com.zalmevel.seconddev.cm.util.DateUtil;
import com.zalmevel.seconddev.cm.util.DuoYinDictionary;
import com.zalmevel.seconddev.cm.util.HisPathUtil;
import com.zalmevel.seconddev.cm.util.HttpUtil;
import com.zalmevel.seconddev.cm.util.TodoTaskPackAuthUtil;
import com.zalmevel.seconddev.cm.util.Util;
import com.zalmevel.seconddev.cm.vo.task.UncloseTaskVO;
import com.zalmevel.task.entity.SimpleTask;
import com.zalmevel.teams.domain.comment.Comment;
import com.zalmevel.teams.domain.crm.SimpleCustomer;
import com.zalmevel.teams.domain.department.SimpleDepartment;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.context.UserContext;
import com.zalmevel.workflow.common.entity.org.WeaUser;
import com.zalmevel.workflow.common.entity.pathdef.pathnode.base.WfpNodeBaseEntity;
import com.zalmevel.workflow.common.entity.rpc.WfcRequestRpcEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.ListUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.StopWatch;

/**
 * 自动打包接口的具体实现类
 */
@Service
public class AutoPackServiceImpl implements AutoPackService {

    /**
     * Two loggers exist for the same class; both are used interchangeably below, so either can be
     * removed only after its call sites are switched.
     */
    private static final org.slf4j.Logger log = LoggerFactory.getLogger(AutoPackServiceImpl.class);
    /**
     * Path appended to the local domain to form the packaging endpoint; getBaseDataMap builds the
     * same path from its own literal, so both must change together.
     */
    private static final String apiUrl = "/apply/cs/AutoPackOperation.jsp";

    private final org.slf4j.Logger logger = LoggerFactory.getLogger(AutoPackServiceImpl.class);


    @Autowired
    CmDataQueryUtil dataQueryUtil;
    @Autowired
    CustomerEnvUtil customerEnvUtil;
    @Autowired
    DBVersionCominfo dBVersionCominfo;
    @Autowired
    SysVersionCominfo sysVersionCominfo;
    @Autowired
    PatchVersionCominfo patchVersionCominfo;

    @Autowired
    private HrmCommonRpcUtil hrmCommonRpcUtil;
    @Autowired
    private DuoYinDictionary duoYinDictionary;
    @Autowired
    private E9ValTransBiz e9ValTransBiz;
    @Autowired
    private HisPathUtil hisPathUtil;
    @Autowired
    private TodoTaskPackAuthUtil todoTaskPackAuthUtil;
    @Autowired
    private CusSysRecordComponent cusSysRecordComponent;
    @Autowired
    private CMConfigComponent cmConfigUtil;
    @Autowired
    private TodoTaskProcess todoTaskProcess;
    @Autowired
    private CmCustomerInfoRpcUtil cmCustomerInfoRpcUtil;
    @Autowired
    private RequestIdUtil requestIdUtil;

    @Autowired
    private CmWorkFlowRpcUtil cmWorkFlowRpcUtil;

    @Autowired
    private CMRemotePassportService cmRemotePassportService;

    @Autowired
    private TaskQueryBiz taskQueryBiz;//任务相关查询工具类

    /**
     * Separator used when joining file paths for display and when splitting a submitted fileList
     * back into lines in execute.
     */
    public final static String FILE_PATH_SEPERATOR = "\n";

    /**
     * Map key under which getUnclosedTaskByCustomerId returns the comma-joined task numbers;
     * execute forwards it to the server under the same key.
     */
    public final static String CONCURRENT_TASK_IDS = "concurrentTaskIds";

    /**
     * Map key for the JSONArray of per-task details built by getUnclosedTaskByCustomerId.
     */
    public final static String CONCURRENT_TASK_INFO = "concurrentTaskInfo";


    /**
     * Key for the src4js subset of matched paths in the maps from getFileFullpath and
     * extractFileListFromStr.
     */
    public static final String SRC4S_LIST = "src4sList";
    /**
     * Key under which each concurrent task's src4js paths are stored as one comma-joined string.
     */
    public static final String SRC4S_FILE_LIST_STR = "src4JsFileListStr";
    /**
     * Full-path patterns for the two standard repositories; isE8_STANDARD and isE9_STANDARD test
     * them with find, and the trailing "(V digits)" plus $ anchor means only a path ending in a
     * version suffix qualifies.
     */
    public final static String E8_STANDARD_FULLPATH = "(https://(192.168.7.(113))/svn(/ecology_8.000)())(/.*\\..+?)\\([Vv]([0-9]+)\\)$";
    public final static String E9_STANDARD_FULLPATH = "(http://(192.168.7.(207))/svn(/ecology/trunk)())(/.*\\..+?)\\([Vv]([0-9]+)\\)$";
    /**
     * Group 6 of this pattern is the path from "/src4js/" to the file, and group 7 is the revision
     * number inside "(V...)".
     */
    public static final String SRC4JS_PATH_REGEX = "(https?://(192(\\.\\d{1,3}){3})/svn(/.*?)(E?Mobile)?)(/src4js/.*\\..+?)\\([Vv]([0-9]+)\\)$";//标准src4js路径
    /**
     * Cuts a candidate path from free text: group 1 runs lazily from the scheme to the first
     * carriage return, newline, whitespace or '|' character, which is why getFileFullpath inserts
     * a space after each ")" and appends one at the end.
     */
    public static final String ABSTRACT_FILE_PATH_REGEX = "(https?://(192(\\.\\d{1,3}){3})/svn(/.*?))[\\r|\\n|\\s]";
    /**
     * A matched path must end in "(V<digits>)"; group 4 is the first path segment after "/svn"
     * (for example "/abc" in ".../svn/abc/src/X.java(V3)"), which checkFilePath reads through
     * getUpgradePathFromFullPath.
     */
    public static final String FULL_PATH_REGEX = "(https?://(192(\\.\\d{1,3}){3})/svn(/.*?)(E?Mobile)?)(/.+?)\\([Vv]([0-9]+)\\)$";//文件路径
    public final static String ZS_FULLPATH = "(http://(192.168.0.(210))/svn(/ecology/trunk)())(/.*\\..+?)\\([Vv]([0-9]+)\\)$";
    /**
     * Pattern for VSS-style paths that start with "$/"; extractFileListFromStr collects the whole
     * match when needVssPath is set.
     */
    public static final String E8_VSS_PATH_REGEX = "\\$/ecology_8.000(/.*\\..+?)\\([Vv]([0-9]+)\\)";

    /**
     * Comma separator used for id lists, error lists and log output throughout, despite its name.
     */
    public static final String LINE_BREAK = ",";

    /**
     * 当前可操作文件列表
     */
    public final static String MATCHED_LIST = "matchedList";
    /**
     * 不符合规范的文件列表
     */
    public final static String UNMATCHED_LIST = "unMatchedList";
    /**
     * 不可操作的sql文件列表
     */
    public final static String UNMATCHED_SQL_LIST = "unMatchedSqlList";

    /**
     * sql文件名-数据库文件名 对应map。便于后续判断 数据库类型和sql开头 是否一致
     */
    public final static String SQLName_TO_DBFolder_MAP = "sqlNameToDBFolderMap";

    /**
     * standard文件列表
     */
    public final static String STANDARD_LIST = "standardList";


    /**
     * Key for the VSS path list, present in the result only when extractFileListFromStr is called
     * with needVssPath true.
     */
    public static final String E8_VSSPATH_LIST = "e8VssPathList";

    /**
     * Newline join character; declared here for callers outside this class.
     */
    public final static String joinChar = "\n";

    @Override
    public JSONObject vmExecute(Map<String, Object> params, SimpleEmployee user) throws Exception {
        String systempath = Util.null2String(params.get("systempath"));
        String khhjbh = Util.null2String(params.get("khhjbh"));
        String serverName = Util.null2String(params.get("serverName"));
        String operation = Util.null2String(params.get("operation"));
        String localurl = PackageUrlBiz.getLocalDomain("e-Todo");
        Long employeeId = user.getEmployeeId();
        String packageUrl = localurl + apiUrl;
        String autoPackServerIP = getAutoPackServerIP(user);
        Map<String, Object> dataMap = new HashMap<String, Object>();
        dataMap.put("autoPackServerIP", autoPackServerIP);
        dataMap.put("url", packageUrl);
        dataMap.put("userid", employeeId + "");
        dataMap.put("environment_VM", systempath);
        dataMap.put("khhjbh", khhjbh);
        dataMap.put("serverName", serverName);
        dataMap.put("operation", operation);
        // The outgoing map holds no credentials here, so it is logged whole.
        logger.error("{}", dataMap);
        String result = Util.null2String(HttpUtil.doHttpWithNoEncryptKey(dataMap));
        log.error("result:{}", result);
        return handleInnerResult(result);
    }

    @Override
    public JSONObject getResultOperation(SimpleEmployee user, String operation, String uuid, String lines, String packageId, String hasVersionList) throws Exception {
        try {
            Map<String, Object> dataMap = getBaseDataMap(user);
            dataMap.put("operation", operation);
            dataMap.put("uuid", uuid);
            dataMap.put("fileListPackageId", packageId);
            dataMap.put("hasVersionList", hasVersionList);
            dataMap.put("lines", lines);
            String result = Util.null2String(HttpUtil.doHttpWithNoEncryptKey(dataMap));
            // The raw reply is parsed directly, without handleInnerResult, so a "code"/"data"
            // envelope reaches the caller unchanged.
            return JSON.parseObject(result);
        } catch (Exception e) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("msg", "获取结果出现异常：" + e.getMessage());
            return jsonObject;
        }
    }

    @Override
    public JSONObject executeContinue(SimpleEmployee currentUser, String operation, String packageId) throws Exception {
        Map<String, Object> dataMap = getBaseDataMap(currentUser);
        dataMap.put("operation", operation);
        dataMap.put("fileListPackageId", packageId);
        String result = Util.null2String(HttpUtil.doHttpWithNoEncryptKey(dataMap));
        return JSON.parseObject(result);
    }

    @Override
    public Map<String, Object> getUnclosedTaskByCustomerId(
        SimpleEmployee currentUser,
        String customerId,
        String excludeTaskId,
        boolean onlyTaskIds
    ) {
        JSONArray dataArra = new JSONArray();
        List<String> taskIdList = new ArrayList<String>();

        String tenantKey = currentUser.getTenantKey4Im();
        //先获取跟客户关联的任务列表
        List<UncloseTaskVO> taskList = taskQueryBiz.getUncloseTaskIds(tenantKey, Util.getLongValue(customerId));
        // An empty or null excludeTaskId splits to a single empty string, so nothing real is
        // excluded by it.
        List<String> excludeTaskIdList = Arrays.stream(Util.null2String(excludeTaskId).split(",")).collect(Collectors.toList());
        logger.info("excludeTaskIdList:{}", excludeTaskIdList);
        for (UncloseTaskVO uncloseTaskVO : taskList) {
            String snowflakeId = uncloseTaskVO.getId();

            // Exclusion is checked twice: here by snowflake id, and again below by task number, so
            // callers may pass either form.
            if (excludeTaskIdList.contains(Util.null2String(snowflakeId))) {//需要排除的任务
                continue;
            }

            String title = uncloseTaskVO.getTitle();
            String rel_customer = uncloseTaskVO.getRelCustomer();
            String dev_property = uncloseTaskVO.getDevProperty();

            String test_userids = uncloseTaskVO.getTestUserids();
            // A comma in the role field means several people; since a single name is needed for
            // display, the whole listing fails instead of picking one.
            if (StringUtils.contains(test_userids, LINE_BREAK)) {
                throw new RuntimeException("任务的【测试人员】为多人!");
            }
            SimpleEmployee testUser = hrmCommonRpcUtil.getSimpleEmployee(test_userids);
            String test_usernames = testUser.getName();

            String dev_userids = uncloseTaskVO.getDevUserids();
            if (StringUtils.contains(dev_userids, LINE_BREAK)) {
                throw new RuntimeException("任务的【研发人员】为多人!");
            }
            SimpleEmployee devUser = hrmCommonRpcUtil.getSimpleEmployee(dev_userids);
            String dev_usernames = devUser.getName();

            String statusId = uncloseTaskVO.getStatusId();
            // The task status is stored with E10 values; the enum maps it to the E9 code that the
            // packaging server expects in "stts".
            TaskSttsEnum taskStts = TaskSttsEnum.getByE10Val(Util.getLongValue(statusId));
            int e9Stts = taskStts.getE9Val();

            String e10TaskNum = uncloseTaskVO.getTailnum();

            if (excludeTaskIdList.contains(e10TaskNum)) {//需要排除的任务
                continue;
            }
            taskIdList.add(e10TaskNum);
            // The task number was already recorded above, so the ids-only mode still returns the
            // full concurrent list.
            if (onlyTaskIds) {
                continue;
            }
            JSONObject dataObj = new JSONObject();
            dataObj.put("id", e10TaskNum);
            dataObj.put("snowflakeId", snowflakeId);
            dataObj.put("rel_customer", rel_customer);
            dataObj.put("title", title);

            dataObj.put("test_userids", test_userids);
            dataObj.put("test_usernames", test_usernames);

            dataObj.put("dev_userids", dev_userids);
            dataObj.put("dev_usernames", dev_usernames);

            dataObj.put("stts", e9Stts);
            dataObj.put("sttsName", taskStts.getDesc());
            dataObj.put("dev_property", dev_property);
            String src4JsFileListStr = "";

            // Reads the task's comments to find its files; only the src4js subset is kept for each
            // concurrent task.
            Map<String, Object> fileListMap = this.getFilelistByTaskIds(currentUser, Util.getLongValue(snowflakeId), true, false);
            if (fileListMap != null && !fileListMap.isEmpty()) {
                List<String> src4JsList = (List<String>) fileListMap.get(SRC4S_LIST);
                if (src4JsList != null && !src4JsList.isEmpty()) {
                    src4JsFileListStr = StringUtils.join(src4JsList, LINE_BREAK);
                }
            }
            dataObj.put(SRC4S_FILE_LIST_STR, src4JsFileListStr);

            dataArra.add(dataObj);
        }
        if (taskIdList.isEmpty() == false) {
            // Sorting is lexicographic on strings in descending order, so "99" comes before "100";
            // for example ["100","99","205"] becomes ["99","205","100"].
            Collections.sort(taskIdList, Collections.reverseOrder());
        }
        Map<String, Object> map = new HashMap<String, Object>();
        map.put(CONCURRENT_TASK_INFO, dataArra);
        map.put(CONCURRENT_TASK_IDS, StringUtils.join(taskIdList, LINE_BREAK));
        return map;
    }

    @Override
    public JSONObject checkCanUpdate() {
        String sql = "SELECT openupdate FROM uf_ce_basesetting";
        JSONObject resultJson = new JSONObject();
        Map<String, Object> dataMap = dataQueryUtil.ebQueryOne(sql);
        if (MapUtils.isNotEmpty(dataMap)) {
            String openupdate = Util.null2String(dataMap.get("openupdate") + "");
            if (openupdate.equals("1") == false) {
                resultJson.put("canUpdate", false);
                resultJson.put("msg", "打包功能维护中，暂停打包！");
            }
        }
        return resultJson;
    }

    /**
     * 查询升级结果及相关流程信息
     */
    @Override
    public JSONObject getUpdateResultFromPackServer(String recordId, String updateId, String qc, String sessionkey) throws Exception {
        SimpleEmployee currentUser = (SimpleEmployee) UserContext.getCurrentUser();
        String result = "";
        // The stored result is keyed by both recordId and the session key held in the uuid column;
        // if no row matches, result stays empty.
        String sql = "SELECT result FROM uf_ce_customerupdateresult WHERE recordId = ? AND uuid = ?";
        Object[] queryParams = {recordId, sessionkey};
        Map<String, Object> dataMap = dataQueryUtil.ebQueryOne(sql, queryParams);
        if (MapUtils.isNotEmpty(dataMap)) {
            result = Util.null2String(dataMap.get("result") + "");
        }

        // An empty updateId is treated as a failed upgrade, so the error log link is appended;
        // otherwise the server's private tags are turned into HTML, removing "<myok>" and turning
        // "<mybr>" into a line break.
        if (updateId.equals("")) {
            result = result + "<a href=" + Util.null2String(CEUpdateProp.get("localpublicurl")) + "/customersystem/update/errorlog.txt target=\"_blank\">查看错误日志</a>";
        } else {
            result = result.replace("<myok>", "");
            result = result.replace("<mybr>", "</br>");
        }
        //将qc获取到关联的流程,节点和未操作人员
        String requestid = "";
        String currentnodeid = "";
        String requestName = "";
        String nodeName = "";
        // StringUtils.isNumeric admits only digit strings, which keeps Long.parseLong from failing
        // on letters; the workflow part is added only when a form row has integer2 equal to qc.
        if (qc.equals("") == false && StringUtils.isNumeric(qc)) {
            String querySql = "select id from fto_83 where integer2 = " + Long.parseLong(qc);
            dataMap = dataQueryUtil.workflowQueryOne(querySql);
            if (MapUtils.isNotEmpty(dataMap)) {
                String dataId = dataMap.get("id") + "";
                Long requestIdByDataId = requestIdUtil.getRequestIdByDataId(dataId);
                WfpNodeBaseEntity wfpNodeBaseEntity = cmWorkFlowRpcUtil.getWfpNodeBaseEntity(requestIdByDataId, currentUser);
                nodeName = wfpNodeBaseEntity.getNodeName();
                long nodeId = wfpNodeBaseEntity.getId();

                List<WeaUser> allUnOperatedByNode = cmWorkFlowRpcUtil.findAllUnOperatedByNode(requestIdByDataId, nodeId, currentUser);
                WfcRequestRpcEntity requestEntity = cmWorkFlowRpcUtil.getRequestEntity(requestIdByDataId, currentUser);
                requestName = requestEntity.getRequestName();
                StringBuffer userNameBuffer = new StringBuffer();
                // Operator names are appended with no separator between them.
                allUnOperatedByNode.forEach(item -> userNameBuffer.append(item.getUserName()));
                result = result + "相关流程：" + requestName + " &nbsp;&nbsp;当前节点：" + nodeName + "&nbsp;&nbsp;未操作者：" + userNameBuffer.toString();
            }
        }
        Map<String, Object> resNodeMap = new HashMap<String, Object>();
        JSONObject resultJson = new JSONObject();
        resultJson.put("result", result);
        return resultJson;
    }

    @Override
    public String getUpdatLog(SimpleEmployee currentUser, String operation, String logKey, String logLines) throws Exception {
        Map<String, Object> dataMap = getBaseDataMap(currentUser);
        dataMap.put("operation", operation);
        dataMap.put("logKey", logKey);
        dataMap.put("logLines", logLines);
        return Util.null2String(HttpUtil.doHttpWithNoEncryptKey(dataMap));
    }


    @Override
    public List<UncloseTaskVO> getConcurrentTask(SimpleEmployee currentUser, Long customerId, String excludeTaskIds) {

        String tenantKey = currentUser.getTenantKey4Im();
        //先获取跟客户关联的任务列表
        return taskQueryBiz.getUncloseTaskIds(tenantKey, customerId);

    }

    @Override
    public JSONObject execute(SimpleEmployee currentUser, Map<String, Object> paramMap) throws Exception {
        JSONObject resultJson = new JSONObject();
        log.info("findLogInName:{}", currentUser.getName());
        String loginid = cmRemotePassportService.findLoginName(currentUser);
        String username = currentUser.getUsername();
        Long departmentId = currentUser.getDepartment().getId();
        String taskFileList = Util.null2String(paramMap.get("taskFileList"));//自动打包列表
        Long snowflakeId = Util.getLongValue(Util.null2String(paramMap.get("snowflakeId")));
        String operation = Util.null2String(paramMap.get("operation"));
        log.info("operation:{}", operation);
        String filePathSize = Util.null2String(paramMap.get("filePathSize"));
        String selectedModPc = Util.null2String(paramMap.get("selectedModPc"));
        String selectedModMobile = Util.null2String(paramMap.get("selectedModMobile"));

        // taskFileList must be a JSON array of objects each with "taskId" and "fileList"; the task
        // ids become the exclusion list for the concurrent-task lookup.
        JSONArray taskFileListArr = JSON.parseArray(taskFileList);
        List<String> taskIdList = new ArrayList<>();
        for (int i = 0; i < taskFileListArr.size(); i++) {
            JSONObject jobj = taskFileListArr.getJSONObject(i);
            String taskId = jobj.getString("taskId");
            taskIdList.add(taskId);
        }

        // A missing or non-numeric filePathSize counts as zero, which leads to the empty-list
        // error unless a PC or mobile module is selected.
        int fileListSize = Util.getIntValue(filePathSize, 0);
        //替换掉 自动打包参数。方便接口统一 根据key获取参数值
        Map<String, String> oldToNewKeyMap = new HashMap<>();
        // 相关QC
        oldToNewKeyMap.put("qcNum", "qcno");
        oldToNewKeyMap.put("fileList", "FileList");
        oldToNewKeyMap.put("packageId", "fileListPackageId");


        // 循环遍历新旧键映射
        for (Map.Entry<String, String> entry : oldToNewKeyMap.entrySet()) {
            String oldKey = entry.getKey();
            String newKey = entry.getValue();

            // 移除旧键并将数据添加到新键
            paramMap.put(newKey, paramMap.remove(oldKey));
        }


        String khhjbh = "";
        if (fileListSize == 0 && StringUtils.isBlank(selectedModPc) && StringUtils.isBlank(selectedModMobile)) {//文件列表为空且未选择模块
            throw new RuntimeException("文件列表为空!");
        }
        Map<String, Object> dataMap = getBaseDataMap(currentUser);
        // paramMap is merged after the base entries, so a caller-supplied key such as "url" or
        // "userid" replaces the base value.
        dataMap.putAll(paramMap);
        //------------------------- 拼装接口方法所需的传入参数 --------------------------

        //查询任务
        logger.info("查询任务");
        SimpleTask simpleTask = todoTaskProcess.getBySnowflakeId(snowflakeId, currentUser);
        // Appending "" turns a null field value into the string "null" instead of throwing.
        String realse_version = todoTaskProcess.getFormFieldValue(simpleTask, TaskCustomFieldEnum.realse_version, true) + "";
        logger.info("realse_version:{}", realse_version);

        List<Long> devUserIdList = todoTaskProcess.getRoleFieldValue(simpleTask, TaskRoleFieldEnum.dev_userids);
        if (devUserIdList.size() > 1) {
            String errMsg = String.format("任务的【研发人员】为多人，请改为单人后，再操作！(snowflakeId:%s)", snowflakeId);
            throw new RuntimeException(errMsg);
        }
        String dev_userids = StringUtils.join(devUserIdList, LINE_BREAK);
        SimpleEmployee devUser = hrmCommonRpcUtil.getSimpleEmployee(dev_userids);
        String dev_usernames = devUser.getName();
        String dev_property_e10Val = todoTaskProcess.getFormFieldValue(simpleTask, TaskCustomFieldEnum.dev_property, false) + "";
        TaskDevPropertyEnum devPropertyEnum = TaskDevPropertyEnum.getByE10Val(dev_property_e10Val);
        String rel_task_snowflakeid = todoTaskProcess.getFormFieldValue(simpleTask, TaskCustomFieldEnum.rel_task, false) + "";
        String rel_task = "";//相关任务
        // The related-task number is optional; a lookup failure is only logged and rel_task stays
        // empty.
        if (StringUtils.isNotBlank(rel_task_snowflakeid)) {
            try {
                Long e10TaskNumBySnowflakeId = taskQueryBiz.getE10TaskNumBySnowflakeId(currentUser.getTenantKey4Im(), Util.getLongValue(rel_task_snowflakeid));
                rel_task = Util.null2String(e10TaskNumBySnowflakeId);
            } catch (Exception e) {
                logger.error("{}", e);
            }
        }

        String customerId = todoTaskProcess.getFormFieldValue(simpleTask, TaskCustomFieldEnum.rel_customer, false) + "";
        // The E9 customer id is used only for the environment number; the SQL below and later
        // lookups use the E10 id from the task form.
        String e9CustomerId = e9ValTransBiz.getE9CustomerId(customerId);

        String systempath = "";
        String asVersionId = "";
        String upgradePath = "";
        String sysVersionId = "";
        String dev_property = ""; //研发属性
        String patchVersionName = "";
        String svnpath = "";

        //查询应用服务器版本,虚拟机测试环境路径
        log.info("查询应用服务器版本，虚拟机测试环境路径");
        // Picks the customer's live system record joined to a usable, non-deleted demo environment
        // of ptype '1' whose systempath starts with "10."; rows are ordered newest demo record
        // first.
        String sql = "SELECT " +
            "   t1.customerid1 customerId, " +
            "   t1.upgradePath1 upgradePath, " +
            "   t1.sysVersionId1 sysVersionId, " +
            "   t1.asVersionId1 asVersionId, " +
            "   t1.patchVersionI1 patchVersionId, " +
            "   t1.svnpath1 svnpath, " +
            "   t3.name patchVersionName, " +
            "   t2.systempath " +
            " FROM " +
            "   uf_ce_customersystemrecord t1 " +
            "   JOIN uf_ce_customerdemorecord t2 ON t1.customerid1 = t2.customerid " +
            "   LEFT JOIN uf_ce_patchversion t3 ON t3.id = t1.patchversionI1 " +
            " WHERE " +
            "   t1.customerid1 = ? " +
            "   AND ( " +
            "     t1.deleted1 = 0 " +
            "     OR t1.deleted1 IS NULL " +
            "   ) " +
            "   AND ( " +
            "     t2.useStatus = '可以使用' " +
            "     OR t2.useStatus = '使用中' " +
            "   ) " +
            "   AND ( " +
            "     t2.deleted = 0 " +
            "     OR t2.deleted IS NULL " +
            "   ) " +
            "   and t2.ptype = '1' " +
            "   AND t2.systempath LIKE '10.%' " +
            " ORDER BY " +
            "   t2.id DESC ";
        Map<String, Object> queryResultMap = dataQueryUtil.ebQueryOne(sql, new Object[]{customerId});
        if (MapUtils.isNotEmpty(queryResultMap)) {
            asVersionId = Util.null2String(queryResultMap.get("asVersionId"));
            systempath = Util.null2String(queryResultMap.get("systempath"));
            upgradePath = Util.null2String(queryResultMap.get("upgradePath"));
            sysVersionId = Util.null2String(queryResultMap.get("sysVersionId"));
            String patchVersionId = Util.null2String(queryResultMap.get("patchVersionId"));
            patchVersionName = patchVersionCominfo.getName(patchVersionId);
            svnpath = Util.null2String(queryResultMap.get("svnpath"));
            khhjbh = customerEnvUtil.getEnvironmentNumber(e9CustomerId, upgradePath);
        } else {
            // Only the revision-info operation can run without a VM environment; it then proceeds
            // with empty path and version fields.
            if (operation.equals("getRevisionInfoByFullPath") == false) {
                throw new RuntimeException("没有虚拟机环境!");
            }
        }

        //名单内的客户不允许提交标准文件
        List<String> whiteE9CustomerIdList = Arrays.asList(TodoTaskPackAuthUtil.NO_STANDARDFILE_CUSTOMERIDs.split(","));
        // Each listed id is passed through getE9CustomerId and compared with the task's customer
        // id; for a listed customer, any line of any task's fileList that matches a standard
        // repository pattern aborts the whole request, naming the first such path found.
        List<String> whiteCustomerIdList = whiteE9CustomerIdList.stream().map(item -> e9ValTransBiz.getE9CustomerId(item)).collect(Collectors.toList());
        if (whiteCustomerIdList.contains(customerId)) {
            for (int i = 0; i < taskFileListArr.size(); i++) {
                JSONObject jobj = taskFileListArr.getJSONObject(i);
                String fileList = jobj.getString("fileList");
                Optional<String> optional = Arrays.stream(fileList.split(FILE_PATH_SEPERATOR)).filter(s -> isStandardFilePath(s)).findAny();
                if (optional.isPresent()) {
                    String filePath = optional.get();
                    throw new RuntimeException("此客户不允许提交标准文件！\n" + filePath + "\n所有文件修改均须提交客户代码库。");
                }
            }
        }
        //------------------------- 拼装接口方法所需的传入参数 --------------------------
        //svn仓库访问校验所需账密
        String svnPassword = cmConfigUtil.getString("svnpassword", true);
        String svnAccount = cmConfigUtil.getString("svnaccount", true);
        // The configured placeholder name "无" for the patch version is sent as an empty string.
        patchVersionName = patchVersionName.equals("无") ? "" : patchVersionName;

        Map<String, Object> versionUpgradeTasks = new HashMap<String, Object>();
        try {
            // Failure here is only logged; the empty map then adds no version-upgrade keys to the
            // request.
            versionUpgradeTasks = this.getVersionUpgradeTasks(currentUser, customerId, snowflakeId + "");
        } catch (Exception e) {
            logger.error("{}", e);
        }


        String concurrentTaskIds = "";
        JSONArray concurrentTaskInfo = new JSONArray();
        try {
            // The tasks in this submission are excluded, so only other open tasks of the customer
            // are reported as concurrent; a failure leaves an empty id string and an empty array.
            Map<String, Object> concurrentTaskInfoMap = getUnclosedTaskByCustomerId(currentUser, customerId, StringUtils.join(taskIdList, LINE_BREAK), false);
            concurrentTaskIds = (String) concurrentTaskInfoMap.get(CONCURRENT_TASK_IDS);
            concurrentTaskInfo = (JSONArray) concurrentTaskInfoMap.get(CONCURRENT_TASK_INFO);
        } catch (Exception e) {
            logger.error("customerId:{},{}", customerId, e);
        }

        //1. case 是否在时间段内,如果是进行时间限制. 每个时间段限制文件
        String fileSizeLimit_fields = "autoPack_fileSizeLimit";
        // Inside the configured peak window a request above the file limit is refused with a
        // message and never reaches the server; for example, with window "9-18", a limit of 200
        // and 250 files, a submission at 10:00 is refused while one at 18:00 is sent.
        int fileLimit = Util.getIntValue(cmConfigUtil.getString(fileSizeLimit_fields, true));
        if (isInLimitTime() && fileListSize > fileLimit) {
            resultJson.put("msg", "提交的文件列表数量:" + fileListSize + "大于当前时段限制的文件数量:" + fileLimit + "。请避开高峰期再操作!");
            return resultJson;
        }

        // upgradePath loses its first character, so "/abc" gives "abc" and the prefix becomes
        // "abc" plus getFirstLetter("abc") plus "ecology"; a path of length one or zero gives just
        // "ecology".
        String upgradePathTemp = upgradePath.length() > 1 ? upgradePath.substring(1) : "";
        String packagePrefix = upgradePathTemp + duoYinDictionary.getFirstLetter(upgradePathTemp) + "ecology";

        //dataMap 组装所有接口参数 以及高危表
        Map<String, String> hisPathMap = hisPathUtil.getHisEnvPathByCustomerId(Util.getLongValue(customerId));
        if (MapUtils.isNotEmpty(hisPathMap)) {
            // The history paths go in before the explicit entries below, so any overlapping key is
            // overwritten by them.
            dataMap.putAll(hisPathMap);
        }
        String e9AsversionId = e9ValTransBiz.getE9AsversionId(Util.getLongValue(asVersionId));

        dataMap.put("operation", operation);
        dataMap.put("packagePrefix", packagePrefix);
        dataMap.put("svnAccount", svnAccount);
        dataMap.put("svnPassword", svnPassword);
        dataMap.put("asVersionId", e9AsversionId);
        dataMap.put("dev_property", devPropertyEnum.getE9Val());
        dataMap.put("loginid", loginid);
        dataMap.put("creator", username);
        dataMap.put("departmentid", departmentId + "");
        dataMap.put("environment_VM", systempath);
        dataMap.put("khhjbh", khhjbh);
        dataMap.put("upgradePath", upgradePath);
        dataMap.put("sysVersionId", sysVersionId);
        dataMap.put("realse_version", realse_version);
        dataMap.put("patchVersionName", patchVersionName);
        dataMap.put(CONCURRENT_TASK_IDS, concurrentTaskIds);
        dataMap.put(CONCURRENT_TASK_INFO, concurrentTaskInfo);
        dataMap.put("repoPath", svnpath);
        // Adds taskUnLocked, versionUpgradeTasks, versionUpgradeLockTasks and taskIds from
        // getVersionUpgradeTasks when that call succeeded.
        dataMap.putAll(versionUpgradeTasks);
        dataMap.put("dev_userids", dev_userids);
        dataMap.put("dev_usernames", dev_usernames);
        dataMap.put("rel_task", rel_task);


        String url = (String) dataMap.get("url");
        log.info("url:{}", url);
        //日志中不输出svn密码
        Map<String, Object> logDataMap = new HashMap<String, Object>(dataMap);
        logDataMap.remove("svnPassword");
        logger.info("dataMap：{}", JSON.toJSONString(logDataMap));

        String result = Util.null2String(HttpUtil.doHttpWithNoEncryptKey(dataMap));
        log.info("snowflakeId:{},result:{}", snowflakeId, result);
        resultJson = handleInnerResult(result);
        return resultJson;
    }

    /**
     * Unwraps a packaging server reply. A blank reply throws; a reply with "code" 200 yields its
     * "data" object, any other code throws with the server's "msg"; a reply without "code" is
     * returned whole.
     */
    private JSONObject handleInnerResult(String result) {
        if (StringUtils.isBlank(result)) {
            throw new RuntimeException("请求内网接口异常！可能是网络不稳定，请刷新页面后重试！");
        }
        JSONObject json = JSON.parseObject(result);
        if (json.containsKey("code")) {
            int code = json.getIntValue("code");
            if (code == 200) {
                return json.getJSONObject("data");
            } else {
                String msg = json.getString("msg");
                throw new RuntimeException(msg);
            }
        }
        return json;
    }

    private void writeLog(Exception e) {

    }


    @Override
    public Map<String, Object> getBaseDataMap(SimpleEmployee simpleEmployee) {
        String tableName = "";
        List<String> highRiskTableList = new ArrayList<>();
        String sql = "select tableName from uf_highrisktables";
        List<Map<String, Object>> maps = dataQueryUtil.ebQueryList(sql);
        if (maps != null && !maps.isEmpty()) {
            for (Map<String, Object> map : maps) {
                tableName = Util.null2String((String) map.get("tableName"));
                highRiskTableList.add(tableName);
            }
        }

        Long employeeId = simpleEmployee.getEmployeeId();
        String userName = simpleEmployee.getName();
        String localurl = PackageUrlBiz.getLocalDomain("e-Todo");
        String packageUrl = localurl + "/apply/cs/AutoPackOperation.jsp";
        String autoPackServerIP = getAutoPackServerIP(simpleEmployee);
        log.info("autoPackServerIP:{}", autoPackServerIP);
        Map<String, Object> dataMap = new HashMap<String, Object>();
        dataMap.put("autoPackServerIP", autoPackServerIP);
        dataMap.put("url", packageUrl);
        dataMap.put("userid", employeeId + "");
        dataMap.put("username", userName);
        dataMap.put("highRiskTables", StringUtils.join(highRiskTableList, LINE_BREAK));

        return dataMap;
    }

    @Override
    public String getAutoPackServerIP(SimpleEmployee simpleEmploye) {
        String autoPackServerIP = "";
        Map<String, String> configMap = cmConfigUtil.getConfigMap();
        String autoPackMode = configMap.get("autoPackMode");
        String autoPackDevIP = configMap.get("autoPackDevIP");
        String autoPackProIP = configMap.get("autoPackProIP");
        String autoPackDebugUsers = configMap.get("autoPackDebugUsers");
        //autoPackMode：1：全员生产模式 2：区分调试人员模式 3：全员调试模式
        if (autoPackMode.equals("3")) {
            autoPackServerIP = autoPackDevIP;
        } else if (autoPackMode.equals("2") && ("," + autoPackDebugUsers + ",").indexOf("," + simpleEmploye.getEmployeeId() + ",") > -1) {
            autoPackServerIP = autoPackDevIP;
        } else {
            autoPackServerIP = autoPackProIP;
        }
        return autoPackServerIP;
    }

    /**
     * 获取任务的打包信息
     */
    @Override
    public JSONObject getPackInfo(Map<String, Object> map, SimpleEmployee simpleEmployee) {
        StopWatch sw = new StopWatch("getPackInfo");
        //根据snowflakeId拿到task信息
        Long snowflakeId = Util.getLongValue(Util.null2String(map.get("snowflakeId")));
        String systempath = "";
        String khhjbh = "";
        String info = "";
        String sys_module = "";
        logger.info("snowflakeId:{}", snowflakeId);
        SimpleTask simpleTask = null;
        sw.start("getById");
        try {
            simpleTask = todoTaskProcess.getBySnowflakeId(snowflakeId, simpleEmployee);
        } catch (Exception e) {
            logger.error("{}", e);
            // The original exception is logged, and a new one with only the snowflake id is
            // thrown.
            throw new RuntimeException("获取任务失败！snowflakeId=" + snowflakeId);
        }
        sw.stop();

        String tenantKey4Im = simpleEmployee.getTenantKey4Im();
        Long e10TaskNum = taskQueryBiz.getE10TaskNumBySnowflakeId(tenantKey4Im, snowflakeId);

        String title = simpleTask.getName();
        sw.start("getCustomerId");
        String customerId = Util.null2String(todoTaskProcess.getFormFieldValue(simpleTask, TaskCustomFieldEnum.rel_customer, false));
        sw.stop();
        if (StringUtils.isBlank(customerId)) {
            logger.error("任务:" + e10TaskNum + ",相关客户为空！");
        }
        // A blank customer id is logged but not fatal; the customer name is then null and the
        // queries below run with an empty id.
        SimpleCustomer simpleCustomer = StringUtils.isBlank(customerId) ? null : cmCustomerInfoRpcUtil.get(Util.getLongValue(customerId));
        String customerName = simpleCustomer != null ? simpleCustomer.getName() : null;
        sw.start("getDevPropertyE10");
        String devPropertyE10 = todoTaskProcess.getFormFieldValue(simpleTask, TaskCustomFieldEnum.dev_property, false) + "";
        sw.stop();
        TaskDevPropertyEnum taskDevPropertyEnum = TaskDevPropertyEnum.getByE10Val(devPropertyE10);
        String packageNumber = "";
        String upgradePath = "";
        String upgradePathTemp = "";
        String sql = "SELECT " +
            "   upgradePath1 upgradePath, " +
            "   svnpath1 svnpath, " +
            "   dbVersionId1 dbVersionId, " +
            "   ( " +
            "     SELECT " +
            "       name1 " +
            "     FROM " +
            "       uf_ce_sysversion " +
            "     WHERE " +
            "       id = sysVersionId1 " +
            "   ) sysVersionName " +
            " FROM " +
            "   uf_ce_customersystemrecord " +
            " where " +
            "   ( " +
            "     deleted1 = 0 " +
            "     OR deleted1 IS NULL " +
            "   ) " +
            "   and is_delete = 0 " +
            "   and customerid1 = ?";
        String sysVersionName = "";
        String svnpath = "";
        String dbVersionId = "";
        Object[] queryParams = {customerId};
        // When no system record exists, upgradePath and sysVersionName stay empty, so
        // checkFilePath reports every customer-repository path as mismatched.
        Map<String, Object> resultMap = dataQueryUtil.ebQueryOne(sql, queryParams);
        if (MapUtils.isNotEmpty(resultMap)) {
            upgradePath = (String) resultMap.get("upgradePath");
            sysVersionName = (String) resultMap.get("sysVersionName");
            svnpath = (String) resultMap.get("svnpath");
            dbVersionId = resultMap.get("dbVersionId") + "";
        }
        logger.info("upgradePath:{},sysVersionName:{},svnpath:{},dbVersionId:{}", upgradePath, sysVersionName, svnpath, dbVersionId);
        khhjbh = customerEnvUtil.getEnvironmentNumber(customerId, upgradePath);
        logger.info("khhjbh:{}", khhjbh);

        sw.start("getFilelistByTaskIds");
        Map<String, Object> fileListMap = getFilelistByTaskIds(simpleEmployee, snowflakeId, true, false);
        sw.stop();
        List<String> matchedList = new ArrayList<>();
        List<String> unMatchedList = new ArrayList<>();
        List<String> src4JsList = new ArrayList<>();
        List<String> standardList = new ArrayList<>();

        // getFilelistByTaskIds returns null when the task has no comments; the empty defaults then
        // flow through the checks unchanged.
        if (isNullOrEmpty(fileListMap) == false) {
            matchedList = fileListMap.get(MATCHED_LIST) == null ? matchedList : (List<String>) fileListMap.get(MATCHED_LIST);
            unMatchedList = fileListMap.get(UNMATCHED_LIST) == null ? unMatchedList : (List<String>) fileListMap.get(UNMATCHED_LIST);
            src4JsList = fileListMap.get(SRC4S_LIST) == null ? src4JsList : (List<String>) fileListMap.get(SRC4S_LIST);
            standardList = fileListMap.get(STANDARD_LIST) == null ? standardList : (List<String>) fileListMap.get(STANDARD_LIST);
        }

        List<String> upgradePathErrorList = new ArrayList<>(); //根据环境编号，和版本判定的文件列表
        List<String> standardErrorList = new ArrayList<>();//比对standardlist 标准路径验证
        Map<String, Object> checkResultMap = checkFilePath(matchedList, upgradePath, sysVersionName);
        if (isNullOrEmpty(checkResultMap) == false) {
            upgradePathErrorList = checkResultMap.get("upgradepathErrorList") == null ? upgradePathErrorList : (List<String>) checkResultMap.get("upgradepathErrorList");
            standardErrorList = checkResultMap.get("standardErrorList") == null ? standardErrorList : (List<String>) checkResultMap.get("standardErrorList");
        }

        String errFilePath = StringUtils.join(unMatchedList, LINE_BREAK);
        String upgradePathErroPath = StringUtils.join(upgradePathErrorList, LINE_BREAK);

        String standardErrorPath = StringUtils.join(standardErrorList, LINE_BREAK);

        //查询该客户下本任务未完成的升级包
        sql = " SELECT  t.id AS id ," +
            "         t.customerId1 customerId," +
            "         t.packagenumber ," +
            "         t.updatecontent ," +
            "         t.qc ," +
            "         t.requestId ," +
            "         t.docId ," +
            "         t.status ," +
            "         t.lastoperator ," +
            "         t.lastDate ," +
            "         t.lastTime  FROM    uf_ce_customerupdateoperate t  WHERE   t.status <> 3 and t.status <> 2" +
            "         AND t.customerId1 ='" + customerId + "' " +
            "        AND qc = '" + e10TaskNum + "' " +
            "        order by id desc";
        sw.start("获取相关客户是否打过升级");
        List<Map<String, Object>> resultList = dataQueryUtil.ebQueryList(sql);
        sw.stop();
        if (resultList != null) {
            for (Map<String, Object> dataMap : resultList) {
                // Each number is prefixed with a comma and the leading one is cut afterwards; for
                // example "P1" and "P2" give ",P1,P2" and then "P1,P2".
                packageNumber = packageNumber + "," + Util.null2String((String) dataMap.get("packagenumber"));
            }
        }
        if (StringUtils.isNotBlank(packageNumber)) {
            packageNumber = packageNumber.substring(1);
        }

        //客户在虚拟机上的测试环境地址
        sql = "SELECT id,customerid,systemPathId,systempath FROM uf_ce_customerdemorecord WHERE (deleted=0 or deleted is null) and is_delete =0 and systempath LIKE '%10.%' AND customerid= ? AND (usestatus='可以使用' OR usestatus='使用中') ORDER BY id desc";
        sw.start("获取客户在虚拟机上的测试环境IP地址");
        Map<String, Object> dataMap = dataQueryUtil.ebQueryOne(sql, new Object[]{customerId});
        sw.stop();
        if (dataMap != null) {
            systempath = Util.null2String(dataMap.get("systempath"));
        }

        // Files whose repository segment does not match the customer's upgradePath are removed
        // from the offered list; files in standardErrorList are only reported and stay in the
        // list.
        List<String> rightFilePathList = ListUtils.subtract(matchedList, upgradePathErrorList);
        List<String> rightFilePathListFinal = rightFilePathList;
        //未按规范编写的sql所在的 文件夹列表。
        Map<String, Object> checkSqlMap = checkSql(rightFilePathList);
        List<String> unMatched_sql_list = new ArrayList<>();
        List<String> wrong_folder_sql_list = new ArrayList<>();
        if (isNullOrEmpty(checkSqlMap) == false) {
            // Non-conforming SQL files are dropped from the offered list as well.
            unMatched_sql_list = (List<String>) checkSqlMap.get(AutoPackServiceImpl.UNMATCHED_SQL_LIST);
            if (CollectionUtils.isNotEmpty(unMatched_sql_list)) {//文件列表去除未按规范编写的sql列表
                rightFilePathListFinal = ListUtils.subtract(rightFilePathList, unMatched_sql_list);
            }

            Map<String, List<String>> sqlNameToDBFolderMap = (Map<String, List<String>>) checkSqlMap.get(AutoPackServiceImpl.SQLName_TO_DBFolder_MAP);

            if (isNullOrEmpty(sqlNameToDBFolderMap) == false) {
                String dbFolder = "";
                try {
                    // A failure resolving the database type is logged and skips the folder check;
                    // it does not stop the page.
                    String dbName = dBVersionCominfo.getName(dbVersionId);
                    DbTypeEnum dbTypeEnum = DbTypeEnum.getDbTypeByDesc(dbName);
                    if (dbTypeEnum != null) {
                        dbFolder = dbTypeEnum.getFolder();
                    }
                } catch (Exception e) {
                    logger.error("{}", e);
                }
                if (StringUtils.isNotBlank(dbFolder)) {
                    for (Map.Entry<String, List<String>> entry : sqlNameToDBFolderMap.entrySet()) {
                        List<String> dbFolderList = entry.getValue();
                        String sqlName = entry.getKey();
                        // A SQL name is flagged only when none of its folders is the customer's
                        // database folder; for example, sql20210624.sql found under Mysql and
                        // Oracle passes for an Oracle customer, while one found only under Mysql
                        // is flagged.
                        if (dbFolderList.contains(dbFolder) == false) {//如果不包含当前数据库文件夹。说明是错放到其他文件夹的sql了。
                            wrong_folder_sql_list.add(sqlName);
                        }
                    }
                }

            }
        }

        // Sorts in place; rightFilePathListFinal is a new list from ListUtils.subtract, so
        // matchedList is not reordered.
        Collections.sort(rightFilePathListFinal);
        String fileListStr = StringUtils.join(rightFilePathListFinal, FILE_PATH_SEPERATOR);

        String src4JsFileListStr = StringUtils.join(src4JsList, FILE_PATH_SEPERATOR);
        String standardListStr = StringUtils.join(standardList, FILE_PATH_SEPERATOR);


        Map<String, Object> versionUpgradeTaskMap = new HashMap<String, Object>();
        try {
            if (StringUtils.isNotBlank(customerId)) {
                versionUpgradeTaskMap = this.getVersionUpgradeTasks(simpleEmployee, customerId, snowflakeId + "");
            }
        } catch (Exception e) {
            logger.error("{}", e);
        }
        // When customerId is blank or the lookup fails, these three values are null.
        String versionUpgradeLockTasks = (String) versionUpgradeTaskMap.get("versionUpgradeLockTasks");
        String versionUpgradeTasks = (String) versionUpgradeTaskMap.get("versionUpgradeTasks");
        String taskUnLocked = (String) versionUpgradeTaskMap.get("taskUnLocked");


        List<String> versionUpgradePackageList = getVersionUpgradePackage(snowflakeId, simpleEmployee);

        //get所有正在打包的客户
        String isPacking = "0";
        String packingMessage = "";
        String hrmid = "";
        sql = "SELECT packageNumber,hrmid FROM uf_CE_CustomerCanUpdate WHERE customerid = ? and is_delete = 0 ";
        Object[] params = {customerId};

        Map<String, Object> queryResultMap = dataQueryUtil.ebQueryOne(sql, params);
        // A row in uf_CE_CustomerCanUpdate means a package for this customer is in progress; its
        // operator must resolve to an employee or the whole call fails.
        if (MapUtils.isNotEmpty(queryResultMap)) {
            isPacking = "1";
            String pack = Util.null2String((String) queryResultMap.get("packageNumber"));
            hrmid = Util.null2String((String) queryResultMap.get("hrmid"));
            SimpleEmployee simpleEmployee2 = hrmCommonRpcUtil.getSimpleEmployee(hrmid);
            if (simpleEmployee2 == null) {
                throw new RuntimeException("操作人为空！hrmid:" + hrmid);
            }
            String hrmname = simpleEmployee2.getName();
            // The message differs by whether the current user started that package; only the owner
            // is told to use the unlock button.
            if (("" + simpleEmployee.getEmployeeId()).equals(hrmid)) {
                packingMessage = "</br>您制作的升级包【" + pack + "】未完成,若需重新打包，请点击【解除限制】按钮</br>";
            } else {
                packingMessage = "</br>【" + hrmname + "】正在制作客户升级包：【" + pack + "】</br></br>";
            }
        }


        SimpleDepartment department = simpleEmployee.getDepartment();
        Long departmentId = department.getId();
        //获取上级部门
        String tenantKey = simpleEmployee.getTenantKey4Im();
        logger.info("tenantKey:{},departmentId:{}", tenantKey, departmentId);
        sw.start("获取上级部门");
        List<Long> allParentDepartments = hrmCommonRpcUtil.getAllParentDepartments(tenantKey, departmentId);
        sw.stop();
        String timeConsumer = sw.prettyPrint();
        logger.info("{}", timeConsumer);
        logger.info("allParentDepartments:{}", allParentDepartments);
        String allSupDepartmentIds = StringUtils.join(allParentDepartments, LINE_BREAK);
        boolean canGeneratorPackage = todoTaskPackAuthUtil.isCanGeneratorPackage(simpleTask, simpleEmployee);
        //校验是否是研发并且校验研发属性不是客户要求
        boolean canAddCommonProblemFile = todoTaskPackAuthUtil.isCanAddCommonProblemFile(simpleEmployee) && taskDevPropertyEnum != TaskDevPropertyEnum.CUSTOMER_DEMAND;
        boolean canPackFileList = todoTaskPackAuthUtil.canPackFileList(simpleEmployee.getEmployeeId() + "");
        boolean canUnlockTask = todoTaskPackAuthUtil.canUnlockTask(simpleEmployee.getEmployeeId());
        JSONObject resultJson = new JSONObject();
        resultJson.put("e10TaskNum", e10TaskNum);//任务编号
        resultJson.put("fileList", fileListStr);
        resultJson.put("packageNumber", packageNumber);
        resultJson.put("systempath", systempath);
        resultJson.put("upgradePath", upgradePath);
        resultJson.put("userid", simpleEmployee.getEmployeeId());
        resultJson.put("departmentid", departmentId); //提交人部门id
        resultJson.put("allSupDepartmentIds", allSupDepartmentIds);
        resultJson.put("dev_property", devPropertyE10);
        resultJson.put("khhjbh", khhjbh);
        resultJson.put("title", title);
        resultJson.put("customerName", customerName);
        resultJson.put("customerId", customerId);

        resultJson.put("sys_module", sys_module);
        resultJson.put("svnpath", svnpath);
        resultJson.put("errFilePath", errFilePath);// 不符合规范的文件路径 以逗号分割
        //此文件路径 与 版本号 和 环境 不匹配
        resultJson.put("upgradePathErroPath", upgradePathErroPath);// 以逗号分割
        resultJson.put("standardErrorPath", standardErrorPath);// 与系统版本不匹配的标准文件路径 以逗号分割
        resultJson.put("src4JsFileList", src4JsFileListStr);//src4js文件列表
        resultJson.put("standardListStr", standardListStr);//可操作的标准文件列表
        resultJson.put(UNMATCHED_SQL_LIST, StringUtils.join(unMatched_sql_list, LINE_BREAK));//未编写规范的sql文件路径
        resultJson.put("wrong_folder_sql_list", StringUtils.join(wrong_folder_sql_list, LINE_BREAK));  //sql名称与sql文件夹不匹配
        resultJson.put("versionUpgradeTasks", versionUpgradeTasks);  //版本加密关联任务(需提醒)

        resultJson.put("versionUpgradeLockTasks", versionUpgradeLockTasks);  //版本加密关联任务(已完成)
        resultJson.put("taskUnLocked", taskUnLocked);  //当前任务是否已解锁

        resultJson.put("isPacking", isPacking);        //客户是否有升级包在打包
        resultJson.put("packingMessage", packingMessage);  //客户是否有升级包在打包 提示信息

        resultJson.put("canGeneratorPackage", canGeneratorPackage);//研发能操作
        resultJson.put("canAddCommonProblemFile", canAddCommonProblemFile);//能否添加公共问题文件
        resultJson.put("canPackFileList", canPackFileList);//能否打包文件列表
        resultJson.put("versionUpgradePackage", StringUtils.join(versionUpgradePackageList, LINE_BREAK));//任务创建后客户已升级的版本升级包
        resultJson.put("timeConsumer",timeConsumer);//计时信息
        resultJson.put("canUnlockTask",canUnlockTask);//能否解锁任务
        return resultJson;
    }


    @Override
    public Map<String, Object> getVersionUpgradeTasks(SimpleEmployee simpleEmployee, String customerId, String excludeSnowflakeId) {
        String tenantKey = simpleEmployee.getTenantKey4Im();
        List<String> remindSnowflakeIdList = new ArrayList<>();//未完成任务的提示列表
        List<String> lockSnowflakeIdList = new ArrayList<>();//已完成任务列表
        List<String> taskSnowflakeIdIdList = new ArrayList<>();
        Map<String, Object> resultMap = new HashMap<>();
        //关联任务,关联流程含有 关联客户为当前客户的 版本加密。
        List<Map<String, Object>> versionUpgradeTasks = taskQueryBiz.getVersionUpgradeTasks(tenantKey, customerId);
        List<Long> relProcessList = new ArrayList<>();
        for (Map<String, Object> versionUpgradeTask : versionUpgradeTasks) {
            String id = Util.null2String(versionUpgradeTask.get("id"));//snowflakeId
            long rel_process = Util.getLongValue(Util.null2String(versionUpgradeTask.get("rel_process")));
            taskSnowflakeIdIdList.add(id);
            // Only positive workflow ids are collected, so tasks without a linked workflow are
            // never classified.
            if (rel_process > 0) {
                relProcessList.add(rel_process);
            }
        }
        //按关联流程的升级类型划分: 排除当前任务及升级类型为1的流程, 未完成的任务放入提醒列表, 其余放入已完成列表
        if (org.apache.commons.collections4.CollectionUtils.isNotEmpty(relProcessList)) {
            String relRequestIds = StringUtils.join(relProcessList, LINE_BREAK);
            // The ids are numeric values joined by commas and placed directly into the IN clause.
            String querySQL = "select wfd.requestid, t.updatetype from fto_94 t join wfc_form_data wfd on wfd.dataid = t.id where wfd.requestid in (" + relRequestIds + ")";
            List<Map<String, Object>> maps = dataQueryUtil.workflowQueryList(querySQL);
            if (maps != null) {
                String updateType_feibiao = "1";
                for (Map<String, Object> map : maps) {
                    String requestid = Util.null2String(map.get("requestid"));//流程id
                    String updateType = Util.null2String(map.get("updatetype"));
                    // Each returned request id is expected to belong to one of the tasks fetched
                    // above; get throws NoSuchElementException otherwise, and the first matching
                    // task is used when several share a workflow.
                    Map<String, Object> taskMap = versionUpgradeTasks.stream().filter(item -> Util.null2String(item.get("rel_process")).equals(requestid)).findFirst().get();
                    String snowflakeId = Util.null2String(taskMap.get("id"));
                    String statusId = Util.null2String(taskMap.get("statusId"));
                    TaskSttsEnum stts = TaskSttsEnum.getByE10Val(Util.getLongValue(statusId));
                    if (!StringUtils.equals(snowflakeId, excludeSnowflakeId) && !StringUtils.equals(updateType, updateType_feibiao)) {
                        if (stts == TaskSttsEnum.NEW || stts == TaskSttsEnum.WAITING) {//未完成的, 放入提醒列表
                            remindSnowflakeIdList.add(snowflakeId);
                        } else {//已完成的任务
                            lockSnowflakeIdList.add(snowflakeId);
                        }

                    }
                }
            }
        }
        // The excluded task is added so its task number comes back in the same batch lookup and
        // can be checked for unlocking.
        if (!taskSnowflakeIdIdList.contains(excludeSnowflakeId)) {//未在列表中则手动加入, 方便统一转换成任务编号
            taskSnowflakeIdIdList.add(excludeSnowflakeId);
        }
        // Despite its name, this map is read with a snowflake id and gives the task number; ids it
        // lacks map to null in the lists below.
        Map<String, String> taskNumToSnowflakeIdMap = taskQueryBiz.getTailNumsBySnowflakeIds(tenantKey, StringUtils.join(taskSnowflakeIdIdList, LINE_BREAK));
        //判断excludeTaskNum是否已解锁。告诉前端是否可以正常操作
        String excludeTaskNum = taskNumToSnowflakeIdMap.get(excludeSnowflakeId);
        String taskUnLocked = isTaskUnlocked(excludeTaskNum) ? "1" : "0";

        // Remind ids come first in the combined taskIds string, followed by the locked ones.
        List<String> remindTaskIdList = remindSnowflakeIdList.stream().map(item -> taskNumToSnowflakeIdMap.get(item)).collect(Collectors.toList());
        List<String> lockTaskIdList = lockSnowflakeIdList.stream().map(item -> taskNumToSnowflakeIdMap.get(item)).collect(Collectors.toList());
        List<String> taskIdList = new ArrayList<>();
        taskIdList.addAll(remindTaskIdList);
        taskIdList.addAll(lockTaskIdList);
        resultMap.put("taskUnLocked", taskUnLocked);
        resultMap.put("versionUpgradeTasks", StringUtils.join(remindTaskIdList, LINE_BREAK));
        resultMap.put("versionUpgradeLockTasks", StringUtils.join(lockTaskIdList, LINE_BREAK));
        resultMap.put("taskIds", StringUtils.join(taskIdList, LINE_BREAK));

        return resultMap;
    }


    /**
     * 判断tailnum是否已解锁
     *
     * @param taskNum 任务编号
     * @return 是否已解锁
     */
    private boolean isTaskUnlocked(String taskNum) {
        // Any non-deleted row for the task number counts as unlocked; the value of zt is not
        // checked.
        String sql = "select zt from uf_rwsjbzzjs2 where task_id  = ? and is_delete =0 ";
        Map<String, Object> dataMap = dataQueryUtil.ebQueryOne(sql, new Object[]{taskNum});
        return MapUtils.isNotEmpty(dataMap);
    }


    /**
     * 获取任务对应评论内 的文件列表
     */
    @Override
    public Map<String, Object> getFilelistByTaskIds(SimpleEmployee currentUser, Long snowflakeId, boolean needExcludeSubmitter, boolean needVssPath) {
        //排除该提交人的评论
        SimpleEmployee excludeSubmitter = hrmCommonRpcUtil.getSimpleEmployee(Long.valueOf(6491435402861568961L));
        List<Comment> commentList = todoTaskProcess.getComments(snowflakeId, currentUser, excludeSubmitter);
        List<String> infoList = commentList.stream().map(Comment::getOriginContent).collect(Collectors.toList());
        return extractFileListFromStr(infoList, needVssPath);
    }




    /**
     * Shorthand for extractFileListFromStr without VSS path collection.
     */
    public Map<String, Object> extractFileListFromStr(List<String> strList) {
        return extractFileListFromStr(strList, false);
    }
    /**
     * Merges the path lists found in each non-empty string, then removes duplicates from the
     * matched, unmatched, src4js and standard lists, keeping the first occurrence in order. The
     * result has the keys MATCHED_LIST, UNMATCHED_LIST, SRC4S_LIST and STANDARD_LIST, plus
     * E8_VSSPATH_LIST when needVssPath is set; a null or empty input returns null rather than an
     * empty map.
     */
    public Map<String, Object> extractFileListFromStr(List<String> strList, boolean needVssPath) {
        if (isNullOrEmpty(strList)) {
            return null;
        }
        List<String> matchedList = new ArrayList<>();
        List<String> unMatchedList = new ArrayList<>();
        List<String> src4JsList = new ArrayList<>();
        List<String> standardList = new ArrayList<>();
        Map<String, List<String>> tempFullPathMap = new HashMap<>();
        List<String> tempMatchedList = new ArrayList<>();
        List<String> tempUnMatchedList = new ArrayList<>();
        List<String> tempSrc4sList = new ArrayList<>();
        List<String> tempStandardList = new ArrayList<>();
        List<String> e8VssPathList = new ArrayList<>();
        for (String str : strList) {
            if (StringUtils.isEmpty(str)) {
                continue;
            }
            tempFullPathMap = getFileFullpath(str, FULL_PATH_REGEX, SRC4JS_PATH_REGEX);
            tempMatchedList = tempFullPathMap.get(MATCHED_LIST);
            tempUnMatchedList = tempFullPathMap.get(UNMATCHED_LIST);
            tempSrc4sList = tempFullPathMap.get(SRC4S_LIST);
            tempStandardList = tempFullPathMap.get(STANDARD_LIST);//从matchedList 中提取的 标准路径

            if (tempUnMatchedList != null && !tempUnMatchedList.isEmpty()) {
                unMatchedList.addAll(tempUnMatchedList);
            }
            if (tempSrc4sList != null && !tempSrc4sList.isEmpty()) {
                src4JsList.addAll(tempSrc4sList);
            }
            if (tempStandardList != null && !tempStandardList.isEmpty()) {
                standardList.addAll(tempStandardList);
            }
            if (tempMatchedList != null && !tempMatchedList.isEmpty()) {
                matchedList.addAll(tempMatchedList);
            }

            if (needVssPath) {
                // The VSS scan runs on the comma-joined whole input, not on the current string,
                // and its list is not de-duplicated.
                List<String> e8Vsslist = getMatchList(StringUtils.join(strList, LINE_BREAK), E8_VSS_PATH_REGEX, 0);
                if (e8Vsslist != null && !e8Vsslist.isEmpty()) {
                    e8VssPathList.addAll(e8Vsslist);
                }
            }
        }

        Map<String, Object> resultMap = new HashMap<>();
        matchedList = matchedList.stream().distinct().collect(Collectors.toList());
        unMatchedList = unMatchedList.stream().distinct().collect(Collectors.toList());
        src4JsList = src4JsList.stream().distinct().collect(Collectors.toList());
        standardList = standardList.stream().distinct().collect(Collectors.toList());

        resultMap.put(MATCHED_LIST, matchedList);
        resultMap.put(UNMATCHED_LIST, unMatchedList);
        resultMap.put(SRC4S_LIST, src4JsList);
        resultMap.put(STANDARD_LIST, standardList);
        if (needVssPath) {
            resultMap.put(E8_VSSPATH_LIST, e8VssPathList);
        }

        return resultMap;
    }

    /**
     * Returns the given group of every match in order; group 0 is the whole match, and no match
     * gives an empty list.
     */
    public static List<String> getMatchList(String Str, String regex, int groupsId) {
        List<String> resultList = new ArrayList<>();
        Pattern pa = Pattern.compile(regex, Pattern.CANON_EQ);
        Matcher ma = pa.matcher(Str);
        while (ma.find()) {
            resultList.add(ma.group(groupsId));
        }
        return resultList;
    }

    /*
     * 功能：提取文本中的svn文件路径
     * 参数：文本
     * 返回：按匹配结果分类的文件路径列表
     */
    public static Map<String, List<String>> getFileFullpath(String str, String FULL_PATH_REGEX, String SRC4JS_PATH_REGEX) {
        //去掉每行的标签
        str = delTag(str);
        //将查询到的所有路径存储到字符数组中
        str = str.replace(")", ") ");
        List<String> list = getMatchList(str + " ", ABSTRACT_FILE_PATH_REGEX, 1);
        List<String> matchedList = new ArrayList<>();
        List<String> src4JsList = new ArrayList<>();
        List<String> standardList = new ArrayList<>();
        List<String> unMatchedList = new ArrayList<>();

        String temp = "";
        for (String s : list) {
            // A candidate is cleaned of "&nbsp;" and trimmed before the full-path test; the
            // cleaned form goes to matchedList while the raw form goes to unMatchedList.
            temp = s.replace("&nbsp;", "");
            temp = temp.trim();
            // A path containing spaces is cut at the first space by the extraction regex, so it
            // lacks its "(V...)" suffix and ends up unmatched.
            if (isMatch(temp, FULL_PATH_REGEX)) {
                matchedList.add(temp);
            } else {
                unMatchedList.add(s);
            }
        }

        //如果有合理的单 文件路径 需要获取其中可能存在的 src4js文件列表。
        if (matchedList != null && !matchedList.isEmpty()) {
            for (String s : matchedList) {
                // The src4js test comes first, so a path matching both patterns is filed only as
                // src4js; both subsets still stay in matchedList.
                if (isMatch(s, SRC4JS_PATH_REGEX)) {
                    src4JsList.add(s);
                } else if (isStandardFilePath(s)) {
                    standardList.add(s);
                }
            }
        }

        Map<String, List<String>> map = new HashMap<>();
        map.put(MATCHED_LIST, matchedList);
        map.put(UNMATCHED_LIST, unMatchedList);
        map.put(STANDARD_LIST, standardList);
        map.put(SRC4S_LIST, src4JsList);
        return map;
    }

    /**
     * Removes each shortest "<...>" span, so "<p>a</p>" becomes "a"; a lone "<" without a closing
     * ">" is kept.
     */
    public static String delTag(String everyLine) {
        return everyLine.replaceAll("<.*?>", "");
    }

    public static <K, V> boolean isNullOrEmpty(Map<K, V> map) {
        if (map == null || map.isEmpty()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 获取版本升级子任务信息
     */
    @Override
    public List<Map<String, Object>> getVersionUpgradeSubTaskInfo(String mainTaskId, SimpleEmployee user, String customerId) throws Exception {
        CusSysRecordEntity cusSysRecordEntity = cusSysRecordComponent.getDataMapByCustomerId(customerId);
        String upgradePath = cusSysRecordEntity.getUpgradePath();
        String sysVersionId = cusSysRecordEntity.getSysVersionId();
        String sysVersionName = sysVersionCominfo.getName(sysVersionId);
        List<Map<String, Object>> list = new ArrayList<>();
        List<Map<String, Object>> subTaskMapList = getSubTaskInfo(mainTaskId, user);
        for (Map<String, Object> subTaskMap : subTaskMapList) {
            String tailnum = Util.null2String(subTaskMap.get("tailnum"));
            String statusId = Util.null2String(subTaskMap.get("statusId"));
            String snowflakeId = Util.null2String(subTaskMap.get("id"));
            String statusName = Util.null2String(subTaskMap.get("statusName"));
            String name = Util.null2String(subTaskMap.get("name"));
            Map<String, Object> taskMap = new HashMap<>();
            taskMap.put("title", name);
            taskMap.put("statusId", statusId);
            taskMap.put("statusName", statusName);
            taskMap.put("snowflakeId", snowflakeId);
            taskMap.put("taskId", tailnum);
            //获取文件列表并校验升级路径
            List<String> matchedList = null;
            List<String> unMatchedList = null;
            List<String> upgradePathErrorList = null;
            List<String> standardErrorList = null;
            Map<String, Object> fileListMap = getFilelistByTaskIds(user, Util.getLongValue(snowflakeId), true, false);
            if (fileListMap != null) {
                matchedList = (List<String>) fileListMap.get(MATCHED_LIST);
                unMatchedList = (List<String>) fileListMap.get(UNMATCHED_LIST);
                Map<String, Object> checkMap = checkFilePath(matchedList, upgradePath, sysVersionName);
                if (checkMap != null) {
                    upgradePathErrorList = (List<String>) checkMap.get("upgradepathErrorList");
                    standardErrorList = (List<String>) checkMap.get("standardErrorList");
                }
            }
            String fileListStr = StringUtils.join(matchedList, FILE_PATH_SEPERATOR);
            String unMatchedListStr = StringUtils.join(unMatchedList, FILE_PATH_SEPERATOR);
            String upgradePathErrorListStr = StringUtils.join(upgradePathErrorList, FILE_PATH_SEPERATOR);
            String standardErrorListStr = StringUtils.join(standardErrorList, FILE_PATH_SEPERATOR);
            //相应字段放入map
            taskMap.put("fileList", fileListStr);
            taskMap.put("unMatchedList", unMatchedListStr);
            taskMap.put("upgradePathErrorList", upgradePathErrorListStr);
            taskMap.put("standardErrorList", standardErrorListStr);
            list.add(taskMap);
        }
        return list;
    }

    /**
     * 通过版本升级主任务 获取所有子任务信息
     */
    private List<Map<String, Object>> getSubTaskInfo(String mainTaskId, SimpleEmployee user) {
        // A failed subtask query is logged and gives an empty list, so the caller returns no rows
        // instead of failing.
        List<Map<String, Object>> subTasks = new ArrayList<>();
        try {
            subTasks = taskQueryBiz.getSubTasks(user.getTenantKey4Im(), mainTaskId);
            return subTasks;
        } catch (Exception e) {
            logger.error("{}", e);
            return subTasks;
        }

    }

    /**
     * Splits matched paths by their first repository segment. Segments starting with "/ecology"
     * are standard and checked against the system version: "/ecology" needs a name starting with
     * "9" and "/ecology_8.000" one starting with "8". Other segments lose the leading slash and
     * must equal upgradePath, so ".../svn/abc/X.java(V3)" passes only for upgradePath "abc". A
     * null list returns null.
     */
    public static Map<String, Object> checkFilePath(List<String> matchedList, String upgradePath, String sysVersionName) {
        if (matchedList == null) {
            return null;
        }
        List<String> upgradePathErrorList = new ArrayList<>();
        List<String> standardErrorList = new ArrayList<>();
        String upgradePathTemp = "";
        boolean isStandardRight = true;
        String msg = "";
        for (String fullPath : matchedList) {
            upgradePathTemp = getUpgradePathFromFullPath(fullPath);
            // Blank segments are skipped and end up in neither error list.
            if (StringUtils.isNotBlank(upgradePathTemp)) {
                if (!upgradePathTemp.startsWith("/ecology")) {//客户代码库路径 校验是否与环境编号一致
                    upgradePathTemp = upgradePathTemp.substring(1);
                    if (!upgradePathTemp.equals(upgradePath)) {
                        upgradePathErrorList.add(fullPath);
                    }
                } else {//标准路径 校验是否与系统版本一致
                    if (isStandardRight) {
                        if ((upgradePathTemp.equals("/ecology") && !sysVersionName.startsWith("9")) || (upgradePathTemp.equals("/ecology_8.000") && !sysVersionName.startsWith("8"))) {
                            standardErrorList.add(fullPath);
                        }
                    }
                }
            }
        }
        Map<String, Object> map = new HashMap<>();
        map.put("upgradepathErrorList", upgradePathErrorList);
        map.put("standardErrorList", standardErrorList);
        return map;
    }

    /**
     * Returns group 4 of FULL_PATH_REGEX, the first segment after "/svn" with its leading slash,
     * or null when the path does not match.
     */
    public static String getUpgradePathFromFullPath(String fullPath) {
        return getMatch(fullPath, FULL_PATH_REGEX, 4);
    }
    /**
     * Uses find, so the pattern may match anywhere unless it is anchored; groupsId 0 returns the
     * whole match, and no match returns null.
     */
    public static String getMatch(String str, String regex, int groupsId) {
        Pattern pa = Pattern.compile(regex, Pattern.CANON_EQ);
        Matcher ma = pa.matcher(str);
        if (ma.find()) {
            if (groupsId == 0) {
                return ma.group();
            } else {
                return ma.group(groupsId);
            }
        }
        return null;
    }

    /**
     * 获取可监测 工作空间和sql文件所在列表。
     */
    public Map<String, Object> checkSql(List<String> fullPathList) {
        if (isNullOrEmpty(fullPathList)) {
            return null;
        }
        List<String> unmatchedSqlList = new ArrayList<>();
        //sql文件名 -> 所在数据库文件夹列表
        Map<String, List<String>> sqlNameToDBFolderMap = new HashMap<>();
        for (String fullPath : fullPathList) {
            if (StringUtils.isBlank(fullPath) == false && fullPath.indexOf(".sql(V") != -1 &&
                    fullPath.indexOf("/multilangSql/") <= 0) { //排除多语言sql
                //xxxx/sqlupgrade/(Mysql)/sql20210624(增量升级).sql(V201027)
                String dbFolder = getMatch(fullPath, "https?://(192(\\.\\d{1,3}){3})/svn(/.*?)/sqlupgrade/(.+?)/(.+?\\.sql)\\([Vv]([0-9]+)\\)$", 4);
                // For ".../svn/abc/sqlupgrade/Mysql/sql20210624.sql(V201027)" the folder is
                // "Mysql" and the name "sql20210624.sql"; the same name under several folders
                // collects all of them.
                String sqlName = getMatch(fullPath, "https?://(192(\\.\\d{1,3}){3})/svn(/.*?)/sqlupgrade/(.+?)/(.+?\\.sql)\\([Vv]([0-9]+)\\)$", 5);//sql20210624(增量升级).sql
                if (StringUtils.isNotBlank(sqlName) && StringUtils.isNotBlank(dbFolder)) {
                    List<String> dbFolderList = sqlNameToDBFolderMap.get(sqlName);
                    if (dbFolderList == null) {
                        dbFolderList = new ArrayList<>();
                        sqlNameToDBFolderMap.put(sqlName, dbFolderList);
                    }
                    dbFolderList.add(dbFolder);
                }
                // Accepted forms: a name of "sql" plus at least eight digits under SQLServer or
                // Oracle in the first fixed repository; the same form under the listed database
                // folders in the second; a date-style name followed by letters on the other listed
                // hosts; or any file under an EMobile WEB-INF/upgrade folder.
                if (!isMatch(fullPath, "https://192.168.7.113/svn/ecology_8.000/sqlupgrade/(SQLServer|Oracle)/sql\\d{8,}\\.sql\\([Vv]([0-9]+)\\)$") &&
                        !isMatch(fullPath, "http://192.168.7.207/svn/ecology/trunk/sqlupgrade/(DM|Mysql|Oracle|SQLServer|ST|JC|GS|PG)/sql\\d{8,}.sql\\([Vv]([0-9]+)\\)$") &&
                        !isMatch(fullPath, "https?://192.168.0.7[01]/svn(/.*?)/sqlupgrade/(DM|Mysql|Oracle|SQLServer|ST|JC|GS|PG)/sql\\d{8,}([a-zA-Z]+.*?)\\.sql\\([Vv]([0-9]+)\\)$") &&
                        !isMatch(fullPath, "(https?://(192(\\.\\d{1,3}){3})/svn(/.*?EMobile)(/webapps/ROOT/WEB-INF/upgrade/.*?))\\([Vv]([0-9]+)\\)$")) {
                    unmatchedSqlList.add(fullPath);
                }
            }
        }
        Map<String, Object> resultMap = new HashMap<>();
        resultMap.put(UNMATCHED_SQL_LIST, unmatchedSqlList);
        resultMap.put(SQLName_TO_DBFolder_MAP, sqlNameToDBFolderMap);
        return resultMap;
    }


    /**
     * Lists the customer's version-upgrade packages made since the task was created, as
     * "number(相关任务号:qc)". A row counts when updatePV is positive and differs from currentPV, and
     * its last-operation date and time joined with a space compare as a string at or after the
     * task's creation time in "yyyy-MM-dd HH:mm:ss" form.
     */
    public List<String> getVersionUpgradePackage(Long snowflakeId, SimpleEmployee simpleEmployee) {
        SimpleTask simpleTask = todoTaskProcess.getBySnowflakeId(snowflakeId, simpleEmployee);
        Date createTime = simpleTask.getCreateTime(); //任务创建时间
        String create_time = DateUtil.parseDateToStr(createTime, "yyyy-MM-dd HH:mm:ss");
        String rel_customer = todoTaskProcess.getFormFieldValue(simpleTask, TaskCustomFieldEnum.rel_customer, false) + "";
        List<String> packageNumberList = new ArrayList<>();
        String querySQL = " SELECT " +
                "   t1.customerid1 customerid, " +
                "   CONCAT(lastDate, ' ', lasttime) packtime, " +
                "   t1.packageNumber, " +
                "   t1.currentPV, " +
                "   t1.updatePV, " +
                "   t1.qc " +
                " FROM " +
                "   uf_CE_CustomerUpdateOperate t1 " +
                " WHERE " +
                "   t1.customerid1 = " + rel_customer + "  " +
                " and t1.updatePV > 0 " +
                "   AND t1.currentPV <> t1.updatePV " +
                "   AND CONCAT(lastDate, ' ', lasttime) >= '" + create_time + "'";
        List<Map<String, Object>> dataList = dataQueryUtil.ebQueryList(querySQL);
        for (Map<String, Object> dataMap : dataList) {
            String qc = Util.null2String(dataMap.get("qc"));
            String packageNumber = Util.null2String((String) dataMap.get("packageNumber"));
            packageNumberList.add(packageNumber + "(相关任务号:" + qc + ")");
        }
        return packageNumberList;

    }

    /**
     * 判定当前时间是否在限制时段内
     *
     * @return 是否在限制时段内
     */
    private boolean isInLimitTime() {
        String fileSizeLimitTime_fields = "autoPack_fileSizeLimitTime";
        String limitTimeRange = cmConfigUtil.getString(fileSizeLimitTime_fields, true);
        int start = Util.getIntValue(limitTimeRange.split("-")[0]);
        int end = Util.getIntValue(limitTimeRange.split("-")[1]);
        Calendar calendar = Calendar.getInstance();
        int curHour24 = calendar.get(Calendar.HOUR_OF_DAY);
        if (curHour24 >= start && curHour24 < end) {
            return true;
        }
        return false;
    }

    /**
     * Collection counterpart of the map overload; both treat null and empty alike.
     */
    public static <E> boolean isNullOrEmpty(Collection<E> list) {
        if (list == null || list.isEmpty()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * True when the pattern is found anywhere in str; full-string checks rely on anchors inside
     * the pattern.
     */
    public static boolean isMatch(String str, String regex) {
        Pattern pa = Pattern.compile(regex, Pattern.CANON_EQ);
        Matcher ma = pa.matcher(str);
        if (ma.find()) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * Turns each int into its decimal string, in the same order.
     */
    public static String[] toStringArra(int[] intArr) {
        String[] arr = new String[intArr.length];
        for (int i = 0; i < intArr.length; i++) {
            arr[i] = intArr[i] + "";
        }
        return arr;
    }

    /**
     * 判断当前路径算不是标准路径
     *
     * @param filePath 文件路径
     * @return 是否为标准路径
     */
    public static boolean isStandardFilePath(String filePath) {
        // True when the path fits either standard repository pattern; blank paths are false.
        return isE8_STANDARD(filePath) || isE9_STANDARD(filePath);
    }
    public static boolean isE8_STANDARD(String filePath) {
        if (StringUtils.isNotBlank(filePath)) {
            return isMatch(filePath, E8_STANDARD_FULLPATH);
        } else {
            return false;
        }
    }

    public static boolean isE9_STANDARD(String filePath) {
        if (StringUtils.isNotBlank(filePath)) {
            return isMatch(filePath, E9_STANDARD_FULLPATH);
        } else {
            return false;
        }
    }

}
