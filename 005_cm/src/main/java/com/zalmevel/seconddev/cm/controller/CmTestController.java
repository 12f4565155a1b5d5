/*
 * Exposes a set of GET endpoints, plus one POST, under one base path; each hands its query
 * parameters to an injected component, RPC helper or SQL helper and wraps what comes back in a
 * WeaResult. Handlers that need tenant or employee data take them from the SimpleEmployee held by
 * UserContext, through the private no-argument getSimpleEmployee. The handlers share no state
 * beyond the injected collaborators and the logger, so they can be called in any order. The
 * class-level annotation marks the endpoints public, and a few handlers override it with
 * publicPermission = false. Many handlers catch any exception and return its message through
 * WeaResult.fail, while others let exceptions reach the framework.
 */
package com.zalmevel.seconddev.cm.controller;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.authority.annotation.WeaPermission;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.ebuilder.datasource.api.enums.SourceType;
import com.zalmevel.ebuilder.form.client.entity.data.EBDataChangeResult;
import com.zalmevel.ebuilder.form.client.entity.field.ModuleField;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.esb.api.entity.EsbResponseEntity;
import com.zalmevel.esb.api.entity.EventParams;
import com.zalmevel.eteams.file.client.file.FileData;
import com.zalmevel.eteams.file.client.file.FileObj;
import com.zalmevel.framework.rpc.annotation.RpcReference;
import com.zalmevel.seconddev.cm.action.CreateQCNew;
import com.zalmevel.seconddev.cm.base.ASVersionCominfo;
import com.zalmevel.seconddev.cm.base.CustomerInfoComInfo;
import com.zalmevel.seconddev.cm.base.JDKVersionCominfo;
import com.zalmevel.seconddev.cm.base.PatchVersionCominfo;
import com.zalmevel.seconddev.cm.base.SysModuleCache;
import com.zalmevel.seconddev.cm.base.SysVersionCominfo;
import com.zalmevel.seconddev.cm.biz.TaskQueryBiz;
import com.zalmevel.seconddev.cm.cache.CmFieldCache;
import com.zalmevel.seconddev.cm.component.CMConfigComponent;
import com.zalmevel.seconddev.cm.component.CusDemoRecordComponent;
import com.zalmevel.seconddev.cm.component.CusIdComparisonComponent;
import com.zalmevel.seconddev.cm.component.CusSysRecordComponent;
import com.zalmevel.seconddev.cm.component.DataFixComponent;
import com.zalmevel.seconddev.cm.component.E9PackageNumberComponent;
import com.zalmevel.seconddev.cm.component.E9ValTransBiz;
import com.zalmevel.seconddev.cm.component.ESBActionTrigger;
import com.zalmevel.seconddev.cm.component.ImUtilComponent;
import com.zalmevel.seconddev.cm.component.RequestIdUtil;
import com.zalmevel.seconddev.cm.component.UserQueryComponent;
import com.zalmevel.seconddev.cm.constants.CmConstants;
import com.zalmevel.seconddev.cm.constants.TaskCustomFieldEnum;
import com.zalmevel.seconddev.cm.constants.task.TaskSttsEnum;
import com.zalmevel.seconddev.cm.entity.Encoder;
import com.zalmevel.seconddev.cm.entity.base.CESysVersionVO;
import com.zalmevel.seconddev.cm.entity.base.SysModuleVO;
import com.zalmevel.seconddev.cm.entity.cus.CusDemoRecordEntity;
import com.zalmevel.seconddev.cm.entity.cus.CusSysRecordEntity;
import com.zalmevel.seconddev.cm.formUtil.CmBroserReplaceDataUtil;
import com.zalmevel.seconddev.cm.license.E10LicenseUtil;
import com.zalmevel.seconddev.cm.ln.ln.LicenseParamEntity;
import com.zalmevel.seconddev.cm.rpcutil.CMRemotePassportService;
import com.zalmevel.seconddev.cm.rpcutil.CmCustomerInfoRpcUtil;
import com.zalmevel.seconddev.customerservice.util.CmDataQueryUtil;
import com.zalmevel.seconddev.cm.rpcutil.CmDocRpcUtil;
import com.zalmevel.seconddev.cm.rpcutil.CmEtFormDatasetService;
import com.zalmevel.seconddev.cm.rpcutil.CmFileRpcUtil;
import com.zalmevel.seconddev.cm.rpcutil.CmRemoteSimpleDataService;
import com.zalmevel.seconddev.cm.rpcutil.CmWorkFlowRpcUtil;
import com.zalmevel.seconddev.cm.rpcutil.HrmCommonRpcUtil;
import com.zalmevel.seconddev.cm.rpcutil.TodoTaskProcess;
import com.zalmevel.seconddev.cm.service.AutoPackService;
import com.zalmevel.seconddev.cm.service.LicenseParamService;
import com.zalmevel.seconddev.cm.service.TodoTaskPackService;
import com.zalmevel.seconddev.cm.taskpack.AutoUpdate;
import com.zalmevel.seconddev.customerservice.util.BeanMapTool;
import com.zalmevel.seconddev.cm.util.CommonTransUtil;
import com.zalmevel.seconddev.cm.util.CusEnvBuildUtil;
import com.zalmevel.seconddev.cm.util.CustomerEnvUtil;
import com.zalmevel.seconddev.cm.util.FieldUtil;
import com.zalmevel.seconddev.cm.util.GitLabUtil;
import com.zalmevel.seconddev.cm.util.HisPathUtil;
import com.zalmevel.seconddev.cm.util.OrmUtil;
import com.zalmevel.seconddev.cm.util.TimeUtil;
import com.zalmevel.seconddev.cm.util.TodoTaskPackAuthUtil;
import com.zalmevel.seconddev.cm.util.UpdateSVNAccount;
import com.zalmevel.seconddev.cm.util.Util;
import com.zalmevel.seconddev.cm.vo.CustomerIdComparisonVO;
import com.zalmevel.seconddev.cm.vo.FieldInfoVO;
import com.zalmevel.seconddev.cm.vo.HisEnvPathVO;
import com.zalmevel.seconddev.cm.vo.TaskPack;
import com.zalmevel.seconddev.cm.vo.task.UncloseTaskVO;
import com.zalmevel.task.entity.SimpleTask;
import com.zalmevel.teams.api.tenant.Tenant;
import com.zalmevel.teams.attend.enums.AttendDayType;
import com.zalmevel.teams.attend.remote.RemoteAttendService;
import com.zalmevel.teams.domain.comment.Comment;
import com.zalmevel.teams.domain.crm.SimpleCustomer;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.context.TenantContext;
import com.zalmevel.teams.security.context.UserContext;
import com.zalmevel.workflow.common.entity.rpc.WfcRequestRpcEntity;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 测试类
 **/
@RestController
@RequestMapping("/api/secondev/cm/test")
@WeaPermission(publicPermission = true)
public class CmTestController {

    /**
     * Shared by the handlers that log incoming parameters, table names or caught exceptions.
     */
    private final Logger logger = LoggerFactory.getLogger(CmTestController.class);

    /**
     * Task gateway used by every task handler here: lookup by snowflake id as a given user, status
     * mapping, role and form field reads, task update, comment listing and comment creation.
     */
    @Autowired
    TodoTaskProcess todoTaskProcess;

    /**
     * Query layer whose calls all take the caller's tenant key first, then ids, QC numbers or
     * upgrade paths.
     */
    @Autowired
    TaskQueryBiz taskQueryBiz;

    /**
     * Backs the version-upgrade task listing and the file-list lookup by task id.
     */
    @Autowired
    AutoPackService autoPackService;

    /**
     * HRM lookup of a SimpleEmployee by id; it is called with both String and Long ids in this
     * class.
     */
    @Autowired
    HrmCommonRpcUtil hrmCommonRpcUtil;

    /**
     * Field cache that can be read whole, read per table, or rebuilt through init.
     */
    @Autowired
    CmFieldCache cmFieldCache;

    /**
     * Holds configuration key/value pairs; the update, read and list endpoints all go through this
     * one instance.
     */
    @Autowired
    CMConfigComponent cmConfigUtil;

    /**
     * SQL helper offering several entry points: queryOne with a source type and group id,
     * ebQueryOne, ebQueryList, ebExecute with or without a service name, and workflowQueryOne.
     */
    @Autowired
    CmDataQueryUtil cmDataQueryUtil;

