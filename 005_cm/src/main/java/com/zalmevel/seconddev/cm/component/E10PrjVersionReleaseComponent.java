/*
 * Publishes E10 project version packages and confirms their dependencies, using data from a
 * project version release form. Each entry point reads one form row plus its detail rows and
 * resolves the referenced project and package ids into names. It passes the assembled map and an
 * employee looked up by userid to E10PrjPackageUtil. invokerPackageByRequestid writes the returned
 * operateId back to formtable_main_4884, and confirmPrjVersionDep reads that column from the same
 * table and sends it as id. Responses are JSON objects whose code field decides success; a failing
 * code becomes a RuntimeException carrying the response msg.
 */
package com.zalmevel.seconddev.cm.component;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zalmevel.seconddev.customerservice.util.CmDataQueryUtil;
import com.zalmevel.seconddev.cm.rpcutil.HrmCommonRpcUtil;
import com.zalmevel.seconddev.cm.util.E10PrjPackageUtil;
import com.zalmevel.seconddev.cm.util.StringUtils;
import com.zalmevel.seconddev.cm.util.Util;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * E10项目版本发布业务
 */
@Component
public class E10PrjVersionReleaseComponent {

    private static final Logger log = LoggerFactory.getLogger(E10PrjVersionReleaseComponent.class);


    @Autowired
    private CmDataQueryUtil cmDataQueryUtil;
    /**
     * Turns a workflow request id into the id of its form row, which is then used as the primary
     * key of formtable_main_4884.
     */
    @Autowired
    private RequestIdUtil requestIdUtil;
    @Autowired
    private E10PrjPackageUtil e10PrjPackageUtil;
    @Autowired
    private HrmCommonRpcUtil hrmCommonRpcUtil;

