/*
 * Serves HTTP endpoints that read and change customer environment data: the customer system
 * record, its demo (environment) records, update-package operations, customer keys and SVN
 * repositories. Each handler takes request parameters and reads or writes tables through
 * cmDataQueryUtil or cmRemoteSimpleDataService. It answers with a WeaResult carrying a WeaTable, a
 * WeaForm or a plain map. The form builders share one pattern: they walk a list of property names,
 * and each name gets a WeaFormItem and a one-cell layout row, collected into the same items map
 * and layout list. Environment upgrades and package restores run on new threads that post to JSP
 * pages under CmConstants.localpublicurl and then write a uf_LoopCheck row keyed by a uuid.
 */
package com.zalmevel.seconddev.cm.controller;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.authority.annotation.WeaPermission;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.base.enumeration.result.WeaResultCodeEnum;
import com.zalmevel.common.component.form.WeaForm;
import com.zalmevel.common.component.form.group.WeaFormGroup;
import com.zalmevel.common.component.form.item.WeaFormItem;
import com.zalmevel.common.component.form.item.WeaFormItemType;
import com.zalmevel.common.component.form.item.WeaFormOption;
import com.zalmevel.common.component.form.layout.WeaFormLayout;
import com.zalmevel.common.component.table.WeaTable;
import com.zalmevel.common.component.table.column.WeaTableColumn;
import com.zalmevel.common.component.table.page.Page;
import com.zalmevel.common.hrm.util.HrmCommonUtil;
import com.zalmevel.seconddev.cm.base.CEServerIPCominfo;
import com.zalmevel.seconddev.cm.biz.TaskQueryBiz;
import com.zalmevel.seconddev.cm.component.CusSysRecordComponent;
import com.zalmevel.seconddev.cm.component.E9ValTransBiz;
import com.zalmevel.seconddev.cm.component.RequestIdUtil;
import com.zalmevel.seconddev.cm.constants.CmConstants;
import com.zalmevel.seconddev.cm.entity.cus.CusDemoRecordEntity;
import com.zalmevel.seconddev.cm.entity.cus.CusSysRecordEntity;
import com.zalmevel.seconddev.cm.formUtil.BroserFormItemUtil;
import com.zalmevel.seconddev.customerservice.util.CmDataQueryUtil;
import com.zalmevel.seconddev.cm.rpcutil.CmRemoteSimpleDataService;
import com.zalmevel.seconddev.cm.rpcutil.CrmRemoteContactService;
import com.zalmevel.seconddev.cm.rpcutil.HrmCommonRpcUtil;
import com.zalmevel.seconddev.cm.service.CusSysRecordService;
import com.zalmevel.seconddev.cm.util.CommonTransUtil;
import com.zalmevel.seconddev.cm.util.ConvertDataUtil;
import com.zalmevel.seconddev.cm.util.CustomerEnvUtil;
import com.zalmevel.seconddev.cm.util.CustomerUtil;
import com.zalmevel.seconddev.cm.util.DuoYinDictionary;
import com.zalmevel.seconddev.cm.util.Encrypt;
import com.zalmevel.seconddev.cm.util.FieldUtil;
import com.zalmevel.seconddev.cm.util.HisPathUtil;
import com.zalmevel.seconddev.cm.util.RestoreUtil;
import com.zalmevel.seconddev.cm.util.TimeUtil;
import com.zalmevel.seconddev.cm.util.UpdateUtil;
import com.zalmevel.seconddev.cm.util.Util;
import com.zalmevel.seconddev.cm.vo.FieldInfoVO;
import com.zalmevel.teams.domain.crm.contact.SimpleContact;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.context.UserContext;
import com.zalmevel.workflow.common.util.IPUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * All handlers live under /api/secondev/cm/customerSysRecord and carry the class-level
 * WeaPermission with publicPermission set; customerDemoRecordOperation adds its own department
 * check on top of it.
 */
@RestController
@RequestMapping("/api/secondev/cm/customerSysRecord")
@WeaPermission(
        publicPermission = true
)
public class CustomerSysRecordController {
    /**
     * Supplies the paged records for getUpInfo, getFuncInfo and getFileInfo; the controller only
     * shapes the columns and paging around them.
     */
    @Autowired
    CusSysRecordService cusSysRecordService;
    @Autowired
    HrmCommonRpcUtil hrmCommonRpcUtil;
    @Autowired
    BroserFormItemUtil broserFormItemUtil;
    /**
     * Runs the raw SQL in this controller: ebQueryOne for single rows (callers test the result for
     * null before reading it), ebQueryList for lists, ebExecute for updates and workflowQueryOne
     * for the workflow-side row read in getUpInfoFrom.
     */
    @Autowired
    CmDataQueryUtil cmDataQueryUtil;
    @Autowired
    UpdateUtil updateUtil;
    /**
     * Inserts and deletes rows by table name, taking a map of column name to value together with
     * the acting user's id and IM tenant key.
     */
    @Autowired
    CmRemoteSimpleDataService cmRemoteSimpleDataService;
    @Autowired
    CrmRemoteContactService crmRemoteContactService;
    @Autowired
    private RequestIdUtil requestIdUtil;
    @Autowired
    private CustomerEnvUtil customerEnvUtil;

    /**
     * Turns the upgrade path, minus its first character, into the letter part of an environment
     * number in customerDemoRecordOperation and buildBaseGroup.
     */
    @Autowired
    private DuoYinDictionary duoYinDictionary;
    /**
     * Resolves a history-path rule and an upgrade path into a map; getHisEnvPath and restoreResult
     * read its sharePath and ftpHost entries, and the upgrade request merges the whole map.
     */
    @Autowired
    private HisPathUtil hisPathUtil;
    @Autowired
    E9ValTransBiz e9ValTransBiz;
    @Autowired
    CusSysRecordComponent cusSysRecordComponent;
    @Autowired
    TaskQueryBiz taskQueryBiz;
    /**
     * Gives a per-user numeric key; the static Encrypt.getEncryptText derives the text sent beside
     * it to the upgrade and SVN pages.
     */
    @Autowired
    Encrypt encrypt;
    /**
     * Two fields hold a RestoreUtil: createSvn posts through upgradeUtil, while fileOperation and
     * restoreResult go through restoreUtil.
     */
    @Autowired
    RestoreUtil upgradeUtil;
    @Autowired
    RestoreUtil restoreUtil;
    /**
     * Maps a stored server id to the display name that the two demo-record forms show for the
     * database server.
     */
    @Autowired
    CEServerIPCominfo ceServerIPCominfo;
    @Autowired
    CustomerUtil customerUtil;
    @Autowired
    ConvertDataUtil convertDataUtil;
    @Autowired
    HrmCommonUtil hrmCommonUtil;
    @Autowired
    CommonTransUtil commonTransUtil;
    String SHOW_TYPE = "showType";
    String SHOW_GROUP_ID = "showGroupId";
    String NOT_EMPTY = "notEmpty";
    private final Logger logger = LoggerFactory.getLogger(CustomerSysRecordController.class);

    /**
     * Shows the single environment map that customerEnvUtil.execute builds from the request
     * parameters as a one-row table. Any exception is logged and returned as a failure carrying
     * its message.
     */
    @PostMapping({"/customerEnvironmentTable"})
    public WeaResult customerEnvironmentTable(@RequestParam Map<String, Object> params) {
        try {
            // Page number and page size are both fixed at 1 and ignore any paging parameters,
            // because the table only ever holds the one map added below.
            Long pageNum = Util.getLongValue("1", 1L);
            Long pageSize = Util.getLongValue("1", 1L);
            this.logger.info("params:{}", params);
            WeaTable weaTable = new WeaTable();
            weaTable.setPageUid("CustomerEnvironmentOperation.jsp");
            List columns = weaTable.getColumns();
            // The second argument of each column is the key read from the map that execute
            // returns, so renaming a key there means renaming it here too.
            columns.add(new WeaTableColumn("客户名称", "customerName", "7%"));
            columns.add(new WeaTableColumn("应用服务器", "asVersionName", "7%"));
            columns.add(new WeaTableColumn("数据库名称", "dbVersion", "7%"));
            columns.add(new WeaTableColumn("JDK版本", "jdkVersionName", "7%"));
            columns.add(new WeaTableColumn("初始系统版本", "startsysVersionName", "7%"));
            columns.add(new WeaTableColumn("初始KB版本", "startpatchVersionName", "7%"));
            columns.add(new WeaTableColumn("当前系统版本", "sysVersionName", "7%"));
            columns.add(new WeaTableColumn("当前KB版本", "patchVersionName", "7%"));
            columns.add(new WeaTableColumn("虚拟环境IP:", "vmIP", "7%"));
            Page page = weaTable.getPage(pageNum, pageSize);
            // The total that the table reports is read back from this page with getTotal after the
            // records are set.
            page.setSearchCount(true);
            Map<String, Object> resultMap = this.customerEnvUtil.execute(params);
            // The execute result becomes the only element of the record list, and the page and the
            // table then share that list through getRecords.
            List<Map<String, Object>> mapList = new ArrayList();
            mapList.add(resultMap);
            page.setRecords(mapList);
            List dataLst = page.getRecords();
            weaTable.setData(dataLst);
            weaTable.setCurrent(pageNum);
            weaTable.setPageSize(pageSize);
            weaTable.setModule("cm");
            weaTable.setTotal(page.getTotal());
            return WeaResult.success(weaTable);
        } catch (Exception e) {
            this.logger.error("e：{}", e);
            return WeaResult.fail(e.getMessage());
        }
    }

