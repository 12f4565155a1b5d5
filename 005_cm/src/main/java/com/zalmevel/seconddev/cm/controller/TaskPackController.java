/*
 * Serves the package-automation endpoints under /api/secondev/cm/taskPack, and every reply is
 * wrapped in a WeaResult. autoPackOperation reads an "operation" field and routes the request to
 * one of three places: an AutoPackService method, a direct table lookup through CmDataQueryUtil,
 * or an HTTP call to the package server whose common fields come from getBaseParamMap. canUpdate
 * decides whether a customer's proposed package number is the expected next one and records
 * accepted numbers in uf_CE_CustomerCanUpdate. The remaining endpoints delegate form building and
 * task unlocking. Every endpoint takes the caller from UserContext, and the injected collaborators
 * are the only state the class holds.
 */
package com.zalmevel.seconddev.cm.controller;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.authority.annotation.WeaPermission;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.component.form.WeaForm;
import com.zalmevel.seconddev.cm.biz.PackageNumBiz;
import com.zalmevel.seconddev.cm.biz.PackageUrlBiz;
import com.zalmevel.seconddev.cm.component.E9PackageNumberComponent;
import com.zalmevel.seconddev.cm.component.TaskPackLockComponent;
import com.zalmevel.seconddev.customerservice.util.CmDataQueryUtil;
import com.zalmevel.seconddev.cm.rpcutil.CmRemoteSimpleDataService;
import com.zalmevel.seconddev.cm.rpcutil.HrmCommonRpcUtil;
import com.zalmevel.seconddev.cm.service.AutoPackService;
import com.zalmevel.seconddev.cm.service.TodoTaskPackService;
import com.zalmevel.seconddev.cm.taskpack.AutoUpdate;
import com.zalmevel.seconddev.cm.util.HttpUtil;
import com.zalmevel.seconddev.cm.util.TodoTaskPackUtil;
import com.zalmevel.seconddev.cm.util.Util;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.context.UserContext;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * @className: TaskPackController
 */
@RestController
@RequestMapping("/api/secondev/cm/taskPack")
@WeaPermission(publicPermission = true)
public class TaskPackController {
    
    private final Logger logger = LoggerFactory.getLogger(TaskPackController.class);
    
    /**
     * Spring injects these collaborators; the controller keeps no per-request state in fields.
     */
    @Autowired
    AutoPackService            autoPackService;
    @Autowired
    CmDataQueryUtil    cmDataQueryUtil;
    @Autowired
    HrmCommonRpcUtil             hrmCommonRpcUtil;
    @Autowired
    TodoTaskPackService todoTaskPackService;
    @Autowired
    private CmRemoteSimpleDataService cmRemoteSimpleDataService;
    
    @Autowired
    PackageNumBiz packageNumBiz;
    @Autowired
    E9PackageNumberComponent e9PackageNumberComponent;
    @Autowired
    private AutoUpdate auto;
    @Autowired
    private TodoTaskPackUtil todoTaskPackUtil;
    @Autowired
    private TaskPackLockComponent taskPackLockComponent;

