/*
 * Handles customer system record operations posted to a single endpoint, choosing a branch by the
 * "operation" request parameter, plus a separate endpoint that reads one workflow form field. Each
 * call first rejects a repeated "uuid", then runs one branch: existence check, bulk updater
 * reassignment, record creation, sectioned edits, field lookup, or a version change. Record
 * creation and version change write several tables in a fixed order: the record, log rows, the
 * install-disc operate row, and workflow form status columns. A version change can tear down the
 * test environment and runs restore and install-disc creation on background threads that update
 * the same rows after the response is sent. All persistence goes through the injected query and
 * insert services.
 */
package com.zalmevel.seconddev.cm.controller;

import com.alibaba.fastjson.JSON;
import com.zalmevel.common.authority.annotation.WeaPermission;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.ebuilder.form.client.entity.data.EBDataChangeResult;
import com.zalmevel.framework.rpc.annotation.RpcReference;
import com.zalmevel.seconddev.cm.base.DBVersionCominfo;
import com.zalmevel.seconddev.cm.base.JDKVersionCominfo;
import com.zalmevel.seconddev.cm.component.E9ValTransBiz;
import com.zalmevel.seconddev.cm.component.RequestIdUtil;
import com.zalmevel.seconddev.cm.constants.CmConstants;
import com.zalmevel.seconddev.cm.constants.DbTypeEnum;
import com.zalmevel.seconddev.cm.entity.CustomerSystemRecordCominfo;
import com.zalmevel.seconddev.customerservice.util.CmDataQueryUtil;
import com.zalmevel.seconddev.cm.rpcutil.CmRemoteSimpleDataService;
import com.zalmevel.seconddev.cm.taskpack.AutoUpdate;
import com.zalmevel.seconddev.cm.util.CommonTransUtil;
import com.zalmevel.seconddev.cm.util.CustomerLogUtil;
import com.zalmevel.seconddev.cm.util.DataUtil;
import com.zalmevel.seconddev.cm.util.HisPathUtil;
import com.zalmevel.seconddev.cm.util.IPUtil;
import com.zalmevel.seconddev.cm.util.RestoreUtil;
import com.zalmevel.seconddev.cm.util.StringUtils;
import com.zalmevel.seconddev.cm.util.TimeUtil;
import com.zalmevel.seconddev.cm.util.UpdateUtil;
import com.zalmevel.seconddev.cm.util.Util;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.context.UserContext;
import com.zalmevel.workflow.core.api.rest.publicapi.WfcRequestOperateRest;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringEscapeUtils;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * Open to any caller by permission setting, so each handler checks for a current user itself
 * before doing any work.
 */
@RestController
@RequestMapping("/api/secondev/cm/customerSystemRecordOperation")
@WeaPermission(publicPermission = true)
public class CustomerSystemRecordOperationController {
    private final Logger logger = LoggerFactory.getLogger(CustomerSystemRecordOperationController.class);

    /**
     * Runs all SQL: the eb* methods are used against the uf_ tables and the workflow* methods
     * against the formtable_main tables.
     */
    @Autowired
    private CmDataQueryUtil cmDataQueryUtil;

    /**
     * Inserts one row from a column-name-to-value map; insertRecord2 also returns the new row ids,
     * which record creation needs for its log row.
     */
    @Autowired
    private CmRemoteSimpleDataService cmRemoteSimpleDataService;

    /**
     * Per-record cached values, read when copying a record into a log row and refreshed or dropped
     * after each write to the record table.
     */
    @Autowired
    private CustomerSystemRecordCominfo customerSystemRecordCominfo;

    /**
     * Turns system, patch and application server version ids into display names; the names feed
     * CreateGP and the operate row's update content.
     */
    @Autowired
    private AutoUpdate autoUpdate;

    /**
     * Derives the history path rule from an upgrade path and builds the extra path parameters sent
     * with CreateGP.
     */
    @Autowired
    private HisPathUtil hisPathUtil;

    /**
     * Writes operate log entries after an operate row is created or a restore has run.
     */
    @Autowired
    private UpdateUtil updateUtil;

    /**
     * Maps a workflow request id to the id of its form data row, which every formtable_main update
     * filters on.
     */
    @Autowired
    private RequestIdUtil requestIdUtil;

    /**
     * Resolves database version ids to names, which edit_base2 turns into a database type for
     * comparison.
     */
    @Autowired
    private DBVersionCominfo dbVersionCominfo;

    /**
     * Removes the test environment and runs restores during a version change.
     */
    @Autowired
    private RestoreUtil restoreUtil;

    /**
     * Remote workflow service, reached by RPC in the "workflow" group, used to submit the workflow
     * request once add2 or edit_base2 has finished its writes.
     */
    @RpcReference(
            group = "workflow"
    )
    private WfcRequestOperateRest wfcRequestOperateRest;

    @Autowired
    private JDKVersionCominfo jdkVersionCominfo;

    /**
     * Sends the CreateGP parameter map over HTTP on behalf of the user.
     */
    @Autowired
    private CommonTransUtil commonTransUtil;

    /**
     * Generates the E9 customer id after an add2 creation.
     */
    @Autowired
    private E9ValTransBiz e9ValTransBiz;

    /**
     * Writes the change log for a record after edits and after a version change.
     */
    @Autowired
    private CustomerLogUtil customerLogUtil;