    /**
     * Builds the environment form, filled from the same customerEnvUtil.execute result as the
     * table. Fields sit two per row in four rows, followed by a last row for the existing IP. Only
     * the two starting-version fields are read-only. Errors are logged and returned as failures
     * with the exception message.
     */
    @PostMapping({"/customerEnvironmentFrom"})
    public WeaResult customerEnvironmentFrom(@RequestParam Map<String, Object> params) {
        try {
            Map<String, Object> resultMap = this.customerEnvUtil.execute(params);
            this.logger.info("resultMap:{}", JSON.toJSONString(resultMap));
            WeaForm weaForm = new WeaForm();
            Map<String, WeaFormItem> formItemMap = weaForm.getItems();
            List<List<WeaFormLayout>> layoutsList = weaForm.getLayout();
            List<WeaFormLayout> fbLayout1 = new ArrayList();
            // A WeaFormLayout names its key, its label and the item keys of its row, so the
            // matching item has to be stored in formItemMap under the same key as the layout
            // lists.
            WeaFormLayout weaFormLayout1 = new WeaFormLayout("startsysVersionName", "起始系统版本:", new String[]{"startsysVersionName"});
            WeaFormItem moduleNameFormItem1 = new WeaFormItem(WeaFormItemType.INPUT);
            moduleNameFormItem1.setReadOnly(true);
            moduleNameFormItem1.setValue(resultMap.get("startsysVersionName"));
            formItemMap.put("startsysVersionName", moduleNameFormItem1);
            WeaFormLayout weaFormLayout2 = new WeaFormLayout("startpatchVersionName", "起始补丁包:", new String[]{"startpatchVersionName"});
            WeaFormItem moduleNameFormItem2 = new WeaFormItem(WeaFormItemType.INPUT);
            moduleNameFormItem2.setReadOnly(true);
            moduleNameFormItem2.setValue(resultMap.get("startpatchVersionName"));
            formItemMap.put("startpatchVersionName", moduleNameFormItem2);
            fbLayout1.add(weaFormLayout1);
            fbLayout1.add(weaFormLayout2);
            layoutsList.add(fbLayout1);
            List<WeaFormLayout> fbLayout2 = new ArrayList();
            WeaFormLayout weaFormLayout3 = new WeaFormLayout("sysVersionName", "搭建系统版本:", new String[]{"sysVersionName"});
            WeaFormItem moduleNameFormItem3 = new WeaFormItem(WeaFormItemType.INPUT);
            moduleNameFormItem3.setValue(resultMap.get("sysVersionName"));
            formItemMap.put("sysVersionName", moduleNameFormItem3);
            WeaFormLayout weaFormLayout4 = new WeaFormLayout("patchVersionName", "搭建补丁版本:", new String[]{"patchVersionName"});
            WeaFormItem moduleNameFormItem4 = new WeaFormItem(WeaFormItemType.INPUT);
            moduleNameFormItem4.setValue(resultMap.get("patchVersionName"));
            formItemMap.put("patchVersionName", moduleNameFormItem4);
            fbLayout2.add(weaFormLayout3);
            fbLayout2.add(weaFormLayout4);
            layoutsList.add(fbLayout2);
            List<WeaFormLayout> fbLayout3 = new ArrayList();
            WeaFormLayout weaFormLayout5 = new WeaFormLayout("jdkVersionName", "JDK版本:", new String[]{"jdkVersionName"});
            // The JDK choice offers two options whose value and label are the same text; the
            // preset value is whatever execute returned under jdkVersionName.
            WeaFormItem moduleNameFormItem5 = new WeaFormItem(WeaFormItemType.SELECT);
            List<WeaFormOption> options5 = new ArrayList();
            options5.add(new WeaFormOption("JDK1.6", "JDK1.6"));
            options5.add(new WeaFormOption("JDK1.8", "JDK1.8"));
            moduleNameFormItem5.setValue(resultMap.get("jdkVersionName"));
            moduleNameFormItem5.setOptions(options5);
            formItemMap.put("jdkVersionName", moduleNameFormItem5);
            WeaFormLayout weaFormLayout6 = new WeaFormLayout("khhjbh", "虚拟机名称:", new String[]{"khhjbh"});
            WeaFormItem moduleNameFormItem6 = new WeaFormItem(WeaFormItemType.INPUT);
            moduleNameFormItem6.setValue(resultMap.get("khhjbh"));
            formItemMap.put("khhjbh", moduleNameFormItem6);
            fbLayout3.add(weaFormLayout5);
            fbLayout3.add(weaFormLayout6);
            layoutsList.add(fbLayout3);
            List<WeaFormLayout> fbLayout4 = new ArrayList();
            // The form key is packend, but the value is taken from the upgradePackage entry of the
            // result, so the field is submitted back under a different name than the one it was
            // read from.
            WeaFormLayout weaFormLayout7 = new WeaFormLayout("packend", "搭建至升级包:", new String[]{"packend"});
            WeaFormItem moduleNameFormItem7 = new WeaFormItem(WeaFormItemType.INPUT);
            moduleNameFormItem7.setValue(resultMap.get("upgradePackage"));
            formItemMap.put("packend", moduleNameFormItem7);
            WeaFormLayout weaFormLayout8 = new WeaFormLayout("buildType", "搭建类型:", new String[]{"buildType"});
            // The build type has three coded options, 0, 1 and 2, and unlike the other fields it
            // gets no preset value from the result.
            WeaFormItem moduleNameFormItem8 = new WeaFormItem(WeaFormItemType.SELECT);
            List<WeaFormOption> options8 = new ArrayList();
            options8.add(new WeaFormOption("0", "重搭"));
            options8.add(new WeaFormOption("1", "新搭"));
            options8.add(new WeaFormOption("2", "重搭（不保留数据）"));
            moduleNameFormItem8.setOptions(options8);
            formItemMap.put("buildType", moduleNameFormItem8);
            fbLayout4.add(weaFormLayout7);
            fbLayout4.add(weaFormLayout8);
            layoutsList.add(fbLayout4);
            List<WeaFormLayout> fbLayout5 = new ArrayList();
            // The last row holds only the existing virtual environment IP.
            WeaFormLayout weaFormLayout9 = new WeaFormLayout("vmIP", "现有虚拟环境IP:", new String[]{"vmIP"});
            WeaFormItem moduleNameFormItem9 = new WeaFormItem(WeaFormItemType.INPUT);
            moduleNameFormItem9.setValue(resultMap.get("vmIP"));
            formItemMap.put("vmIP", moduleNameFormItem9);
            fbLayout5.add(weaFormLayout9);
            layoutsList.add(fbLayout5);
            return WeaResult.success(weaForm);
        } catch (Exception e) {
            this.logger.error("e：{}", e);
            return WeaResult.fail(e.getMessage());
        }
    }

    /**
     * Passes the request to customerEnvUtil.execute after one change: a non-blank endPackage is
     * URL-decoded as UTF-8 and written back into params. Decoding follows URLDecoder rules, so
     * "a%2Db" becomes "a-b" and a literal plus sign becomes a space. A blank or missing endPackage
     * is passed on unchanged, and the execute result map is returned as it is.
     */
    @PostMapping({"/customerEnvironmentOperation"})
    public WeaResult customerEnvironmentOperation(@RequestParam Map<String, Object> params) {
        try {
            String endPackage = (String) params.get("endPackage");
            if (StringUtils.isNotBlank(endPackage)) {
                endPackage = URLDecoder.decode(endPackage, "utf-8");
                params.put("endPackage", endPackage);
            }

            Map<String, Object> resultMap = this.customerEnvUtil.execute(params);
            return WeaResult.success(resultMap);
        } catch (Exception e) {
            this.logger.error("e：{}", e);
            return WeaResult.fail(e.getMessage());
        }
    }

    /**
     * Returns the row of uf_ce_customersystemrecord with is_delete 0 whose customerid1 equals the
     * given customer id, with every column, exactly as ebQueryOne gives it. A query failure is
     * logged and returned as a failure.
     */
    @GetMapping({"/getBaseInfo"})
    public WeaResult getBaseInfo(String customerId) {
        try {
            String sql = " select    *  from    uf_ce_customersystemrecord t  where    ( t.is_delete = 0 )    and t.customerid1 = ?";
            Map<String, Object> dataMap = this.cmDataQueryUtil.ebQueryOne(sql, new Object[]{customerId});
            return WeaResult.success(dataMap);
        } catch (Exception e) {
            this.logger.error("{}", e);
            return WeaResult.fail(e.getMessage());
        }
    }