    /**
     * One POST endpoint multiplexes many operations; any exception thrown inside, including a
     * decoding failure, is caught and returned as WeaResult.fail carrying the exception message.
     */
    @PostMapping("/autoPackOperation")
    public WeaResult autoPackOperation(@RequestBody Map<String, Object> params) {

        try {
            logger.info("autoPackOperation params: {}", params);
            String operation = Util.null2String(params.get("operation"));
            SimpleEmployee currentUser =  (SimpleEmployee) UserContext.getCurrentUser();
            // A missing user stops the request before any dispatch, so every case below can rely
            // on currentUser being non-null.
            if (currentUser == null) {
                logger.error("currentUser is null");
                return WeaResult.fail("currentUser is null");
            }
            // These four values are read once up front because several cases below share them.
            String uuid = Util.null2String(params.get("uuid"));
            String lines = Util.null2String(params.get("lines"));
            String packageId = Util.null2String(params.get("packageId"));
            String hasVersionList = Util.null2String(params.get("hasVersionList"));

            JSONObject resultJson;
            // Operation names not listed here are handed to vmExecute in the default branch.
            switch (operation) {
                case "getPackInfo":
                    return WeaResult.success(autoPackService.getPackInfo(params,currentUser));
                case "getConcurrentTask":
                    String customerId = Util.null2String(params.get("customerId"));  //客户ID
                    String snowflakeId = Util.null2String(params.get("snowflakeId"));
                    Map<String, Object> concurrentTaskInfoMap = autoPackService.getUnclosedTaskByCustomerId(currentUser, customerId, "0",false);
                    return WeaResult.success(concurrentTaskInfoMap);
                // All five polling operations share one call; the service receives the operation
                // name and picks the result kind from it.
                case "getUpdateFileResult":
                case "getCompareResult": 
                case "getInstallFTPResult":
                case "getPackageResult":
                case "getSVNNumberResult":
                    JSONObject resultJson1 = autoPackService.getResultOperation(currentUser,operation,uuid,lines,packageId,hasVersionList);
                    return WeaResult.success(resultJson1);

                case "continueGenerator":
                case "continueUpdateFile":
                case "continueGeneTemp":
                case "clearFBPackage":

                    // A blank packageId still returns success, with a message object instead of
                    // calling the service.
                    if (StringUtils.isBlank(packageId)) {
                        resultJson = new JSONObject();
                        resultJson.put("msg", "packageId为空!");
                    } else {
                        resultJson = autoPackService.executeContinue(currentUser, operation, packageId);
                    }
                    return WeaResult.success(resultJson);

                case "generatorPackage":
                case "compareVersion":
                case "reCompareVersion":
                case "updateFile":
                case "updateFileWithNoCheck":
                case "updateFileRevision":
                case "getRevisionInfoByFullPath":
                case "packFileList":
                case "recoverFileFromHis":
                case "genBeiAnPackage":
                case "geneTempPackage":
                    // fileList and taskFileList arrive URL-encoded and are written back decoded so
                    // that execute reads plain text; for example "a%2Fb.java" becomes "a/b.java",
                    // and URLDecoder also turns "+" into a space.
                    String fileList = URLDecoder.decode(Util.null2String(params.get("fileList")), "UTF-8");
                    String taskFileList = URLDecoder.decode(Util.null2String(params.get("taskFileList")), "UTF-8");
                    params.put("fileList", fileList);
                    params.put("taskFileList", taskFileList);
                    resultJson = autoPackService.execute(currentUser, params);
                    return WeaResult.success(resultJson);

                case "checkCanUpdate":
                    resultJson = autoPackService.checkCanUpdate();
                    return WeaResult.success(resultJson);

                case "getUpdateResult":

                    String recordId = Util.null2String(params.get("recordId"));
                    String updateId = Util.null2String(params.get("updateId"));
                    String qc = Util.null2String(params.get("qc"));
                    String sessionkey = Util.null2String(params.get("sessionkey"));

                    // Both recordId and sessionkey are needed to ask the package server; if either
                    // is empty the caller gets an empty JSON object.
                    if (recordId.equals("") || sessionkey.equals("")) {
                        resultJson = new JSONObject();
                    } else {
                        resultJson = autoPackService.getUpdateResultFromPackServer(recordId,updateId,qc,sessionkey);
                    }
                    return WeaResult.success(resultJson);

                case "getUpdateLog":
                    String logKey = Util.null2String(params.get("logKey"));
                    String logLines = Util.null2String(params.get("logLines"));
                    String logStr = autoPackService.getUpdatLog(currentUser,operation,logKey,logLines);
                    return WeaResult.success(logStr);
                case "getModifyNote":
                    recordId = Util.null2String(params.get("recordId"));
                    sessionkey = Util.null2String(params.get("sessionkey"));
                    // recordId and sessionkey reuse the variables declared in the getUpdateResult
                    // case, and sessionkey is matched against the uuid column.
                    if (recordId.equals("") || sessionkey.equals("")) {
                        resultJson = new JSONObject();
                    } else {
                        String sql = "SELECT result FROM uf_ce_customerupdateresult WHERE recordId = ? AND uuid = ?";

                        Map<String, Object> dataMap = cmDataQueryUtil.ebQueryOne(sql,new Object[]{recordId,sessionkey});
                        String result = "";
                        if(MapUtils.isNotEmpty(dataMap)){
                            result = Util.null2String(Util.null2String(dataMap.get("result")));
                        }
                        // Converts the stored result into HTML: "<myok>" markers are removed and
                        // "<mybr>" becomes "<br>", so "done<mybr>ok<myok>" turns into
                        // "done<br>ok". Neither pattern contains regex metacharacters.
                        result = result.replaceAll("<myok>", "").replaceAll("<mybr>", "<br>");
                        // This path returns a plain string, while the empty-input path returns a
                        // JSON object.
                        return WeaResult.success(result);
                    }
                    return WeaResult.success(resultJson);
                case "getCustomerInfo":

                    // svnAddress stays empty when customerId is blank or when no active system
                    // record matches.
                    String svnpath = "";
                    customerId = Util.null2String(params.get("customerId"));  //客户ID
                    if(StringUtils.isNotBlank(customerId)){
                        // Only rows that are not deleted count: deleted1 must be 0 or null and
                        // is_delete must be 0. Only the svnpath1 column of the single row returned
                        // is used.
                        String sql = "select * from uf_ce_customersystemrecord where " +
                                "(deleted1 = 0 or deleted1 is null) and is_delete = 0 " +
                                "and customerId1 = ? ";
                        Map<String, Object> dataMap = cmDataQueryUtil.ebQueryOne(sql,new Object[]{customerId});
                        if(MapUtils.isNotEmpty(dataMap)){
                            svnpath = Util.null2String(dataMap.get("svnpath1"));
                        }
                    }
                    resultJson = new JSONObject();
                    resultJson.put("svnAddress",svnpath);
                    return WeaResult.success(resultJson);
                // The braces scope paramMap and result so that the executeCmd case can declare the
                // same names.
                case "getRevisionInfo": {
                    String revisions = Util.null2String(params.get("revisions"));
                    String repoPath = URLDecoder.decode(Util.null2String(params.get("repoPath")), "utf-8");

                    // The base map supplies the server IP, target URL and user id; this case adds
                    // the operation, the decoded repoPath and the revisions.
                    Map<String, Object> paramMap = getBaseParamMap(currentUser);
                    paramMap.put("operation", operation);
                    paramMap.put("repoPath", repoPath);
                    paramMap.put("revisions", revisions);

                    // The server's raw text reply is parsed as JSON and returned unchanged.
                    String result = Util.null2String(HttpUtil.doHttpWithNoEncryptKey(paramMap));
                    resultJson = JSON.parseObject(result);
                    return WeaResult.success(resultJson);
                }

                case "executeCmd": {
                    String systempath = Util.null2String(params.get("systempath"));
                    String commandStr = Util.null2String(params.get("commandStr"));
                    
                    Map<String, Object> paramMap = getBaseParamMap(currentUser);
                    // The system path is sent to the package server under the key environment_VM.
                    paramMap.put("environment_VM", systempath);
                    paramMap.put("commandStr", commandStr);
                    paramMap.put("operation", operation);

                    String result = Util.null2String(HttpUtil.doHttpWithNoEncryptKey(paramMap));
                    resultJson = JSON.parseObject(result);
                    return WeaResult.success(resultJson);
                }
                case "getVersionUpgradeSubTaskInfo":
                    String qcNum = Util.null2String(params.get("qcNum"));
                    customerId = Util.null2String(params.get("customerId"));  //客户ID
                    // The user is read again from UserContext through getUser rather than taken
                    // from currentUser.
                    SimpleEmployee user =  getUser();
                    List<Map<String, Object>> versionUpgradeSubTaskInfo = autoPackService.getVersionUpgradeSubTaskInfo(qcNum,user,customerId);
                    return WeaResult.success(versionUpgradeSubTaskInfo);
                case "codeDifferScan":
                    
                    int currentTaskId = Util.getIntValue(params.get("currentTaskId") + "");
                    // This case always answers with an empty JSON object.
                    resultJson = new JSONObject();
                    
                    
                    return WeaResult.success(resultJson);
                    
                default:
                    resultJson = autoPackService.vmExecute(params,currentUser);
                    return WeaResult.success(resultJson);
            }

        } catch (Exception e) {
            logger.error("{}", e);
            return WeaResult.fail(e.getMessage());
        }
    }

