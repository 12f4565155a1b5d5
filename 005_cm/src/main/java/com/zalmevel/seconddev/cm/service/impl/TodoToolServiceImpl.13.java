package com.zalmevel.seconddev.cm.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zalmevel.seconddev.cm.base.DBVersionCominfo;
import com.zalmevel.seconddev.cm.component.CMConfigComponent;
import com.zalmevel.seconddev.cm.constants.CmConstants;
import com.zalmevel.seconddev.cm.constants.tool.TodoE10BranchEnum;
import com.zalmevel.seconddev.cm.entity.tool.ESearchResource;
import com.zalmevel.seconddev.cm.entity.tool.VMInfoVO;
import com.zalmevel.seconddev.cm.rpcutil.CmCustomerInfoRpcUtil;
import com.zalmevel.seconddev.customerservice.util.CmDataQueryUtil;
import com.zalmevel.seconddev.cm.rpcutil.CmRemoteSimpleDataService;
import com.zalmevel.seconddev.cm.rpcutil.HrmCommonRpcUtil;
import com.zalmevel.seconddev.cm.service.TodoToolService;
import com.zalmevel.seconddev.cm.util.CommonTransUtil;
import com.zalmevel.seconddev.cm.util.DateUtil;
import com.zalmevel.seconddev.cm.util.DuoYinDictionary;
import com.zalmevel.seconddev.cm.util.GitLabUtil;
import com.zalmevel.seconddev.cm.util.Util;
import com.zalmevel.seconddev.cm.vo.tool.SDKSynchVO;
import com.zalmevel.seconddev.cm.vo.tool.SqlFolderVO;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.context.UserContext;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Service behind the to-do tool pages. Every public method returns an api-style map where
 * api_status false plus api_errormsg signals failure, instead of throwing.
 */
@Service
public class TodoToolServiceImpl implements TodoToolService {
    private final Logger logger = LoggerFactory.getLogger(TodoToolServiceImpl.class);
    @Autowired
    private CmDataQueryUtil cmDataQueryUtil;
    @Autowired
    private HrmCommonRpcUtil hrmCommonRpcUtil;
    @Autowired
    private CmRemoteSimpleDataService cmRemoteSimpleDataService;
    @Autowired
    private GitLabUtil gitLabUtil;
    @Autowired
    private CMConfigComponent cmConfigUtil;
    @Autowired
    private CmCustomerInfoRpcUtil cmCustomerInfoRpcUtil;
    @Autowired
    private DuoYinDictionary duoYinDictionary;
    @Autowired
    private CommonTransUtil commonTransUtil;