    @Autowired
    ASVersionCominfo asVersionCominfo;

    @Autowired
    private CMRemotePassportService cmRemotePassportService;


    @Autowired
    private CmCustomerInfoRpcUtil cmCustomerInfoRpcUtil;

    @Autowired
    private CustomerInfoComInfo customerInfoComInfo;

    @Autowired
    private CmWorkFlowRpcUtil cmWorkFlowRpcUtil;


    @Autowired
    private TodoTaskPackService todoTaskPackService;


    @Autowired
    private LicenseParamService licenseParamService;

    @Autowired
    private CmDocRpcUtil cmDocRpcUtil;

    @RpcReference
    private RemoteAttendService remoteAttendService;

    @Autowired
    private RequestIdUtil requestIdUtil;

    @Autowired
    private AutoUpdate autoUpdate;

    /**
     * Generic record access by table name: insert, delete and query by main id.
     */
    @Autowired
    private CmRemoteSimpleDataService cmRemoteSimpleDataService;

    @Autowired
    private CmFileRpcUtil cmFileRpcUtil;

    /**
     * Source of the replacement data list returned by getReplaceDatas.
     */
    @Autowired
    private CmBroserReplaceDataUtil cmBroserReplaceDataUtil;

    @Autowired
    private SysVersionCominfo sysVersionCominfo;

    @Autowired
    private PatchVersionCominfo patchVersionCominfo;

    /**
     * Resolves history environment paths by upgrade path and serves the cached disk info list.
     */
    @Autowired
    private HisPathUtil hisPathUtil;

    @Autowired
    private E10LicenseUtil e10LicenseUtil;

    @Autowired
    private SysModuleCache sysModuleCache;

    @Autowired
    private UpdateSVNAccount updateSVNAccount;

    @Autowired
    private GitLabUtil gitLabUtil;

    @Autowired
    private CusDemoRecordComponent cusDemoRecordComponent;

    @Autowired
    CusSysRecordComponent cusSysRecordComponent;

    @Autowired
    private ESBActionTrigger esbActionTrigger;

    /**
     * Workflow action object whose execute method receives a parameter map and returns a result
     * map.
     */
    @Autowired
    private CreateQCNew createQCNew;

    @Autowired
    CmEtFormDatasetService cmEtFormDatasetService;

    @Autowired
    JDKVersionCominfo jdkVersionCominfo;

    @Autowired
    CustomerEnvUtil customerEnvUtil;

    @Autowired
    E9PackageNumberComponent e9PackageNumberComponent;

    @Autowired
    CommonTransUtil commonTransUtil;

    @Autowired
    CusEnvBuildUtil cusEnvBuildUtil;

    @Autowired
    TodoTaskPackAuthUtil todoTaskPackAuthUtil;

    @Autowired
    UserQueryComponent userQueryComponent;

    @Autowired
    ImUtilComponent imUtilComponent;

    @Autowired
    E9ValTransBiz e9ValTransBiz;

    /**
     * Provides both the bulk initialisation of customer id comparison data and the lookup of a
     * single comparison record.
     */
    @Autowired
    private CusIdComparisonComponent cusIdComparisonComponent;

    @Autowired
    private DataFixComponent dataFixComponent;

    @GetMapping("/queryGroupInfo")
    public WeaResult queryGroupInfo(String groupid) throws Exception{
        // The group id arrives as text and is converted with Util.getLongValue before the lookup;
        // the component's string result becomes the payload unchanged.
        String s = imUtilComponent.queryGroupInfo(Util.getLongValue(groupid));
        return WeaResult.success(s);
    }
    @GetMapping("/getHisEnvVOByUpgradePath")
    public WeaResult getHisEnvVOByUpgradePath(String upgradePath) throws Exception{
        // Performs the same lookup as getHisEnvPathByUpgradePath, but the resulting map is turned
        // into a HisEnvPathVO with BeanMapTool.mapToBean before it is returned.
        Map<String, String> hisEnvPathByUpgradePath = hisPathUtil.getHisEnvPathByUpgradePath(upgradePath);
        HisEnvPathVO hisEnvPathVO = BeanMapTool.mapToBean(hisEnvPathByUpgradePath, HisEnvPathVO.class);
        return WeaResult.success(hisEnvPathVO);
    }
    @GetMapping("/getHisEnvPathByUpgradePath")
    public WeaResult getHisEnvPathByUpgradePath(String upgradePath) {
        // Returns the raw path map without conversion, which makes it handy for comparing against
        // the VO form returned by getHisEnvVOByUpgradePath.
        Map<String, String> hisEnvPathByUpgradePath = hisPathUtil.getHisEnvPathByUpgradePath(upgradePath);
        return WeaResult.success(hisEnvPathByUpgradePath);
    }

    @GetMapping("/queryByE9Userid")
    public WeaResult queryByE9Userid(String e9id) {
        // The E9 user id is passed through as text; the component decides how it is matched.
        Map<String, Object> dataMap = userQueryComponent.queryByE9Userid(e9id);
        return WeaResult.success(dataMap);
    }

    @GetMapping("/queryByPhone")
    public WeaResult queryByPhone(String phone) {
        Map<String, Object> dataMap = userQueryComponent.queryByPhone(phone);
        return WeaResult.success(dataMap);
    }

    @GetMapping("/canPackFileList")
    public WeaResult canPackFileList(String employeeid) {
        Map<String,Object> resultMap = new HashMap<>();
        // Permission check for packing file lists, keyed by the employee id given as text.
        boolean b = todoTaskPackAuthUtil.canPackFileList(employeeid);
        resultMap.put("canPackFileList", b);
        return WeaResult.success(b);
    }

    @GetMapping("/getE10TaskNumBySnowflakeIds")
    public WeaResult getE10TaskNumBySnowflakeIds(String snowflakeIds) {
        // The tenant key comes from the session user, not from a parameter; snowflakeIds is handed
        // over as a single string, and the payload maps each id to its tail number.
        SimpleEmployee simpleEmployee = getSimpleEmployee();
        String tenantKey4Im = simpleEmployee.getTenantKey4Im();
        Map<String, String> e10TaskNumBySnowflakeIds = taskQueryBiz.getTailNumsBySnowflakeIds(tenantKey4Im, snowflakeIds);
        return WeaResult.success(e10TaskNumBySnowflakeIds);
    }


    @GetMapping("/getLastPackageId")
    public WeaResult getLastPackageId(String customerId) {
        // The customer id stays text here, and the result is a primitive long, so the payload is
        // always a number.
        long lastPackageId = e9PackageNumberComponent.getLastPackageId(customerId);
        return WeaResult.success(lastPackageId);
    }
    @GetMapping("/queryLastPackageNumber")
    public WeaResult queryLastPackageNumber(String customerId) {
        String lastPackageNumber = e9PackageNumberComponent.queryLastPackageNumber(customerId);
        return WeaResult.success(lastPackageNumber);
    }

    @GetMapping("/getVersionUpgradeTasks")
    public WeaResult getVersionUpgradeTasks(String customerId,String snowflakeId) {
        SimpleEmployee simpleEmployee = getSimpleEmployee();
        // Passes the whole session SimpleEmployee so the service can apply the caller's identity
        // along with the customer and snowflake ids.
        Map<String, Object> versionUpgradeTasks = autoPackService.getVersionUpgradeTasks(simpleEmployee, customerId, snowflakeId);
        return WeaResult.success(versionUpgradeTasks);
    }

    @GetMapping("/getTables")
    public WeaResult getTables(String appId) {
        SimpleEmployee user = getSimpleEmployee();
        // Lists the form tables of an app within the caller's tenant.
        List<Obj> tables = cmEtFormDatasetService.getTables(appId, user.getTenantKey4Im());
        return WeaResult.success(tables);
    }

    /**
     * Every handler that needs the caller goes through this cast. Callers invoke getTenantKey4Im
     * or getEmployeeId on the result directly, so UserContext must hold a SimpleEmployee; any
     * other user type throws ClassCastException.
     */
    private SimpleEmployee getSimpleEmployee() {
        return (SimpleEmployee) UserContext.getCurrentUser();
    }