    /**
     * Publishes a package for the form row behind requestid. The employee for userid is sent as
     * the operator, and the form field fbr goes in as creator. Returns the raw JSON response, or
     * null when no form row is found. A failing code throws before operateId is saved.
     */
    public String invokerPackageByRequestid(String requestid,String userid) throws Exception {
        SimpleEmployee user = hrmCommonRpcUtil.getSimpleEmployee(userid);
        String dataId = requestIdUtil.getDataId(requestid);
        String sql = "select * from formtable_main_4884 where id = ?";
        Object[] params = new Object[]{dataId};
        Map<String, Object> mainFormDataMap = cmDataQueryUtil.workflowQueryOne(sql, params);
        log.info("rs:{}", JSON.toJSONString(mainFormDataMap));
        if (ObjectUtils.isNotEmpty(mainFormDataMap)) {
            // Numeric form of dataId, used as form_data_id when reading the detail table in
            // queryDependOtherService.
            Long mainId = Util.getLongValue(dataId);
            log.error("cmmainId:{}", mainId);
            String projectId = Util.null2String(mainFormDataMap.get("xmmc"));
            String fbr = Util.null2String(mainFormDataMap.get("fbr"));
            String packageTitle = Util.null2String(mainFormDataMap.get("sjbbt"));
            String importantLevel = Util.null2String(mainFormDataMap.get("zycd"));
            String xgbb = Util.null2String(mainFormDataMap.get("xgbb"));
            String commitSHA = Util.null2String(mainFormDataMap.get("tjsha"));
            String upContent = Util.null2String(mainFormDataMap.get("sjnr"));
            String configFiles = Util.null2String(mainFormDataMap.get("glpzwjm"));
            String operateNote = Util.null2String(mainFormDataMap.get("czsm"));
            String attentionNote = Util.null2String(mainFormDataMap.get("zysx"));
            String ylbfwbb = Util.null2String(mainFormDataMap.get("ylbfwbb"));
            String jjdbzbb = Util.null2String(mainFormDataMap.get("jjdbzbb"));

            String packageType = Util.null2String(mainFormDataMap.get("sjblx"));
            String zbfz = Util.null2String(mainFormDataMap.get("zbfz"));

            String lastName = "";
            // A failed creator lookup is only logged, so the publish still goes ahead with an
            // empty lastName.
            try {
                SimpleEmployee simpleEmployee = hrmCommonRpcUtil.getSimpleEmployee(fbr);
                lastName = simpleEmployee.getName();
            } catch (Exception e) {
                log.error("{}", e);
            }
            String fbyt =  Util.null2String(mainFormDataMap.get("fbyt"));

            String xzfdwtbb = Util.null2String(mainFormDataMap.get("xzfdwtbb"));
            String jrdhotfixbb = Util.null2String(mainFormDataMap.get("jrdhotfixbb"));

            // This is null rather than empty when uf_wfwlb has no matching row with sfwzxm = 0,
            // and null is what goes into dataMap.
            String projectName = queryProjectNameById(projectId);
            // xgbb holds a single package id, so it is resolved directly to one
            // "projectName_packageNum" value, or "" if not found.
            String baseVersion = queryProjectVersionById(xgbb);
            //版本间的依赖关系
            String dependOtherService = queryDependOtherService(mainId);
            // These fields hold comma-separated package ids, each resolved separately; for example
            // "3,7" becomes "crm_12,hr_4" when both rows exist.
            String coverTversion = queryProjectVersionByIds(jrdhotfixbb);
            String dependSelfVersion = queryProjectVersionByIds(ylbfwbb);
            String solvedStdVerion = queryProjectVersionByIds(jjdbzbb);
            //本次新增废弃问题
            String discardVersion = queryProjectVersionByIds(xzfdwtbb);

            //发布补丁
            Map<String, Object> dataMap = new HashMap<>();
            dataMap.put("projectName", projectName);
            dataMap.put("packageTitle", packageTitle);
            dataMap.put("packageType", packageType);
            dataMap.put("importantLevel", importantLevel);
            dataMap.put("baseVersion", baseVersion);
            dataMap.put("commitSHA", commitSHA);
            dataMap.put("upContent", upContent);
            dataMap.put("configFiles", configFiles);
            dataMap.put("operateNote", operateNote);
            dataMap.put("attentionNote", attentionNote);
            dataMap.put("dependSelfVersion", dependSelfVersion);
            dataMap.put("dependOtherService", dependOtherService);
            dataMap.put("coverTversion", coverTversion);
            dataMap.put("solvedStdVerion", solvedStdVerion);
            dataMap.put("discardVersion", discardVersion);
            dataMap.put("creator", fbr);
            dataMap.put("lastName", lastName);

            dataMap.put("branchName", zbfz);
            dataMap.put("pubPurpose", fbyt);
            //标识E10发起的操作
            dataMap.put("isFromE10Server", "1");
            log.info("dataMap:{}", JSON.toJSONString(dataMap));
            String msg = e10PrjPackageUtil.invokerPackage(dataMap, user);
            JSONObject jsonObject = JSON.parseObject(msg);
            String code = jsonObject.getString("code");
            // Only a non-blank code that converts to a nonzero number throws here, so a response
            // without a code counts as success, unlike checkIsSuccess.
            if (StringUtils.isNotBlank(code) && Util.getIntValue(code) != 0) {
                throw new RuntimeException(jsonObject.getString("msg"));
            }
            String operateId = jsonObject.getString("operateId");
            // Stores the publish operation id together with zbzt "2"; confirmPrjVersionDep later
            // sends this operateId back as the id field.
            saveOperateId(dataId,operateId,"2");
            log.info("sampleuser");
            return msg;
        }
        return null;
    }

    /**
     * Looks up the display name of a project in uf_wfwlb, restricted to rows with sfwzxm = 0, and
     * returns null when nothing matches.
     */
    private String queryProjectNameById(String projectId) {
        String sql = "select wfwmc from uf_wfwlb where id = ? and sfwzxm = 0";
        Object[] params = new Object[]{projectId};
        Map<String, Object> map = cmDataQueryUtil.ebQueryOne(sql, params);
        String projectName = null;
        if (map != null) {
            projectName = Util.null2String(map.get("wfwmc"));
        }
        return projectName;
    }

    /**
     * Writes operateId and zbzt to the form row through the workflow datasource, the same
     * datasource used to read it.
     */
    private void saveOperateId(String dataId,String operateId,String zbzt) {
        String updateSql = "update formtable_main_4884 set operateId = ?,zbzt = ? where id = ? ";
        Object[] params = new Object[]{operateId,zbzt,dataId};
        cmDataQueryUtil.workflowExecute(updateSql,params);
    }