    @NotNull
    private Map<String, Object> getBaseParamMap(SimpleEmployee currentUser) {
        Map<String, Object> paramMap = new HashMap<>();
        String autoPackServerIP = autoPackService.getAutoPackServerIP(currentUser);
        String localurl = PackageUrlBiz.getPackageServerUrl("e-Todo");
        String packageUrl = localurl +
                "/apply/cs/AutoPackOperation.jsp";
        paramMap.put("autoPackServerIP", autoPackServerIP);
        paramMap.put("url", packageUrl);
        paramMap.put("userid", currentUser.getEmployeeId());
        return paramMap;
    }

    @GetMapping("/getPackFormItems")
    public WeaResult getPackFormItems(@RequestParam Map<String, Object> params) throws Exception {
        Map<String, Object> apidatas = new HashMap<>();
        apidatas.put("api_status", true);
        String modestr = Util.null2String(params.get("mode"));
        Long mainSnowflakeId = Util.getLongValue(Util.null2String(params.get("snowflakeId")));
        String packTaskIds = Util.null2String(params.get("packTaskIds"));
        String fileNames = Util.null2String(params.get("fileNames"));
        SimpleEmployee user =  (SimpleEmployee) UserContext.getCurrentUser();
        WeaForm weaForm = todoTaskPackService.getPackFormItems(mainSnowflakeId, packTaskIds,fileNames, modestr,user);
        return WeaResult.success(weaForm);
    }