    @GetMapping("/insertRecord")
    public WeaResult insertRecord(@RequestParam Map<String,Object> params) {
        SimpleEmployee currentUser = getSimpleEmployee();
        // Each request parameter is read as text through Util.null2String, so absent keys do not
        // make map lookups fail.
        String projectName = Util.null2String(params.get("projectName"));
        String packageId = Util.null2String(params.get("packageId"));
        String packageNum = Util.null2String(params.get("packageNum"));
        String operateId = Util.null2String(params.get("operateId"));
        String creator = Util.null2String(params.get("creator"));
        String operateDate = Util.null2String(params.get("operateDate"));
        String packageTitle = Util.null2String(params.get("packageTitle"));
        String commitSha = Util.null2String(params.get("commitSha"));
        String weaverParentSha = Util.null2String(params.get("weaverParentSha"));
        String npmVersion = Util.null2String(params.get("npmVersion"));
        // The status goes through Util.getIntValue with 0 as the fallback argument and is then
        // turned back into text, so the column always receives a number in string form.
        String packageStatus = Util.getIntValue(Util.null2String(params.get("packageStatus")),0) + "";
        String taskId = Util.null2String(params.get("taskId"));
        Map<String,String > insertDataMap = new HashMap<>();
        insertDataMap.put("projectName",projectName);
        insertDataMap.put("packageNum",packageNum);
        insertDataMap.put("operateId",operateId);
        insertDataMap.put("packageId",packageId);
        insertDataMap.put("creator",creator);
        insertDataMap.put("operateDate",operateDate);
        insertDataMap.put("packageTitle",packageTitle);
        insertDataMap.put("commitSha",commitSha);
        insertDataMap.put("npmVersion",npmVersion);
        insertDataMap.put("status",packageStatus);
        // Two keys are renamed on the way into the column map: packageStatus becomes status and
        // weaverParentSha becomes weaverparents. Every other request key keeps its name as the
        // column key.
        insertDataMap.put("weaverparents",weaverParentSha);
        insertDataMap.put("taskId",taskId);
        // The insert into uf_e10_project_package runs with the session user's employee id and
        // tenant key, and the data-change result is returned as the payload.
        EBDataChangeResult uf_e10_project_package = cmRemoteSimpleDataService.insertRecord(currentUser.getEmployeeId(), currentUser.getTenantKey4Im(), insertDataMap, "uf_e10_project_package");
        return WeaResult.success(uf_e10_project_package);
    }
    @GetMapping("/deleteCanUpdateRecord")
    public WeaResult deleteCanUpdateRecord(String customerId) {
        SimpleEmployee user = getSimpleEmployee();
        // The session user is passed along with the customer id; the reply is "ok" whenever the
        // call returns without throwing.
        autoUpdate.deleteCanUpdateRecord(customerId,user);
        return WeaResult.success("ok");
    }

    @GetMapping("/closeTask")
    public WeaResult closeTask(String tailNum) {
        SimpleEmployee user = getSimpleEmployee();
        // The WeaResult produced by autoUpdate.closeTask is returned as is, so success or failure
        // is decided there.
        return autoUpdate.closeTask(user, tailNum);
    }

    @GetMapping("/getEnvironmentNumber")
    public WeaResult getEnvironmentNumber(String customerid, String upgradePath) {
        // Both the customer id and the upgrade path are needed to pick the environment number.
        String environmentNumber = customerEnvUtil.getEnvironmentNumber(customerid, upgradePath);
        return WeaResult.success(environmentNumber);
    }
    @GetMapping("/getJDKName")
    public WeaResult getJDKName(String jdkVersionId) {
        String name = jdkVersionCominfo.getName(jdkVersionId);
        return WeaResult.success(name);
    }

    @GetMapping("/updateCmConstants")
    public WeaResult updateCmConstants(String key,String val) {
        // Writes one configuration value and replies "1" whenever the call returns; the
        // component's outcome is not inspected.
        cmConfigUtil.updateFieldVal(key,val);
        return WeaResult.success("1");
    }
    @GetMapping("/getE10TaskNumById")
    public WeaResult getE10TaskNumById(String id) {
        SimpleEmployee user = getSimpleEmployee();
        String tenantKey = user.getTenantKey4Im();
        // Triggers a fixed ESB flow under the caller's tenant, with custom params shaped as
        // {mainTable: {taskId: id}}; the flow's response entity becomes the payload.
        long esbFlowId = 1669991129476685825L;
        Map<String,String> dataMap = new HashMap<>();
        // Appending an empty string keeps the value as text, so a missing id becomes the literal
        // "null" in the flow parameters.
        dataMap.put("taskId",id + "");
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("mainTable",dataMap);
        EventParams eventParams = new EventParams();
        eventParams.setCustomParams(paramMap);
        eventParams.setEsbFlowId(esbFlowId);
        EsbResponseEntity esbResponseEntity = esbActionTrigger.customTriggerEsbFlow(eventParams, tenantKey);
        return WeaResult.success(esbResponseEntity);
    }
    @GetMapping("/getSnowflakeIdByQcNum")
    public WeaResult getSnowflakeIdByQcNum(String qcNum) {
        SimpleEmployee user = getSimpleEmployee();
        String tenantKey = user.getTenantKey4Im();
        // The QC number is parsed with Util.getLongValue and mapped to a task snowflake id within
        // the caller's tenant.
        Long snowflakeIdByQc = taskQueryBiz.getSnowflakeIdByQc(tenantKey,  Util.getLongValue(qcNum));
        return WeaResult.success(snowflakeIdByQc);
    }

    @GetMapping("/getOneCusSysRecord")
    public WeaResult getOneCusSysRecord(String id) throws Exception{
        // No try/catch here, so a failed lookup propagates as an exception, unlike
        // getCusDemoRecordDataTypeById.
        CusSysRecordEntity byId = cusSysRecordComponent.getById(id);
        return WeaResult.success(byId);
    }
    @GetMapping("/getOneCusDemoRecord")
    public WeaResult getOneCusDemoRecord(String id) throws Exception{
        CusDemoRecordEntity byId = cusDemoRecordComponent.getById(id);
        return WeaResult.success(byId);
    }

    @GetMapping("/getCusSysRecordDataTypeById")
    public WeaResult getCusSysRecordDataTypeById(String id) {
        Map<String, Object> dataMap = cusSysRecordComponent.getDataMapById(id);
        // Converts each column value into its type name, so the payload shows the column types of
        // the record rather than its values.
        Map<String, String> dataTypeMap = getDataType(dataMap);
        return WeaResult.success(dataTypeMap);
    }
    @GetMapping("/getCusDemoRecordDataTypeById")
    public WeaResult getCusDemoRecordDataTypeById(String id) {
        try {
            // Same flow as the system-record variant, but failures are caught and their message is
            // returned through WeaResult.fail.
            Map<String, Object> dataMap = cusDemoRecordComponent.getDataMapById(id);
            Map<String, String> dataTypeMap = getDataType(dataMap);
            return WeaResult.success(dataTypeMap);
        } catch (Exception e) {
            return WeaResult.fail(e.getMessage());
        }
    }

    /**
     * Builds a map from each key of the record to the label OrmUtil.getDataType returns for its
     * value; a null dataMap throws on entrySet, and an empty one yields an empty map.
     */
    private Map<String, String> getDataType(Map<String, Object> dataMap) {
        Map<String, String> dataTypeMap = new HashMap<>();
        for (Map.Entry<String, Object> stringObjectEntry : dataMap.entrySet()) {
            String key = stringObjectEntry.getKey();
            Object val = stringObjectEntry.getValue();
            dataTypeMap.put(key, OrmUtil.getDataType(val));
        }
        return dataTypeMap;
    }

    @GetMapping("/getSysModuleCache")
    public WeaResult getSysModuleById(Long moduleId) {
        try {
            // The module id is a Long, and any lookup failure is reported through WeaResult.fail.
            SysModuleVO byId = sysModuleCache.getById(moduleId);
            return WeaResult.success(byId);
        } catch (Exception ex) {
            return WeaResult.fail(ex.getMessage());
        }
    }

    @GetMapping("/getConfigMap")
    public WeaResult getConfigMap() {
        try {
            // Returns the whole configuration map, whereas listCmConfig returns the output of the
            // component's list method.
            Map<String, String> configMap = cmConfigUtil.getConfigMap();
            return WeaResult.success(configMap);
        } catch (Exception ex) {
            return WeaResult.fail(ex.getMessage());
        }
    }