    /**
     * Saves one search-resource row. An empty id inserts a new row. Any other id updates that row,
     * but only after the customer-binding and occupancy checks pass. Business rejections are
     * thrown inside the try and turned into api_errormsg by the catch.
     */
    @Override
    public Map<String, Object> saveESearchResource(Map<String, Object> params) {
        Map<String, Object> apidatas = new HashMap<>();
        SimpleEmployee currentUser = (SimpleEmployee) UserContext.getCurrentUser();
        Long employeeId = currentUser.getEmployeeId();
        String tenantKey = currentUser.getTenantKey4Im();
        try {
            // A missing id becomes the text "null" here, not an empty string. So only an id sent
            // as "" takes the insert branch below.
            String id = params.get("id") + ""; //主表id
            String ip = Util.null2String(params.get("ip")); //微搜虚机IP
            String serverName = Util.null2String(params.get("serverName")); //微搜虚机名称
            String server_account = Util.null2String(params.get("server_account")); //微搜账号
            String server_password = Util.null2String(params.get("server_password")); //微搜密码
            String relCustomer = Util.null2String(params.get("relCustomer")); //关联客户
            String lastUser = Util.null2String(params.get("lastUser")); //责任人
            int useStatus = Util.getIntValue(Util.null2String(params.get("useStatus")), 0); //使用状态
            String applyDateStr = Util.null2String(params.get("applyDate")); //申请日期
            String planEndDateStr = Util.null2String(params.get("planEndDate")); //预计到期日期

            Date applyDate = StringUtils.isNotBlank(applyDateStr) ? DateUtil.parseToDateTime(applyDateStr) : null;
            Date planEndDate = StringUtils.isNotBlank(planEndDateStr) ? DateUtil.parseToDateTime(planEndDateStr) : null;
            // The name is looked up before any check, so it is available both to the insert map
            // and to the update path.
            String customerName = cmCustomerInfoRpcUtil.getName(Util.getLongValue(relCustomer));

            ESearchResource eSearchResource = new ESearchResource();
            eSearchResource.setId(id);
            eSearchResource.setIp(ip);
            eSearchResource.setServerName(serverName);
            eSearchResource.setServer_account(server_account);
            eSearchResource.setServer_password(server_password);
            eSearchResource.setRelCustomer(relCustomer);
            eSearchResource.setCustomerName(customerName);
            eSearchResource.setLastUser(lastUser);
            eSearchResource.setUseStatus(useStatus);
            eSearchResource.setApplyDate(applyDate);
            eSearchResource.setPlanEndDate(planEndDate);

            // The insert path returns right away and skips the binding and occupancy checks. Every
            // value is stringified with + "", so a null date is stored as the text "null".
            if(id.isEmpty()){//如果为新增
                Map<String, String> fieldNameValueMap1 = new HashMap<>();
                fieldNameValueMap1.put("id", eSearchResource.getId() + "");
                fieldNameValueMap1.put("ip", eSearchResource.getIp() + "");
                fieldNameValueMap1.put("serverName", eSearchResource.getServerName() + "");
                fieldNameValueMap1.put("server_account", eSearchResource.getServer_account() + "");
                fieldNameValueMap1.put("server_password", eSearchResource.getServer_password() + "");
                fieldNameValueMap1.put("relCustomer", eSearchResource.getRelCustomer() + "");
                fieldNameValueMap1.put("customerName", eSearchResource.getCustomerName() + "");
                fieldNameValueMap1.put("lastUser", eSearchResource.getLastUser() + "");
                fieldNameValueMap1.put("useStatus", eSearchResource.getUseStatus() + "");
                fieldNameValueMap1.put("applyDate", eSearchResource.getApplyDate() + "");
                fieldNameValueMap1.put("planEndDate", eSearchResource.getPlanEndDate() + "");
                String tableName1 = "uf_ESearchResource";
                cmRemoteSimpleDataService.insertRecord(employeeId, tenantKey, fieldNameValueMap1, tableName1);
                return apidatas;
            }
            // Reads the current responsible person and customer before overwriting them.
            // relCustomer_old is needed later to tell whether the customer changed.
            String sql = "select lastUser,relCustomer from uf_ESearchResource where id = " + Util.getLongValue(id) ;
            Map<String, Object> map1 = cmDataQueryUtil.ebQueryOne(sql);
            String lastUser_old = Util.null2String(map1.get("lastUser"));
            String relCustomer_old = Util.null2String(map1.get("relCustomer")); // 修改前该表单的关联客户

            if(StringUtils.isNotBlank(relCustomer)){
                // A customer may be bound to at most one resource. Any existing row with this
                // relCustomer rejects the save. The value is passed through sqlLiteral because it
                // is concatenated into the SQL.
                sql = "select ip,serverName from uf_ESearchResource where relCustomer = " + sqlLiteral(relCustomer);
                Map<String, Object> map = cmDataQueryUtil.ebQueryOne(sql);
                if (map != null) {
                    String tempIP = map.get("ip") + "";
                    String tempServerName = map.get("serverName") + "";
                    customerName = cmCustomerInfoRpcUtil.getName(Util.getLongValue(relCustomer));
                    throw new RuntimeException("此客户（" + customerName + "）已绑定过微搜资源（对应IP:" + tempIP + "）!");
                }
            }

            // A resource that already has a responsible person cannot be taken over. The update
            // only proceeds when the stored lastUser is empty.
            if(!lastUser_old.isEmpty()){//责任人不为空
                String hrmEmployeeName = hrmCommonRpcUtil.getHrmEmployeeName(Util.getLongValue(lastUser_old));
                throw new RuntimeException(ip + " 已被【"+hrmEmployeeName+"】占用!请申请其它可用资源。");
            }

            sql = "update uf_ESearchResource set ip = ?"
                    + " ,serverName = ?"
                    + ", server_account = ?"
                    + ", server_password = ?"
                    + ",relCustomer= ?"
                    + ", lastUser= ?"
                    + ", useStatus = ?"
                    + ", applyDate = ?"
                    + ", planEndDate = ?"
                    + " where id = ?";
            // Only the placeholder SQL is logged, so the account and password bound below never
            // reach the log.
            logger.error("sql:{}", sql);
            // Parameter order must match the placeholders above, with id last for the where
            // clause.
            cmDataQueryUtil.ebExecute(sql, new Object[]{eSearchResource.getIp() + "",
                    eSearchResource.getServerName() + "",
                    eSearchResource.getServer_account() + "",
                    eSearchResource.getServer_password() + "",
                    eSearchResource.getRelCustomer() + "",
                    eSearchResource.getLastUser() + "",
                    eSearchResource.getUseStatus() + "",
                    eSearchResource.getApplyDate() + "",
                    eSearchResource.getPlanEndDate() + "",
                    id});

            // The remote notification runs only when the customer actually changed. It runs after
            // the update, so a failed notification does not undo the saved row. It only marks the
            // response as failed.
            if (!StringUtils.equals(relCustomer,relCustomer_old)) { // 客户改变了
                String doAfterResult = doAfterChangeRelCus(relCustomer,relCustomer_old,eSearchResource,(SimpleEmployee)UserContext.getCurrentUser());
                logger.error("doAfterResult:{}", doAfterResult);
                JSONObject json = JSON.parseObject(doAfterResult);
                // A success response carries code 200. Anything else, including a missing code, is
                // reported back with the remote msg.
                int code = Util.getIntValue(json.getString("code"));
                if (code != 200) {
                    apidatas.put("api_status", false);
                    apidatas.put("api_errormsg", json.getString("msg"));
                }
            }

            return apidatas;
        } catch (Exception e) {
            apidatas.put("api_status", false);
            apidatas.put("api_errormsg", "catch exception : " + e.getMessage());
            return apidatas;
        }
    }

