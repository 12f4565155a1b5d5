/*
 * Drives a remote git administration endpoint by posting operation maps that carry an encryption
 * key and text derived from the acting employee, then reading back a JSON reply whose "code" of
 * SUCCESS_CODE means success. There are two request styles: sendPost form posts to GITLAB_API_URL
 * for accounts, group membership, projects and branch protection, and JSON envelopes of operation
 * plus data to GitCommitOperation.jsp for commits, SDK SQL sync, sync logs and script deletion.
 * Local tables hold account status (uf_gitaccount_1), service-to-group links (uf_wfwlb) and group
 * names (uf_qzm). Access levels come from job titles. addUser(String) chains account creation,
 * group joining and a background follow-up.
 */
package com.zalmevel.seconddev.cm.util;

import cn.hutool.core.codec.Base64;
import cn.hutool.json.JSONArray;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.hrm.remote.HrmRemoteEmployeeService;
import com.zalmevel.ebuilder.datasource.api.enums.SourceType;
import com.zalmevel.ebuilder.datasource.api.service.DataSetService;
import com.zalmevel.framework.rpc.annotation.RpcReference;
import com.zalmevel.seconddev.cm.cache.CmFieldCache;
import com.zalmevel.seconddev.cm.constants.CmConstants;
import com.zalmevel.seconddev.cm.rpcutil.CMRemotePassportService;
import com.zalmevel.seconddev.customerservice.util.CmDataQueryUtil;
import com.zalmevel.seconddev.cm.rpcutil.CmRemoteSimpleDataService;
import com.zalmevel.seconddev.cm.rpcutil.HrmCommonRpcUtil;
import com.zalmevel.seconddev.cm.vo.tool.SDKSynchVO;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.context.UserContext;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class GitLabUtil {

    @Autowired
    private DataSetService dataSetService;

    @RpcReference
    private HrmRemoteEmployeeService hrmRemoteEmployeeService;

    @Autowired
    private CmDataQueryUtil cmDataQueryUtil;

    @Autowired
    private HrmCommonRpcUtil hrmCommonRpcUtil;

    @Autowired
    private Encrypt encrypt;

    @Autowired
    CmFieldCache cmFieldCache;

    @Autowired
    CmRemoteSimpleDataService cmRemoteSimpleDataService;

    @Autowired
    E10UpPackageUtil e10UpPackageUtil;

    @Autowired
    JenkinsUtil jenkinsUtil;

    @Autowired
    private CMRemotePassportService cmRemotePassportService;

    @Autowired
    private CommonTransUtil commonTransUtil;

    /**
     * Each OPERATION_* value is sent as the "operation" entry and tells the endpoint which action
     * to run.
     */
    private static final String OPERATION_ADD_GROUP_MEMBER = "addGroupMember";
    /**
     * Value written into status1 by deleteUser once the remote delete reports success.
     */
    public static final int ACCOUNT_STTS_INVALID = 0;

    private final static Logger log = LoggerFactory.getLogger(GitLabUtil.class);

    /**
     * Relative path appended to CmConstants.localpublicurl by sendPost; every form-style operation
     * goes to this one URL.
     */
    public  final static String GITLAB_API_URL = "/apply/cs/git/GitOperation.jsp";

    /**
     * Reply "code" value that counts as success in deleteUser, protectBranch, the private addUser
     * and createProjectForGroup.
     */
    private final static int SUCCESS_CODE = 0;

    private static final String OPERATION_ADD_GROUP_MEMBERS = "addGroupMembers";
    private static final String OPERATION_DELETE_USER="deleteUser";
    private static final String OPERATION_CREATE_PROJECT_FOR_GROUP = "createProjectForGroup";
    private static final String OPERATION_PROTECT_BRANCH = "protectBranch";

    /**
     * Access level ladder chosen by getAccessValueByJobTitle and sent as "accessValue" for group
     * and project membership.
     */
    public final static int ACCESS_LEVEL_GUEST = 10;
    public final static int ACCESS_LEVEL_REPORTER = 20;
    public final static int ACCESS_LEVEL_DEVELOPER = 30;
    public final static int ACCESS_LEVEL_MASTER = 40;
    public final static int ACCESS_LEVEL_OWNER = 50;


    private static final String OPERATION_ADD_PROJECT_MEMBER = "addProjectMember";

    /**
     * Visibility values passed to createProjectForGroup; the four-argument overload uses
     * PROJECT_VISIBILITY_PRIVATE.
     */
    public final static String PROJECT_VISIBILITY_PRIVATE = "private";
    public final static String PROJECT_VISIBILITY_INTERNAL = "internal";
    public final static String PROJECT_VISIBILITY_PUBLIC = "public";


    /**
     * Intended as pushLevel and mergeLevel arguments for protectBranch; DEVELOPERS and MAINTAINERS
     * share the values of DEVELOPER and MASTER.
     */
    public final static int ACCESS_LEVEL_NO_ONE = 0;
    public final static int ACCESS_LEVEL_DEVELOPERS = 30;
    public final static int ACCESS_LEVEL_MAINTAINERS = 40;
    /**
     * An existing uf_gitaccount_1 row with this status1 makes the private addUser return null
     * without contacting the endpoint.
     */
    private static final int ACCOUNT_STTS_VALID = 1;
    private static final String OPERATION_ADD_USER = "addUser";

    /**
     * Wraps paraMap under "data" with operation "readSynchLog", adds the key and text pair, posts
     * the JSON through e10UpPackageUtil and parses the whole reply into a Map.
     */
    public Map<String, Object> readSynchLog(Map<String, Object> paraMap, SimpleEmployee user)throws Exception{
        String localurl = CmConstants.localpublicurl;
        String url = localurl + "/apply/cs/E10/GitCommitOperation.jsp";
        Map<String,Object> map = new HashMap<>();
        String operation = "readSynchLog";
        map.put("operation",operation);
        map.put("data",paraMap);

        /**
         * 加密
         */
        long encryptKey = encrypt.getUniqueKey(user);

        String encryptText = encrypt.getEncryptText(encryptKey);
        map.put("encryptKey",encryptKey);
        map.put("encryptText",encryptText);

        String jsonStr = JSON.toJSONString(map);
        String result = e10UpPackageUtil.postJson(url,jsonStr,null);

        return JSON.parseObject(result, Map.class);
    }


    /**
     * Uses the same envelope as readSynchLog with the SDKSynchVO as data, then copies each entry
     * of the parsed JSONObject into a plain HashMap before returning it.
     */
    public Map<String, Object> synchSdkSql(SDKSynchVO sdkSynchVO, SimpleEmployee user)throws Exception{
        String localurl = CmConstants.localpublicurl;

        String url = localurl + "/apply/cs/E10/GitCommitOperation.jsp";
        Map<String,Object> map = new HashMap<>();
        String operation = "synchSdkSql";
        map.put("operation",operation);
        map.put("data",sdkSynchVO);

        /**
         * 加密
         */
        long encryptKey = encrypt.getUniqueKey(user);

        String encryptText = encrypt.getEncryptText(encryptKey);
        map.put("encryptKey",encryptKey);
        map.put("encryptText",encryptText);

        String jsonStr = JSON.toJSONString(map);

        String result = e10UpPackageUtil.postJson(url,jsonStr,null);
        JSONObject jsonObject = JSON.parseObject(result);
        Map<String,Object> resultMap = new HashMap<>();
        for (String key : jsonObject.keySet()) {
            resultMap.put(key,jsonObject.get(key));
        }
        return resultMap;
    }


    /**
     * Same envelope with operation "commitToGitLab"; the request body (including the encryption
     * text) and the reply are both logged at info level.
     */
    public Map<String, Object> commitToGitLab(Map<String, Object> paramMap, SimpleEmployee user)throws Exception{
        String localurl = CmConstants.localpublicurl;

        String url = localurl + "/apply/cs/E10/GitCommitOperation.jsp";
        Map<String,Object> map = new HashMap<>();
        String operation = "commitToGitLab";
        map.put("operation",operation);
        map.put("data",paramMap);

        /**
         * 加密
         */
        long encryptKey = encrypt.getUniqueKey(user);

        String encryptText = encrypt.getEncryptText(encryptKey);
        map.put("encryptKey",encryptKey);
        map.put("encryptText",encryptText);

        String jsonStr = JSON.toJSONString(map);

        log.info("jsonStr:{}",jsonStr);

        String result = e10UpPackageUtil.postJson(url,jsonStr,null);
        log.info("result:{}",result);
        JSONObject jsonObject = JSON.parseObject(result);
        Map<String,Object> resultMap = new HashMap<>();
        for (String key : jsonObject.keySet()) {
            resultMap.put(key,jsonObject.get(key));
        }

        return resultMap;
    }

    //删除用户
    public void deleteUser(String loginid, SimpleEmployee user )throws JSONException{
            Map<String,Object> paramMap= new HashMap<>();
            String loginIds = loginid;
            paramMap.put("loginIds",loginIds);

            paramMap.put("operation",OPERATION_DELETE_USER);


            //调用gitlab方法接口
            String result = sendPost(paramMap, user);
            //解析返回结果
            org.json.JSONObject jobj = new org.json.JSONObject(result);
            int code = jobj.getInt("code");
            //当删除用户成功时，修改数据库该用户状态status1为0:invalid
            if(code == SUCCESS_CODE){
                //status1值为0    invalid
                String updateSql="update uf_gitaccount_1 set status1 = ? where loginid = ? ";
                cmDataQueryUtil.ebExecute(updateSql,new Object[]{String.valueOf(ACCOUNT_STTS_INVALID),loginid});
            }
    }


    /**
     * 根据职务名称获取权限
     * @param jobtitlename
     * @param isNewProject 是否新建项目权限
     * @return
     */
    private int getAccessValueByJobTitle(String jobtitlename, boolean isNewProject) {
        // Checks the title substrings in a fixed order, and the first match wins. "测试经理" contains
        // 经理, so it gets ACCESS_LEVEL_DEVELOPER (30), not REPORTER. "模块负责人" gets MASTER (40) only
        // when isNewProject is true, otherwise DEVELOPER. A null or unmatched title falls through
        // to GUEST (10), because StringUtils.contains returns false for null.
        int accessValue;
        if (StringUtils.contains(jobtitlename, "开发") || StringUtils.contains(jobtitlename, "总监") || StringUtils.contains(jobtitlename, "经理")
                || StringUtils.contains(jobtitlename, "主管") || StringUtils.contains(jobtitlename, "软件工程师")) {
            accessValue = GitLabUtil.ACCESS_LEVEL_DEVELOPER;
        } else if (StringUtils.contains(jobtitlename, "模块负责人")) {
            accessValue = isNewProject?GitLabUtil.ACCESS_LEVEL_MASTER: GitLabUtil.ACCESS_LEVEL_DEVELOPER;
        } else if (StringUtils.contains(jobtitlename, "测试")) {
            accessValue = GitLabUtil.ACCESS_LEVEL_REPORTER;
        } else {
            accessValue = GitLabUtil.ACCESS_LEVEL_GUEST;
        }
        return accessValue;
    }


    /**
     * Returns true only when the reply parses and its code equals SUCCESS_CODE. A non-zero code, a
     * missing code and an unparsable reply all reach the empty catch or fall past the if, and end
     * in a RuntimeException whose message is the raw reply.
     */
    public  boolean protectBranch(String  projectName, String branchName,  int pushLevel,int mergeLevel,SimpleEmployee user) throws Exception{
        Map<String,Object> paramMap= new HashMap<>();
        paramMap.put("projectName",projectName);
        paramMap.put("branchName",branchName);
        paramMap.put("pushLevel",pushLevel);
        paramMap.put("mergeLevel",mergeLevel);
        paramMap.put("operation",OPERATION_PROTECT_BRANCH);

        //调用gitlab方法接口
        String result =sendPost(paramMap,user);
        log.info("result:{}",result);
        //解析返回结果
        try {
            org.json.JSONObject jobj = new org.json.JSONObject(result);
            int code = jobj.getInt("code");
            if(code == SUCCESS_CODE)
                return true;
        } catch (Exception e) {
        }

        throw new RuntimeException(result);
    }

    /**
     * Copies params into a new map so the encryption entries are not added to the caller's map,
     * then posts through commonTransUtil. On any exception it logs the error and returns the
     * exception message instead of throwing. Callers that parse the result as JSON therefore fail
     * at parsing rather than here.
     */
    public String sendPost(Map<String,Object> params,SimpleEmployee user){
        String localurl = CmConstants.localpublicurl;

        String url = localurl + GITLAB_API_URL;

        Map<String, Object> map = new HashMap<>();
        map.putAll(params);

        /**
         * 加密
         */
        long encryptKey = encrypt.getUniqueKey(user);

        String encryptText = encrypt.getEncryptText(encryptKey);
        map.put("encryptKey",encryptKey);
        map.put("encryptText",encryptText);

        log.info("encryptKey:{},encryptText:{},url:{}",encryptKey,encryptText,url);
        try {
            return commonTransUtil.sendPost(url, map);
        }catch (Exception e){
            log.error("{}",e);
            return e.getMessage();
        }
    }



    /**
     * Resolves the employee for sqr, looks up that employee's login name and posts
     * addProjectMember with the project name string passed unchanged. The raw reply is returned
     * without checking its code.
     */
    public String addProjectMember(String projectNames, String sqr,int accessValue) {

        SimpleEmployee user = hrmCommonRpcUtil.getSimpleEmployee(sqr);

        String loginId = cmRemotePassportService.findLoginName(user);

        log.info("loginId:{}",loginId);

        Map<String,Object> paramMap= new HashMap<>();

        paramMap.put("userName",loginId);

        paramMap.put("accessValue",accessValue);

        paramMap.put("projectName",projectNames);

        paramMap.put("operation",OPERATION_ADD_PROJECT_MEMBER);

        //调用gitlab方法接口
        String result =sendPost(paramMap,user);

        return result;
    }

    /**
     * Normalizes the comma-separated ids through toIdList, reads wfwmc for each matching uf_wfwlb
     * row and joins the names with commas in row order.
     */
    public String getProjectNames(String xgxmid){

        String querySql = "select wfwmc from uf_wfwlb where id in("+toIdList(xgxmid)+")";

        List<String> projectNameList = new ArrayList<>();
        List<Map<String,Object>> maps = cmDataQueryUtil.ebQueryList(querySql);
        log.info("uf_wfwlb:{}",JSON.toJSONString(maps));
        if (CollectionUtils.isNotEmpty(maps)){
            for (Map<String, Object> rowMap : maps) {
                String projectName = rowMap.get("wfwmc").toString();
                projectNameList.add(projectName);
            }
        }
        String projectNames = StringUtils.join(projectNameList, ",");
        log.info("projectNames:{}",projectNames);

        return projectNames;
    }

    /**
     * Splits on commas, drops blank pieces and re-renders each trimmed piece as a parsed long. For
     * example, " 12, 007,,3" becomes "12,7,3", while a piece like "12a" throws
     * NumberFormatException. Blank input is returned unchanged.
     */
    private static String toIdList(String ids) {
        if (StringUtils.isBlank(ids)) {
            return ids;
        }
        List<String> idList = new ArrayList<>();
        for (String id : StringUtils.split(ids, ",")) {
            if (StringUtils.isNotBlank(id)) {
                idList.add(String.valueOf(Long.parseLong(id.trim())));
            }
        }
        return StringUtils.join(idList, ",");
    }



    /**
     * 创建gitlab用户入口
     * @param userid
     * @throws JSONException
     */
    public void addUser(String userid) throws JSONException {
        try{
        SimpleEmployee user = hrmCommonRpcUtil.getSimpleEmployee(userid);
        log.info("user:{}",JSON.toJSONString(user));

        String lastname = user.getName();
        Long employeeId = user.getEmployeeId();

        String tenantKey = user.getTenantKey4Im();

        String loginid = cmRemotePassportService.findLoginName(tenantKey,employeeId);

        String email = loginid + "@mail.example";

        long departmentId = user.getDepartment().getId();
        String password = CMUtil.getRandomChar(13);
        log.info("userid:{},lastname:{},loginId:{},email:{}",userid,lastname,loginid,email);
        //调用gitlab方法接口(加入用户账号系统)
        this.addUser(userid,lastname,loginid,email,password);

        String groupPath = getGitGroupPath(departmentId);

        log.info("groupPath:{}",groupPath);
        int accessValue = getAccessValue(userid); //人员在组里面对应的权限

        addGroupMember(userid,groupPath,accessValue);

        // The thread runs jenkinsUtil.addUser with the same login id and password, then
        // assignRole, after this method has returned. Only assignRole failures are caught here.
        new Thread(new Runnable() {
            @Override
            public void run() {
                jenkinsUtil.addUser(loginid, lastname, password,user);

                try {
                    jenkinsUtil.assignRole(userid);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Looks up the employee through hrmRemoteEmployeeService and uses its department.
     * Math.toIntExact throws ArithmeticException for a department id outside the int range, and
     * the value is widened back to long for the lookup.
     */
    public String getGroupsByUserid(String userId) throws Exception {
        SimpleEmployee se = hrmRemoteEmployeeService.get(Long.valueOf(userId));
        int department = Math.toIntExact(se.getDepartment().getId());
        return getGroupsByDepartmentId(department);
    }


    /**
     * Finds the login name from the employee's tenant key and employee id and posts
     * addGroupMember. grouppath is sent as given, including the comma-joined list from
     * getGroupsByDepartmentId, and the raw reply is returned.
     */
    public String addGroupMember(String userid, String grouppath, int accessValue) {
        SimpleEmployee user = hrmCommonRpcUtil.getSimpleEmployee(userid);

        log.info("user:{}",user);

        Long employeeId = user.getEmployeeId();

        String tenantKey = user.getTenantKey4Im();

        String loginid = cmRemotePassportService.findLoginName(tenantKey,employeeId);

        Map<String,Object> paramMap2= new HashMap<>();

        paramMap2.put("grouppath",grouppath);

        paramMap2.put("username",loginid);

        paramMap2.put("accessValue",accessValue);

        paramMap2.put("operation",OPERATION_ADD_GROUP_MEMBER);

        String result =sendPost(paramMap2,user);

        return result;
    }

    /**
     * The trimmed userid is parsed as a long before it goes into the SQL, so a non-numeric id
     * throws. The query runs on the LOGIC data source as Base64 text, and only the first row's
     * jobtitlename is used, with isNewProject false. When no row comes back the result stays
     * GUEST.
     */
    private int getAccessValue(String userid) {
        String querySql2 = "select jobtitle,t2.* from employee t1 left join hrmjobtitles t2 on t1.jobtitle =t2.id where t1.id = '"+Long.parseLong(StringUtils.trim(userid))+"'";

        Map<String, Object> rs = dataSetService.executeSql(SourceType.LOGIC, "weaver-hr-service", Base64.encode(querySql2));
        List records = ReturnUtil.getRecords(rs);
        log.info("cmrecords:{}",JSON.toJSONString(records));
        int accessValue = GitLabUtil.ACCESS_LEVEL_GUEST;
        if (records.size()>0){
            Map rowMap = (Map) records.get(0);
            String jobtitlename = Util.null2String(rowMap.get("jobtitlename"));
            accessValue = getAccessValueByJobTitle(jobtitlename,false);
        }
        return accessValue;
    }

    public String getGitGroupPath(long departmentId) throws Exception {
        return getGroupsByDepartmentId(departmentId);
    }


    /**
     * The tenant key comes from the current user in UserContext, not from the department. Each id
     * from getAllParentDepartments adds one OR clause.
     */
    public String getGroupsByDepartmentId(long department) throws Exception {
        SimpleEmployee currentUser = (SimpleEmployee)UserContext.getCurrentUser();

        String tenantKey = currentUser.getTenantKey4Im();

        List<Long> allParentDepartments = hrmCommonRpcUtil.getAllParentDepartments(tenantKey,department);

        String querySql = "select t2.qzm,t1.* from uf_wfwlb t1 left join uf_qzm t2 on t1.qz= t2.id where 1=1 ";

        // 部门及其所有上级部门任一出现在逗号分隔的fzbm中即匹配
        String tmpSql = "";
        for (Long departmentId : allParentDepartments) {
            tmpSql+= "','+ CAST(fzbm AS VARCHAR)+',' like '%,"+departmentId+",%' or";
        }
        if (tmpSql.endsWith("or")){
            tmpSql = tmpSql.substring(0,tmpSql.length()-2);
        }
        querySql += " and ("+tmpSql+") ";

        // The HashSet removes duplicate group names shared by several rows, but its iteration
        // order is unspecified, so the order in the joined string may vary.
        Set<String> groupSet = new HashSet<>();
        List<Map<String,Object>> mapList = cmDataQueryUtil.ebQueryList(querySql);

        for (Map<String, Object> rowMap : mapList) {
            String qzm = (String) rowMap.get("qzm");
            if (StringUtils.isNotBlank(qzm)){
                groupSet.add(qzm);
            }
        }

        return StringUtils.join(groupSet, ",");
    }

    /**
     * A row with status1 equal to ACCOUNT_STTS_VALID returns null with no remote call. A row with
     * any other status gets its password1 overwritten with the new password. With no row, a record
     * with userid1, loginid and password1 is inserted. After that the addUser operation is posted.
     * Only a success code sets status1 to valid and stamps create_time, and parse failures are
     * only logged. The raw reply is returned either way.
     */
    private String addUser(String userid,String lastname,String loginId,String email,String password) throws JSONException {
        SimpleEmployee user = hrmCommonRpcUtil.getSimpleEmployee(userid);
        log.info("user:{}",user);

        //将该用户添加到custom表中
        String querySql ="select * from uf_gitaccount_1 where loginid = ? ";
        log.error("cmquerySql:{}",querySql);

        Map<String, Object>  map= cmDataQueryUtil.ebQueryOne(querySql,new Object[]{loginId});

        log.info("map:{}",map);

        if (map != null){
            int status = Util.getIntValue((String) map.get("status1"));
            if (status==GitLabUtil.ACCOUNT_STTS_VALID)
                return null;
            String updatePwdSql="update uf_gitaccount_1 set password1 = ? where loginid = ? ";
            cmDataQueryUtil.ebExecute(updatePwdSql,new Object[]{String.valueOf(password),loginId});
        }else {
            // 添加新的account，将密码写入数据库
            Map<String, String> fieldNameValueMap2 =new HashMap<>();
            String tableName2= "uf_GitAccount_1";
            Long employeeId = user.getEmployeeId();
            String tenantKey4Im2 = user.getTenantKey4Im();

            fieldNameValueMap2.put("userid1",String.valueOf(userid));
            fieldNameValueMap2.put("loginid",String.valueOf(loginId));
            fieldNameValueMap2.put("password1",String.valueOf(password));

            cmRemoteSimpleDataService.insertRecord(employeeId,tenantKey4Im2,fieldNameValueMap2,tableName2);
        }

        Map<String,Object> paramMap= new HashMap<>();

        paramMap.put("lastname",lastname);

        paramMap.put("loginId",loginId);

        paramMap.put("email",email);

        paramMap.put("password",password);

        paramMap.put("operation",OPERATION_ADD_USER);

        //调用gitlab方法接口
        String result =sendPost(paramMap,user);
        log.info("result:{}",result);

        //注：不考虑失败的情况

        try {
            //解析返回结果
            org.json.JSONObject jobj = new org.json.JSONObject(result);
            int code = jobj.getInt("code");
            //当创建用户成功时，修改数据库该用户状态status1为1:valid,成功时code为0
            if(code == SUCCESS_CODE){
                //status1值为1    valid
                Timestamp currentTimeStamp = getTimeStamp();
                String updateSql="update uf_gitaccount_1 set status1 = ?,create_time = ? where loginid = ? ";
                log.info("updateSql:{}",updateSql);
                cmDataQueryUtil.ebExecute(updateSql,new Object[]{GitLabUtil.ACCOUNT_STTS_VALID,currentTimeStamp,loginId});
            }
        }catch (Exception e){
            log.error("cm:{}",e);
        }
        return result;
    }

    /**
     * Current time as a java.sql.Timestamp, used for the create_time column.
     */
    public static Timestamp getTimeStamp() {
        return new Timestamp(new Date().getTime());
    }

    /**
     * 将部门（含所有子部门）的人员按职务权限添加到路径组
     * @param grouppath
     * @param departmentIds
     * @param userid
     * @throws Exception
     */
    public String addDepartMembgerToGroup(String grouppath ,String departmentIds,String userid)throws Exception{
        SimpleEmployee user = hrmCommonRpcUtil.getSimpleEmployee(userid);

        Set<String> departmentIdSet = new HashSet<>();
        if (StringUtils.isNotBlank(departmentIds)) {
            for (String departmentId : departmentIds.split(",")) {
                String subDepts = hrmCommonRpcUtil.getAllChildDepartId(user.getTenantKey4Im(), departmentId, departmentId);
                departmentIdSet.addAll(Arrays.asList(subDepts.split(",")));
            }
        }
        String departmentIdsAll = StringUtils.join(departmentIdSet, ",");

        JSONArray jarr =  new JSONArray();

        String querySql = "SELECT t1.loginid,t2.jobtitlename FROM employee  t1 left join hrmjobtitles t2 on t1.jobtitle =t2.id  " +
                "WHERE t1.loginid IS NOT NULL and t1.loginid <>'' and t1.departmentid in ("+departmentIdsAll+") ";

        // This query runs on the FORM data source with a fixed source id, unlike getAccessValue,
        // which uses the LOGIC source.
        Map<String, Object> rs = dataSetService.executeSql(SourceType.FORM, "831879936436207926", Base64.encode(querySql));
        List records1 = ReturnUtil.getRecords(rs);
        if(records1.size()>0){
            for (Object record : records1) {
                Map rowMap = (Map) record;
                String loginid = Util.null2String(rowMap.get("loginid"));
                String jobTitle = Util.null2String(rowMap.get("jobtitlename"));
                int accessValue = getAccessValueByJobTitle(jobTitle,true);
                org.json.JSONObject jsonObject = new org.json.JSONObject();
                jsonObject.put("loginid",loginid);
                jsonObject.put("accessValue",accessValue);
                jarr.put(jsonObject);
            }
        }



        Map<String,Object> paramMap2= new HashMap<>();

        paramMap2.put("grouppath",grouppath);

        paramMap2.put("userAndAccess",jarr.toString());

        paramMap2.put("userid",userid);

        paramMap2.put("departmentIds",departmentIdsAll);

        paramMap2.put("operation",OPERATION_ADD_GROUP_MEMBERS);

        //调用gitlab方法接口
        String result =sendPost(paramMap2,user);

        return result;
    }


    /**
     * Normalizes ids through toIdList, reads qzm from uf_qzm, skips blank names and joins the rest
     * with commas in row order.
     */
    public String getGroupsById(String groupIds){

        String querySql = "select * from  uf_qzm where id in("+toIdList(groupIds)+")";

        List<String> groupList = new ArrayList<>();
        List<Map<String,Object>> maps = cmDataQueryUtil.ebQueryList(querySql);
        if (ObjectUtils.isNotEmpty(maps)){
            for (Map<String, Object> rowMap : maps) {
                String qzm = Util.null2String(rowMap.get("qzm"));
                if (StringUtils.isNotBlank(qzm))
                    groupList.add(qzm);
            }
        }
        return StringUtils.join(groupList, ",");
    }


    /**
     * Delegates with PROJECT_VISIBILITY_PRIVATE as the visibility.
     */
    public Map<String,Object> createProjectForGroup(String projectName, String groupPath, String description, SimpleEmployee user) throws Exception{
        return createProjectForGroup(projectName,groupPath,description,GitLabUtil.PROJECT_VISIBILITY_PRIVATE,user);
    }

    /**
     * The result map always carries "code". On success it adds the data JSON text, projectId and
     * the ssh, http and web URLs; getInt and getString throw JSONException if any of these fields
     * is missing. On any other code only "errorMsg" is added, taken from "msg".
     */
    public Map<String,Object> createProjectForGroup(String projectName, String groupPath, String description, String visibility, SimpleEmployee user) throws Exception{

        Map<String,Object> paramMap= new HashMap<>();

        paramMap.put("description",description);

        paramMap.put("groupPath",groupPath);

        paramMap.put("projectName",projectName);

        paramMap.put("visibility",visibility);

        paramMap.put("operation",OPERATION_CREATE_PROJECT_FOR_GROUP);

        //调用gitlab方法接口
        String result =sendPost(paramMap,user);
        log.info("result:{}",result);

        Map<String,Object> resultMap = new HashMap<>();
        org.json.JSONObject jobj = new org.json.JSONObject(result);
        int code = jobj.getInt("code");
        resultMap.put("code",code);
        if(code == SUCCESS_CODE){
            org.json.JSONObject dataJSON = jobj.getJSONObject("data");
            resultMap.put("data",dataJSON.toString());

            int projectId = dataJSON.getInt("id");
            String ssh_url_to_repo = dataJSON.getString("ssh_url_to_repo");
            String web_url = dataJSON.getString("web_url");

            String http_url_to_repo = dataJSON.getString("http_url_to_repo");

            resultMap.put("projectId",projectId);

            resultMap.put("ssh_url_to_repo",ssh_url_to_repo);
            resultMap.put("web_url",web_url);
            resultMap.put("http_url_to_repo",http_url_to_repo);

            return resultMap;
        }
        String msg = jobj.getString("msg");
        resultMap.put("errorMsg",msg);
        return resultMap;
    }



    /**
     * Builds the same envelope with operation "deleteGitlabScript" but posts through
     * HttpUtil.postJson instead of e10UpPackageUtil, logs the reply at error level, and copies the
     * parsed entries into a HashMap.
     */
    public Map<String,Object> deleteSQLFile(Map<String, Object> paramMap, SimpleEmployee user) throws Exception{
        String localurl = CmConstants.localpublicurl;

        String url = localurl + "/apply/cs/E10/GitCommitOperation.jsp";
        Map<String,Object> map = new HashMap<>();
        String operation = "deleteGitlabScript";
        map.put("operation",operation);
        map.put("data",paramMap);

        /**
         * 加密
         */
        long encryptKey = encrypt.getUniqueKey(user);

        String encryptText = encrypt.getEncryptText(encryptKey);
        map.put("encryptKey",encryptKey);
        map.put("encryptText",encryptText);

        String jsonStr = JSON.toJSONString(map);

        String result = HttpUtil.postJson(url,jsonStr,null);
        log.error("result:{}",result);
        JSONObject jsonObject = JSON.parseObject(result);
        Map<String,Object> resultMap = new HashMap<>();
        for (String key : jsonObject.keySet()) {
            resultMap.put(key,jsonObject.get(key));
        }

        return resultMap;
    }

}