    @GetMapping("/queryShareOut")
    public WeaResult queryShareOut(Long docId, HttpServletRequest request) {
        try {
            // getCookies returns null when the request carries no cookies, which makes
            // Arrays.stream throw. A missing ETEAMSID cookie makes Optional.get throw
            // NoSuchElementException. The catch below turns either case into a failed result.
            Cookie[] cookies = request.getCookies();
            String eteamsid = Arrays.stream(cookies).filter(item -> item.getName().equals("ETEAMSID")).findFirst().get().getValue();
            Map<String,String> headerMap = new HashMap<>();
            // Only the ETEAMSID value is forwarded, as a header of the same name, together with
            // the fixed module "document" and the type "PRIVATE".
            headerMap.put("ETEAMSID", eteamsid);
            String modue = "document";
            String type = "PRIVATE";
            String s = cmDocRpcUtil.queryShareOut(modue, docId, type, headerMap);
            return WeaResult.success(s);
        } catch (Exception ex) {
            return WeaResult.fail(ex.getMessage());
        }
    }

    @GetMapping("/getHisDiskInfoListCache")
    public WeaResult getHisDiskInfoListCache() {
        try {
            // Reads the cached list of disk info maps held by the path helper.
            List<Map<String,String>> cacheList = hisPathUtil.getHisDiskInfoListCache();
            return WeaResult.success(cacheList);
        } catch (Exception ex) {
            return WeaResult.fail(ex.getMessage());
        }
    }

    @GetMapping("/getCeSysVersionVO")
    public WeaResult getCeSysVersionVO(Long sysVersionId) {
        try {
            // The system version id is passed as a Long; a null id reaches the cache lookup
            // unchanged.
            CESysVersionVO ceSysVersionVO = sysVersionCominfo.getById(sysVersionId);
            return WeaResult.success(ceSysVersionVO);
        } catch (Exception ex) {
            return WeaResult.fail(ex.getMessage());
        }
    }
    @GetMapping("/getReplaceDatas")
    public WeaResult getReplaceDatas(String type,String val) {
        try {
            SimpleEmployee user = getSimpleEmployee();
            String tenantKey4Im = user.getTenantKey4Im();
            Long employeeId = user.getEmployeeId();
            // The first and fourth arguments are fixed at "custom" and false, so only type and val
            // vary; the raw list is returned.
            List replaceDatas = cmBroserReplaceDataUtil.getReplaceDatas("custom", type, val, false, tenantKey4Im, employeeId);
            return WeaResult.success(replaceDatas);
        } catch (Exception ex) {
            return WeaResult.fail(ex.getMessage());
        }
    }

    @GetMapping("/queryTaskPack")
    public WeaResult queryTaskPack(Long taskId) {
        SimpleEmployee currentUser = getSimpleEmployee();
        // The single task id doubles as the text list of pack task ids, so taskId 42 gives "42"
        // and a missing taskId gives "null".
        String packTaskIds = taskId + "";
        try {
            TaskPack taskPack = todoTaskPackService.queryTaskPack(taskId, packTaskIds, currentUser);
            return WeaResult.success(taskPack);
        } catch (Exception ex) {
            return WeaResult.fail(ex.getMessage());
        }
    }

    @GetMapping("/getFieldInfoList")
    public WeaResult getFieldInfoList() {
        try {
            // Field metadata is derived from the CusSysRecordEntity class itself, not from stored
            // data.
            List<FieldInfoVO> fieldInfoList = FieldUtil.getFieldInfoList(CusSysRecordEntity.class);
            return WeaResult.success(fieldInfoList);
        } catch (Exception ex) {
            return WeaResult.fail(ex.getMessage());
        }
    }
    @GetMapping("/remoteUploadSaveData")
    public WeaResult remoteUploadSaveData () {
        try {
            SimpleEmployee user = getSimpleEmployee();
            String module = "document";

            // Uploads a hardcoded file reference (path, file name and a size of 55) rather than
            // anything taken from the request; the last argument is 0L.
            String url = "kb/2023/04/13/02fc98a0207a4928b39e3b0257be057f.wfile";
            String fileName = "E9TEST1467943ecologyX2023-04-13-00000027.wes";
            long size = 55L;



            FileObj fileObj = cmDocRpcUtil.remoteUploadSaveData(user, module, url, fileName, size, 0L);
            return WeaResult.success(fileObj);
        } catch (Exception ex) {
            return WeaResult.fail(ex.getMessage());
        }
    }

    @GetMapping("/saveLicenseParamEntity")
    public WeaResult saveLicenseParamEntity() {
        try {
            // Every field of the entity is a literal except the customer id, which is the constant
            // CmConstants.e8test_customerId converted to text.
            LicenseParamEntity licenseParamEntity = new LicenseParamEntity();
            licenseParamEntity.setScCount("4545");
            licenseParamEntity.setLicensecode("5B2BEC60F5EC25A6F7510236E17CCE81");
            licenseParamEntity.setUsercountconcurrent("100");
            licenseParamEntity.setUsercount("122");
            licenseParamEntity.setCid(CmConstants.e8test_customerId + "");
            licenseParamEntity.setCompanyname("E9TEST");
            licenseParamEntity.setExpiration("2023-04-13");
            licenseParamEntity.setFrom("code");
            licenseParamEntity.setLicensetype("ecology9");
            licenseParamEntity.setUsercounttype("0");
            licenseParamEntity.setExpirationtype("0");
            licenseParamEntity.setScType("0");
            licenseParamEntity.setFrom("code");
            SimpleEmployee user = getSimpleEmployee();
            // The entity is saved as the session user, and the data-change result is returned.
            EBDataChangeResult ebDataChangeResult = licenseParamService.saveLicenseParam(licenseParamEntity, user);
            return WeaResult.success(ebDataChangeResult);
        } catch (Exception ex) {
            return WeaResult.fail(ex.getMessage());
        }
    }

    @GetMapping("/getLicenseParam")
    public WeaResult getLicenseParam(Long licenseId) {
        try {
            // The loaded entity is logged before it is returned, which helps when comparing it
            // with what saveLicenseParamEntity stored.
            LicenseParamEntity one = licenseParamService.getOne(licenseId);
            logger.info("LicenseParamEntity:{}",one);
            return WeaResult.success(one);
        } catch (Exception ex) {
            return WeaResult.fail(ex.getMessage());
        }
    }
    @GetMapping("/getCustomDevTimes")
    public WeaResult getCustomDevTimes(Long customerId,String upgradePath) {
        Map<String,Object> apidatas =  new HashMap<>();
        apidatas.put("api_status",true);
        try {
            SimpleEmployee user = getSimpleEmployee();
            // The tenant key, customer id and upgrade path are passed through; the JSONObject from
            // the query layer is returned as is.
            JSONObject customerData = taskQueryBiz.getCustomDevTimes(user.getTenantKey4Im(),customerId,upgradePath);
            return WeaResult.success(customerData);
        } catch (Exception ex) {
            return WeaResult.fail(ex.getMessage());
        }
    }
    @GetMapping("/checkFBMobilePortal")
    public WeaResult checkFBMobilePortal(Long customerId) {
        Map<String,Object> apidatas =  new HashMap<>();
        apidatas.put("api_status",true);
        try {
            SimpleEmployee user = getSimpleEmployee();
            // Checks for the given customer within the caller's tenant and returns the query
            // layer's JSONObject.
            JSONObject customerData = taskQueryBiz.checkFBMobilePortal(user.getTenantKey4Im(),customerId);
            return WeaResult.success(customerData);
        } catch (Exception ex) {
            return WeaResult.fail(ex.getMessage());
        }
    }