    /**
     * 修改关联客户了
     */
    @Override
    public String doAfterChangeRelCus(String customerId,String relCustomer_old,ESearchResource eSearchResource,SimpleEmployee user) throws Exception{
        try {
            org.json.JSONObject jsonObject = new org.json.JSONObject();
            List<VMInfoVO> serverList = new ArrayList<>();
            //修改客户时需要提供的参数按如下参数包装
            VMInfoVO vMInfoVO = new VMInfoVO();
            vMInfoVO.setVmName(eSearchResource.getServerName());
            vMInfoVO.setIp(eSearchResource.getIp());
            vMInfoVO.setUsernameRoot(eSearchResource.getServer_account());
            vMInfoVO.setPasswordRoot(eSearchResource.getServer_password());
            serverList.add(vMInfoVO);
            String localurl = CmConstants.localpublicurl;
            String eSearchInterfaceUrl = localurl + "/apply/cs/ESearchOperation.jsp";
            String otherParam = "";
            DBVersionCominfo dBVersionCominfo = new DBVersionCominfo();
            String sql = "     SELECT  t2.name1 kbVersion,"
                + "              t.*"
                + "      FROM    uf_CE_CustomerSystemRecord t"
                + "              LEFT JOIN uf_CE_PatchVersion t2 ON t.patchVersionI1 = t2.id"
                + "      WHERE t.customerId =  " + sqlLiteral(customerId) ;
            // The new-customer keys are only sent when a new customer is set. Clearing the
            // customer therefore sends only the _old keys.
            if (StringUtils.isNotBlank(customerId)) {
                String upgradePath = "";
                String kbVersion = "";
                String dbVersionName = "";
                Map<String, Object> map = cmDataQueryUtil.ebQueryOne(sql);
                if (map != null) {
                    upgradePath = Util.null2String(map.get("upgradePath1"));
                    kbVersion = Util.null2String(map.get("kbVersion"));
                    String dbVersionId = Util.null2String(map.get("dbVersionId1"));
                    dbVersionName = dBVersionCominfo.getName(dbVersionId);
                }
                // The environment name is the customer id followed by the first letters of the
                // upgrade path without its first character. For example, id 1024 with an empty
                // path gives just "1024".
                String khhjbh = customerId + duoYinDictionary.getFirstLetter("".equals(upgradePath) ? "" : upgradePath.substring(1));
                jsonObject.put("cusVMName_new",khhjbh);
                jsonObject.put("kbVersion_new",kbVersion);
                jsonObject.put("dbVersionName_new",dbVersionName);
            }
            // The old-customer keys are added only when the resource previously had a customer. A
            // first binding sends only the _new keys.
            if (StringUtils.isNotBlank(relCustomer_old)) {
                sql = "     SELECT  t2.name1 kbVersion,"
                    + "              t.*"
                    + "      FROM    uf_CE_CustomerSystemRecord t"
                    + "              LEFT JOIN uf_CE_PatchVersion t2 ON t.patchVersionI1 = t2.id"
                    + "      WHERE t.customerId =  " + sqlLiteral(relCustomer_old) ;
                String upgradePath = "";
                String kbVersion = "";
                String dbVersionName = "";
                Map<String, Object> map = cmDataQueryUtil.ebQueryOne(sql);
                if (map != null) {
                    upgradePath = Util.null2String(map.get("upgradePath1"));
                    kbVersion = Util.null2String(map.get("kbVersion"));
                    String dbVersionId = Util.null2String(map.get("dbVersionId1"));
                    dbVersionName = dBVersionCominfo.getName(dbVersionId);
                }
                String khhjbh = relCustomer_old + duoYinDictionary.getFirstLetter("".equals(upgradePath) ? "" : upgradePath.substring(1));
                jsonObject.put("cusVMName_old",khhjbh);
                jsonObject.put("kbVersion_old",kbVersion);
                jsonObject.put("dbVersionName_old",dbVersionName);
            }
            // otherParam is always valid JSON, and is "{}" when neither customer is set.
            otherParam = jsonObject.toString();
            Map<String, Object> dataMap = new HashMap<>();
            dataMap.put("url", eSearchInterfaceUrl);
            dataMap.put("operation", "doAfterChangeRelCus");
            dataMap.put("userid",user.getEmployeeId());
            dataMap.put("otherParam",otherParam);
            dataMap.put("serverList", JSON.toJSONString(serverList));
            // 日志中不输出含账号密码的服务器列表
            Map<String, Object> logMap = new HashMap<>(dataMap);
            logMap.remove("serverList");
            logger.error("cmdatamap:{}",JSON.toJSONString(logMap));
            String result = Util.null2String(commonTransUtil.doHttp(dataMap,user));
            return result;
        }catch (Exception e){
            throw e;
        }
    }