    /**
     * Splits on commas without trimming and resolves each id through queryProjectVersionById. An
     * unknown id still adds an empty string to the list, and blank input leaves the list empty.
     */
    private String queryProjectVersionByIds(String jrdhotfixbb) {
        List<String> coverVersionList = new ArrayList<>();
        if (StringUtils.isNotBlank(jrdhotfixbb)) {
            for (String id : jrdhotfixbb.split(",")) {
                String projectNameAndVerion = queryProjectVersionById(id);
                coverVersionList.add(projectNameAndVerion);
            }
        }
        return StringUtils.join(coverVersionList, ",");
    }

    /**
     * Collects the non-deleted detail rows of formtable_main_4884_dt1 for mainId and resolves each
     * yldqtfwbb package id. Empty values are resolved too, unlike the detail loop in
     * updatePrjVersionDep.
     */
    private String queryDependOtherService(Long mainId) {
        List<String> dependList = new ArrayList<>();
        String detailQuery = "select yldqtfwbb from formtable_main_4884_dt1 where form_data_id = ? and is_delete = 0  ";
        Object[] params = new Object[]{mainId};
        List<Map<String, Object>> mapList = cmDataQueryUtil.workflowQueryList(detailQuery, params);
        for (Map<String, Object> rs : mapList) {
            String yldqtfwbb = (String) rs.get("yldqtfwbb");
            String projectNameAndVerion = queryProjectVersionById(yldqtfwbb);
            dependList.add(projectNameAndVerion);
        }
        return StringUtils.join(dependList, ",");
    }

    /**
     * Builds projectName + "_" + packageNum from uf_e10_project_package, for example "crm" and
     * "12" give "crm_12", and returns "" when no row matches.
     */
    private String queryProjectVersionById(String id) {
        String projectNameAndVersion = "";
        String queryBaseVersionSql = "select projectName,packageNum from uf_e10_project_package where id = ? ";
        Object[] params = new Object[]{id};
        Map<String, Object> rs = cmDataQueryUtil.ebQueryOne(queryBaseVersionSql, params);
        if (ObjectUtils.isNotEmpty(rs)) {
            String projectName = Util.null2String(rs.get("projectName"));
            String packageNum = Util.null2String(rs.get("packageNum"));
            projectNameAndVersion = projectName + "_" + packageNum;
        }
        return projectNameAndVersion;
    }

    /**
     * Sends the dependency data of the form row linked to requestid through wfc_form_data. bbh
     * goes in as curVersion, and the operateId saved at publish time goes in as id. Failure is
     * reported by checkIsSuccess.
     */
    public void confirmPrjVersionDep(String requestid,String userid) throws Exception {
        String querySQL = "select f.id,f.xmmc,f.bbh,f.operateId,f.jjdbzbb,f.xzfdwtbb,f.jrdhotfixbb from wfc_form_data wfd join formtable_main_4884 f on wfd.dataid = f.id  where wfd.requestid = ? ";
        Object[] params = new Object[]{requestid};
        Map<String, Object> mainFormDataMap = cmDataQueryUtil.workflowQueryOne(querySQL, params);
        Long mainId = Util.getLongValue(Util.null2String(mainFormDataMap.get("id")));
        String projectId = Util.null2String(mainFormDataMap.get("xmmc"));
        String curVersion = Util.null2String(mainFormDataMap.get("bbh"));
        String operateId = Util.null2String(mainFormDataMap.get("operateId"));
        String jjdbzbb = Util.null2String(mainFormDataMap.get("jjdbzbb"));
        String xzfdwtbb = Util.null2String(mainFormDataMap.get("xzfdwtbb"));
        String jrdhotfixbb = Util.null2String(mainFormDataMap.get("jrdhotfixbb"));
        //版本间的依赖关系
        String dependOtherService = queryDependOtherService(mainId);
        String coverTversion = queryProjectVersionByIds(jrdhotfixbb);
        String solvedStdVerion = queryProjectVersionByIds(jjdbzbb);
        //本次新增废弃问题
        String discardVersion = queryProjectVersionByIds(xzfdwtbb);

        String projectName = queryProjectNameById(projectId);
        //发布补丁
        Map<String, Object> dataMap = new HashMap<>();
        dataMap.put("projectName", projectName);
        dataMap.put("curVersion", curVersion);
        dataMap.put("id", operateId);
        dataMap.put("dependOtherService", dependOtherService);

        dataMap.put("coverTversion", coverTversion);
        dataMap.put("solvedStdVerion", solvedStdVerion);
        dataMap.put("discardVersion", discardVersion);

        SimpleEmployee simpleEmployee = hrmCommonRpcUtil.getSimpleEmployee(userid);
        String s = e10PrjPackageUtil.confirmPrjDep(dataMap, simpleEmployee);
        checkIsSuccess(s);
    }