    @GetMapping("/getSubTasks")
    public WeaResult getSubTasks(String tailnum) {
        try {
            SimpleEmployee user = getSimpleEmployee();
            // The tail number is passed as text, and the sub-tasks come back as a list of column
            // maps.
            List<Map<String,Object>> subTasks = taskQueryBiz.getSubTasks(user.getTenantKey4Im(),tailnum);
            return WeaResult.success(subTasks);
        } catch (Exception ex) {
            return WeaResult.fail(ex.getMessage());
        }
    }
    @GetMapping("/checkFB025")
    public WeaResult checkFB025(Long customerId,String upgradePath) {
        Map<String,Object> apidatas =  new HashMap<>();
        apidatas.put("api_status",true);
        try {
            SimpleEmployee user = getSimpleEmployee();
            // Returns the count produced by checkFB025 for the customer and upgrade path.
            int qcCount = taskQueryBiz.checkFB025(user.getTenantKey4Im(),customerId,upgradePath);
            return WeaResult.success(qcCount);
        } catch (Exception ex) {
            return WeaResult.fail(ex.getMessage());
        }
    }
    @GetMapping("/getTaskStts")
    public WeaResult getTaskStts(Long taskId) {
        SimpleEmployee user = getSimpleEmployee();
        // Status is worked out in two steps: the task is first fetched by snowflake id as the
        // caller, then mapped to a TaskSttsEnum. Without the first step there is no task to map.
        SimpleTask simpleTask = todoTaskProcess.getBySnowflakeId(taskId, user);
        TaskSttsEnum taskStts = todoTaskProcess.getTaskStts(simpleTask);
        return WeaResult.success(taskStts);
    }

    /**
     * Overrides the class-level public permission for this endpoint alone.
     */
    @WeaPermission(publicPermission = false)
    @GetMapping("/queryTaskFromDb1")
    public WeaResult queryTaskFromDb1(Long taskId, String groupId) {
        String sql = "select * from task where id = ?";
        // Parameterized single-row query on the LOGIC source type, scoped by the groupId argument.
        Map<String, Object> dataMap = cmDataQueryUtil.queryOne(sql, SourceType.LOGIC, groupId, new Object[]{taskId});
        return WeaResult.success(dataMap);
    }

    @GetMapping("/getRoleFieldValue")
    public WeaResult getRoleFieldValue(Long taskId, String groupId) {
        SimpleEmployee user = getSimpleEmployee();
        SimpleTask simpleTask = todoTaskProcess.getBySnowflakeId(taskId, user);
        // Reads the role fields of the task that was just fetched as the caller.
        Map<String, Object> roleFieldValue = todoTaskProcess.getRoleFieldValue(simpleTask);
        return WeaResult.success(roleFieldValue);
    }
    @GetMapping("/getSimpleCustomer")
    public WeaResult getSimpleCustomer(Long id) {
        SimpleCustomer simpleCustomer = cmCustomerInfoRpcUtil.get(id);
        return WeaResult.success(simpleCustomer);
    }
    @GetMapping("/getAsVersionName")
    public WeaResult getAsVersionName(Long id) {
        // Appending an empty string turns a null id into the text "null" before the name lookup.
        String name = asVersionCominfo.getName(id + "");
        return WeaResult.success(name);
    }
    @GetMapping("/listCmConfig")
    public WeaResult listCmConfig() {
        Map<String, String> list = cmConfigUtil.list();
        return WeaResult.success(list);
    }

    @GetMapping("/getCmFieldCache")
    public WeaResult getCmFieldCache() {
        // The cache is cast to a raw Map so it can be returned as a string-keyed map.
        Map<String, Object> cache = (Map) cmFieldCache.getCache();
        return WeaResult.success(cache);
    }
    @GetMapping("/getFields")
    public WeaResult getFields(Long formId) {
        List<ModuleField> fields = cmEtFormDatasetService.getFields(formId);
        return WeaResult.success(fields);
    }

    @GetMapping("/getFormFieldMap")
    public WeaResult getFormFieldMap(String tableName) {
        logger.info("tableName:{}",tableName);
        // Table name is logged first, so the log shows which table an empty result belongs to.
        Map<String, Object> formFieldMap = cmFieldCache.getFormFieldMap(tableName);
        return WeaResult.success(formFieldMap);
    }

    @GetMapping("/initCmFieldCache")
    public WeaResult initCmFieldCache() {
        // Rebuilds the field cache and replies "ok" once init returns.
        cmFieldCache.init();
        return WeaResult.success("ok");
    }
    @GetMapping("/findLoginName")
    public WeaResult findLoginName() {
        try {
            SimpleEmployee user = getSimpleEmployee();
            // Resolves the login name of the session user; failures are logged and returned as
            // failures.
            String loginid = cmRemotePassportService.findLoginName(user);
            return WeaResult.success(loginid);
        } catch (Exception e) {
            logger.error("{}", e);
            return WeaResult.fail(e.getMessage());
        }
    }
    /**
     * Overloads the private no-argument getSimpleEmployee. This public version looks up any
     * employee by id through the HRM RPC helper instead of reading the session.
     */
    @GetMapping("/getSimpleEmployee")
    public WeaResult getSimpleEmployee(String employId) {
        SimpleEmployee simpleEmployee = hrmCommonRpcUtil.getSimpleEmployee(employId);
        return WeaResult.success(simpleEmployee);
    }
    @GetMapping("/getFormFieldValue")
    public WeaResult getFormFieldValue(String taskId) {
        try {
            SimpleEmployee user = getSimpleEmployee();
            SimpleTask task = todoTaskProcess.getBySnowflakeId(Util.getLongValue(taskId), user);
            Long id = task.getId();
            String serNum = task.getSerNum();
            // id and serNum are put into the map returned by getFormFieldValue. That map must
            // therefore be mutable, and the two keys overwrite any form field of the same name.
            Map<String, Object> paramps = todoTaskProcess.getFormFieldValue(task);
            paramps.put("id", id);
            paramps.put("serNum", serNum);
            return WeaResult.success(paramps);
        } catch (Exception e) {
            logger.error("{}", e);
            return WeaResult.fail(e.getMessage());
        }
    }

    @GetMapping("/getRelCustomer")
    public WeaResult getRelCustomer(String taskId) {
        try {
            SimpleEmployee user = getSimpleEmployee();
            SimpleTask simpleTask = todoTaskProcess.getBySnowflakeId(Util.getLongValue(taskId), user);
            // The third argument is false here, while getDevEstimateHours passes true. The value
            // is turned into text with + "", so a null field becomes "null".
            String rel_customer = todoTaskProcess.getFormFieldValue(simpleTask, TaskCustomFieldEnum.rel_customer, false) + "";
            return WeaResult.success(rel_customer);
        } catch (Exception e) {
            logger.error("{}", e);
            return WeaResult.fail(e.getMessage());
        }
    }

    @GetMapping("/getRelProcess")
    public WeaResult getRelProcess(String taskId) {
        try {
            Long snowflakeIdByQc = null;
            long taskL = Util.getLongValue(taskId);
            SimpleEmployee currentUser = (SimpleEmployee) UserContext.getCurrentUser();
            // Values above Integer.MAX_VALUE (2147483647) are treated as snowflake ids and used
            // directly. Smaller values are taken as QC numbers and translated through
            // getSnowflakeIdByQc, so 123 triggers the lookup while 3000000000 is used as is.
            if (taskL > 2147483647L) {
                snowflakeIdByQc = taskL;
            } else {
                snowflakeIdByQc = taskQueryBiz.getSnowflakeIdByQc(currentUser.getTenantKey4Im(), Util.getLongValue(taskId));
            }
            SimpleTask simpleTask = todoTaskProcess.getBySnowflakeId(snowflakeIdByQc, currentUser);
            // Reads rel_process with the flag set to false and turns the value into text.
            String rel_process = todoTaskProcess.getFormFieldValue(simpleTask, TaskCustomFieldEnum.rel_process, false) + "";
            return WeaResult.success(rel_process);
        } catch (Exception e) {
            logger.error("{}", e);
            return WeaResult.fail(e.getMessage());
        }
    }