    /**
     * Quotes a value for SQL concatenation. Backslashes are doubled and single quotes are doubled.
     * For example, O'Brien becomes 'O''Brien'. A null value becomes ''.
     */
    private static String sqlLiteral(String value) {
        String text = value == null ? "" : value;
        return "'" + text.replace("\\", "\\\\").replace("'", "''") + "'";
    }

    /**
     * 删除sql语句
     */
    @Override
    public Map<String, Object> deleteE10Sql(Map<String, Object> params) {
        // Deletion is a soft delete: status 1 marks the record, and the row stays in the table.
        String disableSql = "update uf_TODO_TOOL_E10Sql_Record set status = ?  where id = ? ";
        return cmDataQueryUtil.ebExecute(disableSql, new Object[]{1, params.get("id")});
    }

    /**
     * 同步SDK SQL
     */
    @Override
    public Map<String, Object> synchSdkSql(Map<String, Object> params) {
        // Copies the SDK project's SQL folder into target projects on a chosen branch through
        // GitLab.
        SimpleEmployee user = (SimpleEmployee) UserContext.getCurrentUser();
        // The sync is enabled only when the config value is exactly "1". Any other value, or a
        // missing one, rejects the request.
        boolean enableSdkSQLSync = Util.null2String(cmConfigUtil.getString("enableSdkSQLSync", true)).equals("1");
        Map<String, Object> apidatas = new HashMap<>();
        apidatas.put("api_status", true);
        try{
            if(!enableSdkSQLSync){
                throw new RuntimeException("暂不支持的操作！");
            }
            Map<String,Object> resultMap = new HashMap<>();
            //主表projectId
            String mainId = Util.null2String(params.get("projectId"));
            //切换分支选择的branchId
            String branchId = Util.null2String(params.get("branchId"));
            //同步至多项目选中的id，多个以逗号分隔
            String synchProjectIds = Util.null2String(params.get("synchProjectIds"));
            //其它分支名称
            String otherBranchName = Util.null2String(params.get("otherBranchName"));

            // A non-numeric or missing branchId falls back to code 1.
            TodoE10BranchEnum branchEnum = TodoE10BranchEnum.getByCode(Util.getIntValue(branchId,1));
            // Only the "other" choice uses the free-text branch name. Every other choice uses the
            // enum constant's name as the branch.
            String branchName = branchEnum == TodoE10BranchEnum.other ? otherBranchName : branchEnum.name();
            SqlFolderVO sdkFolderVO = querySDKSqlFolderVO(mainId);
            sdkFolderVO.setBranchName(branchName);
            List<SqlFolderVO> targetFolderVOList = queryTargetSQLFolderVOList(mainId);
            logger.error("synchSdkSql.params:"+ mainId + "," + branchId +","+ synchProjectIds + ","+ otherBranchName +","+ branchName+","+targetFolderVOList.size());
            //若synchProjectIds不配置，则默认同步全部项目
            if(StringUtils.isNotBlank(synchProjectIds)){
                List<String> specProjectNameList = querySpecProjectNameList(synchProjectIds);
                List<String> configedProjectList = new ArrayList<>(); //配置了
                targetFolderVOList.forEach(item -> configedProjectList.add(item.getProjectName()));
                List<String> unConfigedProjectNameList = specProjectNameList.stream().filter(item -> !configedProjectList.contains(item)).collect(Collectors.toList());
                if (unConfigedProjectNameList != null && !unConfigedProjectNameList.isEmpty()) {
                    String unconfigedProjectNames = StringUtils.join(unConfigedProjectNameList, ",");
                    throw new RuntimeException("未配置的同步项目：" + unconfigedProjectNames +",请确认是否选择了正确的项目！");
                }

                // Narrows the configured targets to the requested ones. Without synchProjectIds,
                // all configured targets are synced.
                targetFolderVOList = targetFolderVOList.stream().filter(item -> specProjectNameList.contains(item.getProjectName())).collect(Collectors.toList());
            }

            // Source and all targets use the same branch name.
            targetFolderVOList.forEach(item -> item.setBranchName(branchName));

            for(SqlFolderVO sv: targetFolderVOList){
                logger.error("SqlFolderVO:"+sv.getSdkJarName() + ","
                                +sv.getProjectName() + ","
                                +sv.getGitUrl() + ","
                                +sv.getProjectId() + ","
                                +sv.getBranchName());
            }

            SDKSynchVO sdkSynchVO = new SDKSynchVO();
            sdkSynchVO.setSdkFolderVO(sdkFolderVO);
            sdkSynchVO.setTargetFolderVOList(targetFolderVOList);
            sdkSynchVO.setUserId(user.getEmployeeId()+"");
            sdkSynchVO.setUserName(user.getName());
            resultMap = gitLabUtil.synchSdkSql(sdkSynchVO,user);
            //code为500时视为同步失败
            int ok_code = 0;
            int error_code = 500;
            // The code must come back as an Integer. Any other type throws a ClassCastException,
            // which is reported as a failure. Only 500 counts as failure, so any other code is
            // passed through as success.
            int code = (int) resultMap.get("code");
            if(code == error_code){
                String msg = Util.null2String(resultMap.get("msg"));
                throw new RuntimeException(msg);
            }

            // The GitLab result keys are merged in and can override the api_status set earlier.
            apidatas.putAll(resultMap);
        }catch (Exception exception){
            apidatas.put("api_status", false);
            apidatas.put("api_errormsg", exception.getMessage());
        }

        return apidatas;
    }


    /**
     * 同步SDK SQL，读取同步返回日志
     */
    @Override
    public Map<String, Object> readSynchLog(Map<String, Object> params) {
        Map<String, Object> apidatas = new HashMap<>();
        SimpleEmployee user = (SimpleEmployee) UserContext.getCurrentUser();
        apidatas.put("api_status", true);
        //gitlab唯一标识uuid
        String uuid = Util.null2String(params.get("uuid"));

        try{
            Map<String, Object> paraMap = new HashMap<>();
            paraMap.put("uuid", uuid);
            Map<String,Object> resultMap = gitLabUtil.readSynchLog(paraMap,user);
            //code为500时视为读取失败
            int ok_code = 0;
            int error_code = 500;
            // As in the sync, a non-Integer code fails through the catch, and only 500 is treated
            // as an error.
            int code = (int) resultMap.get("code");
            if(code == error_code){
                String msg = Util.null2String(resultMap.get("msg"));
                throw new RuntimeException(msg);
            }
            apidatas.putAll(resultMap);
        }catch (Exception exception){
            apidatas.put("api_status", false);
            apidatas.put("api_errormsg", exception.getMessage());
        }

        return apidatas;
    }

}