    /**
     * Dispatches on the operation parameter. add, add2, edit and delete change demo records and
     * return at once, doUpdate starts a background upgrade, and any other value ends in an empty
     * success. The caller must belong to the department CmConstants.departmentId_cm; otherwise the
     * thrown RuntimeException is caught at the bottom and returned as a failure with its message.
     * Request values are read through Util.null2String, and otherRemark is converted with
     * Util.convertInput2DB before storage.
     */
    @PostMapping({"/customerDemoRecordOperation"})
    public WeaResult customerDemoRecordOperation(@RequestParam Map<String, Object> params) {
        try {
            // Only the logged copy loses the password; params keeps it because the add and edit
            // branches store it.
            Map<String, Object> logParams = new HashMap<>(params);
            logParams.remove("password");
            this.logger.info("params:{}", JSON.toJSONString(logParams));
            // 仅限指定部门人员操作
            SimpleEmployee user = (SimpleEmployee) UserContext.getCurrentUser();
            // A user with no department makes getDepartment() return null and this line throw; the
            // outer catch turns that into a failure as well.
            long departmentId = user.getDepartment().getId();
            boolean isupdate = departmentId == CmConstants.departmentId_cm;
            if (!isupdate) {
                throw new RuntimeException("请联系王明进行操作");
            }
            String operation = Util.null2String(params.get("operation"));
            String id = Util.null2String(params.get("id"));
            String baseId = Util.null2String(params.get("baseId"));
            String customerId = Util.null2String(params.get("customerId"));
            String serverIpId = Util.null2String(params.get("serverIpId"));
            // The single sysPathId parameter feeds both systempath and systemPathId, so the
            // systempath and systempathid columns receive the same text.
            String systempath = Util.null2String(params.get("sysPathId"));
            String systemPathId = systempath;
            String dbname = Util.null2String(params.get("dbname"));
            String username = Util.null2String(params.get("username"));
            String password = Util.null2String(params.get("password"));
            String installUpgrade = Util.null2String(params.get("installUpgrade"));
            String lastUsePersonId = Util.null2String(params.get("lastUsePersonId"));
            String lastUseDate = Util.null2String(params.get("lastUseDate"));
            // Util.convertDB2Input undoes this conversion when customerDemoRecordEdit reads the
            // remark back.
            String otherRemark = Util.convertInput2DB(Util.null2String(params.get("otherRemark")));
            String useStatus = Util.null2String(params.get("useStatus"));
            String ptype = Util.null2String(params.get("ptype"));
            SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
            String currentDate = sdf1.format(new Date());
            SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm:ss");
            String currentTime = sdf2.format(new Date());
            StringBuffer sbInfo = new StringBuffer();
            // The employee id as text is stored as operatorid in the log rows and passed to
            // customerUtil.addDemo.
            String userId = Util.null2String(user.getEmployeeId());
            // 数据库相关操作
            if ("add".equals(operation)) {
                String sql = " select id,         customerid1   customerId  from uf_ce_customersystemrecord t  where (t.deleted1 = 0 or t.deleted1 is null) and t.is_delete= 0 and id = ? ";
                Map<String, Object> map = cmDataQueryUtil.ebQueryOne(sql, new Object[]{baseId});
                if (map != null) {
                    customerId = Util.null2String(map.get("customerId"));
                }
                // The keys of the insert map are the column names of the demo table, passed to
                // insertRecord with the caller's employee id and IM tenant key.
                String tableName = "uf_ce_customerdemorecord";
                Map<String, String> insertDataMap = new HashMap();
                insertDataMap.put("baseId", baseId);
                insertDataMap.put("customerid", customerId);
                insertDataMap.put("systempathid", systemPathId);
                insertDataMap.put("systempath", systempath);
                insertDataMap.put("serveripid", serverIpId);
                insertDataMap.put("dbname", dbname);
                insertDataMap.put("username", username);
                insertDataMap.put("password1", password);
                insertDataMap.put("installupgrade", installUpgrade);
                insertDataMap.put("lastusepersonid", lastUsePersonId);
                insertDataMap.put("lastusedate", lastUseDate);
                insertDataMap.put("otherremark", otherRemark);
                insertDataMap.put("usestatus", useStatus);
                insertDataMap.put("ptype", ptype);
                this.cmRemoteSimpleDataService.insertRecord(user.getEmployeeId(), user.getTenantKey4Im(), insertDataMap, tableName);
                // Each add also writes a row into uf_CE_CustomerDemoRecordLog with the operator
                // id, the server's local IP from IPUtil.getLocalIp and the current date string.
                // The keys follow that table's columns, where the upgrade column is written as
                // installupgrad. lastusepersonid and usestatus are not part of this row.
                Map<String, String> fieldNameValueMap = new HashMap();
                String tableName1 = "uf_CE_CustomerDemoRecordLog";
                fieldNameValueMap.put("baseid", baseId);
                fieldNameValueMap.put("customerid", customerId);
                fieldNameValueMap.put("systempathid", systemPathId);
                fieldNameValueMap.put("systempath", systempath);
                fieldNameValueMap.put("serveripid", serverIpId);
                fieldNameValueMap.put("dbname", dbname);
                fieldNameValueMap.put("username", username);
                fieldNameValueMap.put("password1", password);
                fieldNameValueMap.put("installupgrad", installUpgrade);
                fieldNameValueMap.put("lastusedate", lastUseDate);
                fieldNameValueMap.put("otherremark", otherRemark);
                fieldNameValueMap.put("ptype", ptype);
                fieldNameValueMap.put("operatorid", userId);
                fieldNameValueMap.put("operatorip", IPUtil.getLocalIp());
                fieldNameValueMap.put("operatedate", TimeUtil.getCurrentDateString());
                fieldNameValueMap.put("operatetype", "1");
                this.cmRemoteSimpleDataService.insertRecord(user.getEmployeeId(), user.getTenantKey4Im(), fieldNameValueMap, tableName1);
                return WeaResult.success("新增成功");
            } else if ("add2".equals(operation)) {
                String remoteAddr = IPUtil.getLocalIp();
                String result1 = "";
                String[] split = ptype.split(",");
                for (String type : split) {
                    result1 = customerUtil.addDemo(systempath, userId, customerId, remoteAddr, type);
                    if (!"0".equals(result1)) {
                        break;
                    }
                    continue;
                }
                if (!"0".equals(result1)) {
                    return WeaResult.fail(result1);
                }

                return WeaResult.success("成功");
            } else if ("delete".equals(operation)) {
                this.cmRemoteSimpleDataService.deleteRecord(user.getEmployeeId(), user.getTenantKey4Im(), Util.getLongValue(id), "uf_CE_CustomerDemoRecord");
                return WeaResult.success("成功");
            } else if ("edit".equals(operation)) {
                // 先根据baseId查询customerId
                String sql = " select id,  customerid1   customerId  from uf_ce_customersystemrecord t  where (t.deleted1 = 0 or t.deleted1 is null) and t.is_delete= 0 and id = ?";
                Map<String, Object> map = cmDataQueryUtil.ebQueryOne(sql, new Object[]{baseId});
                if (map != null) {
                    customerId = Util.null2String(map.get("customerId"));
                }
                // The placeholders match updateParams one for one, with id bound last to the WHERE
                // clause, so a new column needs its value at the same position in the array.
                // systemPathId is not part of this update, although the log row below records it.
                sql = "UPDATE uf_CE_CustomerDemoRecord SET customerid = ?, systempath = ? , serverIpId = ? ,dbname = ? ,username = ? ,password1 = ? ,installUpgrade = ? ,lastUsePersonId = ? ,lastUseDate = ? ,useStatus = ? ,otherremark = ? ,ptype = ? WHERE id = ? ";
                Object[] updateParams = new Object[]{customerId, systempath, serverIpId, dbname, username, password, installUpgrade, lastUsePersonId, lastUseDate, useStatus, otherRemark, ptype, id};
                this.cmDataQueryUtil.ebExecute(sql, updateParams);
                // Edits are logged like adds and also use operatetype 1, so the operatetype column
                // does not tell an edit from an add.
                Map<String, String> fieldNameValueMap = new HashMap();
                String tableName1 = "uf_CE_CustomerDemoRecordLog";
                fieldNameValueMap.put("baseid", baseId);
                fieldNameValueMap.put("customerid", customerId);
                fieldNameValueMap.put("systempathid", systemPathId);
                fieldNameValueMap.put("systempath", systempath);
                fieldNameValueMap.put("serveripid", serverIpId);
                fieldNameValueMap.put("dbname", dbname);
                fieldNameValueMap.put("username", username);
                fieldNameValueMap.put("password1", password);
                fieldNameValueMap.put("installupgrad", installUpgrade);
                fieldNameValueMap.put("lastusedate", lastUseDate);
                fieldNameValueMap.put("otherremark", otherRemark);
                fieldNameValueMap.put("ptype", ptype);
                fieldNameValueMap.put("operatorid", userId);
                fieldNameValueMap.put("operatorip", IPUtil.getLocalIp());
                fieldNameValueMap.put("operatedate", TimeUtil.getCurrentDateString());
                fieldNameValueMap.put("operatetype", "1");
                this.cmRemoteSimpleDataService.insertRecord(user.getEmployeeId(), user.getTenantKey4Im(), fieldNameValueMap, tableName1);
                return WeaResult.success("修改成功");
            }
            // 升级包的相关操作
            if (operation.equals("doUpdate")) {
                String sql = "SELECT doUpdate,installUpgrade FROM uf_CE_CustomerDemoRecord WHERE id = ?";
                Map<String, Object> rs1 = cmDataQueryUtil.ebQueryOne(sql, new Object[]{id});
                // A missing demo row is answered with an empty success, not a failure.
                if (rs1 == null) {
                    return WeaResult.success("");
                }
                // The stored flag is the millisecond time written below, so any positive value
                // blocks a second upgrade of the same row.
                double doUpdate = Util.getDoubleValue(rs1.get("doUpdate") + "");
                if (doUpdate > 0) {
                    return WeaResult.fail("正在升级中，请稍后再试");
                }
                String installUpgrade2 = Util.null2String(rs1.get("installUpgrade"));
                // An empty installUpgrade parameter falls back to the value stored on the demo
                // row, which then becomes the starting package.
                if ("".equals(installUpgrade)) {
                    installUpgrade = installUpgrade2;
                }
                String uuid = Util.null2String(params.get("uuid"));
                String lastPack = "";
                String upgradePath = "";
                int hisPathRule = 0;
                // The latest package, the upgrade path and the history-path rule come from the
                // live system record of the customerId parameter, not from a baseId lookup.
                sql = " SELECT    upgradePackag1 upgradePackage,    upgradePath1 upgradePath,    hisPathRule1  hisPathRule FROM    uf_CE_CustomerSystemRecord t  WHERE    (      t.deleted1 = 0      or t.deleted1 is null    )    and is_delete = 0 and t.customerId1 = ?";
                this.logger.error("cmsql:{}", sql);
                Map<String, Object> map1 = cmDataQueryUtil.ebQueryOne(sql, new Object[]{customerId});
                if (map1 != null) {
                    lastPack = Util.null2String(map1.get("upgradePackage"));
                    upgradePath = Util.null2String(map1.get("upgradePath"));
                    hisPathRule = Util.getIntValue(map1.get("hisPathRule") + "");
                }
                // Without a latest package, or with one that has no '-', nothing is started and an
                // empty success is returned: "pkg-015" passes, "pkg015" does not.
                if (lastPack.equals("") || lastPack.indexOf("-") == -1) {
                    return WeaResult.success("");
                }

                // The history-path map is merged into the request map after all other entries, so
                // any key it shares with them overrides theirs.
                Map<String, String> hisPathMap = hisPathUtil.getHisEnvPath(hisPathRule, upgradePath);

                String id_f = id;
                Map map = new HashMap();
                // The environment number is customerId followed by the first-letter form of
                // upgradePath without its first character; an empty path contributes
                // getFirstLetter("").
                String environmentNumber = customerId + duoYinDictionary.getFirstLetter("".equals(upgradePath) ? "" : upgradePath.substring(1));
                map.put("environmentNumber", environmentNumber);
                map.put("upgradePath", upgradePath);
                try {
                    // packstart is the URL-decoded starting package, while packend is lastPack as
                    // stored.
                    map.put("packstart", URLDecoder.decode(installUpgrade, "utf-8"));
                } catch (UnsupportedEncodingException e) {
                    throw new RuntimeException(e);
                }
                map.put("packend", lastPack);
                map.put("environment", systempath);
                // The per-user key and its derived text travel with the request to the upgrade
                // page; the thread removes both from the copy it logs.
                long encryptKey = encrypt.getUniqueKey(user);
                String encryptText = Encrypt.getEncryptText(encryptKey);
                map.put("encryptKey", encryptKey);
                map.put("encryptText", encryptText);
                map.put("uuid", uuid);

                map.putAll(hisPathMap);
                map.put("requestFrom", "CustomerDemoRecordOperation");
                // The busy flag is set before the thread starts so that a later request for the
                // same row sees it, and the thread's finally block writes '0' back whatever the
                // outcome. The time is concatenated as a long, so only digits enter the SQL text.
                sql = "UPDATE uf_CE_CustomerDemoRecord SET doUpdate = '" + new Date().getTime() + "' WHERE id = ?";
                cmDataQueryUtil.ebExecute(sql, new Object[]{id});
                String localurl = CmConstants.localpublicurl;
                // The anonymous Runnable captures map, id_f, uuid, user and localurl, which are
                // effectively final locals.
                Thread t = new Thread(new Runnable() {
                    public void run() {
                        try {
                            Map logMap = new HashMap(map);
                            logMap.remove("encryptKey");
                            logMap.remove("encryptText");
                            CustomerSysRecordController.this.logger.error("cmmap:{}", JSON.toJSONString(logMap));
                            // sendPost blocks this background thread, not the request thread,
                            // until EnvironmentUpdate.jsp answers.
                            String result = CustomerSysRecordController.this.commonTransUtil.sendPost(localurl + "/apply/cs/EnvironmentUpdate.jsp", map);
                            CustomerSysRecordController.this.logger.error("cmresult:{}", result);
                            // This uf_LoopCheck row carries only the uuid, and it is written
                            // whatever the page answered.
                            Map<String, String> fieldNameValueMap = new HashMap();
                            String tableName = "uf_LoopCheck";
                            String tenantKey4Im = user.getTenantKey4Im();
                            fieldNameValueMap.put("uuid", uuid);
                            CustomerSysRecordController.this.cmRemoteSimpleDataService.insertRecord(user.getId(), tenantKey4Im, fieldNameValueMap, tableName);
                            // Only a result of exactly "0" moves installUpgrade to the new
                            // package. A null result throws here and is printed by the catch, and
                            // the finally block still clears the flag.
                            if (result.equals("0")) {
                                String sql = "UPDATE uf_CE_CustomerDemoRecord SET installUpgrade = ? WHERE id = ?";
                                CustomerSysRecordController.this.logger.error("cmqsl:{}", sql);
                                CustomerSysRecordController.this.cmDataQueryUtil.ebExecute(sql, new Object[]{map.get("packend"), id_f});
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            // Clearing doUpdate in finally lets the next doUpdate for this row go
                            // ahead after success, after failure or after an exception.
                            String sql = "UPDATE uf_CE_CustomerDemoRecord SET doUpdate = '0' WHERE id = ? ";
                            CustomerSysRecordController.this.logger.error("cmqsl:{}", sql);
                            CustomerSysRecordController.this.cmDataQueryUtil.ebExecute(sql, new Object[]{id_f});
                        }

                    }
                });
                t.start();
            }
        } catch (Exception e) {
            this.logger.error("cmException:{}", e);
            return WeaResult.fail(e.getMessage());
        }
        // Reached after a doUpdate thread has started, and for any operation not matched above.
        return WeaResult.success("");
    }

    /**
     * Builds the demo record form, eleven rows with one field each. With an id, values come from
     * that uf_CE_CustomerDemoRecord row; without one, or when no row matches, fields start empty.
     * The user field always shows the current user and the date field always shows today, because
     * lastUsePersonId and lastUseDate are selected but not copied from the row. Every field key
     * matches a parameter name that customerDemoRecordOperation reads.
     */
    @GetMapping({"/customerDemoRecordEdit"})
    public WeaResult customerDemoRecordEdit(String customerId, String id, String baseId) {
        SimpleEmployee currentUser = (SimpleEmployee) UserContext.getCurrentUser();
        WeaForm weaForm = new WeaForm();
        String sysPathId = "";
        String sysPathName = "";
        String systempath = "";
        String serverIpId = "";
        String serverIpName = "";
        String dbname = "";
        String username = "";
        String password = "";
        String installUpgrade = "";
        String lastUsePersonId = currentUser.getEmployeeId() + "";
        String lastUsePersonName = currentUser.getUsername();
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
        String lastUseDate = sdf1.format(new Date());
        String otherRemark = "";
        String useStatus = "";
        String ptype = "";
        // Emptiness is decided here by the project's own StringUtils, not by the commons-lang
        // class imported above.
        if (!com.zalmevel.seconddev.cm.util.StringUtils.isEmpty(id)) {
            String sql = "select baseId,systemPathId,systempath,serverIpId,dbname,username,password1 password,installUpgrade,lastUsePersonId,lastUseDate,otherRemark,useStatus,ptype from uf_CE_CustomerDemoRecord where id = ?";
            Map<String, Object> map = cmDataQueryUtil.ebQueryOne(sql, new Object[]{id});
            if (map != null) {
                // The baseId stored on the row overwrites the baseId parameter.
                baseId = Util.null2String(map.get("baseId"));
                sysPathId = Util.null2String(map.get("systemPathId"));
                systempath = Util.null2String(map.get("systempath"));
                serverIpId = Util.null2String(map.get("serverIpId"));
                dbname = Util.null2String(map.get("dbname"));
                username = Util.null2String(map.get("username"));
                // The query aliases password1 to password, which is the key read here and the form
                // key below.
                password = Util.null2String(map.get("password"));
                installUpgrade = Util.null2String(map.get("installUpgrade"));
                otherRemark = Util.convertDB2Input(Util.null2String(map.get("otherRemark")));
                useStatus = Util.null2String(map.get("useStatus"));
                ptype = Util.null2String(map.get("ptype"));
            }
        }
        Map<String, WeaFormItem> formItemMap = weaForm.getItems();
        List<List<WeaFormLayout>> layoutsList = weaForm.getLayout();
        List<WeaFormLayout> fbLayout1 = new ArrayList();
        // The sysPathId field shows the systempath text; when the form is saved, that same text
        // goes into both path columns.
        WeaFormLayout weaFormLayout1 = new WeaFormLayout("sysPathId", "客户环境路径", new String[]{"sysPathId"});
        WeaFormItem moduleNameFormItem1 = new WeaFormItem(WeaFormItemType.INPUT);
        moduleNameFormItem1.setValue(systempath);
        moduleNameFormItem1.setRequired(true);
        formItemMap.put("sysPathId", moduleNameFormItem1);
        fbLayout1.add(weaFormLayout1);
        layoutsList.add(fbLayout1);
        List<WeaFormLayout> fbLayout2 = new ArrayList();
        WeaFormLayout weaFormLayout2 = new WeaFormLayout("serverIpId", "数据库服务器IP", new String[]{"serverIpId"});
        WeaFormItem moduleNameFormItem2 = new WeaFormItem(WeaFormItemType.INPUT);
        this.logger.info("serverIpId:{}", serverIpId);
        // serverIpId may hold either a name in Chinese or an id. Chinese text is shown directly;
        // anything else is turned into a name through ceServerIPCominfo. buildHisEnvGroup applies
        // the same rule.
        if (Util.isChinese(serverIpId)) {
            moduleNameFormItem2.setValue(serverIpId);
        } else {
            serverIpName = ceServerIPCominfo.getName(serverIpId);
            moduleNameFormItem2.setValue(serverIpName);
        }
        moduleNameFormItem2.setRequired(true);
        formItemMap.put("serverIpId", moduleNameFormItem2);
        fbLayout2.add(weaFormLayout2);
        layoutsList.add(fbLayout2);
        List<WeaFormLayout> fbLayout3 = new ArrayList();
        WeaFormLayout weaFormLayout3 = new WeaFormLayout("dbname", "数据库名称", new String[]{"dbname"});
        WeaFormItem moduleNameFormItem3 = new WeaFormItem(WeaFormItemType.INPUT);
        moduleNameFormItem3.setValue(dbname);
        moduleNameFormItem3.setRequired(true);
        formItemMap.put("dbname", moduleNameFormItem3);
        fbLayout3.add(weaFormLayout3);
        layoutsList.add(fbLayout3);
        List<WeaFormLayout> fbLayout4 = new ArrayList();
        WeaFormLayout weaFormLayout4 = new WeaFormLayout("username", "用户名", new String[]{"username"});
        WeaFormItem moduleNameFormItem4 = new WeaFormItem(WeaFormItemType.INPUT);
        moduleNameFormItem4.setValue(username);
        moduleNameFormItem4.setRequired(true);
        formItemMap.put("username", moduleNameFormItem4);
        fbLayout4.add(weaFormLayout4);
        layoutsList.add(fbLayout4);
        List<WeaFormLayout> fbLayout5 = new ArrayList();
        WeaFormLayout weaFormLayout5 = new WeaFormLayout("password", "密码", new String[]{"password"});
        WeaFormItem moduleNameFormItem5 = new WeaFormItem(WeaFormItemType.INPUT);
        moduleNameFormItem5.setValue(password);
        moduleNameFormItem5.setRequired(true);
        formItemMap.put("password", moduleNameFormItem5);
        fbLayout5.add(weaFormLayout5);
        layoutsList.add(fbLayout5);
        List<WeaFormLayout> fbLayout6 = new ArrayList();
        WeaFormLayout weaFormLayout6 = new WeaFormLayout("installUpgrade", "已打最新升级包", new String[]{"installUpgrade"});
        WeaFormItem moduleNameFormItem6 = new WeaFormItem(WeaFormItemType.INPUT);
        moduleNameFormItem6.setValue(installUpgrade);
        moduleNameFormItem6.setRequired(true);
        formItemMap.put("installUpgrade", moduleNameFormItem6);
        fbLayout6.add(weaFormLayout6);
        layoutsList.add(fbLayout6);
        List<WeaFormLayout> fbLayout7 = new ArrayList();
        WeaFormLayout weaFormLayout7 = new WeaFormLayout("ptype", "产品类型", new String[]{"ptype"});
        WeaFormItem moduleNameFormItem7 = new WeaFormItem(WeaFormItemType.SELECT);
        List<WeaFormOption> options2 = new ArrayList();
        options2.add(new WeaFormOption("1", "ecology"));
        options2.add(new WeaFormOption("2", "emobile"));
        moduleNameFormItem7.setOptions(options2);
        // ptype is reduced with Util.getIntegerPart so that it can match the option keys "1" and
        // "2".
        moduleNameFormItem7.setValue(Util.getIntegerPart(ptype) + "");
        formItemMap.put("ptype", moduleNameFormItem7);
        fbLayout7.add(weaFormLayout7);
        layoutsList.add(fbLayout7);
        List<WeaFormLayout> fbLayout8 = new ArrayList();
        WeaFormLayout weaFormLayout8 = new WeaFormLayout("useStatus", "使用状态", new String[]{"useStatus"});
        WeaFormItem moduleNameFormItem8 = new WeaFormItem(WeaFormItemType.SELECT);
        // The use-status options use the same Chinese text as value and label, and that text is
        // what the operation stores.
        List<WeaFormOption> options3 = new ArrayList();
        options3.add(new WeaFormOption("使用中", "使用中"));
        options3.add(new WeaFormOption("可以使用", "可以使用"));
        options3.add(new WeaFormOption("作废", "作废"));
        moduleNameFormItem8.setOptions(options3);
        moduleNameFormItem8.setValue(useStatus);
        formItemMap.put("useStatus", moduleNameFormItem8);
        fbLayout8.add(weaFormLayout8);
        layoutsList.add(fbLayout8);
        List<WeaFormLayout> fbLayout9 = new ArrayList();
        WeaFormLayout weaFormLayout9 = new WeaFormLayout("lastUsePersonId", "使用人", new String[]{"lastUsePersonId"});
        // The person picker is built with no preset value and is then given convertDataUtil's
        // "charger" conversion of the current user's id.
        WeaFormItem moduleNameFormItem9 = broserFormItemUtil.getHrmResourceFormItem(null, currentUser.getTenantKey4Im(), currentUser.getEmployeeId());
        String convertData = convertDataUtil.convertData(lastUsePersonId, "charger");
        moduleNameFormItem9.setValue(convertData);
        formItemMap.put("lastUsePersonId", moduleNameFormItem9);
        fbLayout9.add(weaFormLayout9);
        layoutsList.add(fbLayout9);
        List<WeaFormLayout> fbLayout10 = new ArrayList();
        WeaFormLayout weaFormLayout10 = new WeaFormLayout("lastUseDate", "最后使用日期", new String[]{"lastUseDate"});
        // The date item is preset to today in the yyyy-MM-dd form that sdf1 produces.
        WeaFormItem moduleNameFormItem10 = new WeaFormItem(WeaFormItemType.DATEPICKER);
        moduleNameFormItem10.setValue(lastUseDate);
        formItemMap.put("lastUseDate", moduleNameFormItem10);
        fbLayout10.add(weaFormLayout10);
        layoutsList.add(fbLayout10);
        List<WeaFormLayout> fbLayout11 = new ArrayList();
        WeaFormLayout weaFormLayout11 = new WeaFormLayout("otherRemark", "备注", new String[]{"otherRemark"});
        WeaFormItem moduleNameFormItem11 = new WeaFormItem(WeaFormItemType.TEXTAREA);
        moduleNameFormItem11.setValue(otherRemark);
        formItemMap.put("otherRemark", moduleNameFormItem11);
        fbLayout11.add(weaFormLayout11);
        layoutsList.add(fbLayout11);
        return WeaResult.success(weaForm);
    }

    /**
     * Builds the customer overview form: group g1 holds the system record, and each kept demo
     * record becomes its own group after it. Edit mode needs mode 2 and checkEditRight, which
     * returns false, so all items come out read-only. When neither id nor customerId finds a
     * record, a RuntimeException naming the key used propagates out of this method.
     */
    @GetMapping({"/getBaseInfoFormItem"})
    public WeaResult getBaseInfoFormItem(String customerId, String id, String mode) {
        SimpleEmployee user = (SimpleEmployee) UserContext.getCurrentUser();
        boolean isEdit = Util.getIntValue(mode) == 2 && this.checkEditRight(user);
        WeaForm weaForm = new WeaForm();
        Map<String, WeaFormItem> formItemMap = weaForm.getItems();
        List<List<WeaFormLayout>> layoutList = weaForm.getLayout();
        List<WeaFormGroup> groups = weaForm.getGroups();
        groups.add(new WeaFormGroup("g1", "客户基本信息"));
        Map<String, Object> dataMap = this.cusSysRecordComponent.getDataMapById(customerId, id);
        if (MapUtils.isNotEmpty(dataMap)) {
            String upgradePath = Util.null2String(dataMap.get("upgradePath"));
            this.logger.info("dataMap:{}", JSONObject.toJSONString(dataMap));
            // khhjbh is put into dataMap before buildBaseGroup runs. If CusSysRecordEntity has no
            // khhjbh field, buildBaseGroup replaces it with its own value built from the id that
            // e9ValTransBiz returns.
            String khhjbh = this.customerEnvUtil.getEnvironmentNumber(customerId, upgradePath);
            dataMap.put("khhjbh", khhjbh);
            buildBaseGroup(customerId, dataMap, isEdit, formItemMap, layoutList, user);
            // Demo records point at the system record through its id, read here from dataMap as
            // baseId.
            String baseId = Util.null2String(dataMap.get("id"));
            buildHisEnvGroup(baseId, isEdit, formItemMap, layoutList, groups, user);
            return WeaResult.success(weaForm);
        } else {
            // The message names the id when it parses above 0 and the customer id otherwise: id
            // "15" gives "id=15", while id "0" gives "customerId=" followed by the customer id.
            String errMsg = "不存在的客户记录" + ((Util.getLongValue(id) > 0L) ? "id=" + id : "customerId=" + customerId);
            throw new RuntimeException(errMsg);
        }
    }

    /**
     * Adds one form group for each demo record of baseId, newest id first, after the base group.
     * Rows whose systempath starts with "192.168." are skipped and get no group. Each kept row
     * gets group g2, g3 and so on, titled 客户环境 with a running number. Every item key gets the
     * group number as a suffix so that the shared formItemMap has no clashes: the second kept
     * row's database name is stored as dbname_3.
     */
    private void buildHisEnvGroup(String baseId, boolean isEdit, Map<String, WeaFormItem> formItemMap, List<List<WeaFormLayout>> layoutList, List<WeaFormGroup> groups, SimpleEmployee user) {
        String tenantKey4Im = user.getTenantKey4Im();
        Long employeeId = user.getEmployeeId();
        // baseId enters the SQL text through Util.getLongValue, so only a number is concatenated
        // into it.
        String sql = " select id              id,         systempath      systempath,         serverIpId      serverIpId,         dbname          dbname,         username        username,         password1       password,         installUpgrade  installUpgrade,         ptype           ptype,         usestatus       usestatus,         lastusepersonid lastusepersonid,         otherRemark     otherRemark,         systemPathId    systemPathId,         baseId          baseId,         lastUseDate     lastUseDate  from uf_CE_CustomerDemoRecord  where (              deleted = 0          or deleted is null      )    and baseId = '" + Util.getLongValue(baseId) + "'  and is_delete = 0  order by id desc ";
        this.logger.error("wangmingsql：{}", sql);
        List<Map<String, Object>> maps = this.cmDataQueryUtil.ebQueryList(sql);
        // Labels come from the field metadata of CusDemoRecordEntity; names with no matching field
        // are labelled in the switch below.
        List<FieldInfoVO> fieldInfoList = FieldUtil.getFieldInfoList(CusDemoRecordEntity.class);
        // accountNumber is not a column; its value is built from systempath by getAccountInfo.
        String[] showPropNames = new String[]{"id", "systempath", "serverIpId", "dbname", "username", "password", "installUpgrade", "ptype", "usestatus", "lastusepersonid", "lastUseDate", "accountNumber", "otherRemark"};
        List<String> showPropNameList = Arrays.asList(showPropNames);
        WeaFormItem weaFormItem = null;

        // Numbering starts at 1 because g1 belongs to the base group, and the number is
        // incremented before each use.
        int formGroupId = 1;
        for (Map<String, Object> dataMap : maps) {
            String systempath = Util.null2String(dataMap.get("systempath"));
            if (systempath.startsWith("192.168.")) {
                continue;
            }
            formGroupId++;
            groups.add(new WeaFormGroup("g" + formGroupId, "客户环境" + (formGroupId - 1)));

            for (String propName : showPropNameList) {
                // The first field whose property name equals propName supplies the label, found by
                // a linear search for every name of every row.
                Optional<FieldInfoVO> first = fieldInfoList.stream().filter(item -> item.getPropName().equals(propName)).findFirst();
                FieldInfoVO fieldInfoVO = null;
                List<WeaFormOption> options = null;
                if (first.isPresent()) {
                    fieldInfoVO = first.get();
                } else {
                    String val = "";
                    String desc = "";
                    // getAccountInfo runs for every name without a field, but only accountNumber
                    // uses the result; for an empty systempath that result is null, and dataMap
                    // then holds null for accountNumber.
                    String accountInfo = this.getAccountInfo(Util.null2String(dataMap.get("systempath")));
                    switch (propName) {
                        case "accountNumber":
                            desc = "账号";

                            val = accountInfo;
                            dataMap.put(propName, val);
                            break;
                    }

                    // A name without a field gets a FieldInfoVO built here, whose label stays
                    // empty unless the switch above set one.
                    fieldInfoVO = new FieldInfoVO();
                    fieldInfoVO.setPropName(propName);
                    fieldInfoVO.setFieldName(propName);
                    fieldInfoVO.setDesc(desc);
                }
                String val = Util.null2String(dataMap.get(propName));

                switch (propName) {
                    case "otherRemark":
                        weaFormItem = new WeaFormItem(WeaFormItemType.RICHTEXT);
                        weaFormItem.setValue(val);
                        break;
                    case "ptype":
                        val = Util.getIntegerPart(val) + "";
                        weaFormItem = new WeaFormItem(WeaFormItemType.SELECT);
                        options = new ArrayList();
                        WeaFormOption type1 = new WeaFormOption("1", "ecology");
                        WeaFormOption type2 = new WeaFormOption("2", "emobile");
                        options.add(type1);
                        options.add(type2);
                        weaFormItem.setOptions(options);
                        weaFormItem.setValue(val);
                        break;
                    case "lastusepersonid":
                        weaFormItem = broserFormItemUtil.getHrmResourceFormItem(val, tenantKey4Im, employeeId);
                        break;
                    case "id":
                        weaFormItem = new WeaFormItem(WeaFormItemType.INPUT);
                        weaFormItem.setValue(val);
                        break;
                    // The server column follows the same rule as the edit form: Chinese text is
                    // shown directly, and anything else is looked up through
                    // ceServerIPCominfo.getName.
                    case "serverIpId":
                        String serverIpId = Util.null2String(dataMap.get("serverIpId"));
                        weaFormItem = new WeaFormItem(WeaFormItemType.INPUT);
                        this.logger.info("serverIpId:{}", serverIpId);
                        if (Util.isChinese(serverIpId)) {
                            weaFormItem.setValue(serverIpId);
                        } else {
                            String serverIpName = this.ceServerIPCominfo.getName(serverIpId);
                            weaFormItem.setValue(serverIpName);
                        }

                        break;
                    default:
                        weaFormItem = new WeaFormItem(WeaFormItemType.INPUT);
                        weaFormItem.setValue(val);
                        break;
                }
                // The suffixed key is used both for the layout row and for the item, which ties
                // them together inside group g plus the number.
                String propName2 = propName + "_" + formGroupId;
                // isEdit is the same for every group and comes from getBaseInfoFormItem.
                weaFormItem.setReadOnly(!isEdit);
                List<WeaFormLayout> layouts = new ArrayList();
                WeaFormLayout layout = new WeaFormLayout(propName2, fieldInfoVO.getDesc(), "g" + formGroupId, new String[]{propName2});
                // Every label takes 7 span units of its row, the same as in buildBaseGroup.
                layout.setLabelSpan(7);
                layouts.add(layout);
                layoutList.add(layouts);
                formItemMap.put(propName2, weaFormItem);
            }
        }
    }

    public String getAccountInfo(String systempath) {
        if (com.zalmevel.seconddev.cm.util.StringUtils.isEmpty(systempath)) {
            return null;
        }
        String ipnum = systempath.replace(".", "");
        String textContent = "虚拟机帐号【用户名:test,密码:VM_PASSWORD_PREFIX" + ipnum + "】; 共享帐号【用户名:test,密码:SMB_PASSWORD_PREFIX" + ipnum + "】";
        return textContent;
    }

    /**
     * Fills group g1 with the system record, one row for each of the 26 names in showPropNames, in
     * their fixed order. Names that CusSysRecordEntity describes take their label from it and
     * their value from dataMap. The others get a label and a value built here, written back into
     * dataMap before the item is made. getWeaFormItem then picks the kind of item by name.
     */
    private void buildBaseGroup(String customerId, Map<String, Object> dataMap, boolean isEdit, Map<String, WeaFormItem> formItemMap, List<List<WeaFormLayout>> layoutList, SimpleEmployee user) {
        List<FieldInfoVO> fieldInfoList = FieldUtil.getFieldInfoList(CusSysRecordEntity.class);
        String tenantKey4Im = user.getTenantKey4Im();
        Long employeeId = user.getEmployeeId();
        String[] showPropNames = new String[]{"id", "customerId", "sysVersionId", "patchVersionId", "principalId", "upgradePackage", "isStandard", "osVersionId", "dbVersionId", "upgradePath", "khhjbh", "hisFilePath", "svnpath", "svnpathw", "gjrzhqwjlb", "asVersionId", "jdkVersionId", "startsysVersion", "startpatchVersion", "zbbahjmd5wj", "czsc", "isConfidential", "needSrc", "secUrl", "khhjcz", "baseRemark"};

        List<String> showPropNameList = Arrays.asList(showPropNames);
        // The id from getE9CustomerId is looked up once, before the loop, and used only for
        // khhjbh.
        String e9CustomerId = this.e9ValTransBiz.getE9CustomerId(customerId);
        String upgradePath = Util.null2String(dataMap.get("upgradePath"));
        String hisPathRule = Util.null2String(dataMap.get("hisPathRule"));
        WeaFormItem weaFormItem = null;
        for (String propName : showPropNameList) {
            Optional<FieldInfoVO> first = fieldInfoList.stream().filter(item -> item.getPropName().equals(propName)).findFirst();
            FieldInfoVO fieldInfoVO = null;
            List<WeaFormOption> options = null;
            if (first.isPresent()) {
                fieldInfoVO = first.get();
            } else {
                String val = "";
                String desc = "";

                // Six names have values built here. A name that is neither an entity field nor one
                // of these cases gets an empty label and whatever dataMap already held.
                switch (propName) {
                    case "khhjbh":
                        desc = "客户环境编号";

                        // The same rule as the environment number of the upgrade: the id followed
                        // by the first-letter form of upgradePath without its first character.
                        val = e9CustomerId + duoYinDictionary.getFirstLetter("".equals(upgradePath) ? "" : upgradePath.substring(1));
                        dataMap.put(propName, val);
                        break;
                    case "hisFilePath":
                        desc = "历史文件路径";

                        // hisPathRule is parsed with Util.getIntValue, and getHisEnvPath returns
                        // an empty string when no share path is known.
                        val = this.getHisEnvPath(Util.getIntValue(hisPathRule), upgradePath);
                        dataMap.put(propName, val);
                        break;
                    case "gjrzhqwjlb":
                        desc = "根据日志获取文件列表";

                        // gjrzhqwjlb, zbbahjmd5wj and khhjcz get only a label here; each of their
                        // values is set to empty text.
                        val = "";
                        dataMap.put(propName, val);
                        break;
                    case "zbbahjmd5wj":
                        desc = "总部备案环境MD5文件";

                        val = "";
                        dataMap.put(propName, val);
                        break;
                    case "czsc":
                        desc = "操作手册";

                        // The operating-manual entry is an HTML fragment with two links, which
                        // getWeaFormItem shows as rich text.
                        val = "<TD>操作手册</TD>\n" +
                                "                                    <!-- 备注 -->\n" +
                                "                                    <TD class=\"Field\">\n" +
                                "                                        <SPAN><a target='_blank'\n" +
                                "                        href=\"/docs/docs/DocDsp.jsp?id=2197831\">泛微客户环境对比工具操作说明</a></SPAN>\n" +
                                "                                        <SPAN>&nbsp;&nbsp;|&nbsp;&nbsp;</SPAN>\n" +
                                "                                        <SPAN><a target='_blank'\n" +
                                "                        href=\"/docs/docs/DocDspExt.jsp?id=2521160\">泛微自行开发备案操作说明</a></SPAN>\n" +
                                "                                    </TD>";
                        dataMap.put(propName, val);
                        break;
                    case "khhjcz":
                        desc = "客户环境操作";

                        val = "";
                        dataMap.put(propName, val);
                        break;
                }

                fieldInfoVO = new FieldInfoVO();
                fieldInfoVO.setPropName(propName);
                fieldInfoVO.setFieldName(propName);
                fieldInfoVO.setDesc(desc);
            }
            String val = Util.null2String(dataMap.get(propName));
            weaFormItem = getWeaFormItem(tenantKey4Im, employeeId, propName, val);
            // Items are read-only unless isEdit, which getBaseInfoFormItem passes in.
            weaFormItem.setReadOnly(!isEdit);
            List<WeaFormLayout> layouts = new ArrayList();
            WeaFormLayout layout = new WeaFormLayout(propName, fieldInfoVO.getDesc(), "g1", new String[]{propName});
            layout.setLabelSpan(7);
            layouts.add(layout);
            layoutList.add(layouts);
            formItemMap.put(propName, weaFormItem);
        }
    }

    /**
     * Chooses the kind of item from the property name. Flag names become a select with 1 for 是 and
     * 0 for 否, preset to the integer part of the value. Names that hold ids of customers, versions
     * or people become browser items from broserFormItemUtil, preset to the value. czsc becomes
     * rich text, and any other name a plain input. Paired names share a case, so patchVersionId
     * and startpatchVersion both use getPatchVerion.
     */
    private WeaFormItem getWeaFormItem(String tenantKey4Im, Long employeeId, String propName, String val) {
        WeaFormItem weaFormItem;
        List<WeaFormOption> options;
        int integerPart;
        switch (propName) {
            case "isStandard":
            case "isMonitor":
            case "isConfidential":
            case "isauth":
            case "needSrc":
            case "isMobile":
                // A stored flag is reduced to its integer part so that it matches the option keys
                // "1" and "0".
                integerPart = Util.getIntegerPart(val);
                weaFormItem = new WeaFormItem(WeaFormItemType.SELECT);
                options = new ArrayList();
                WeaFormOption type1 = new WeaFormOption("1", "是");
                WeaFormOption type2 = new WeaFormOption("0", "否");
                options.add(type1);
                options.add(type2);
                weaFormItem.setOptions(options);
                weaFormItem.setValue(integerPart + "");
                break;
            case "customerId":
                weaFormItem = broserFormItemUtil.getCustomerFormItem(val, tenantKey4Im, employeeId);
                break;
            case "dbVersionId":
            case "preDbVersionId":
                weaFormItem = broserFormItemUtil.getDBVersionFormItem(val, tenantKey4Im, employeeId);
                break;
            case "patchVersionId":
            case "startpatchVersion":
                weaFormItem = broserFormItemUtil.getPatchVerion(val, tenantKey4Im, employeeId);
                break;
            case "sysVersionId":
            case "startsysVersion":
                weaFormItem = broserFormItemUtil.getSysVersionFormItem(val, tenantKey4Im, employeeId);
                break;
            case "asVersionId":
                weaFormItem = broserFormItemUtil.getASVersionFormItem(val, tenantKey4Im, employeeId);
                break;
            case "jdkVersionId":
                weaFormItem = broserFormItemUtil.getJDKVersionFormItem(val, tenantKey4Im, employeeId);
                break;
            case "osVersionId":
                weaFormItem = broserFormItemUtil.getOSVersionFormItem(val, tenantKey4Im, employeeId);
                break;
            case "principalId":
                weaFormItem = broserFormItemUtil.getHrmResourceFormItem(val, tenantKey4Im, employeeId);
                break;
            case "czsc":
                weaFormItem = new WeaFormItem(WeaFormItemType.RICHTEXT);
                weaFormItem.setValue(val);
                break;
            default:
                weaFormItem = new WeaFormItem(WeaFormItemType.INPUT);
                weaFormItem.setValue(val);
                break;
        }
        return weaFormItem;
    }

    /**
     * Appends \历史文件\ecology to the share path that the rule resolves; a blank share path or a null
     * map gives an empty string. For the share path \\host\share the result is
     * \\host\share\历史文件\ecology.
     */
    private String getHisEnvPath(int hisPathRule, String upgradePath) {
        String sharePath = "";
        Map<String, String> resultMap = hisPathUtil.getHisEnvPath(hisPathRule, upgradePath);
        if (resultMap != null) {
            sharePath = resultMap.get("sharePath");
            if (StringUtils.isNotBlank(sharePath)) {
                sharePath = sharePath + "\\历史文件\\ecology";
            } else {
                return "";
            }
        }
        return sharePath;
    }

    private void getCusEnvInfo(String baseId) {
    }

    /**
     * Returns false for every user, so the mode parameter of getBaseInfoFormItem never turns
     * editing on.
     */
    private boolean checkEditRight(SimpleEmployee user) {
        return false;
    }

    /**
     * Lists the update-package history through cusSysRecordService, paged by pageNum and pageSize,
     * each falling back to 1. Any failure returns the generic error code, not the exception
     * message.
     */
    @GetMapping({"/getUpInfo"})
    public WeaResult getUpInfo(@RequestParam Map<String, Object> params) {
        try {
            this.logger.info("params:{}", params);
            String num = Util.null2String(params.get("pageNum"));
            String size = Util.null2String(params.get("pageSize"));
            Long pageNum = Util.getLongValue(num, 1L);
            Long pageSize = Util.getLongValue(size, 1L);
            this.logger.info("params:{}", params);
            SimpleEmployee simpleEmployee = (SimpleEmployee) UserContext.getCurrentUser();
            WeaTable weaTable = new WeaTable();
            weaTable.setPageUid("uf_CE_NonstandardCustomer");
            weaTable.getColumns().add(new WeaTableColumn("提供日期", "supplyDate", "10%"));
            weaTable.getColumns().add(new WeaTableColumn("创建人", "createrName", "10%"));
            weaTable.getColumns().add(new WeaTableColumn("升级包", "docName", "10%"));
            weaTable.getColumns().add(new WeaTableColumn("升级操作人", "updaterName", "10%"));
            weaTable.getColumns().add(new WeaTableColumn("预计升级时间", "expectDate", "10%"));
            weaTable.getColumns().add(new WeaTableColumn("实际完成实际", "updateDate", "10%"));
            weaTable.getColumns().add(new WeaTableColumn("工时", "days", "10%"));
            weaTable.getColumns().add(new WeaTableColumn("状态", "status", "10%"));
            weaTable.getColumns().add(new WeaTableColumn("升级类型", "updateType", "10%"));
            Page page = weaTable.getPage(pageNum, pageSize);
            String tenantKey4Im = simpleEmployee.getTenantKey4Im();
            Page datals = cusSysRecordService.getUpInfolistRecords(page, params, tenantKey4Im, simpleEmployee);
            List dataLst = null;
            // A failure while reading the records leaves dataLst null, and the table is then given
            // null as its data.
            try {
                dataLst = datals.getRecords();
            } catch (Exception e) {

            }
            weaTable.setDisplayData(dataLst);
            weaTable.setData(dataLst);
            weaTable.setCurrent(pageNum);
            weaTable.setPageSize(pageSize);
            weaTable.setModule("cm");
            // The total is taken from the page passed to the service, so that page object has to
            // be filled by the service for the count to show.
            weaTable.setTotal(page.getTotal());
            weaTable.setDisplayData(dataLst);
            weaTable.setModule("cm");
            return WeaResult.success(weaTable);
        } catch (Exception e) {
            this.logger.error("e", e);
            return WeaResult.fail(WeaResultCodeEnum.ERROR);
        }
    }

    /**
     * Collects contact details for the customer's latest update request. The newest undeleted
     * uf_CE_CustomerUpdateRecord by supplyDate gives a requestid, which requestIdUtil turns into
     * the data id of an fto_49 workflow row. Without a requestid the result map stays empty. The
     * updaterId entry holds the name returned by getHrmEmployeeName, not an id.
     */
    @GetMapping({"/getUpInfoFrom"})
    public WeaResult getUpInfoFrom(@RequestParam Map<String, Object> params) {
        SimpleEmployee user = (SimpleEmployee) UserContext.getCurrentUser();
        String tenantKey = user.getTenantKey4Im();

        try {

            Map<String, Object> resMap = new HashMap();
            // A missing customerId parameter becomes the text "null" through the string
            // concatenation, and that text matches no row.
            String customerId = params.get("customerId") + "";
            String requestid = "";
            String updaterId = "";
            String contacter = "";
            String contactPhone = "";
            String linkMode = "";


            // Ordering by supplyDate descending with limit 1 keeps only the most recent record.
            String querySQL = "select requestid from uf_CE_CustomerUpdateRecord where (deleted = 0 or deleted is null) and customerId=? order by supplyDate desc limit 1";
            Map<String, Object> dataMap = cmDataQueryUtil.ebQueryOne(querySQL, new Object[]{customerId});
            if (MapUtils.isNotEmpty(dataMap)) {
                requestid = Util.null2String(dataMap.get("requestid") + "");
            }
            if (!requestid.equals("")) {
                String dataId = this.requestIdUtil.getDataId(requestid);
                // The data id enters the SQL as a long through Util.getLongValue.
                querySQL = "select duorenliziyuan2,desc8 from fto_49 t1  where id=" + Util.getLongValue(dataId);
                dataMap = cmDataQueryUtil.workflowQueryOne(querySQL);
                String contacterId = "";
                if (MapUtils.isNotEmpty(dataMap)) {
                    long duorenliziyuan2 = Util.getLongValue(dataMap.get("duorenliziyuan2") + "");

                    linkMode = Util.null2String(dataMap.get("desc8"));

                    resMap.put("linkMode", linkMode);
                    this.logger.info("duorenliziyuan2:{},linkMode:{}", duorenliziyuan2, linkMode);
                    updaterId = this.hrmCommonRpcUtil.getHrmEmployeeName(duorenliziyuan2);
                    resMap.put("updaterId", updaterId);
                }

                // The contact is looked up by the customer id as a long; when there is no contact,
                // both contact fields are returned empty.
                SimpleContact simpleContact = crmRemoteContactService.getContactByCustomerIds(tenantKey, Util.getLongValue(customerId));
                if (simpleContact != null) {
                    contacter = simpleContact.getUsername();
                    contactPhone = simpleContact.getTelephone();
                }
                resMap.put("contacter", contacter);
                resMap.put("contactPhone", contactPhone);
            }
            return WeaResult.success(resMap);
        } catch (Exception e) {
            this.logger.error("e", e);
            return WeaResult.fail(WeaResultCodeEnum.ERROR);
        }
    }

    /**
     * Lists a customer's function modules in two side-by-side sets of four columns, where the keys
     * of the second set end in 1. The query page comes from weaTable.getPage() without arguments,
     * so pageNum and pageSize only label the returned table and do not reach the service.
     */
    @GetMapping({"/getFuncInfo"})
    public WeaResult getFuncInfo(@RequestParam Map<String, Object> params) {
        try {
            String num = Util.null2String(params.get("pageNum"));
            String size = Util.null2String(params.get("pageSize"));
            Long pageNum = Util.getLongValue(num, 1L);
            Long pageSize = Util.getLongValue(size, 1L);
            this.logger.info("params:{}", params);
            SimpleEmployee simpleEmployee = (SimpleEmployee) UserContext.getCurrentUser();
            WeaTable weaTable = new WeaTable();
            weaTable.setPageUid("uf_CE_NonstandardCustomer");
            weaTable.getColumns().add(new WeaTableColumn("所属模块", "sysModuleName", "10%"));
            weaTable.getColumns().add(new WeaTableColumn("是否购买", "sfgm", "10%"));
            weaTable.getColumns().add(new WeaTableColumn("编号", "number", "10%"));
            weaTable.getColumns().add(new WeaTableColumn("名称", "name", "10%"));
            weaTable.getColumns().add(new WeaTableColumn("所属模块", "sysModuleName1", "10%"));
            weaTable.getColumns().add(new WeaTableColumn("是否购买", "sfgm1", "10%"));
            weaTable.getColumns().add(new WeaTableColumn("编号", "number1", "10%"));
            weaTable.getColumns().add(new WeaTableColumn("名称", "name1", "10%"));
            Page page = weaTable.getPage();
            String tenantKey4Im = simpleEmployee.getTenantKey4Im();
            Page datals = cusSysRecordService.getFuncInfolistRecords(page, params, tenantKey4Im, simpleEmployee);
            List dataLst = datals.getRecords();
            weaTable.setDisplayData(dataLst);
            weaTable.setData(dataLst);
            weaTable.setCurrent(pageNum);
            weaTable.setPageSize(pageSize);
            weaTable.setModule("cm");
            weaTable.setTotal(page.getTotal());
            return WeaResult.success(weaTable);
        } catch (Exception e) {
            this.logger.error("e", e);
            return WeaResult.fail(WeaResultCodeEnum.ERROR);
        }
    }

    /**
     * Lists the customer's update operations, paged by the current and pageSize parameters, each
     * defaulting to 1. An empty orgId list is put into params before the service call, so the
     * service always receives that key. Failures return the generic error code.
     */
    @GetMapping({"/getFileInfo"})
    public WeaResult getFileInfo(@RequestParam Map<String, Object> params) {
        try {
            this.logger.info("listCustomerOperateRecordparams:{}", params);
            SimpleEmployee simpleEmployee = (SimpleEmployee) UserContext.getCurrentUser();
            WeaTable weaTable = new WeaTable();
            weaTable.setPageUid("uf_CE_CustomerUpdateOperate");
            weaTable.getColumns().add(new WeaTableColumn("升级包编号/文档", "docName", "10%"));
            weaTable.getColumns().add(new WeaTableColumn("升级内容", "updateContent", "10%"));
            weaTable.getColumns().add(new WeaTableColumn("相关流程", "requestName", "10%"));
            weaTable.getColumns().add(new WeaTableColumn("流程申请人", "requestCreatorName", "10%"));
            weaTable.getColumns().add(new WeaTableColumn("相关QC", "qc2", "10%"));
            weaTable.getColumns().add(new WeaTableColumn("开发人", "developerName", "10%"));
            weaTable.getColumns().add(new WeaTableColumn("状态", "status", "10%"));
            weaTable.getColumns().add(new WeaTableColumn("打包时间", "lastDate", "10%"));
            weaTable.getColumns().add(new WeaTableColumn("打包人", "lastOperatorName", "10%"));
            String num = Util.null2String(params.get("current"));
            String size = Util.null2String(params.get("pageSize"));
            Long pageNum = Util.getLongValue(num, 1L);
            Long pageSize = Util.getLongValue(size, 1L);
            Page page = weaTable.getPage(pageNum, pageSize);
            page.setSearchCount(true);
            // current is parsed again and applied only when positive; pageSize is applied again
            // only when positive, which after the default of 1 holds unless a non-positive size
            // was sent.
            int current = Util.getIntValue(Util.null2String(params.get("current")));
            if (current > 0) {
                page.setCurrent((long) current);
            }

            if (pageSize > 0L) {
                page.setSize(pageSize);
            }

            List<Long> orgIds = new ArrayList();
            String tenantKey4Im = simpleEmployee.getTenantKey4Im();
            params.put("orgId", orgIds);
            Page datals = cusSysRecordService.getFileInfolistRecords(page, params, tenantKey4Im, simpleEmployee);
            List dataLst = datals.getRecords();
            weaTable.setDisplayData(dataLst);
            weaTable.setData(dataLst);
            weaTable.setCurrent(pageNum);
            weaTable.setPageSize(pageSize);
            weaTable.setModule("cm");
            weaTable.setTotal(page.getTotal());
            return WeaResult.success(weaTable);
        } catch (Exception e) {
            this.logger.error("e", e);
            return WeaResult.fail(WeaResultCodeEnum.ERROR);
        }
    }

    /**
     * Changes the status of update operations in uf_CE_CustomerUpdateOperate by operation. delAll
     * and delSelect set status 3, and any other value changes one row and, for status 2 or 3, runs
     * a restore in the background. Changes are written to the operate log through
     * updateUtil.writeOperateLog, with operate type 3 for the two delete operations. Exceptions
     * are logged and answered with a failure.
     */
    @GetMapping({"/fileOperation"})
    public WeaResult fileOperation(@RequestParam Map<String, Object> dataMap) {
        try {
            // The null check guards only the log line.
            if (dataMap != null) {
                this.logger.error("FileOperation-dataMap:{}", JSONObject.toJSONString(dataMap));
            }

            SimpleEmployee user = (SimpleEmployee) UserContext.getCurrentUser();
            String ip = IPUtil.getLocalIp();
            String userid = user.getEmployeeId() + "";
            String operation = Util.null2String(dataMap.get("operation"));
            String customerId = Util.null2String(dataMap.get("customerId"));
            // delAll logs only the one row that ebQueryOne returns among rows not yet in status 3,
            // then sets status 3 on every row of the customer.
            if (operation.equals("delAll")) {
                String sql = "SELECT id FROM uf_CE_CustomerUpdateOperate WHERE customerId1 = ? AND status <> 3";
                Map<String, Object> map = this.cmDataQueryUtil.ebQueryOne(sql, new Object[]{customerId});
                String operatetype = "3";
                String status = "3";

                if (map != null) {
                    String id = map.get("id") + "";
                    this.updateUtil.writeOperateLog(userid, ip, id, operatetype, status, user);
                }

                sql = "UPDATE uf_CE_CustomerUpdateOperate SET status = 3 WHERE customerId1 = ? ";
                this.cmDataQueryUtil.ebExecute(sql, new Object[]{customerId});
                return WeaResult.success("修改完成!");
            } else if (operation.equals("delSelect")) {
                String selectedIds = Util.null2String(dataMap.get("selectedIds"));
                // Each comma-separated id is logged on its own and then bound to its own
                // placeholder: "4,9" gives "in(?,?)" with 4 and 9 as parameters. An empty
                // selectedIds still splits into one empty id.
                String[] selectedIdsarr = selectedIds.split(",");
                String operatetype = "3";
                String status = "3";

                for (String selectedId : selectedIdsarr) {
                    this.updateUtil.writeOperateLog(userid, ip, selectedId, operatetype, status, user);
                }

                // 每个选中的id绑定一个占位符
                String placeholders = String.join(",", Collections.nCopies(selectedIdsarr.length, "?"));
                String sql = "UPDATE uf_CE_CustomerUpdateOperate SET status = 3 WHERE id in(" + placeholders + ") ";
                this.cmDataQueryUtil.ebExecute(sql, (Object[]) selectedIdsarr);
                return WeaResult.success("修改完成!");
            } else {
                // The single-row path starts from the id parameter; a non-empty docid replaces it
                // with the first row for that document in status 0 or 1.
                String id = Util.null2String(dataMap.get("id"));
                String docid = Util.null2String(dataMap.get("docid"));
                String sql = "";
                String oldstatus = "1";
                // The uuid ties this request to the uf_LoopCheck row that is written when the work
                // ends.
                String uuid = UUID.randomUUID().toString();
                if (!docid.equals("")) {
                    sql = "SELECT id,status FROM uf_CE_CustomerUpdateOperate WHERE docId = ? and status in(0,1)";
                    Map<String, Object> map = this.cmDataQueryUtil.ebQueryOne(sql, new Object[]{docid});
                    // With a docid but no row in status 0 or 1, a uf_LoopCheck row with msg "0" is
                    // written at once and an empty success is returned, so no status changes.
                    if (map == null) {
                        Map<String, String> fieldNameValueMap = new HashMap();
                        String tableName = "uf_LoopCheck";
                        String tenantKey4Im = user.getTenantKey4Im();
                        fieldNameValueMap.put("msg", "0");
                        fieldNameValueMap.put("uuid", uuid);
                        this.cmRemoteSimpleDataService.insertRecord(user.getId(), tenantKey4Im, fieldNameValueMap, tableName);
                        return WeaResult.success("");
                    }

                    id = Util.null2String(map.get("id"));
                    oldstatus = Util.null2String(map.get("status"));
                }

                // The requested status decides the stored value and the log type: "2" stores 4
                // with type 2, "3" stores 5 with type 3, and any other status, such as "1", is
                // stored as sent with type 2.
                String status = Util.null2String(dataMap.get("status"));
                String operatetype = "2";
                String type = status;
                if (status.equals("2")) {
                    operatetype = "2";
                    type = "4";
                }

                if (status.equals("3")) {
                    operatetype = "3";
                    type = "5";
                }

                sql = "update uf_CE_CustomerUpdateOperate set status= ?  where id = ?";
                this.logger.info("cmsql:{},status:{}", sql, status);
                // The result map of ebExecute is read at the end, where its status entry has to
                // equal "OK" for the change to be logged.
                Map<String, Object> execute = this.cmDataQueryUtil.ebExecute(sql, new Object[]{type, id});
                // Only statuses 2 and 3 start a restore, and the stored 4 or 5 stays until the
                // thread gets a "0" answer.
                if (status.equals("2") || status.equals("3")) {
                    String id_f = id;
                    String status_f = status;
                    String userid_f = userid;
                    String oldstatus_f = oldstatus;
                    String operatetype_f = operatetype;
                    Thread t = new Thread(new Runnable() {
                        public void run() {
                            try {
                                CustomerSysRecordController.this.logger.info("id_f:{},status_f:{},userid_f:{},ip:{},uuid:{}", new Object[]{id_f, status_f, userid_f, ip, uuid});
                                // doRestore receives the requested status, not the stored one, and
                                // its answer is trimmed so that surrounding whitespace does not
                                // hide a "0".
                                String msg = Util.null2String(CustomerSysRecordController.this.restoreUtil.doRestore(id_f, status_f, userid_f, ip, uuid));
                                msg = msg.trim();
                                Map<String, String> fieldNameValueMap = new HashMap();
                                String tableName = "uf_LoopCheck";
                                String tenantKey4Im = user.getTenantKey4Im();
                                fieldNameValueMap.put("msg", msg);
                                fieldNameValueMap.put("uuid", uuid);

                                // A failed uf_LoopCheck insert is logged but does not stop the
                                // status update below.
                                try {
                                    CustomerSysRecordController.this.cmRemoteSimpleDataService.insertRecord(user.getId(), tenantKey4Im, fieldNameValueMap, tableName);
                                } catch (Exception e) {
                                    CustomerSysRecordController.this.logger.error("Exception:{}", e);
                                }

                                // On "0" the row moves from 4 or 5 to operatetype_f, which is 2 or
                                // 3; any other answer leaves the interim value in place.
                                if (msg.equals("0")) {
                                    CustomerSysRecordController.this.logger.error("operatetype_f:{}", operatetype_f);
                                    String sql = "update uf_CE_CustomerUpdateOperate set status= ? where id = ? ";
                                    CustomerSysRecordController.this.cmDataQueryUtil.ebExecute(sql, new Object[]{operatetype_f, id_f});
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    t.start();
                    WeaResult.success("成功");
                }

                // Both branches answer with a success, and only the message shows whether the
                // update returned OK.
                if (execute.get("status").equals("OK")) {
                    this.updateUtil.writeOperateLog(userid, ip, id, operatetype, status, user);
                    return WeaResult.success("修改完成!");
                } else {
                    return WeaResult.success("修改失败!");
                }
            }
        } catch (Exception e) {
            this.logger.error("wangming:{}", e);
            return WeaResult.fail("修改失败");
        }
    }

    /**
     * Reports on a restore for one update operation. isEnd is "0" when the operation's status is 2
     * or 3 and "1" for any other status, and msg holds the answer of RestoreCheck.jsp for the
     * given line. The FTP host and the two directory parts are derived from the customer's history
     * share path. Exceptions are only logged or printed, and whatever resMap holds at that point
     * is returned as a success.
     */
    @GetMapping({"/restoreResult"})
    public WeaResult restoreResult(@RequestParam Map<String, Object> dataMap) {
        HashMap<String, Object> resMap = new HashMap();
        String msg = "";
        try {
            String id = Util.null2String(dataMap.get("id"));
            String line = Util.null2String(dataMap.get("line"));
            String sql = "SELECT packageNumber,customerId1 customerId,status FROM uf_CE_CustomerUpdateOperate  WHERE id = ?";
            Map<String, Object> map = this.cmDataQueryUtil.ebQueryOne(sql, new Object[]{id});
            String packageNumber = "";
            String upgradePath = "";
            String customerId = "";
            if (map != null) {
                packageNumber = Util.null2String(map.get("packageNumber"));
                customerId = Util.null2String(map.get("customerId"));
                int status = Util.getIntegerPart(map.get("status"));
                if (status != 2 && status != 3) {
                    resMap.put("isEnd", "1");
                } else {
                    resMap.put("isEnd", "0");
                }

                sql = "SELECT upgradePath1 upgradePath FROM uf_CE_CustomerSystemRecord WHERE customerId1 = ? and (deleted1 = 0 or deleted1 is null )  and is_delete = 0";
                Map<String, Object> map1 = this.cmDataQueryUtil.ebQueryOne(sql, new Object[]{customerId});
                // A missing system record leaves map1 null and makes this read throw; the outer
                // catch logs it, and resMap keeps only isEnd.
                upgradePath = Util.null2String(map1.get("upgradePath"));
            }

            // Without an operation row, customerId and upgradePath stay empty, and the rule is
            // looked up for an empty customer id.
            int hisPathRuleId = this.hisPathUtil.getRuleIdByCustomerId(customerId);
            Map<String, String> hisPathMap = this.hisPathUtil.getHisEnvPath(hisPathRuleId, upgradePath);
            String sharePath = hisPathMap.get("sharePath");
            String ftpHost = hisPathMap.get("ftpHost");
            // The relative path starts one character after the host name: for the share path
            // \\h1\a\b\c and host h1 it is a\b\c, which becomes a/b/c, so shareDir1 is a and
            // shareDir2 is /b/c.
            String shareRelativepath = sharePath.substring(sharePath.indexOf(ftpHost) + ftpHost.length() + 1);
            shareRelativepath = shareRelativepath.replace("\\", "/");
            String shareDir1 = shareRelativepath.split("/")[0];
            String shareDir2 = shareRelativepath.substring(shareDir1.length());
            Map<String, Object> map1 = new HashMap();
            map1.put("packnum", packageNumber);
            map1.put("upgradePath", upgradePath);
            map1.put("ftpHost", ftpHost);
            map1.put("shareDir1", shareDir1);
            map1.put("shareDir2", shareDir2);
            map1.put("line", line);
            String localurl = CmConstants.localpublicurl;
            String url = localurl + "/apply/cs/restore/RestoreCheck.jsp";

            try {
                this.logger.error("cmmap1{}", JSON.toJSONString(map1));
                msg = Util.null2String(this.restoreUtil.sendPost(url, map1));
                resMap.put("msg", msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            this.logger.error("wangming:{}", e);
        }

        return WeaResult.success(resMap);
    }

    /**
     * Handles customer key requests by operation. getkeyinfo reports the key stored in
     * uf_customerkey against the latest label taken from the customer's upgrade package.
     * operatekey either reads version data or checks that a key row exists. Any other operation
     * returns null instead of a WeaResult.
     */
    @PostMapping({"/customerRecordKeyOperation"})
    public WeaResult customerRecordKeyOperation(@RequestParam Map<String, Object> requestMap) {
        try {
            this.logger.info("requestMap:{}", JSONObject.toJSONString(requestMap));
            String operation = requestMap.get("operation") + "";
            if (operation.equals("getkeyinfo")) {
                String customerId = requestMap.get("customerId") + "";
                String cuskey_status = "0";
                String cuskey_order = "0";
                String cuskey_startdate = "-1";
                String keylabel = "";
                String latestlabel = "";

                try {
                    JSONObject json = new JSONObject();
                    json.put("customerid", customerId);
                    json.put("operation", "generatekeyGetorder");
                    String customername106 = "";
                    String sql = "select upgradePath1 upgradePath,upgradePackag1 upgradePackage from uf_CE_CustomerSystemRecord where  (deleted1=0 or deleted1 is null ) and is_delete = 0 and customerId1= ?";
                    Map<String, Object> rs4 = this.cmDataQueryUtil.ebQueryOne(sql, new Object[]{customerId});
                    if (rs4 != null) {
                        customername106 = rs4.get("upgradePath") + "";
                        String upgradePackage = Util.null2String(rs4.get("upgradePackage"));
                        json.put("customername106", URLEncoder.encode(customername106, "UTF-8"));
                        if (!upgradePackage.equals("")) {
                            String templabel = "";
                            // The latest label is the text after the last '-' of the upgrade
                            // package: "pkg-012" gives "012", a package with no '-' gives "000",
                            // and an empty package leaves the label empty.
                            if (upgradePackage.lastIndexOf("-") != -1) {
                                latestlabel = upgradePackage.substring(upgradePackage.lastIndexOf("-") + 1, upgradePackage.length());
                            } else {
                                latestlabel = "000";
                            }
                        }
                    }

                    JSONObject jsonObject = new JSONObject();
                    cuskey_status = Util.null2String(jsonObject.getString("status"), "0");
                    if ("1".equalsIgnoreCase(cuskey_status)) {
                        cuskey_order = Util.null2String(jsonObject.getString("cusorder"), "0");
                    } else if ("2".equalsIgnoreCase(cuskey_status)) {
                        cuskey_startdate = Util.null2String(jsonObject.getString("startdate"), "-1");
                    }
                } catch (Exception e) {
                    throw new RuntimeException("JSON数据解析异常：" + e);
                }

                String keyFileName = "";
                String operatortime = "";
                int passMin = 0;
                int status = 0;
                String sql = "select * from uf_customerkey where customerid = ? ";
                Map<String, Object> map = this.cmDataQueryUtil.ebQueryOne(sql, new Object[]{customerId});
                if (map != null) {
                    keyFileName = Util.null2String(map.get("filename"));
                    operatortime = Util.null2String(map.get("operatordate") + " " + map.get("operatortime"));
                    String labelStr = Util.null2String(map.get("keylabel"));
                    status = Util.getIntValue(map.get("status") + "");
                    Date now = new Date();
                    if (!"-1".equals(cuskey_startdate)) {
                        // passMin is the number of whole minutes since cuskey_startdate, taken as
                        // milliseconds, and stays 0 while the start date keeps its default of -1.
                        passMin = (int) ((now.getTime() - Long.parseLong(cuskey_startdate)) / 1000L / 60L);
                    }

                    // A non-zero multiple of 20 is raised by one, so 40 becomes 41 and 0 stays 0.
                    if (passMin != 0 && passMin % 20 == 0) {
                        ++passMin;
                    }

                    if (status == 0) {
                        try {
                            JSONObject json = new JSONObject();
                            json.put("customerid", customerId);
                            json.put("keylabel", latestlabel);
                            json.put("operation", "generatekey2Result");
                            String customername106 = "";
                            sql = "select upgradePath1 upgradePath from uf_CE_CustomerSystemRecord where (deleted1 = 0 or deleted1 is null) and is_delete = 0 and customerId1 = ? ";
                            Map<String, Object> map1 = this.cmDataQueryUtil.ebQueryOne(sql, new Object[]{customerId});
                            if (map1 != null) {
                                customername106 = map1.get("upgradePath") + "";
                                json.put("customername106", customername106);
                            }

                            Object o3 = null;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // The key row is read again after the status-0 branch, and its values replace
                    // the ones read above.
                    sql = "select  *  from uf_customerkey where customerid = ? ";
                    Map<String, Object> map1 = this.cmDataQueryUtil.ebQueryOne(sql, new Object[]{customerId});
                    if (map1 != null) {
                        keyFileName = Util.null2String(map1.get("filename"));
                        status = Util.getIntValue(map1.get("status") + "");
                        labelStr = Util.null2String(map1.get("keylabel"));
                    }

                    // The label is left-padded to three characters: "7" gives "007", "12" gives
                    // "012", longer labels stay as they are, and an empty label or "0" gives
                    // "000".
                    if (!labelStr.equals("") && !labelStr.equals("0")) {
                        if (labelStr.length() == 1) {
                            keylabel = "00" + labelStr;
                        } else if (labelStr.length() == 2) {
                            keylabel = "0" + labelStr;
                        } else {
                            keylabel = labelStr;
                        }
                    } else {
                        keylabel = "000";
                    }
                }

                // The comparison is on text, so it orders labels numerically only when both have
                // the same length, for example "007" against "012" counts as expired. Without a
                // key row keylabel stays empty, so any non-empty latest label marks it expired,
                // while an empty latest label never does.
                boolean isExpried = keylabel.compareTo(latestlabel) < 0;
                JSONObject result = new JSONObject();
                result.put("cuskey_status", cuskey_status);
                result.put("passMin", passMin);
                result.put("cuskey_order", cuskey_order);
                result.put("operatortime", operatortime);
                result.put("keyFileName", keyFileName);
                result.put("latestlabel", latestlabel);
                result.put("isExpried", isExpried);
                result.put("keystatus", status);
                result.put("keylabel", keylabel);
                return WeaResult.success(result);
            } else if (!"operatekey".equals(operation)) {
                return null;
            } else {
                JSONObject result = new JSONObject();
                // This branch reads the lowercase customerid parameter, while getkeyinfo reads
                // customerId.
                String customerid = Util.null2String(requestMap.get("customerid"));
                int needUpdate = Util.getIntValue(requestMap.get("needUpdate") + "", 0);

                try {
                    // With needUpdate 1, the system and patch versions of the customer's record
                    // are read and status "0" is returned at once.
                    if (needUpdate == 1) {
                        String keylabel = Util.null2String(requestMap.get("keylabel"));
                        String keyoperation = Util.null2String(requestMap.get("keyoperation"));
                        JSONObject json = new JSONObject();
                        json.put("customerid", customerid);
                        json.put("keylabel", keylabel);
                        json.put("operation", keyoperation);
                        String customername106 = "";
                        String sysVersion = "";
                        String patchVersion = "";
                        String description = "";
                        String sql = "select  t1.upgradePath1 upgradePath,  t2.name1 sysVersion,  t3.name1 patchVersion,  t3.description " + "from  uf_CE_CustomerSystemRecord t1  left join uf_CE_SysVersion t2 on t1.sysVersionId1 = t2.id  left join uf_CE_PatchVersion t3 on t1.patchVersionI1 = t3.id where t1.deleted1 = 0 and t1.customerId1= ? ";
                        this.logger.info("sql:{}", sql);
                        Map<String, Object> map = this.cmDataQueryUtil.ebQueryOne(sql, new Object[]{customerid});
                        if (map != null) {
                            customername106 = map.get("upgradePath") + "";
                            sysVersion = Util.null2String(map.get("sysVersion"));
                            patchVersion = Util.null2String(map.get("patchVersion"));
                            description = Util.null2String(map.get("description"));
                            json.put("customername106", customername106);
                        }

                        json.put("description", description);
                        json.put("sysVersion", sysVersion);
                        json.put("patchVersion", patchVersion);
                        result.put("status", "0");
                        return WeaResult.success(result);
                    }

                    String sql = "select * from uf_customerkey where customerid = ? ";
                    Map<String, Object> map = this.cmDataQueryUtil.ebQueryOne(sql, new Object[]{customerid});
                    // Without needUpdate, the answer only says whether a key row exists: status
                    // "0" with an empty message, or status "1" with 未生成key.
                    if (map != null) {
                        String imagefileid = Util.null2String(map.get("imagefileid"));
                        SimpleEmployee user = (SimpleEmployee) UserContext.getCurrentUser();
                        result.put("status", "0");
                        result.put("msg", "");
                    } else {
                        result.put("status", "1");
                        result.put("msg", "未生成key");
                    }

                    return WeaResult.success(result);
                } catch (Exception e) {
                    result.put("status", "1");
                    result.put("msg", "操作出错，请联系开发人员");
                    result.put("errmsg", e.getMessage());
                    e.printStackTrace();
                    return WeaResult.success(result);
                }
            }
        } catch (Exception e) {
            this.logger.error("Exception:{}", e);
            return WeaResult.fail(e.getMessage());
        }
    }

    /**
     * Creates an SVN repository for a customer through CreateSvn.jsp and stores the returned paths
     * on the system record. It refuses when the customer id is empty, when the record has no
     * upgrade path, or when taskQueryBiz counts any VSS project for the path. Failures answer with
     * WeaResult.fail carrying infojson text with isok "1" and a message, and success returns
     * infojson with isok "0".
     */
    @PostMapping({"/createSvn"})
    public WeaResult createSvn(@RequestParam Map<String, Object> requestMap) {
        SimpleEmployee user = (SimpleEmployee) UserContext.getCurrentUser();

        try {
            JSONObject infojson = new JSONObject();
            String customerId = Util.null2String(requestMap.get("customerId"));
            String type = Util.null2String(requestMap.get("type"));
            if (customerId.equals("")) {
                infojson.put("isok", "1");
                infojson.put("msg", "recordid为空！");
                return WeaResult.fail(infojson.toString());
            } else {
                String upgradePath = "";
                Object[] params = new Object[]{customerId};
                String sql = "select upgradePath1 upgradePath,customerId1 customerId from uf_CE_CustomerSystemRecord where customerId1= ?  and  (deleted1 = 0 or deleted1 is null) and is_delete = 0";
                Map<String, Object> rs = this.cmDataQueryUtil.ebQueryOne(sql, params);
                if (rs != null) {
                    upgradePath = Util.null2String(rs.get("upgradePath"));
                    // customerId is replaced by the record's own value, which later becomes the
                    // Long passed to taskQueryBiz and the key of the final update.
                    customerId = Util.null2String(rs.get("customerId"));
                }

                if (upgradePath.equals("")) {
                    infojson.put("isok", "1");
                    infojson.put("msg", "upgradePath为空！");
                    return WeaResult.fail(infojson.toString());
                } else {
                    String rel_upgradePath = upgradePath;
                    // Type "1" targets the mobile repository by appending Mobile to the path, so
                    // "abc" becomes "abcMobile", and this adjusted path is sent both to
                    // taskQueryBiz and to the page.
                    upgradePath = type.equals("1") ? upgradePath + "Mobile" : upgradePath;
                    String createDate = TimeUtil.getCurrentDateString();
                    String createTime = TimeUtil.getOnlyCurrentTimeString();
                    int qccount = -1;
                    JSONObject customerData = taskQueryBiz.getCustomDevTimes(user.getTenantKey4Im(), Long.valueOf(customerId), upgradePath);
                    this.logger.info("JSONObject:{}", JSON.toJSONString(customerData));
                    JSONObject jsonObject = customerData.getJSONObject("mainTable");
                    // num is read as text from mainTable with a default of 0, and any positive
                    // count blocks creation.
                    qccount = Util.getIntValue((String) jsonObject.get("num"), 0);
                    // 该客户存在未迁移的VSS项目时不能直接创建SVN
                    if (qccount > 0) {
                        infojson.put("isok", "1");
                        infojson.put("msg", "创建SVN仓库失败,该客户已有VSS项目还未迁移不能直接创建SVN，请联系配置管理部进行迁移！");
                        return WeaResult.fail(infojson.toString());
                    } else {
                        String localurl = CmConstants.localpublicurl;
                        // The request carries the per-user key and its derived text, as in the
                        // upgrade call of customerDemoRecordOperation.
                        long encryptKey = this.encrypt.getUniqueKey(user);
                        String encryptText = Encrypt.getEncryptText(encryptKey);
                        Map<String, Object> map = new HashMap();
                        map.put("upgradePath", upgradePath);
                        map.put("encryptKey", encryptKey);
                        map.put("encryptText", encryptText);
                        String url = localurl + "/apply/cs/createSvn/CreateSvn.jsp";
                        String msgsvn = "";

                        try {
                            this.logger.info("upgradePath:{}", upgradePath);
                            // A failed post is only printed and leaves msgsvn empty, so the JSON
                            // parsing below decides what happens next.
                            msgsvn = Util.null2String(this.upgradeUtil.sendPost(url, map));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        cn.hutool.json.JSONObject msgjson = new cn.hutool.json.JSONObject(msgsvn);
                        this.logger.info("msgjson:{}", JSON.toJSONString(msgjson));
                        String msg = "";
                        // isok "0" from the page means success, and its svnpath and svnpathw are
                        // written to svnpath1 and svnpathw1 of the customer's live record.
                        if (Util.null2String(msgjson.get("isok")).equals("0")) {
                            msg = "创建SVN仓库成功";
                            String svnpathw = "";
                            String svnpath = Util.null2String(msgjson.get("svnpath"));
                            svnpathw = Util.null2String(msgjson.get("svnpathw"));
                            sql = "UPDATE uf_CE_CustomerSystemRecord SET svnpath1 = ?,svnpathw1 = ? WHERE customerId1 = ? and (deleted1 = 0 or deleted1 is null) and is_delete = 0 ";
                            Object[] updateParams = new Object[]{svnpath, svnpathw, customerId};
                            this.cmDataQueryUtil.ebExecute(sql, updateParams);
                            infojson.put("isok", "0");
                            infojson.put("msg", msg);
                            return WeaResult.success(infojson);
                        } else {
                            msg = "创建SVN仓库失败,";
                            infojson.put("isok", "1");
                            // On failure the page's own msg is appended to the fixed prefix.
                            infojson.put("msg", msg + Util.null2String(msgjson.get("msg")));
                            return WeaResult.fail(infojson.toString());
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any exception, including one from parsing the page's reply, is answered with its
            // message only and is not logged.
            return WeaResult.fail(e.getMessage());
        }
    }
}