    @GetMapping("/getDevEstimateHours")
    public WeaResult getDevEstimateHours(String taskId) {
        try {
            SimpleEmployee user = getSimpleEmployee();
            SimpleTask simpleTask = todoTaskProcess.getBySnowflakeId(Util.getLongValue(taskId), user);
            // Reads dev_estimate_hours with the flag set to true, the only field read here with
            // that flag.
            String rel_customer = todoTaskProcess.getFormFieldValue(simpleTask, TaskCustomFieldEnum.dev_estimate_hours, true) + "";
            return WeaResult.success(rel_customer);
        } catch (Exception e) {
            logger.error("{}", e);
            return WeaResult.fail(e.getMessage());
        }
    }
    @GetMapping("/getCurrentUser")
    public WeaResult getCurrentUser() {
        try {
            SimpleEmployee user = getSimpleEmployee();
            SimpleEmployee packageCharger = hrmCommonRpcUtil.getSimpleEmployee("6491435402723968937");
            Long employeeId = packageCharger.getEmployeeId();
            String telephone = packageCharger.getTelephone();

            return WeaResult.success(user);
        } catch (Exception e) {
            logger.error("{}", e);
            return WeaResult.fail(e.getMessage());
        }
    }
    @GetMapping("/getPhone")
    public WeaResult getPhone(Long employeId) {
        try {
            // Appending an empty string turns a null id into "null" before the HRM lookup. Both
            // phone fields are returned under the keys mobile and telephone.
            SimpleEmployee packageCharger = hrmCommonRpcUtil.getSimpleEmployee(employeId + "");
            String telephone = packageCharger.getTelephone();
            String mobile = packageCharger.getMobile();

            Map<String,Object> map = new HashMap<>();
            map.put("mobile",mobile);
            map.put("telephone",telephone);
            return WeaResult.success(map);
        } catch (Exception e) {
            logger.error("{}", e);
            return WeaResult.fail(e.getMessage());
        }
    }

    @GetMapping("/getCurrentTenant")
    public WeaResult getCurrentTenant() {
        try {
            // Reads the tenant bound to the current request context rather than looking one up by
            // id.
            Tenant currentTenant = TenantContext.getCurrentTenant();
            return WeaResult.success(currentTenant);
        } catch (Exception e) {
            logger.error("{}", e);
            return WeaResult.fail(e.getMessage());
        }
    }

    @GetMapping("/getTaskInfo")
    public WeaResult getTaskInfo(String taskId) {
        try {
            SimpleEmployee user = getSimpleEmployee();
            SimpleTask simpleTask = todoTaskProcess.getBySnowflakeId(Util.getLongValue(taskId), user);
            return WeaResult.success(simpleTask);
        } catch (Exception e) {
            logger.error("{}", e);
            return WeaResult.fail(e.getMessage());
        }
    }

    @GetMapping("/getCusEnvInfo")
    public WeaResult getCusEnvInfo(String deployId) {
        try {
            SimpleEmployee user = (SimpleEmployee) UserContext.getCurrentUser();
            String from = "workflow";
            // Fetches the build result for the deploy id with the fixed source "workflow", as the
            // session user.
            String result = cusEnvBuildUtil.getBuildResultByDeployId(deployId, from, user);
            logger.info("result:{}", result);
            // Parses the result text with Hutool's JSONObject, then copies each top-level key into
            // a plain HashMap that becomes the payload.
            cn.hutool.json.JSONObject resultJson = new cn.hutool.json.JSONObject(result);
            Map resultMap = new HashMap();
            for (String key : resultJson.keySet()) {
                resultMap.put(key, resultJson.get(key));
            }
            return WeaResult.success(resultMap);
        } catch (Exception e) {
            logger.error("cme:{}", e);
            // On any failure this handler logs the error and returns null instead of a failed
            // WeaResult.
            return null;
        }
    }

    @GetMapping("/updateTaskRelCustomer")
    public WeaResult updateTaskRelCustomer(String taskId, String customerId) {
        try {
            SimpleEmployee user = getSimpleEmployee();
            Map<String, Object> taskParaMap = new HashMap<>();
            // updateTask receives the task id and the new rel_customer value as a map, and its
            // WeaResult is returned directly.
            taskParaMap.put("taskId", taskId);
            taskParaMap.put("rel_customer", customerId);
            return todoTaskProcess.updateTask(taskParaMap, user);
        } catch (Exception e) {
            logger.error("{}", e);
            return WeaResult.fail(e.getMessage());
        }
    }

    @GetMapping("/getComments")
    public WeaResult getComments(Long taskId, Long excludeEmployId) {
        try {
            SimpleEmployee user = getSimpleEmployee();
            // When no excludeEmployId is supplied, a fixed employee id takes its place. That
            // employee is resolved to a SimpleEmployee and passed to getComments as the excluded
            // employee.
            excludeEmployId = excludeEmployId == null ? 6491435402861568961L : excludeEmployId;
            SimpleEmployee excludeSimpleEmployee = hrmCommonRpcUtil.getSimpleEmployee(excludeEmployId);

            List<Comment> comments = todoTaskProcess.getComments(taskId, user, excludeSimpleEmployee);
            return WeaResult.success(comments);
        } catch (Exception e) {
            logger.error("{}", e);
            return WeaResult.fail(e.getMessage());
        }
    }

    @GetMapping("/getFilelistByTaskIds")
    public WeaResult getFilelistByTaskIds(Long taskId) {
        try {
            SimpleEmployee user = getSimpleEmployee();
            // Both boolean flags are false, and the session user, task id and flags go straight to
            // the service.
            Map<String, Object> filelistByTaskIds = autoPackService.getFilelistByTaskIds(user, taskId, false, false);
            return WeaResult.success(filelistByTaskIds);
        } catch (Exception e) {
            logger.error("{}", e);
            return WeaResult.fail(e.getMessage());
        }
    }

    @GetMapping("/getCustomerInfoname")
    public WeaResult getCustomerInfoname(String id) {
        String customerInfoname = customerInfoComInfo.getCustomerInfoname(id);
        return WeaResult.success(customerInfoname);
    }

    @GetMapping("/getRequestEntity")
    public WeaResult getRequestEntity(Long requestId) {
        try {
            SimpleEmployee user = getSimpleEmployee();
            // Loads the workflow request entity by id as the session user.
            WfcRequestRpcEntity requestEntity = cmWorkFlowRpcUtil.getRequestEntity(requestId, user);
            return WeaResult.success(requestEntity);
        } catch (Exception e) {
            logger.error("{}", e);
            return WeaResult.fail(e.getMessage());
        }
    }


    @GetMapping("/createWF")
    public WeaResult createWF() {
        try {
            SimpleEmployee user = getSimpleEmployee();
            // Creates a workflow request from a fixed workflow id and title, as the session user.
            // The form carries one value keyed sqyy, and the last two arguments are null.
            String workflowid = "832152619612160662";
            String packageNumber = "demouserceshiGit项目只读权限申请";

            Map parm = new HashMap();
            parm.put("sqyy", "测试数据demouser");
            long wf = cmWorkFlowRpcUtil.createWF(workflowid, packageNumber, user, parm, null, null);
            return WeaResult.success(wf);
        } catch (Exception e) {
            logger.error("{}", e);
            return WeaResult.fail(e.getMessage());
        }
    }

    @GetMapping("/createQCNew")
    public WeaResult createQCNew(String requestid) {
        try {
            Map<String, Object> params = new HashMap<>();
            // Node, user and workflow ids are fixed; only requestid comes from the query string.
            // The map is handed to execute as its params.
            params.put("currentnodeid", "100004140000001270");
            params.put("userid", "6491435405316069370");
            params.put("workflowid", "100003460000000225");
            params.put("requestid", requestid);
            Map<String, Object> execute1 = createQCNew.execute(params);
            return WeaResult.success(execute1);
        }catch (Exception e) {
            return WeaResult.fail(e.getMessage());
        }
    }

    @GetMapping("/getDatas")
    public WeaResult getDatas(String customerId) {
        String mainId = "840304222682292323";
        // customerId is concatenated into the query, so only its numeric value is used
        String query = "SELECT customerIds FROM uf_ce_customercanupdate WHERE customerid = " + Util.getLongValue(customerId) + " and is_delete = 0 ";
        // Only the main id and the query are supplied; the other two arguments are null.
        Map<String, Object> datas = cmRemoteSimpleDataService.getDatas(mainId, null, query, null);
        return WeaResult.success(datas);
    }

    /**
     * Overrides the class-level public permission for this endpoint alone.
     */
    @WeaPermission(publicPermission = false)
    @GetMapping("/updateAutoUpdateListStatus")
    public WeaResult updateAutoUpdateListStatus(int status, Long fromrequestid) {
        try {
            String sql = "UPDATE uf_CE_AutoUpdateList SET status = ? WHERE requestid = ?";
            // Updates the status first and then reads the same row back, so the reply shows the
            // stored value rather than the requested one.
            Map<String, Object> result = cmDataQueryUtil.ebExecute(sql, new Object[]{status, fromrequestid});

            String querySQL = "SELECT status FROM uf_CE_AutoUpdateList WHERE requestid = ? ";
            Map<String, Object> dataMap3 = cmDataQueryUtil.ebQueryOne(querySQL, new Object[]{fromrequestid});
            // When the read-back finds no row, the raw execute result, serialized with fastjson,
            // is returned instead. The stored status passes through Util.getIntegerPart before it
            // is returned as text.
            if (dataMap3 != null) {
                String status2 = Util.getIntegerPart(Util.null2String(dataMap3.get("status"))) + "";
                return WeaResult.success(status2);
            }
            return WeaResult.success(JSON.toJSONString(result));
        } catch (Exception e) {
            return WeaResult.fail(e.getMessage());
        }
    }

