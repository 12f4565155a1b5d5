/*
 * Runs the package operations chosen by the operation parameter, but only after
 * CMCheckUtil.checkCode accepts the supplied code; a rejected code gives a status 500 map. The
 * savePrjPackageInfo path first writes the package number, diff path and jar changes onto the
 * matching workflow form row and gets its request id. It then either inserts a new package record
 * or updates the existing one, and finally rebuilds showName. The insert path also fills in
 * project and service data and submits the workflow. The other operations update pack status,
 * batch package statuses or the packer, keep check-id rows, and widen each package's recorded
 * check range.
 */
package com.zalmevel.seconddev.cm.component.papi;

import com.alibaba.fastjson.JSON;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.ebuilder.form.client.entity.data.EBDataChangeResult;
import com.zalmevel.seconddev.cm.component.RequestIdUtil;
import com.zalmevel.seconddev.customerservice.util.CmDataQueryUtil;
import com.zalmevel.seconddev.cm.rpcutil.CmRemoteSimpleDataService;
import com.zalmevel.seconddev.cm.rpcutil.CmWorkFlowRpcUtil;
import com.zalmevel.seconddev.cm.rpcutil.HrmCommonRpcUtil;
import com.zalmevel.seconddev.cm.util.CMCheckUtil;
import com.zalmevel.seconddev.cm.util.Util;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class PrjPackagePapiComponent {

    @Autowired
    private CmDataQueryUtil cmDataQueryUtil;

    @Autowired
    private CmRemoteSimpleDataService cmRemoteSimpleDataService;

    @Autowired
    private RequestIdUtil requestIdUtil;

    @Autowired
    private CmWorkFlowRpcUtil cmWorkFlowRpcUtil;

    @Autowired
    private HrmCommonRpcUtil hrmCommonRpcUtil;

    private final Logger logger = LoggerFactory.getLogger(PrjPackagePapiComponent.class);

    /**
     * Dispatches on operation and returns resultJson through WeaResult.success, including for
     * failures. There are two exceptions: updatePrjVersionCheckId returns its own list, and an
     * unknown operation throws instead of returning a status.
     */
    public WeaResult execute(Map<String, Object> params) {
        String code = Util.null2String(params.get("code"));
        String operation = Util.null2String(params.get("operation"));
        String operateId = Util.null2String(params.get("operateId"));
        HashMap<String, Object> resultJson = new HashMap<>();
        if(CMCheckUtil.checkCode(code)){
            if("savePrjPackageInfo".equals(operation)){
                String projectName = Util.null2String(params.get("projectName"));
                String packageNum = Util.null2String(params.get("packageNum"));
                String packageId = Util.null2String(params.get("packageId"));
                String yqybbcywd = Util.null2String(params.get("diffPath"));
                String creator = Util.null2String(params.get("creator"));
                String operateDate = Util.null2String(params.get("operateDate"));
                String packageTitle = Util.null2String(params.get("packageTitle"));
                String commitSha = Util.null2String(params.get("commitSha"));
                String weaverParentSha = Util.null2String(params.get("weaverParentSha"));
                String npmVersion = Util.null2String(params.get("npmVersion"));
                // The status is parsed through Util.getIntValue with 0 as the fallback and then
                // turned back into a string before it is stored.
                String packageStatus = Util.getIntValue(Util.null2String(params.get("packageStatus")), 0) + "";
                String taskId = Util.null2String(params.get("taskId"));
                // This tenant key is used only by the two updates in the existing-record branch.
                // The other calls in this method pass the same literal inline.
                String tenantKey4Im = "t7akvdnf84";
                String delJars = Util.null2String(params.get("delJars"));
                String addJars = Util.null2String(params.get("addJars"));
                String changeJars = Util.null2String(params.get("changeJars"));

                // Runs before the existence check, so the workflow form row is updated on both the
                // insert path and the update path. The returned request id stays empty when no
                // form row matches operateId.
                String requestId = updateMainTable(packageNum, operateId, yqybbcywd, delJars, addJars, changeJars);
                // A match on either operateId or on project name plus package number counts as
                // existing. So a resend with the same operateId takes the update branch.
                boolean isRecordExists = isRecordExists(projectName, packageNum, operateId);
                if(!isRecordExists){
                    Map<String, String> insertDataMap = new HashMap<>();
                    insertDataMap.put("projectName", projectName);// 项目名称
                    insertDataMap.put("packageNum",  packageNum);// 包号
                    insertDataMap.put("operateId",  operateId);// 操作ID
                    insertDataMap.put("requestId",  requestId);// 请求ID
                    insertDataMap.put("packageId",  packageId);// 包ID
                    insertDataMap.put("operateDate",  operateDate);// 操作日期
                    insertDataMap.put("packageTitle",  packageTitle);// 包标题
                    insertDataMap.put("commitSha",  commitSha);// CommitSha
                    insertDataMap.put("npmVersion",  npmVersion);// NPM版本
                    insertDataMap.put("status",  packageStatus);// 状态
                    insertDataMap.put("weaverparents",  weaverParentSha);// WeaverParentSha
                    insertDataMap.put("taskId",  taskId);// 任务ID
                    insertDataMap.put("packer",  creator);// 打包人
                    // The insert is made as the employee looked up by this fixed id, using that
                    // employee's id and tenant key, not any caller identity.
                    SimpleEmployee currentUser = hrmCommonRpcUtil.getSimpleEmployee(6491435405281069364L);
                    // Writes the new row to uf_e10_project_package. The request id stored here is
                    // whatever updateMainTable returned, possibly empty.
                    EBDataChangeResult saveResult = cmRemoteSimpleDataService.insertRecord(currentUser.getEmployeeId(), currentUser.getTenantKey4Im(), insertDataMap, "uf_e10_project_package");
                    boolean status = saveResult.getStatus();
                    // A failed insert is logged and reported as status "500"; the project id update,
                    // workflow submit and showName update below are skipped.
                    if(!status){
                        logger.error("{}", JSON.toJSONString(saveResult));
                        resultJson.put("status", "500");
                        resultJson.put("msg", "save package failed!");
                        return WeaResult.success(resultJson);
                    }
                    // 更新项目ID和服务名称
                    updatePrjIdAndServiceName(projectName, operateId, "t7akvdnf84");
                    // 请求id有效，则代表需要提交流程、调用提交流程接口
                    try {
                        // Only a request id that parses to a positive long triggers the automatic
                        // submit.
                        if(Util.getLongValue(requestId) > 0) {
                            // A submit failure is caught and logged only. The inserted row stays,
                            // and the showName update below still runs.
                            cmWorkFlowRpcUtil.submitRequest(requestId, "系统自动提交", 0L);
                        }
                    } catch (Exception e) {
                        logger.error("{}", e);
                    }
                }else{
                    // Parameter order must match the placeholders in updateSql below, with
                    // operateId, projectName and packageNum last for the where clause.
                    Object[] updateParams = {packageStatus, operateDate, packageTitle, commitSha, weaverParentSha, npmVersion, taskId, operateId, projectName, packageNum};
                    // The where clause matches the one in isRecordExists, so every row that made
                    // the record count as existing is updated. Packer, requestId and packageId are
                    // not changed here.
                    String updateSql = "update uf_e10_project_package set status = ? ,operateDate= ? ,packageTitle = ? ,commitSha = ?, weaverparents = ?, npmVersion = ?,taskId= ? where operateId = ? or (projectName = ? and packageNum = ? ) ";
                    Map<String, Object> updateResult = cmDataQueryUtil.ebExecute(updateSql, tenantKey4Im, updateParams);
                    logger.error("operateId：{},updateResult:{}", operateId, updateResult);
                    Object[] updateParams2 = {operateId, projectName};
                    // Unlike updatePrjIdAndServiceName, this refresh copies only projectId and
                    // serviceName and leaves sys_module as it is.
                    String updateProjectIdSql = "UPDATE uf_e10_project_package t1 JOIN uf_wfwlb t2 ON t1.operateId = ? AND t2.wfwmc = ? SET t1.projectId = t2.id, t1.serviceName = t2.fwm WHERE t2.sfwzxm = 0";
                    cmDataQueryUtil.ebExecute(updateProjectIdSql, tenantKey4Im, updateParams2);
                }
                // 更新showName
                Object[] updateParams2 = {operateId};
                // Runs after either branch, so showName comes from the stored values; for example,
                // projectName "abc" with packageNum "12" gives "abc-12". On success, this execute
                // result is the only content put into the response.
                String updateSql = "update uf_e10_project_package set showName = concat(projectName,'-',packageNum) where operateId = ? ";
                Map<String, Object> result = cmDataQueryUtil.ebExecute(updateSql, "t7akvdnf84", updateParams2);
                resultJson.putAll(result);
            }else if("updatePackStatus".equals(operation)){
                // With a blank operateId nothing is updated, and the response is an empty map.
                if(StringUtils.isNotBlank(operateId)){
                    String packStatus = Util.null2String(params.get("packStatus"));
                    String errorMsg = Util.null2String(params.get("errorMsg"));
                    Object[] updateParams = {packStatus, errorMsg, operateId};
                    // Writes the pack status and error reason onto the workflow form through
                    // workflowExecute, not ebExecute.
                    String updateStatusSql = "update formtable_main_4884 set zbzt = ?,ycyy = ? where operateId = ? ";
                    Map<String, Object> resultMap = cmDataQueryUtil.workflowExecute(updateStatusSql, updateParams);
                    resultJson.putAll(resultMap);
                }
            }else if("updatePrjVerStatus".equals(operation)){
                String projectVersionArr = Util.null2String(params.get("projectVersionArr"));
                // The org.json constructor throws JSONException when the text is not a JSON array.
                // getString below also throws when an element lacks one of its keys.
                JSONArray jsonArray = new JSONArray(projectVersionArr);
                List<Map<String, Object>> resultMapList = new ArrayList<>();
                String updateSql = "update uf_e10_project_package set status = ? where projectName = ? and packageNum = ? ";
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String prjName = jsonObject.getString("projectName");
                    // The projectVersion value is matched against the packageNum column.
                    String prjVersion = jsonObject.getString("projectVersion");
                    String status = jsonObject.getString("status");
                    Object[] updateParams = {status, prjName, prjVersion};
                    // Runs one update per element. Each execute result is added in the same order
                    // as the input array.
                    Map<String, Object> dataMap = cmDataQueryUtil.ebExecute(updateSql, "t7akvdnf84", updateParams);
                    resultMapList.add(dataMap);
                }
                resultJson.put("data", resultMapList);
            }else if("updatePrjPacker".equals(operation)){
                String packer = Util.null2String(params.get("packer"));
                String updateSql = "update uf_e10_project_package set packer = ? where operateId = ? ";
                Object[] updateParams = {packer, operateId};
                // Sets the packer on every package row with this operateId, and returns the
                // execute result under data.
                Map<String, Object> dataMap = cmDataQueryUtil.ebExecute(updateSql, "t7akvdnf84", updateParams);
                resultJson.put("data", dataMap);
            }else if("saveDbAllinoneCheckId".equals(operation)){
                String allInOneCheckId = Util.null2String(params.get("allInOneCheckId"));
                String dbType = Util.null2String(params.get("dbType"));
                String isPass = Util.null2String(params.get("isPass"));
                Object[] queryParams = {allInOneCheckId, dbType};
                // When isPass is "1", matching rows are reactivated and a new row is inserted. Any
                // other value soft-deletes matching rows by setting is_delete to 1.
                if("1".equals(isPass)){

                    String sql = "SELECT 1 FROM uf_db_allinone_checkid WHERE check_id =  ? and db_type = ? ";
                    Map<String, Object> map = cmDataQueryUtil.ebQueryOne(sql, queryParams);
                    // The existence check only decides whether to reactivate. The insert below
                    // runs whether or not a row was found.
                    if(map != null){
                        sql = "UPDATE uf_db_allinone_checkid SET is_delete = 0  WHERE check_id = ? and db_type = ? ";
                        cmDataQueryUtil.ebExecute(sql, "t7akvdnf84", queryParams);
                    }
                    Map<String, String> insertDataMap = new HashMap<>();
                    SimpleEmployee currentUser = hrmCommonRpcUtil.getSimpleEmployee(6491435405281069364L);
                    insertDataMap.put("check_id", allInOneCheckId);// 检查ID
                    insertDataMap.put("db_type", dbType);// 数据库类型
                    // The insert result is not checked, and nothing is added to the response in
                    // this branch.
                    cmRemoteSimpleDataService.insertRecord(currentUser.getEmployeeId(), currentUser.getTenantKey4Im(), insertDataMap, "uf_db_allinone_checkid");
                }else{
                    String udpateSQL = "update uf_db_allinone_checkid set is_delete = 1 where check_id = ? and db_type = ? ";
                    Map<String, Object> dataMap = cmDataQueryUtil.ebExecute(udpateSQL, "t7akvdnf84", queryParams);
                    resultJson.putAll(dataMap);
                }
            }else if("updatePrjVersionCheckId".equals(operation)){
                List<Object> resultList = new ArrayList<>();
                String projectVersionArr = Util.null2String(params.get("projectVersionArr"));
                // The incoming id is compared with the Jenkins build ids linked to the package,
                // not with check record ids.
                int allInOneCheckId = Util.getIntValue(Util.null2String(params.get("allInOneCheckId")));
                JSONArray jsonArray = new JSONArray(projectVersionArr);

                // Reads the package's current first and last check record ids together with their
                // Jenkins build ids. The left joins keep the package row even when a linked check
                // record is missing.
                String querySQL = " select " +
                        "   t.id, " +
                        "   t.initcheckid, " +
                        "   t2.jenkisbuildid startJenkinsId, " +
                        "   t.lastcheckid, " +
                        "   t3.jenkisbuildid lastJenkinsId " +
                        " from " +
                        "   uf_e10_project_package t " +
                        "   left join uf_allinone_check_record t2 on t.initcheckid = t2.id " +
                        "   left join uf_allinone_check_record t3 on t.lastcheckid = t3.id " +
                        " where " +
                        "   t.projectName = ? " +
                        "   and t.packageNum = ? " +
                        "   and t.is_delete = 0 ";
                // Looks up both check record ids by Jenkins build id through inner joins. If
                // either build id has no check record, no package row is updated.
                String updateSQL = " UPDATE " +
                        "   uf_e10_project_package t1 " +
                        "   JOIN uf_allinone_check_record t2 ON t2.jenkisbuildid = ? " +
                        "   JOIN uf_allinone_check_record t3 ON t3.jenkisbuildid = ? " +
                        " SET " +
                        "   t1.initcheckid = t2.id, " +
                        "   t1.lastcheckid = t3.id " +
                        " where " +
                        "   t1.id = ? ";

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String prjName = jsonObject.getString("projectName");
                    String prjVersion = jsonObject.getString("projectVersion");

                    Object[] queryParams = {prjName, prjVersion};
                    Map<String, Object> dataMap = cmDataQueryUtil.ebQueryOne(querySQL, queryParams);
                    // ebQueryOne may return null when no package row matches; such entries are
                    // skipped.
                    if(dataMap == null){
                        continue;
                    }
                    String recordId = Util.null2String(dataMap.get("id"));
                    // A missing build id from the left joins is parsed through Util.getIntValue,
                    // and only values above 0 are treated as a known start.
                    int startJenkinsId = Util.getIntValue(Util.null2String(dataMap.get("startJenkinsId")));
                    int lastJenkinsId = Util.getIntValue(Util.null2String(dataMap.get("lastJenkinsId")));
                    // Example with a stored start of 5, a stored last of 8 and an incoming 10:
                    // newStart is min(5,10)=5 and newLast is max(8,10)=10. When no start is known,
                    // newStart is simply the incoming id.
                    int newStartJenkinsId = startJenkinsId > 0 ?  Integer.min(startJenkinsId, allInOneCheckId) : allInOneCheckId;
                    int newLastJenkinsId = Integer.max(lastJenkinsId, allInOneCheckId);
                    // Only an id above the stored last build id causes an update. For example,
                    // with a start of 5, a last of 8 and an incoming 3, the start is not lowered
                    // to 3 because 3 is not greater than 8.
                    if(allInOneCheckId > lastJenkinsId) {
                        Object[] updateParams = {newStartJenkinsId, newLastJenkinsId, recordId};
                        // Uses the ebExecute overload without a tenant key argument. Each update
                        // result is collected in input order.
                        Map<String, Object> resultMap = cmDataQueryUtil.ebExecute(updateSQL, updateParams);
                        resultList.add(resultMap);
                    }
                }
                // Returns the collected update results directly, not resultJson, so no status or
                // msg keys are present.
                return WeaResult.success(resultList);
            }else{
                // An unknown operation ends in a RuntimeException rather than a status 500 map.
                throw new RuntimeException("不支持的操作！" + operation);
            }
        }else{
            resultJson.put("status", "500");
            // The message includes the submitted code value.
            resultJson.put("msg", "code didn't match!" + code);
        }
        return WeaResult.success(resultJson);
    }

    /**
     * 更新项目ID和服务名称
     */
    private void updatePrjIdAndServiceName(String projectName, String operateId, String tenantKey4Im) {
        // Copies id, fwm and szmk from the uf_wfwlb row whose wfwmc equals projectName and whose
        // sfwzxm is 0. They go into the package row with this operateId, and nothing changes when
        // no such row exists.
        Object[] updateParams = {operateId, projectName};
        String updateProjectIdSql = "UPDATE uf_e10_project_package t1 JOIN uf_wfwlb t2 ON t1.operateId = ? AND t2.wfwmc = ? SET t1.projectId = t2.id, t1.serviceName = t2.fwm, t1.sys_module = t2.szmk WHERE t2.sfwzxm = 0";
        Map<String, Object> updateResultMap = cmDataQueryUtil.ebExecute(updateProjectIdSql, tenantKey4Im, updateParams);
        logger.error("updateResultMap:{}", updateResultMap);
    }

    /**
     * 更新主表并返回请求ID
     */
    private String updateMainTable(String packageNum, String operateId, String diffLink, String delJars, String addJars, String changeJars) {
        // Stays empty unless a form row is found for operateId.
        String requestId = "";
        try {
            Object[] queryParams2 = {operateId};
            String querySql = "select id,form_data_id,xmmc from formtable_main_4884 where operateId = ? ";
            // Finds the workflow form row by operateId; its id is the data id used by the steps
            // below.
            Map<String, Object> map1 = cmDataQueryUtil.workflowQueryOne(querySql, queryParams2);
            if(map1 != null) {
                String dataId = Util.null2String(map1.get("id"));
                // 更新主表的bbh、yqybbcywd、zbzt=0
                requestId = Util.null2String(requestIdUtil.getRequestIdByDataId(dataId));
                Object[] updateParams = {packageNum, diffLink, dataId};
                // Resets zbzt to 0 and stores the package number and diff path on the form row.
                String updateStatusSql = "update formtable_main_4884 set zbzt = 0, bbh = ? , yqybbcywd = ? where id = ? ";
                cmDataQueryUtil.workflowExecute(updateStatusSql, updateParams);

                // 更新差异化jar包变化情况
                updateJarChange(delJars, addJars, changeJars, dataId);
            }
        } catch (Exception e) {
            // Errors are only logged. The request id is returned as far as it was set before the
            // failure.
            logger.error("{}", e);
        }
        return requestId;
    }

    /**
     * 更新差异化jar包变化情况
     */
    private void updateJarChange(String delJars, String addJars, String changeJars, String dataId) {
        try {
            // The deleted, added and changed jar values are stored exactly as they were passed, in
            // that order.
            Object[] updateJarParams = {delJars, addJars, changeJars, dataId};
            String updateDiffJarSql = "update formtable_main_4884 set ycdjarb = ?, xzdjarb = ? , bddjarb = ? where id = ? ";
            cmDataQueryUtil.workflowExecute(updateDiffJarSql, updateJarParams);
        } catch (Exception e) {
            logger.error("{}", e);
        }
    }

    /**
     * 检查操作ID或项目名称和包号组合是否已存在
     */
    private boolean isRecordExists(String projectName, String packageNum, String operateId) {
        Object[] queryParams = {operateId, projectName, packageNum};
        String querySql1 = "select * from uf_e10_project_package where operateId = ? or (projectName = ? and packageNum= ? )";
        // Any matching row counts, whether it matched by operateId or by project name and package
        // number.
        Map<String, Object> map = cmDataQueryUtil.ebQueryOne(querySql1, queryParams);
        // A null result or an empty map both mean the record does not exist.
        return map != null && !map.isEmpty();
    }

}