    /**
    * 客户系统备案相关操作，按operation分发
    */
    @PostMapping("/execute")
    public WeaResult fileOperation(@RequestParam Map<String,Object> params, HttpServletRequest request) {
        // Returned by the fall-through at the end; add2 sets "status" to "0" when install-disc
        // creation fails, and edit_base2 sets it to 1.
        Map<String, Object> resMap = new HashMap<>();
        //日志中不输出密码
        Map<String, Object> logParams = new HashMap<>(params);
        logParams.remove("password");
        logger.info("params:{}", JSON.toJSONString(logParams));

        try {
            // No user means no operation runs, including the uuid check.
            SimpleEmployee user = (SimpleEmployee)UserContext.getCurrentUser();
            if (user == null) return WeaResult.fail("用户为null!");
            // Separator used to join the fields collected into para by edit_update and edit_other.
            char separator = Util.getSeparator();
            // A missing operation becomes the text "null", which matches no branch and ends at the
            // final success with an empty map.
            String operation = params.get("operation") + "";
            String uuid = (String) params.get("uuid");
            //uuid不为空校验
            if (uuid != null && uuid.length() > 0){
                String sql = "select 1 from uf_LoopCheck where uuid= ?";
                Map<String, Object> map = cmDataQueryUtil.ebQueryOne(sql, new Object[]{uuid});
                if(map != null) return WeaResult.fail("uuid已存在，请勿重复操作");
            }
            //客户是否已存在
            if ("checkisrecord".equals(operation)) {
                String recordid = "";
                String customerid = Util.null2String(params.get("customerid"));
                String sql = "select id FROM uf_CE_CustomerSystemRecord where customerid1= ? and  (deleted1 = 0 or deleted1 is null) and is_delete = 0";
                Map<String, Object> map = cmDataQueryUtil.ebQueryOne(sql, new Object[]{customerid});
                if (map != null) {
                    recordid = customerid;
                }
                return WeaResult.success(recordid);
            }

            SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
            sdf1.format(new Date());
            SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm:ss");
            sdf2.format(new Date());

            // Rebuilt by the edit_update and edit_other branches.
            StringBuffer para = new StringBuffer();
            String userId = "" + user.getUserId();
            // Client address passed to the test environment teardown and to the restore thread.
            String ip = IPUtil.getIpAddr(request);
            logger.info("ip:{}", ip);
            // Reassigns the updater on many records: batchedit_select passes a comma list of ids
            // in "records", while batchedit_all passes a query whose rows' id column supplies the
            // list.
            if ("batchedit_select".equals(operation) || "batchedit_all".equals(operation)) {
                String records = params.get("records") + "";
                String newUpdaterId = params.get("newUpdaterId") + "";
                if ("batchedit_all".equals(operation) && !records.equals("")) {
                    // The "records" text is run as the query; rows with ids 5 and 9 build ",5,9",
                    // which the substring below trims to "5,9".
                    List<Map<String, Object>> maps = cmDataQueryUtil.ebQueryList(records);
                    records = "";
                    for (Map<String, Object> map : maps) {
                        records += "," + map.get("id");
                    }
                    if (!records.equals("")) {
                        records = records.substring(1);
                    }
                }
                // An empty id list updates nothing but still answers "finished".
                if (!records.equals("")) {
                    List recordIdList = new ArrayList();
                    recordIdList = Util.TokenizerString(records, ",");
                    // One placeholder per id, so three ids give "in (?,?,?)"; newUpdaterId is
                    // inserted at index 0 to bind to the first placeholder, giving parameters
                    // [newUpdaterId, 5, 9, 11].
                    String sql = "update uf_CE_CustomerSystemRecord set updaterId = ? where id in (" + String.join(",", Collections.nCopies(recordIdList.size(), "?")) + ")";
                    List<Object> sqlParams = new ArrayList<Object>(recordIdList);
                    sqlParams.add(0, newUpdaterId);
                    cmDataQueryUtil.ebExecute(sql, sqlParams.toArray());
                    // For each record a log row copies the cached values, then the cache is
                    // refreshed; the cache still holds the old updater at this point, so the new
                    // one is put in explicitly.
                    for (int i = 0; i < recordIdList.size(); i++) {
                        String recordId = (String) recordIdList.get(i);

                        Map<String, String> fieldNameValueMap = new HashMap<>();
                        String tableName = "uf_CE_CustomerSystemRecordLog";
                        String tenantKey4Im = user.getTenantKey4Im();

                        fieldNameValueMap.put("customerId", customerSystemRecordCominfo.getCustomerId(recordId));
                        fieldNameValueMap.put("sysVersionId", customerSystemRecordCominfo.getSysVersionId(recordId));
                        fieldNameValueMap.put("principalId", customerSystemRecordCominfo.getPrincipalId(recordId));
                        fieldNameValueMap.put("upgradePackage", customerSystemRecordCominfo.getUpgradePackage(recordId));
                        fieldNameValueMap.put("isStandard", customerSystemRecordCominfo.getIsStandard(recordId));
                        fieldNameValueMap.put("patchVersionId", customerSystemRecordCominfo.getPatchVersionId(recordId));
                        fieldNameValueMap.put("osVersionId", customerSystemRecordCominfo.getOsVersionId(recordId));
                        fieldNameValueMap.put("dbVersionId", customerSystemRecordCominfo.getDbVersionId(recordId));
                        fieldNameValueMap.put("upgradePath", customerSystemRecordCominfo.getUpgradePath(recordId));
                        fieldNameValueMap.put("baseRemark", customerSystemRecordCominfo.getBaseRemark(recordId));
                        fieldNameValueMap.put("isMonitor", customerSystemRecordCominfo.getIsMonitor(recordId));
                        fieldNameValueMap.put("isMobile", customerSystemRecordCominfo.getIsMobile(recordId));
                        fieldNameValueMap.put("oemVersionId", customerSystemRecordCominfo.getOemVersionId(recordId));
                        fieldNameValueMap.put("asVersionId", customerSystemRecordCominfo.getAsVersionId(recordId));
                        fieldNameValueMap.put("jdkVersionId", customerSystemRecordCominfo.getJdkVersionId(recordId));

                        fieldNameValueMap.put("updaterId", newUpdaterId);

                        fieldNameValueMap.put("contacter", customerSystemRecordCominfo.getContacter(recordId));
                        fieldNameValueMap.put("contactPhone", customerSystemRecordCominfo.getContactPhone(recordId));
                        fieldNameValueMap.put("linkMode", customerSystemRecordCominfo.getLinkMode(recordId));
                        fieldNameValueMap.put("userId", userId);
                        cmRemoteSimpleDataService.insertRecord(user.getId(), tenantKey4Im, fieldNameValueMap, tableName);
                        // Refreshing after the log insert keeps the logged snapshot built from
                        // values read before the refresh.
                        customerSystemRecordCominfo.updateCache(recordId);
                    }
                }
                return WeaResult.success("finished");
            }
            // Values read with + "" become the text "null" when the parameter is absent, so id,
            // updaterId, contacter and similar fields carry "null" rather than an empty string.
            String id = params.get("id") + "";
            String customerId = Util.null2String(params.get("customerId"));
            String sysVersionId = Util.null2String(params.get("sysVersionId"));
            String principalId = Util.null2String(params.get("principalId"));
            String upgradePackage = Util.null2String(params.get("upgradePackage"));
            String isStandard = Util.null2String(params.get("isStandard"));
            String patchVersionId = Util.null2String(params.get("patchVersionId"));
            String osVersionId = Util.null2String(params.get("osVersionId"));
            String dbVersionId = Util.null2String(params.get("dbVersionId"));
            String upgradePath = Util.null2String(params.get("upgradePath"));
            String baseRemark = Util.convertInput2DB(params.get("baseRemark") + "");

            String systemPathId = Util.null2String(params.get("sysPathId"));
            String serverIpId = Util.null2String(params.get("serverIpId"));
            String dbname = Util.null2String(params.get("dbname"));
            String username = Util.null2String(params.get("username"));
            String password = Util.null2String(params.get("password"));
            String installUpgrade = Util.null2String(params.get("installUpgrade"));
            String lastUsePersonId = Util.null2String(params.get("lastUsePersonId"));
            String lastUseDate = Util.null2String(params.get("lastUseDate"));
            String otherRemark = Util.convertInput2DB(Util.null2String(params.get("otherRemark")));

            String updaterId = params.get("updaterId") + "";
            String contacter = params.get("contacter") + "";
            String contactPhone = params.get("contactPhone") + "";
            String linkMode = params.get("linkMode") + "";
            String isMonitor = params.get("isMonitor") + "";
            String isMobile = params.get("isMobile") + "";
            String oemVersionId = Util.null2String(params.get("oemVersionId"));
            String asVersionId = Util.null2String(params.get("asVersionId"));

            String jdkVersionId = Util.null2String(params.get("jdkVersionId"));
            String svnpath = params.get("svnpath") + "";
            String svnpathw = params.get("svnpathw") + "";
            // Only add2 URL-decodes these two values as UTF-8; add stores them as received.
            if("add2".equals(operation)){
                upgradePackage = URLDecoder.decode(Util.null2String(params.get("upgradePackage")),"UTF-8");
                upgradePath = URLDecoder.decode(Util.null2String(params.get("upgradePath")),"UTF-8");
                logger.info("upgradePath:{}",upgradePath);
            }
            // Missing or non-numeric flags default to 0.
            int ispatch = Util.getIntValue(params.get("ispatch") + "", 0);
            int isauth = Util.getIntValue(params.get("isauth") + "", 0);
            int isConfidential = Util.getIntValue(params.get("isConfidential") + "", 0);
            int needSrc = Util.getIntValue(params.get("needSrc") + "", 0);
            String startsysVersion = params.get("startsysVersion") + "";
            String startpatchVersion = params.get("startpatchVersion") + "";
            String secUrl = params.get("secUrl") + "";

            // add/add2 replace this value with the rule derived from the upgrade path, and
            // edit_base2 replaces it with the stored rule.
            int hisPathRule = Util.getIntValue(params.get("hisPathRule") + "", 0);
            String isCoverUpgradePackage = params.get("isCoverUpgradePackage") + "";
            String updateType = "";
            // Names are resolved for every branch past this point because CreateGP and the operate
            // row's update content both use them.
            String patchVersionName = autoUpdate.getPVName(patchVersionId);
            String sysVersionName = autoUpdate.getSVName(sysVersionId);
            String asVersionName = autoUpdate.getAsVersionName(asVersionId);
            // Creates a record: stores the uuid, creates the environment path and install disc,
            // rejects a customer that is already recorded, inserts the record, a log row and an
            // install-disc operate row, then for add2 generates the E9 id and submits the
            // workflow.
            if ("add".equals(operation) || "add2".equals(operation)) {
                String ecologyV = sysVersionName;
                logger.info("ecologyV:{}",ecologyV);
                // Keeps the text before the first dot, so "9.00.2103" gives "9"; a non-blank name
                // without a dot makes substring throw, which the outer catch turns into a fail
                // result.
                if (StringUtils.isNotBlank(ecologyV)){
                    ecologyV = ecologyV.substring(0, ecologyV.indexOf("."));
                }
                //记录uuid
                if (StringUtils.isNotBlank(uuid)) {
                    Map<String, String> fieldNameValueMap = new HashMap<>();
                    String tableName = "uf_LoopCheck";
                    String tenantKey4Im = user.getTenantKey4Im();
                    fieldNameValueMap.put("uuid", uuid);
                    //执行插数据操作
                    cmRemoteSimpleDataService.insertRecord(user.getId(), tenantKey4Im, fieldNameValueMap, tableName);
                }
                hisPathRule = hisPathUtil.getRuleSettingByUpgradePath(upgradePath);

                // CreateGP returns "0" on success; add then stops with a success result carrying
                // the failure message, while add2 only sets status "0" and goes on to create the
                // record.
                String msg = CreateGP(upgradePath, ecologyV, patchVersionName, asVersionName, isCoverUpgradePackage, hisPathRule, user);
                logger.info("msg:{}",msg);
                if(!msg.equals("0")){
                    if("add".equals(operation)){
                        return WeaResult.success("创建106客户环境路径和安装光盘失败！");
                    }else{
                        resMap.put("status", "0");
                    }
                }
                //查询客户是否存在
                String sql = "select id FROM uf_CE_CustomerSystemRecord where customerid1= ? and (deleted1 = 0 or deleted1 is null) and is_delete = 0";
                Map<String, Object> map = cmDataQueryUtil.ebQueryOne(sql, new Object[]{customerId});
                if (map != null) {
                    throw new RuntimeException("客户已备案，请勿重复备案!");
                }

                updateType = "1";
                // Column names ending in "1" belong to the record table; the start version columns
                // take the current system and patch ids, not the startsysVersion parameters.
                Map<String, String> fieldNameValueMap = new HashMap<>();
                String tableName = "uf_CE_CustomerSystemRecord";
                String tenantKey4Im = user.getTenantKey4Im();
                fieldNameValueMap.put("customerId1", customerId);
                fieldNameValueMap.put("sysVersionId1", sysVersionId);
                fieldNameValueMap.put("principalId1", principalId);
                fieldNameValueMap.put("upgradePackag1", upgradePackage);
                fieldNameValueMap.put("isStandard1", isStandard);
                fieldNameValueMap.put("patchversioni1", patchVersionId);
                fieldNameValueMap.put("osVersionId1", osVersionId);
                fieldNameValueMap.put("dbVersionId1", dbVersionId);
                fieldNameValueMap.put("upgradePath1", upgradePath);
                fieldNameValueMap.put("baseRemark1", baseRemark);
                fieldNameValueMap.put("isMonitor1", isMonitor);
                fieldNameValueMap.put("isMobile1", isMobile);
                fieldNameValueMap.put("oemVersionId1", oemVersionId);
                fieldNameValueMap.put("asVersionId1", asVersionId);
                fieldNameValueMap.put("jdkVersionId1", jdkVersionId);
                fieldNameValueMap.put("hisPathRule1", Util.null2String(hisPathRule));
                fieldNameValueMap.put("ispatch1", Util.null2String(ispatch));
                fieldNameValueMap.put("svnpath1", svnpath);
                fieldNameValueMap.put("svnpathw1", svnpathw);
                fieldNameValueMap.put("isauth1", Util.null2String(isauth));
                fieldNameValueMap.put("startsysVersion1", sysVersionId);
                fieldNameValueMap.put("startpatchVersion1", patchVersionId);
                //执行插数据操作
                EBDataChangeResult ebDataChangeResult = cmRemoteSimpleDataService.insertRecord2(user.getId(), tenantKey4Im, fieldNameValueMap, tableName);
                String recordId = ebDataChangeResult.getDataIds().get(0);
                logger.info("recordId:{}",recordId);
                Map<String, String> fieldNameValueMap2 = new HashMap<String, String>();
                String tableName2 = "uf_CE_CustomerSystemRecordlog";
                // The log columns and the new recordId are added to the same map used for the
                // record insert, and that map is what the log-table insert receives.
                fieldNameValueMap.put("customerId",customerId);
                fieldNameValueMap.put("sysVersionId",sysVersionId);
                fieldNameValueMap.put("principalId",principalId);
                fieldNameValueMap.put("upgradePackage",upgradePackage);
                fieldNameValueMap.put("isStandard",isStandard);
                fieldNameValueMap.put("patchVersionI",patchVersionId);
                fieldNameValueMap.put("osVersionId",osVersionId);
                fieldNameValueMap.put("dbVersionId",dbVersionId);
                fieldNameValueMap.put("upgradePath",upgradePath);
                fieldNameValueMap.put("baseRemark",baseRemark);
                fieldNameValueMap.put("isMonitor",isMonitor);
                fieldNameValueMap.put("isMobile",isMobile);
                fieldNameValueMap.put("oemVersionId",oemVersionId);
                fieldNameValueMap.put("asVersionId",asVersionId);
                fieldNameValueMap.put("jdkVersionId",jdkVersionId);
                fieldNameValueMap.put("updaterId",updaterId);
                fieldNameValueMap.put("contacter",contacter);
                fieldNameValueMap.put("contactPhone",contactPhone);
                fieldNameValueMap.put("linkMode",linkMode);
                fieldNameValueMap.put("recordId",recordId);
                cmRemoteSimpleDataService.insertRecord(user.getId(), tenantKey4Im, fieldNameValueMap, tableName2);
                //客户还原主表
                Map<String, String> fieldNameValueMap1 = new HashMap<String, String>();
                String tableName1 = "uf_CE_CustomerUpdateOperate";
                String tenantKey4Im1 = user.getTenantKey4Im();
                fieldNameValueMap1.put("customerId1",customerId);
                fieldNameValueMap1.put("qc","");
                fieldNameValueMap1.put("packageNumber","安装光盘");
                fieldNameValueMap1.put("docId","0");
                fieldNameValueMap1.put("updateContent",sysVersionName + " " + patchVersionName);
                fieldNameValueMap1.put("status","1");
                fieldNameValueMap1.put("lastOperator",user.getUserId()+"");
                fieldNameValueMap1.put("lastDate",TimeUtil.getCurrentDateString());
                fieldNameValueMap1.put("lastTime",TimeUtil.getOnlyCurrentTimeString());
                cmRemoteSimpleDataService.insertRecord(user.getId(), tenantKey4Im1, fieldNameValueMap1, tableName1);
                //查询最大id
                sql = "select max(id) max from uf_CE_CustomerUpdateOperate";
                map = cmDataQueryUtil.ebQueryOne(sql);
                if(map!=null) {
                    //客户环境操作日志
                    updateUtil.writeOperateLog(user.getUserId()+"", request.getRemoteAddr(), map.get("max").toString(), "1", "1",user);
                }
                //生成e9客户id
                if("add2".equals(operation)){
                    try{
                        logger.info("生成E9ID");
                        e9ValTransBiz.geneE9CustomerIdByE10CusId(customerId);
                    }catch (Exception e){
                        logger.error("{}",e);
                    }
                    //提交流程
                    try {
                        String requestid = Util.null2String(params.get("requestid"));
                        String dataId = requestIdUtil.getDataId(requestid);
                        if(StringUtils.isNotBlank(upgradePath)){
                            sql="UPDATE formtable_main_1317 SET KHSJBLJ = ? WHERE id = ? ";
                            cmDataQueryUtil.workflowExecute(sql, new Object[]{upgradePath, dataId});
                        }
                        int nodeid = Util.getIntValue((String) params.get("nodeid"));
                        int workflowid = Util.getIntValue((String) params.get("workflowid"));

                        List<String> requestidList = new ArrayList<>();
                        requestidList.add(requestid);
                        String remark = "备案已完成(系统自动提交)";
                        wfcRequestOperateRest.submitRequest(Util.getLongValue(requestid), remark,user.getUserId());
                    } catch(Exception e) {
                    }
                }
            }

            // Builds a JSON command with the decoded path and a fixed pool name and returns
            // DataUtil.execute's text as the result.
            if ("createKh".equals(operation)) {
                upgradePath = URLDecoder.decode(Util.null2String(params.get("upgradePath")),"UTF-8");
                JSONObject json = new JSONObject();
                json.put("operation", "createKh");
                json.put("kh", upgradePath);
                String poolname = Util.null2String("ecologytd");
                json.put("poolname", poolname);
                String result = DataUtil.execute(json);
                return WeaResult.success(result);
            }
            // Each edit branch writes only its own column group through updateRecordById and drops
            // the cache entry; afterwards one change log is written for the id.
            if ("edit_base".equals(operation) || "edit_update".equals(operation) || "edit_other".equals(operation)) {
                String id2 = "";
                if ("edit_base".equals(operation)) {
                    updateType = "1";
                    Map<String, String> fieldNameValueMap2 = new HashMap<>();
                    String tableName2 = "uf_CE_CustomerSystemRecord";
                    String tenantKey4Im2 = user.getTenantKey4Im();

                    fieldNameValueMap2.put("customerId1",customerId);
                    fieldNameValueMap2.put("sysVersionId1",sysVersionId);
                    fieldNameValueMap2.put("principalId1",principalId);
                    fieldNameValueMap2.put("upgradePackag1",upgradePackage);
                    fieldNameValueMap2.put("isStandard1",isStandard);
                    fieldNameValueMap2.put("patchversioni1",patchVersionId);
                    fieldNameValueMap2.put("osVersionId1",osVersionId);
                    fieldNameValueMap2.put("upgradePackag1",upgradePackage);
                    fieldNameValueMap2.put("dbVersionId1",dbVersionId);
                    fieldNameValueMap2.put("upgradePath1",upgradePath);
                    fieldNameValueMap2.put("baseRemark1",baseRemark);
                    fieldNameValueMap2.put("isMonitor1",isMonitor);
                    fieldNameValueMap2.put("isMobile1",isMobile);
                    fieldNameValueMap2.put("oemVersionId1",oemVersionId);
                    fieldNameValueMap2.put("asVersionId1",asVersionId);
                    // Read from the cache before the update and before deleteCache, so it still
                    // holds the customer in effect before this edit.
                    String customerId_old = customerSystemRecordCominfo.getCustomerId(id);
                    updateRecordById(tableName2, fieldNameValueMap2, id);

                    // Columns the map does not carry are set in a second statement; the numeric
                    // flags are bound as ints.
                    String sql = "update uf_CE_CustomerSystemRecord set secUrl1=?,needSrc1= ? ,ispatch1 = ? ,svnpath1 = ?,svnpathw1 = ? ,isauth1= ? ,startsysVersion1 = ?,startpatchVersion1= ? ,hisPathRule1 = ? ,isConfidential1 = ?  where id = ? ";
                    Object[] map2 = {secUrl, needSrc, ispatch, svnpath, svnpathw, isauth, startsysVersion, startpatchVersion, hisPathRule, isConfidential, id};
                    cmDataQueryUtil.ebExecute(sql, map2);
                    // When the customer changes, the new id is pushed to the demo and update
                    // records (matched by baseId) and to the nonstandard and operate tables
                    // (matched by the old customer id).
                    if(!customerId_old.equals(customerId)){
                        sql="update uf_CE_CustomerDemoRecord set customerId= ? where baseId = ?";
                        cmDataQueryUtil.ebExecute(sql,new Object[]{customerId,id});

                        sql="update uf_CE_CustomerUpdateRecord set customerId= ? where baseId = ?";
                        cmDataQueryUtil.ebExecute(sql,new Object[]{customerId,id});

                        sql="update uf_CE_NonstandardCustomer set customerId= ? where customerId = ? ";
                        cmDataQueryUtil.ebExecute(sql,new Object[]{customerId,customerId_old});

                        sql="update uf_CE_CustomerUpdateOperate set customerId1=? where customerId1 = ? ";
                        cmDataQueryUtil.ebExecute(sql,new Object[]{customerId,customerId_old});
                    }
                    // Dropped after all writes so the next read reloads the edited record.
                    customerSystemRecordCominfo.deleteCache(id);
                }

                // Updates updater, contacter and phone; linkMode only goes into para.
                if ("edit_update".equals(operation)) {
                    updateType = "2";
                    para = new StringBuffer();
                    para.append(id + separator);
                    para.append(updaterId + separator);
                    para.append(contacter + separator);
                    para.append(contactPhone + separator);
                    para.append(linkMode);
                    Map<String, String> fieldNameValueMap2 = new HashMap<>();
                    String tableName2 = "uf_CE_CustomerSystemRecord";
                    String tenantKey4Im2 = user.getTenantKey4Im();

                    fieldNameValueMap2.put("updaterId1",updaterId);
                    fieldNameValueMap2.put("contacter1",contacter);
                    fieldNameValueMap2.put("contactPhone1",contactPhone);
                    updateRecordById(tableName2, fieldNameValueMap2, id);
                    customerSystemRecordCominfo.deleteCache(id);
                }

                // Stores the environment connection fields, including the password; otherRemark
                // only goes into para.
                if ("edit_other".equals(operation)) {
                    para = new StringBuffer();
                    para.append(id + separator);
                    para.append(systemPathId + separator);
                    para.append(serverIpId + separator);
                    para.append(dbname + separator);
                    para.append(username + separator);
                    para.append(password + separator);
                    para.append(installUpgrade + separator);
                    para.append(lastUsePersonId + separator);
                    para.append(lastUseDate + separator);
                    para.append(otherRemark);
                    Map<String, String> fieldNameValueMap2 = new HashMap<>();
                    String tableName2 = "uf_CE_CustomerSystemRecord";
                    String tenantKey4Im2 = user.getTenantKey4Im();

                    fieldNameValueMap2.put("systemPathId1",systemPathId);
                    fieldNameValueMap2.put("serverIpId1",serverIpId);
                    fieldNameValueMap2.put("dbname1",dbname);
                    fieldNameValueMap2.put("username1",username);
                    fieldNameValueMap2.put("password1",password);
                    fieldNameValueMap2.put("installupgrad1",installUpgrade);
                    fieldNameValueMap2.put("lastuseperson1",lastUsePersonId);
                    fieldNameValueMap2.put("lastUseDate1",lastUseDate);
                    updateRecordById(tableName2, fieldNameValueMap2, id);
                    customerSystemRecordCominfo.deleteCache(id);
                }
                //记录修改日志
                customerLogUtil.writeSystemRecordLog(id, "", user);

                return WeaResult.success(null);

            }
            if ("delete".equals(operation)) {
            }

            // Table and field names are concatenated into the SQL, so both must pass isSafeName;
            // the id is bound. Returns the field value as text, or an empty string when the form
            // row is not found.
            if ("getResult".equals(operation)) {
                String result = "";
                String requestid = Util.null2String(params.get("requestid"));
                String tableName3 = Util.null2String(params.get("tableName"));
                String queryField = Util.null2String(params.get("queryField"));
                if (!isSafeName(tableName3) || !isSafeName(queryField)) return WeaResult.fail("参数错误");
                String dataId = requestIdUtil.getDataId(requestid);
                String sql="select " + queryField + " FROM " + tableName3 + " where id = ? ";
                Map<String, Object> map = cmDataQueryUtil.workflowQueryOne(sql, new Object[]{dataId});
                if(map != null){
                    result = Util.null2String(map.get(queryField));
                }
                logger.info("result:{}",result);
                return WeaResult.success(result);
            }

            // Applies a version change requested from a workflow: updates the record, tears down
            // the test environment when the environment type changed, and on a system or patch
            // change resets the install-disc operate row and restarts restore and disc creation in
            // background threads.
            if ("edit_base2".equals(operation)) {

                String id2 = "";
                upgradePath=URLDecoder.decode(Util.null2String(params.get("upgradePath")),"UTF-8");

                String requestid = Util.null2String(params.get("requestid"));

                // Stays 0 unless a live record is found; the stored rule then drives CreateGP.
                hisPathRule=0;
                String currentSysVersionId="";
                String currentPatchVersionId="";
                String preDbVersionId = null;
                String preOsVersionId = null;
                String preAsVersionId = null;
                String preJdkVersionId = null;


                // Loads the live record for the customer; when none exists, id keeps the posted
                // value and the previous values stay null, so each new value is compared against
                // null.
                String sql = "select id,sysVersionId1,patchversioni1,hisPathRule1,dbVersionId1,osVersionId1,asVersionId1,jdkVersionId1,upgradePath1 "
                        + " from uf_CE_CustomerSystemRecord "
                        + "  where  (deleted1 = 0 or deleted1 is null) and is_delete = 0 "
                        + "and customerId1 = ? ";
                logger.error("cmsql:{}",sql);
                Map<String, Object> map = cmDataQueryUtil.ebQueryOne( sql, new Object[]{customerId});
                if (map != null) {
                    // An empty decoded path falls back to the stored one.
                    if(StringUtils.isEmpty(upgradePath)){
                        upgradePath=(String)map.get("upgradePath1");
                    }
                    id=Util.null2String(map.get("id"));
                    currentSysVersionId=Util.null2String(map.get("sysVersionId1"));
                    currentPatchVersionId=Util.null2String(map.get("patchversioni1"));
                    hisPathRule=Util.getIntValue((String)map.get("hisPathRule1"));
                    // The + "" turns a missing database version into the text "null" before
                    // conversion.
                    preDbVersionId = Util.null2String(map.get("dbVersionId1")+"");
                    preOsVersionId = Util.null2String(map.get("osVersionId1"));
                    preAsVersionId = Util.null2String(map.get("asVersionId1"));
                    preJdkVersionId = Util.null2String(map.get("jdkVersionId1"));
                }
                // Needs an active install-disc operate row (status not 3, not deleted); without
                // one the reply is "3" and nothing is changed.
                sql = "select id from uf_CE_CustomerUpdateOperate t where t.status<>3 and  (packageNumber='安装光盘' or packageNumber='标准安装盘') and is_delete =0 and t.customerId1 = ?";
                logger.info("cmsql:{}",sql);
                map = cmDataQueryUtil.ebQueryOne( sql, new Object[]{customerId});
                if (map == null) {
                    return WeaResult.success("3");
                }
                id2=Util.null2String(map.get("id"));
                logger.error("cmid2:{},id:{}",id2,id);
                // A form row already marked '4' returns "3"; otherwise it is marked '4' before any
                // change, so a second call for the same request id stops at that check.
                if (requestid.length()>0) {
                    String dataId = requestIdUtil.getDataId(requestid);
                    sql = "select  * from formtable_main_932 where  czjg='4' and id = ?";
                    Map<String, Object> map3 = cmDataQueryUtil.workflowQueryOne(sql,new Object[]{dataId});
                    if (map3 != null) {
                        return WeaResult.success("3");
                    }
                    sql="UPDATE formtable_main_932 SET czjg='4' WHERE id = ? ";
                    cmDataQueryUtil.workflowExecute(sql,new Object[]{dataId});
                }

                // preDbVersioni keeps the previous database version, and the start version columns
                // move to the new system and patch ids.
                String edit_base2_sql = "update uf_CE_CustomerSystemRecord set asVersionId1= ?,osVersionId1= ? ,dbVersionId1= ?,preDbVersioni=" +
                        " ?,sysVersionId1= ? ,patchversioni1= ? ,startsysVersion1= ? ,startpatchVersion1= ? ,principalId1= ? ,jdkVersionId1= ? where id = ? ";

                logger.error("edit_base2_sql:{}",edit_base2_sql);
                Object[] map2 = {asVersionId, osVersionId, dbVersionId, preDbVersionId, sysVersionId, patchVersionId, sysVersionId, patchVersionId, principalId, jdkVersionId, id};
                cmDataQueryUtil.ebExecute(edit_base2_sql, map2);
                boolean isAsversionChanged = !StringUtils.equals(asVersionId, preAsVersionId);
                boolean isOsVersionChanged = !StringUtils.equals(osVersionId, preOsVersionId);
                boolean isJDKVersionChanged = !StringUtils.equals(jdkVersionId, preJdkVersionId);
                boolean isKBChangeded = (!currentSysVersionId.equals(sysVersionId)) || (!currentPatchVersionId.equals(patchVersionId));
                boolean isDbVersionChanged = !StringUtils.equals(dbVersionId, preDbVersionId);
                logger.error("isAsversionChanged:{},isOsVersionChanged:{},isJDKVersionChanged:{},isKBChangeded:{},isDbVersionChanged:{}", isAsversionChanged, isOsVersionChanged, isJDKVersionChanged, isKBChangeded, isDbVersionChanged);
                String preDbName = dbVersionCominfo.getName(preDbVersionId + "");
                String dbName = dbVersionCominfo.getName(dbVersionId);
                // Types come from the database version names, so two versions of the same type do
                // not count as a type change.
                DbTypeEnum preDBType = DbTypeEnum.getDbTypeByDesc(preDbName);
                DbTypeEnum newDBType = DbTypeEnum.getDbTypeByDesc(dbName);
                boolean isDbTypeChanged = preDBType != newDBType;
                logger.error("preDBType:{},newDBType:{},isDbTypeChanged:{}", preDBType, newDBType, isDbTypeChanged);
                String curAsVersionName = asVersionName;
                String preAsVersionName = autoUpdate.getAsVersionName(preAsVersionId + "");
                //当前系统是internal;之前是resin，需要重启
                //之前是resin,现在是resin，不重启
                if (isKBChangeded || isOsVersionChanged || isDbTypeChanged
                        || (isAsversionChanged && !(org.apache.commons.lang.StringUtils.containsIgnoreCase(curAsVersionName, "resin") && org.apache.commons.lang.StringUtils.containsIgnoreCase(preAsVersionName, "resin")))
                ) {
                    String removeReson = "变更版本（requestid=" + requestid + "）";
                    restoreUtil.removeTestEnv(userId, ip, upgradePath, customerId, id, removeReson, true,user);
                }

                // Order: the operate row is set to "5", the restore thread starts, the row is set
                // back to status 1 with the new content, then the disc-creation thread starts;
                // neither thread is awaited.
                if (isKBChangeded) {

                    // status is fixed at "3", so the block below always runs.
                    String status = "3";
                    String operatetype = "3";
                    String type = "5";
                    String oldstatus = "1";

                    String ecologyV = sysVersionName;
                    ecologyV = ecologyV.substring(0, ecologyV.indexOf("."));
                    sql = "update uf_CE_CustomerUpdateOperate set status= ? where id = ? ";
                    logger.error("cmsql:{}",sql);
                    cmDataQueryUtil.ebExecute(sql,new Object[]{type,id2});

                    logger.error("wangdaweistatus:{}",status);


                    if (status.equals("2") || status.equals("3")) {

                        String id_f = id2;
                        String status_f = status;
                        String userid_f = userId;
                        String oldstatus_f = oldstatus;
                        String operatetype_f = operatetype;

                        // Stores the uuid, runs the restore, saves its trimmed escaped message on
                        // that uuid and writes the operate log; a non-"0" message puts the operate
                        // row back to status "1" and marks the form '3'. The exception rethrown
                        // here ends only this thread, since the response has already been sent.
                        new Thread(()->{
                            try {
                                Map<String, String> fieldNameValueMap2 = new HashMap<>();
                                String tableName2 = "uf_LoopCheck";
                                String tenantKey4Im2 = user.getTenantKey4Im();
                                fieldNameValueMap2.put("uuid",uuid);
                                //执行插数据操作
                                cmRemoteSimpleDataService.insertRecord(user.getId(), tenantKey4Im2, fieldNameValueMap2, tableName2);
                                logger.info("id_f:{},status_f:{},userid_f:{},ip:{},uuid:{}",id_f,status_f,userid_f,ip,uuid);
                                Object o = restoreUtil.doRestore(id_f, status_f, userid_f + "", ip,uuid);
                                String msg = Util.null2String(o);
                                logger.info("cmmsg:{}",msg);
                                msg=msg.trim();
                                //回写msg
                                String sql1 = "UPDATE uf_LoopCheck SET msg = ? WHERE uuid = ?";
                                Object[] map1 = {StringEscapeUtils.escapeSql(msg), uuid};
                                cmDataQueryUtil.ebExecute(sql1,map1);
                                updateUtil.writeOperateLog(userid_f, ip, id_f, operatetype_f, status_f,user);

                                if (msg.equals("0")) {
                                } else {
                                    sql1 = "update uf_CE_CustomerUpdateOperate set status= ? where id= ? ";
                                    cmDataQueryUtil.ebExecute(sql1,new Object[]{oldstatus_f,id_f});

                                    if (requestid.length()>0) {
                                        String dataId = requestIdUtil.getDataId(requestid);
                                        sql1="UPDATE formtable_main_932 SET czjg='3' WHERE id = ? ";
                                        cmDataQueryUtil.workflowExecute(sql1,new Object[]{dataId});
                                    }
                                }
                            } catch (Exception e) {
                                logger.error("restoreUtil.doRestore:{}",e);
                                if (requestid.length()>0) {
                                    String dataId = requestIdUtil.getDataId(requestid);
                                    cmDataQueryUtil.workflowExecute( "UPDATE formtable_main_932 SET czjg='3' WHERE id = ? ", new Object[]{dataId});
                                }
                                throw new RuntimeException(e);
                            }
                        }).start();
                    }


                    // Runs without waiting for the restore thread, which may set the same row's
                    // status again afterwards.
                    String updateContent = sysVersionName + " " + patchVersionName;
                    sql = "update uf_CE_CustomerUpdateOperate set status = ?,updateContent = ?,lastOperator= ?,lastDate = ?,lastTime = ? where id = ? ";
                    logger.info("cmsql:{}", sql);
                    Object[] map1 = {1, updateContent, userId, TimeUtil.getCurrentDateString(),TimeUtil.getOnlyCurrentTimeString(), id2};
                    cmDataQueryUtil.ebExecute( sql, map1);
                    // Copies are needed because the lambda can only capture effectively final
                    // locals, and upgradePath, ecologyV, hisPathRule and id are reassigned
                    // earlier.
                    String finalUpgradePath = upgradePath;
                    String finalEcologyV = ecologyV;
                    int finalHisPathRule = hisPathRule;
                    String finalId = id;
                    // A CreateGP result other than "0" marks the form '4'; the change log is
                    // written whenever CreateGP returns without throwing.
                    new Thread(()->{
                        String msg1 = null;
                        try {
                            msg1 = CreateGP(finalUpgradePath, finalEcologyV, patchVersionName, asVersionName, isCoverUpgradePackage, finalHisPathRule, user);
                            logger.info("wangdaweimsg:{}", msg1);
                            if (!msg1.equals("0")) {
                                if (requestid.length()>0) {
                                    String dataId = requestIdUtil.getDataId(requestid);
                                    String updateSql ="UPDATE formtable_main_932 SET czjg='4' WHERE id = ? ";
                                    cmDataQueryUtil.workflowExecute(updateSql, new Object[]{dataId});
                                }
                            }
                            customerLogUtil.writeSystemRecordLog(finalId, "", user);
                        } catch (Exception e1) {
                            logger.error("CreateGP:{}",e1);
                        }
                    }).start();
                }

                // Set to '1' before the background threads finish, so a failing thread can later
                // overwrite it with '3' or '4'.
                if (requestid.length()>0) {
                    String dataId = requestIdUtil.getDataId(requestid);
                    sql = "UPDATE formtable_main_932 SET czjg='1' WHERE id = ? ";
                    cmDataQueryUtil.workflowExecute(sql, new Object[]{dataId});
                }
                //提交流程
                try {
                    List<String> requestidList = new ArrayList<>();
                    requestidList.add(requestid);
                    wfcRequestOperateRest.submitRequest(Util.getLongValue(requestid), "系统自动提交", user.getEmployeeId());
                } catch (Exception e) {
                    logger.error("{}",e);
                }
                resMap.put("status", 1);
                return WeaResult.success(resMap);
            }
        }catch (Exception e)
        {
            logger.error("wangdawei{}",e);
            return WeaResult.fail(e.getMessage());
        }
        // Reached by add/add2 after their block, since no later check matches them, and by any
        // operation no branch handles.
        return WeaResult.success(resMap);
    }