    /**
     * Overrides the class-level public permission for this endpoint alone.
     */
    @WeaPermission(publicPermission = false)
    @GetMapping("/updateCeCustomercanupdate")
    public WeaResult updateCeCustomercanupdate(int status, Long customerId) {
        try {
            String sql = "UPDATE uf_ce_customercanupdate SET status = ? WHERE customerid = ? and is_delete = 0 ";
            // Both the update and the read-back only touch rows with is_delete = 0 for the
            // customer.
            Map<String, Object> result = cmDataQueryUtil.ebExecute(sql, new Object[]{status, customerId});

            String querySQL = "SELECT packagenumber,hrmid,status FROM uf_ce_customercanupdate WHERE customerid = ? and is_delete = 0 ";
            Map<String, Object> dataMap3 = cmDataQueryUtil.ebQueryOne(querySQL, new Object[]{customerId});
            // The row is read back with packagenumber and hrmid as well, but only status is
            // returned. With no row, the raw execute result is serialized instead.
            if (dataMap3 != null) {
                String status2 = Util.getIntegerPart(Util.null2String(dataMap3.get("status"))) + "";
                return WeaResult.success(status2);
            }
            return WeaResult.success(JSON.toJSONString(result));
        } catch (Exception e) {
            return WeaResult.fail(e.getMessage());
        }
    }


    @GetMapping("/getAutoUpdateListStatus")
    public WeaResult getAutoUpdateListStatus(Long fromrequestid) {
        try {
            String querySQL = "SELECT status FROM uf_CE_AutoUpdateList WHERE requestid = ? ";
            Map<String, Object> dataMap3 = cmDataQueryUtil.ebQueryOne(querySQL, new Object[]{fromrequestid});
            // A missing row yields the text "finished". When a row exists, its status comes back
            // prefixed with a label.
            if (dataMap3 != null) {
                String status2 = Util.getIntegerPart(Util.null2String(dataMap3.get("status"))) + "";
                return WeaResult.success("status取值:" + status2);
            }
            return WeaResult.success("finished");
        } catch (Exception e) {
            return WeaResult.fail(e.getMessage());
        }
    }

    @GetMapping("/deleteRecord")
    public WeaResult deleteRecord(String dataId) {
        try {
            SimpleEmployee simpleEmployee = getSimpleEmployee();
            String tableName = "uf_CE_CustomerDemoRecordLog";
            logger.info("tableName:{}", tableName);
            // Deletes by id from the fixed table uf_CE_CustomerDemoRecordLog as the session user.
            // The service's WeaResult is returned directly.
            return cmRemoteSimpleDataService.deleteRecord(simpleEmployee.getEmployeeId(), simpleEmployee.getTenantKey4Im(), Util.getLongValue(dataId), tableName);
        } catch (Exception e) {
            logger.error("{}",e);
            return WeaResult.fail(e.getMessage());
        }
    }

    @GetMapping("/cmFileDownloadUtil")
    public WeaResult CmFileDownloadUtil(String fileid,String encode) {
        try {
            logger.info("fileid:{},encode:{}",fileid,encode);
            // Loads the file by id and decodes its bytes with the requested encoding through the
            // static getContent.
            FileData fileData = cmFileRpcUtil.getFileData(fileid);
            String privateVersionInfo = CmFileRpcUtil.getContent(fileData, encode);
            logger.info("privateVersionInfo:{}", privateVersionInfo);
            // The content must be JSON, or parseObject throws and the catch returns a failure.
            // When envInfo is absent, fastjson's getJSONObject yields null and the success payload
            // is null.
            JSONObject privateVersionInfoJson = JSON.parseObject(privateVersionInfo);
            JSONObject envInfo = privateVersionInfoJson.getJSONObject("envInfo");
            return WeaResult.success(envInfo);
        } catch (Exception e) {
            logger.error("===e:{}",e);
            return WeaResult.fail(e.getMessage());
        }
    }

    @GetMapping("/getLoadUrl")
    public WeaResult getLoadUrl(String fileid) {
        try {
            // Returns the download URL for the file id as text.
            String loadUrl = cmFileRpcUtil.getLoadUrl(fileid);
            return WeaResult.success(loadUrl);
        } catch (Exception e) {
            logger.error("===e:{}",e);
            return WeaResult.fail(e.getMessage());
        }
    }
    @GetMapping("/update")
    public WeaResult update(String requestid) {
        try {
            // Sets the status back to the fixed value 0 for the given request id, then returns the
            // raw execute result.
            String sql = "UPDATE uf_CE_AutoUpdateList SET STATUS = 0 WHERE requestid = ?";
            Map<String,Object> execute = cmDataQueryUtil.ebExecute(sql, new Object[]{requestid});
            return WeaResult.success(execute);
        } catch (Exception e) {
            logger.error("===e:{}",e);
            return WeaResult.fail(e.getMessage());
        }
    }
    @GetMapping("/anayE10Module")
    public WeaResult anayE10Module(String requestid) {
        try {
            // Returns the module analysis map from the license utility.
            Map<String, Object> map = e10LicenseUtil.anayE10Module();
            return WeaResult.success(map);
        } catch (Exception e) {
            logger.error("===e:{}",e);
            return WeaResult.fail(e.getMessage());
        }
    }
    @GetMapping("/addComment")
    public WeaResult addComment(Long taskId,String info) {
        SimpleEmployee user = getSimpleEmployee();
        Map<String,Object> map = new HashMap<>();
        // The task id is carried as the snowflakeId entry in text form and the comment text as
        // info. The first argument to addComment is null.
        map.put("snowflakeId",taskId + "");
        map.put("info",info);
        Comment comment = todoTaskProcess.addComment(null, map, user);
        // The created comment is returned as a JSON string, not as an object.
        return WeaResult.success(JSONObject.toJSONString(comment));
    }

    @PostMapping("/execute")
    public WeaResult execute1(@RequestParam Map<String,Object> params) {
        logger.info("params:{}",params);
        return WeaResult.success(JSONObject.toJSONString(params));
    }

    @GetMapping("/sendPost")
    public WeaResult sendPost(@RequestParam Map<String,Object> params) {
        logger.info("params:{}",params);
        // The parameters and the session user go straight to the SVN account helper, and its
        // string reply is returned.
        String s = updateSVNAccount.sendPost(params, (SimpleEmployee) UserContext.getCurrentUser());
        return WeaResult.success(s);
    }

    @GetMapping("/gitLabUtil")
    public WeaResult gitLabUtil(@RequestParam Map<String,Object> params) {
        logger.info("params:{}",params);
        // Same pattern as sendPost, but routed to the GitLab helper.
        String s = gitLabUtil.sendPost(params, (SimpleEmployee) UserContext.getCurrentUser());
        return WeaResult.success(s);
    }

    /**
     * Turns a comma-separated list of employee ids into a comma-separated list of names. Each id
     * is looked up by RPC and appended with a leading comma, and the first comma is stripped at
     * the end. For ids "1,2" with names A and B it builds ",A,B" and returns "A,B"; null or empty
     * input returns "".
     */
    public String getHrms(String hrmid) {
        String hrmName = "";
        if(hrmid != null && hrmid.length() > 0) {
            List hrmidlist = Util.TokenizerString(hrmid, ",");
            for (int j = 0; j < hrmidlist.size(); j++) {
                hrmName += "," + Util.null2String(hrmCommonRpcUtil.getSimpleEmployee((String)hrmidlist.get(j)).getName());
            }
            hrmName = hrmName.startsWith(",")?hrmName.substring(1):hrmName;
        }
        return hrmName;
    }