    @GetMapping("/canUpdate")
    public WeaResult canUpdate(@RequestParam Map<String, Object> params) throws UnsupportedEncodingException {
        SimpleEmployee user =  (SimpleEmployee) UserContext.getCurrentUser();
        Map<String, Object> apidatas = new HashMap<>();
        logger.info("params:{}", params);
        // customerid is parsed to a Long, and only values above 0 pass the check below.
        Long customerid = Util.getLongValue(Util.null2String(params.get("customerid")));
        // packageNumber arrives URL-encoded and is decoded before it is compared or stored.
        String packageNumberNew = URLDecoder.decode(Util.null2String(params.get("packageNumber")), "UTF-8");
        String operation = Util.null2String(params.get("operation"));
        String from = Util.null2String(params.get("from"));

        String sql = "";
        if (operation.equals("canupdate")) {
            if (packageNumberNew.length() > 0 && customerid > 0) {
                // 检查该客户是否已有可更新记录
                sql = "SELECT packageNumber FROM uf_CE_CustomerCanUpdate WHERE customerid = ? and is_delete = 0";
                Map<String, Object> dataMap = cmDataQueryUtil.ebQueryOne(sql,new Object[]{customerid});

                // An existing undeleted row blocks a new number, and the number already stored is
                // returned to the caller.
                if(MapUtils.isNotEmpty(dataMap)){
                    apidatas.put("status", "1");
                    apidatas.put("pack", Util.null2String(dataMap.get("packageNumber")));
                } else {
                    String hrmid = Util.null2String(params.get("hrmid"));
                    SimpleEmployee currentUser = (SimpleEmployee) UserContext.getCurrentUser();
                    Long employeeId = currentUser.getEmployeeId();
                    String tenantKey4Im = currentUser.getTenantKey4Im();
                    String packageNumber = "";
                    // Looks up the customer's previous package number; a blank result means no
                    // earlier package exists, which is handled in the else branch.
                    String oldpackageNumber = e9PackageNumberComponent.queryLastPackageNumber(Util.null2String(customerid));
                    if (StringUtils.isNotBlank(oldpackageNumber)) {
                        // The expected number is packageNum applied to the old number, prefixed
                        // with everything in the proposed number up to and including its last "-".
                        // Example: for proposed "ABC-0005", if packageNum returns "0005" the
                        // expected value is "ABC-0005", which matches. With no "-", lastIndexOf
                        // gives -1, +1 gives 0, and the prefix is empty.
                        packageNumber = packageNumBiz.packageNum(oldpackageNumber);
                        packageNumber = packageNumberNew.substring(0, packageNumberNew.lastIndexOf("-") + 1) + packageNumber;

                        if (packageNumber.equals(packageNumberNew)) {
                            // 可以打包的时才这样插入
                            if ("etodo".equals(from)) {
                                apidatas.put("status", "0");
                            } else {
                                apidatas.put("status", "0");
                            }
                            // Recording the accepted number makes any later canupdate call for
                            // this customer see the row and answer "1".
                            Map<String, String> fieldNameValueMap = new HashMap<>();
                            fieldNameValueMap.put("customerid", customerid + "");
                            fieldNameValueMap.put("packageNumber", packageNumber + "");
                            fieldNameValueMap.put("hrmid", hrmid);

                            // The row is inserted on behalf of the current user's employee id and
                            // IM tenant key.
                            cmRemoteSimpleDataService.insertRecord(employeeId,
                                    tenantKey4Im,fieldNameValueMap,"uf_CE_CustomerCanUpdate");
                        } else {
                            // A mismatch returns the computed expected number so the caller can
                            // see which one was due.
                            apidatas.put("status", "2");
                            apidatas.put("pack", packageNumber);
                        }
                    } else {  //第一次可以打，不参考
                        // Without a previous number the proposed number is accepted as is and
                        // recorded, so the sequence can start from it.
                        if ("etodo".equals(from)) {
                            apidatas.put("status", "0");
                        } else {
                            apidatas.put("status", "0");
                        }

                        Map<String, String> fieldNameValueMap = new HashMap<>();
                        fieldNameValueMap.put("customerid",Util.null2String(customerid));
                        fieldNameValueMap.put("packageNumber", Util.null2String(packageNumberNew));
                        fieldNameValueMap.put("hrmid", hrmid);

                        cmRemoteSimpleDataService.insertRecord(employeeId,
                                tenantKey4Im,fieldNameValueMap,"uf_CE_CustomerCanUpdate");

                    }
                }
            }
        }else if(operation.equals("del")){
            // The "del" operation skips all checks and returns the WeaResult of
            // deleteCanUpdateRecord directly, keyed by the parsed customer id.
            return auto.deleteCanUpdateRecord(Util.null2String(customerid), user);
        }

        return WeaResult.success(apidatas);
    }


    /**
     * taskIds and status are bound from request parameters by name and passed, with the current
     * user, to the lock component, whose WeaResult is returned unchanged.
     */
    @GetMapping("/unlockTaskfromPack")
    public WeaResult unlockTaskfromPack(String taskIds, String status){
        SimpleEmployee user =  getUser();
        return taskPackLockComponent.unlockTaskFromPack(taskIds, status, user);
    }


    /**
     * Reads the caller from UserContext and casts it to SimpleEmployee; unlike autoPackOperation,
     * callers of this method do no null check.
     */
    private SimpleEmployee getUser() {
        return (SimpleEmployee) UserContext.getCurrentUser();
    }

}