    /**
     * Asks the JSP endpoint under the configured local public URL to create the environment path
     * and install disc: the version names, cover flag and URL are combined with the history path
     * entries for the rule and posted through doHttp as the user. The returned text is what
     * callers compare with "0" for success.
     */
    private String CreateGP(String upgradePath, String ecologyV, String kbV, String asVersionName, String isCoverUpgradePackage, int hisPathRule,SimpleEmployee user) {

        String localurl= CmConstants.localpublicurl;
        String url2 =localurl+"/apply/cs/createGP/CreateGP.jsp";
        Map<String, String> hisEnvPathMap=hisPathUtil.getHisEnvPath(hisPathRule,upgradePath);
        Map<String, Object> map2 = new HashMap();
        map2.put("upgradePath",upgradePath);
        map2.put("ecologyV",ecologyV);
        map2.put("kbV",kbV);
        map2.put("asVersionName",asVersionName);
        map2.put("isCoverUpgradePackage",isCoverUpgradePackage);
        map2.put("url",url2);
        // Added last, so a history path entry with the same key as one above replaces it.
        map2.putAll(hisEnvPathMap);
        logger.info("map2:{}", JSON.toJSONString(map2));
        return commonTransUtil.doHttp(map2,user);
    }

    /**
     * Builds "update <table> set a = ?,b = ? where id = ?" with the values in the same iteration
     * order as the columns, then the id last; a map {x=1, y=2} binds [1, 2, id]. Table and column
     * names are concatenated, so only the constant names used by callers reach it. The comma test
     * works because values grows in step with each column placed.
     */
    private void updateRecordById(String tableName, Map<String, String> fieldNameValueMap, String id) {
        StringBuilder sql = new StringBuilder("update " + tableName + " set ");
        List<Object> values = new ArrayList<>();
        for (Map.Entry<String, String> entry : fieldNameValueMap.entrySet()) {
            if (!values.isEmpty()) sql.append(",");
            sql.append(entry.getKey()).append(" = ?");
            values.add(entry.getValue());
        }
        sql.append(" where id = ? ");
        values.add(id);
        cmDataQueryUtil.ebExecute(sql.toString(), values.toArray());
    }