    /**
     * Asks the attendance service for one employee's day type on one date, using the same date as
     * start and end, and compares its message with WORK's. The date must be formatted as
     * "yyyy-MM-dd", because the same string is also the key of the inner map. A missing result map
     * or employee entry throws a RuntimeException, and a missing date entry throws
     * NullPointerException.
     */
    private boolean isWorkday(final String currentDate, final Long employeeId, final String tenantKey) {
        List<Long> emps = Collections.singletonList(employeeId);

        Date start = TimeUtil.getString2Date(currentDate, "yyyy'-'MM'-'dd");

        Map<Long, Map<String, AttendDayType>> dayTypeMap = remoteAttendService
                .queryDayType(emps, start, start, tenantKey);
        if (dayTypeMap != null && dayTypeMap.get(employeeId) != null) {
            String dayType = dayTypeMap.get(employeeId).get(currentDate).getMsg();
            return AttendDayType.WORK.getMsg().equals(dayType);
        } else {
            throw new RuntimeException("获取是否工作日信息异常");
        }
    }
    @GetMapping("/getDocId")
    public WeaResult getDocId(String attachmentID) {
         // Maps an attachment id to its document id.
         Long docId = cmDocRpcUtil.getDocId(attachmentID);
         return WeaResult.success(docId);
    }

    @GetMapping("/getUncloseTaskIds")
    public WeaResult getUncloseTaskIds(String customerId) {
        SimpleEmployee simpleEmployee = getSimpleEmployee();
        // The customer id is parsed with Util.getLongValue and the open tasks are listed within
        // the caller's tenant.
        List<UncloseTaskVO> list = taskQueryBiz.getUncloseTaskIds(simpleEmployee.getTenantKey4Im(), Util.getLongValue(customerId));
        return WeaResult.success(list);
    }
    @GetMapping("/updateTableLog")
    public WeaResult updateTableLog(String customerId) {
        String sql = "select id,name from uf_todo_tool_table_log";
        // Reads every id/name row of uf_todo_tool_table_log first. A background thread then copies
        // each row's name into name1, one update per row.
        List<Map<String, Object>> mapList = cmDataQueryUtil.ebQueryList(sql);
        if(CollectionUtils.isNotEmpty(mapList)) {
            // The thread is started only when rows exist, and the response returns the rows as
            // read, before the updates have finished.
            new Thread(() -> {
                String sql1 = "update uf_todo_tool_table_log set name1 = ? where id = ?";
                for (Map<String, Object> map : mapList) {
                    String name = Util.null2String(map.get("name"));
                    String id = Util.null2String(map.get("id"));
                    logger.info("sql1:{}", sql1);
                    Object[] updateParams = new Object[]{name, id};
                    cmDataQueryUtil.ebExecute(sql1, updateParams);
                }
            }).start();
        }
        return WeaResult.success(mapList);
    }
    @GetMapping("/queryE9Customerid")
    public WeaResult queryE9Customerid() {
        try {
            // Both the record id and the E9 customer id are fixed values, and they are bound as
            // statement parameters.
            String id = "100511310000000001"; //系统台账id
            String e9customerid = "49510";
            Object[] params = new Object[]{id, e9customerid};
            String sql = "SELECT * FROM uf_ce_customersystemrecord where id = ? and e9customerid = ?";
            Map<String, Object> map = cmDataQueryUtil.ebQueryOne(sql, params);
            return WeaResult.success(map);
        } catch (Exception e) {
            return WeaResult.fail(e.getMessage());
        }
    }
    @GetMapping("/queryLicenseParams")
    public WeaResult queryLicenseParams(String id) {
        try {
            // The record id is bound as a parameter, and the whole matching row is returned as a
            // map.
            String sql = "select * from uf_cm_ln_param where id = ? ";
            Object[] params = new Object[]{id};
            Map<String,Object> dataMap = cmDataQueryUtil.ebQueryOne(sql,params);
            return WeaResult.success(dataMap);
        } catch (Exception e) {
            return WeaResult.fail(e.getMessage());
        }
    }

    /**
     * Overrides the class-level public permission for this endpoint alone.
     */
    @WeaPermission(publicPermission = false)
    @GetMapping("/updatecustomersystemrecord")
    public WeaResult updatecustomersystemrecord(String e9customerid, String baseremark, String lastusedate, String id) {
        try {
            // The baseremark and lastusedate parameters are written to the columns BASEREMARK1 and
            // LASTUSEDATE1. The call uses the ebExecute overload that takes an explicit service
            // name.
            String sql = "update uf_ce_customersystemrecord set e9customerid = ?,BASEREMARK1 = ?,LASTUSEDATE1=? where id = ?";
            Object[] params = new Object[]{e9customerid, baseremark,lastusedate, id};
            Map<String, Object> map = cmDataQueryUtil.ebExecute(sql,"weaver-ebuilder-form-service", params);
            return WeaResult.success(map);
        } catch (Exception e) {
            return WeaResult.fail(e.getMessage());
        }
    }

    @GetMapping("/synchE9CustomerId")
    public WeaResult synchE9CustomerId() {
        try {
            // Replies "Ok" as soon as asyncInitData returns; failures raised before that point are
            // turned into a failed result.
            cusIdComparisonComponent.asyncInitData();
            return WeaResult.success("Ok");
        } catch (Exception e) {
            return WeaResult.fail(e.getMessage());
        }
    }
    @GetMapping("/updateE9CustomerIdByE10CusId")
    public WeaResult updateE9CustomerIdByE10CusId(String e10CustomerId) {
        try {
            // Derives and stores the E9 customer id for one E10 customer id, then replies "Ok".
            e9ValTransBiz.geneE9CustomerIdByE10CusId(e10CustomerId);
            return WeaResult.success("Ok");
        } catch (Exception e) {
            return WeaResult.fail(e.getMessage());
        }
    }
    @GetMapping("/fixE9customerIdData")
    public WeaResult fixE9customerIdData() {
        try {
            // The fix runs on a new thread, so "Ok" comes back before it finishes, and exceptions
            // inside the thread never reach this catch block.
            new Thread(()->dataFixComponent.fixE9customerId()).start();
            return WeaResult.success("Ok");
        } catch (Exception e) {
            return WeaResult.fail(e.getMessage());
        }
    }


    @GetMapping("/getCustomerIdComparisonVO")
    public WeaResult getCustomerIdComparisonVO(Long customerId) {
        try {
            // The customer id is passed as a Long and the comparison VO is returned as is.
            CustomerIdComparisonVO customerIdComparisonVO = cusIdComparisonComponent.getCustomerIdComparisonVO(customerId);
            return WeaResult.success(customerIdComparisonVO);
        } catch (Exception e) {
            return WeaResult.fail(e.getMessage());
        }

    }

    @GetMapping("/encrypt")
    public WeaResult encrypt(String src) {
        // Returns the output of Util.getEncrypt for the given text.
        String encrypt = Util.getEncrypt(src);
        return WeaResult.success(encrypt);
    }

    @GetMapping("/encrypt2")
    public WeaResult encrypt2(String tempstring,String key) throws Exception {
        // Hex-encodes each byte as two lowercase digits. Masking with 0xFF maps a negative byte
        // such as -1 to 255, giving "ff", and a single-digit result such as "a" gets a leading
        // zero to become "0a".
        byte[] bytOut = Encoder.encrypt(tempstring, key);
        StringBuilder hexString = new StringBuilder();
        for (byte b : bytOut) {
            String hex = Integer.toHexString(0xFF & b);
            if (hex.length() == 1) {
                hexString.append('0');
            }
            hexString.append(hex);
        }
        String hexResult = hexString.toString();
        return WeaResult.success(hexResult);
    }

    @GetMapping("/querrybyRequestid")
    public WeaResult querrybyRequestid(String requestid) throws Exception {

        // Joins fto_94 to wfc_form_data on dataid and pulls createdate from wfc_requestbase
        // through a correlated subquery. The whole query is filtered by the single requestid
        // parameter.
        String sql = " SELECT    wfd.requestid,    t.updatetype,    t.textvalue3,    (      select        createdatetime      from        wfc_requestbase      where        requestid = wfd.requestid    ) createdate  FROM    fto_94 t    join wfc_form_data wfd on wfd.dataid = t.id  where    wfd.requestid = ?";
        Object[] objects = {requestid};

        // Runs on the workflow data source through workflowQueryOne, unlike the other queries
        // here, and returns one row as a map.
        Map<String, Object> dataMap = cmDataQueryUtil.workflowQueryOne(sql, objects);
        return WeaResult.success(dataMap);
    }
}