    /**
     * Same payload as confirmPrjVersionDep, but read from uf_xmbbfbu and its detail table through
     * the ebQuery datasource, keyed directly by dataId. If the main row is missing, every field
     * stays empty and the request is still sent.
     */
    public void updatePrjVersionDep(String dataId,String userid) throws Exception {
        String mainTable = "uf_xmbbfbu";
        String detailTable = "uf_xmbbfbu_mxb1";
        String querySQL = "select xmmc,bbh,operateId,jjdbzbb,xzfdwtbb,jrdhotfixbb from uf_xmbbfbu where id = ? ";
        Object[] params = new Object[]{dataId};
        Map<String, Object> mainFormDataMap = cmDataQueryUtil.ebQueryOne(querySQL, params);
        String projectId = "";
        String curVersion = "";
        String operateId = "";
        String jjdbzbb = "";
        String xzfdwtbb = "";
        String jrdhotfixbb = "";
        if (mainFormDataMap != null) {
            projectId = Util.null2String(mainFormDataMap.get("xmmc"));
            curVersion = Util.null2String(mainFormDataMap.get("bbh"));
            operateId = Util.null2String(mainFormDataMap.get("operateId"));
            jjdbzbb = Util.null2String(mainFormDataMap.get("jjdbzbb"));
            xzfdwtbb = Util.null2String(mainFormDataMap.get("xzfdwtbb"));
            jrdhotfixbb = Util.null2String(mainFormDataMap.get("jrdhotfixbb"));
        }
        //版本间的依赖关系
        List<String> dependList = new ArrayList<>();
        String detailQuery = "select yldqtfwbb from uf_xmbbfbu_mxb1 where form_data_id = ? and is_delete = 0 ";
        Object[] params2 = new Object[]{dataId};
        List<Map<String, Object>> mapList = cmDataQueryUtil.ebQueryList(detailQuery, params2);
        if (CollectionUtils.isNotEmpty(mapList)) {
            for (Map<String, Object> rs : mapList) {
                String yldqtfwbb = Util.null2String(rs.get("yldqtfwbb"));
                // Detail rows without a dependent package id are skipped, so they add no empty
                // entries to dependOtherService.
                if(StringUtils.isEmpty(yldqtfwbb)) {
                    continue;
                }
                //查找项目产品包的项目名 和 当前版本
                String projectNameAndVerion = queryProjectVersionById(yldqtfwbb);
                //存入集合
                dependList.add(projectNameAndVerion);
            }
        }
        String dependOtherService = StringUtils.join(dependList, ",");
        String coverTversion = queryProjectVersionByIds(jrdhotfixbb);
        String solvedStdVerion = queryProjectVersionByIds(jjdbzbb);
        //本次新增废弃问题
        String discardVersion = queryProjectVersionByIds(xzfdwtbb);

        String projectName = queryProjectNameById(projectId);
        //发布补丁
        Map<String, Object> dataMap = new HashMap<>();
        dataMap.put("projectName", projectName);
        dataMap.put("curVersion", curVersion);
        dataMap.put("id", operateId);
        dataMap.put("dependOtherService", dependOtherService);
        dataMap.put("coverTversion", coverTversion);
        dataMap.put("solvedStdVerion", solvedStdVerion);
        dataMap.put("discardVersion", discardVersion);

        SimpleEmployee simpleEmployee = hrmCommonRpcUtil.getSimpleEmployee(userid);
        log.error("updatePrjDep:{}",JSON.toJSONString(dataMap));
        String result = e10PrjPackageUtil.confirmPrjDep(dataMap, simpleEmployee);
        checkIsSuccess(result);
    }

    /**
     * Parses the response and converts code to an int; any value other than 0 throws a
     * RuntimeException with the response msg.
     */
    private void checkIsSuccess(String result) {
        JSONObject jsonObject = JSON.parseObject(result);
        int code = Util.getIntValue(jsonObject.getString("code"));
        if (code != 0) {
            String msg = jsonObject.getString("msg");
            throw new RuntimeException(msg);
        }
    }

}