    /**
     * Accepts one or more word characters or dots, so "formtable_main_1.field" passes while null,
     * an empty string or "a b" fail.
     */
    private static boolean isSafeName(String name) {
        return name != null && name.matches("[\\w.]+");
    }

    /**
     * True for a blank name as well; false only for a non-blank name that lacks the keyword it
     * searches for, compared in lower case.
     */
    public static boolean isResin(String asVersionName) {
        if (StringUtils.isNotBlank(asVersionName)) {
            if (asVersionName.toLowerCase().indexOf("resin") == -1)
                return false;
        }
        return true;
    }

    /**
     * Same lookup as the "getResult" operation, but reached without the uuid check; it still
     * requires a current user and safe table and field names.
     */
    @PostMapping("/getResult")
    public WeaResult getResult(@RequestParam Map<String,Object> params) {
        if (UserContext.getCurrentUser() == null) return WeaResult.fail("用户为null!");
        String result = "";
        String requestid = Util.null2String(params.get("requestid"));
        String tableName3 = Util.null2String(params.get("tableName"));
        String queryField = Util.null2String(params.get("queryField"));
        if (!isSafeName(tableName3) || !isSafeName(queryField)) return WeaResult.fail("参数错误");
        String dataId = requestIdUtil.getDataId(requestid);
        String sql="select " + queryField + " FROM " + tableName3 + " where id = ? ";
        logger.info("sql:{}",sql);
        Map<String, Object> map = cmDataQueryUtil.workflowQueryOne(sql,new Object[]{dataId});
        if(map != null){
            result = Util.null2String(map.get(queryField));
        }
        logger.info("result:{}",result);
        return WeaResult.success(result);
    }

}
