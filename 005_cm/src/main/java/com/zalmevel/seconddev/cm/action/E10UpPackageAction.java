/*
 * Builds a customer upgrade package for one workflow form row when called over ESB RPC. The row's
 * data id is resolved from the request id, and the row supplies version-file ids, the customer and
 * copy-source environment ids, and the update settings. From these the class gathers the file
 * contents, environment records, contract service names, apply packages, supply projects and jar
 * replacements. It clears the row's status fields, posts everything as a "buildUpPackageForCustom"
 * operation, and writes the returned uuid, message and status back to the row. Any exception,
 * including a duplicate environment identifier, ends the call with the exception message instead
 * of "1".
 */
package com.zalmevel.seconddev.cm.action;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalmevel.esb.api.rpc.EsbRpcRemoteInterface;
import com.zalmevel.eteams.file.client.file.FileData;
import com.zalmevel.seconddev.cm.component.RequestIdUtil;
import com.zalmevel.seconddev.customerservice.util.CmDataQueryUtil;
import com.zalmevel.seconddev.cm.rpcutil.CmFileRpcUtil;
import com.zalmevel.seconddev.cm.rpcutil.HrmCommonRpcUtil;
import com.zalmevel.seconddev.cm.util.E10UpPackageUtil;
import com.zalmevel.seconddev.cm.util.Util;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("esbRpcRemoteImpl_e10UpPackageAction")
public class E10UpPackageAction implements EsbRpcRemoteInterface {

    private static final Logger log = LoggerFactory.getLogger(E10UpPackageAction.class);
    public static final int ok_code = 0;
    /**
     * Compared with the "code" in the packaging response: only this value gives status
     * "temminated", and any other code, 0 included, gives "running".
     */
    public static final int error_code = 500;

    @Autowired
    private RequestIdUtil requestIdUtil;

    @Autowired
    private CmDataQueryUtil cmDataQueryUtil;

    @Autowired
    CmFileRpcUtil cmFileRpcUtil;

    @Autowired
    E10UpPackageUtil e10UpPackageUtil;

    @Autowired
    HrmCommonRpcUtil hrmCommonRpcUtil;

    @Override
    public HashMap<String, Object> execute(Map<String, Object> params) {
        HashMap<String, Object> res = new HashMap<>();
        try {
            String requestid = (String) params.get("requestid");
            // Concatenating with "" turns a missing userid into the text "null" instead of
            // throwing.
            String userid = params.get("userid") + "";
            SimpleEmployee user = hrmCommonRpcUtil.getSimpleEmployee(userid);
            String updateType = "";
            String syhbbxx = "";
            String e10khhj = "";
            String allInOneDataId = "";
            String enable_check_verjson = "";
            String align_version_info = "";
            String sqdbb = "";
            String dqhj = ""; //复制按钮所在的环境标识
            String sjyy = "";//升级原因
            String exceptiontype = "";//异常触发主动上传
            // Every later workflow query and update on the main and detail tables is keyed on this
            // data id.
            String dataId = requestIdUtil.getDataId(requestid);
            String sql = "SELECT shengaposh,syhbbxx,e10khhj,allinonecheckid,enable_check_verjson,sjyy,alignversioninfo,sqdbb,dqhj,exceptiontype from formtable_main_4289 where id = ?";
            Object[] queryParams = new Object[]{dataId};
            // When no row is found every field stays an empty string, so no version files are
            // read, both environment maps stay empty, no base-line version is found and
            // version-JSON checking is off.
            Map<String, Object> rowMap = cmDataQueryUtil.workflowQueryOne(sql, queryParams);
            log.info("devuser");
            if (rowMap != null) {
                log.info("rowMap:{}", JSON.toJSONString(rowMap));
                updateType = Util.null2String(rowMap.get("shengaposh"));
                syhbbxx = Util.null2String(rowMap.get("syhbbxx"));
                e10khhj = Util.null2String(rowMap.get("e10khhj"));
                allInOneDataId = Util.null2String(rowMap.get("allinonecheckid"));
                enable_check_verjson = Util.null2String(rowMap.get("enable_check_verjson"));
                sjyy = Util.null2String(rowMap.get("sjyy"));
                align_version_info = Util.null2String(rowMap.get("alignversioninfo"));
                sqdbb = Util.null2String(rowMap.get("sqdbb"));
                dqhj = Util.null2String(rowMap.get("dqhj"));
                exceptiontype = Util.null2String(rowMap.get("exceptiontype"));
            }

            String privateVersionInfo = null; //获取版本信息
            String alignVersionInfo = null;
            // The all-in-one record id from the form is turned into its build id ("0" if the
            // record is missing), while the base-line query below still uses the raw record id.
            String allInOneCheckId = getJenkisbuildid(allInOneDataId);
            //基准的版本
            String baseLineVersion = queryBaseLineVersion(allInOneDataId, sqdbb);

            // syhbbxx and align_version_info hold file ids; their file contents are JSON text that
            // is parsed before posting, and a blank id leaves the content null.
            if (StringUtils.isNotBlank(syhbbxx)) {
                FileData fileData = this.cmFileRpcUtil.getFileData(syhbbxx);
                privateVersionInfo = CmFileRpcUtil.getContent(fileData);
            }
            if (StringUtils.isNotBlank(align_version_info)) {
                FileData alignFileData = this.cmFileRpcUtil.getFileData(align_version_info);
                alignVersionInfo = CmFileRpcUtil.getContent(alignFileData);
            }

            // 客户环境信息
            Map<String, Object> cusInfoMap = buildCusEnvMap(e10khhj);
            //复制的环境信息
            Map<String, Object> copySourceEnvMap = buildCusEnvMap(dqhj);
            //合同服务
            Map<String, String> mergeServiceMap = getMergeServiceMap(e10khhj);

            // hjbs is null when the customer environment map is empty, and isInnerSystem then
            // returns false.
            String hjbs = (String) cusInfoMap.get("hjbs");
            boolean isInnerSystem = isInnerSystem(hjbs);
            // 当前环境信息  处理应用包配置信息
            JSONArray applyJarr = buildApplyInfo(updateType, sjyy, dataId, isInnerSystem);
            JSONArray supplyProjectJarr = buildSupplyInstallInfo(dataId, mergeServiceMap);
            JSONArray jarReplaceVOList = buildJarReplaceVOList(dataId, mergeServiceMap);

            String clearMsgSql = "update formtable_main_4289 set operationId = '',errMsg ='',packageStauts='' ,azxtsfbh =0 where id = ? ";
            Object[] clearParams = new Object[]{dataId};
            // This runs after all lookups, so a duplicate environment id or query failure leaves
            // the row untouched, but a failing post leaves it cleared, with azxtsfbh set to 0.
            cmDataQueryUtil.workflowExecute(clearMsgSql, clearParams);  //先清空日志信息相关

            // Only the exact string "1" turns the check on; an empty or any other value turns it
            // off.
            boolean enableCheckVersionJson = enable_check_verjson.equals("1");
            //构造相关的版本包
            JSONObject privateVersionInfoJson = JSON.parseObject(privateVersionInfo);
            String operaion = "buildUpPackageForCustom";
            Map<String, Object> dataMap = new HashMap<>();
            dataMap.put("updateType",updateType);
            dataMap.put("allInOneCheckId",allInOneCheckId);
            dataMap.put("privateVersionInfo",privateVersionInfoJson);
            dataMap.put("applyInfo",applyJarr);
            if (StringUtils.isNotBlank(alignVersionInfo)) {
                dataMap.put("alignVersionInfo", JSON.parseObject(alignVersionInfo));
            }
            dataMap.put("baseLineVersion",baseLineVersion);
            dataMap.put("enableCheckVersionJson",enableCheckVersionJson);
            dataMap.put("envDataId",e10khhj);
            dataMap.put("supplyProjectVOList",supplyProjectJarr);
            dataMap.put("jarReplaceVOList",jarReplaceVOList);
            // Serialising and re-parsing turns the plain maps into JSONObjects for the posted
            // payload.
            dataMap.put("cusInfo", JSON.parseObject(JSON.toJSONString(cusInfoMap)));//客户环境信息
            dataMap.put("copySourceEnv", JSON.parseObject(JSON.toJSONString(copySourceEnvMap)));
            dataMap.put("isFromE10Server", "1");
            String result = geneUpPackage(operaion,dataMap,user);
            JSONObject jsonObject = JSON.parseObject(result);
            String uuid = jsonObject.getString("uuid");
            int code = jsonObject.getIntValue("code");
            String msg = jsonObject.getString("msg");
            // Example: a response {"code":500,"msg":"x","uuid":"u"} stores u, "temminated" and x;
            // code 0 stores u, "running" and the message.
            String packageStauts  = code == error_code ? "temminated" :"running";
            String updateSql = "update formtable_main_4289 set operationId = ?,packageStauts = ? ,errMsg = ? where id = ? ";
            Object[] updateParams = new Object[]{uuid ,packageStauts,msg,dataId};
            cmDataQueryUtil.workflowExecute(updateSql,updateParams);

        } catch (Exception e) {
            log.error("===e:{}", e);
            res.put("message", e.getMessage());
            return res;
        }
        res.put("message", "1");
        return res;
    }

    /**
     * Packages come from the detail rows of table dt2 that are not deleted; each bt value is the
     * id of a project package record that buildApplyArr expands.
     */
    private JSONArray buildApplyInfo(String updateType, String sjyy, String dataId, boolean isInnerSystem) {
        String querDetailSQL = "select bt from formtable_main_4289_dt2  where  is_delete = 0 and form_data_id = ? ";
        Object[] queryParams = new Object[]{dataId};
        List<Map<String, Object>> mapList = cmDataQueryUtil.workflowQueryList(querDetailSQL, queryParams);
        JSONArray applyJarr = new JSONArray();
        if (CollectionUtils.isNotEmpty(mapList)) {
            List<String> projectPackageIdList = mapList.stream().map(item -> Util.null2String(item.get("bt"))).collect(Collectors.toList());
            buildApplyArr(applyJarr, projectPackageIdList);
        }
        // Free-text upgrade reasons are used as the apply list only for update type "1" on an
        // inner system when no detail rows gave packages. Example: sjyy "[{&quot;a&quot;:1}]<br>"
        // becomes [{"a":1}]. Non-JSON text makes parseArray throw.
        if (updateType.equals("1") && isInnerSystem && applyJarr.size() == 0 && org.apache.commons.lang3.StringUtils.isNotBlank(sjyy)) {
            String upContent = sjyy.replace("<br>", "").replace("&quot;", "\"").replace("&nbsp;", "");
            applyJarr = JSON.parseArray(upContent);
        }
        return applyJarr;
    }

    /**
     * Exact, case-sensitive match against four identifiers; null or any other value is not inner.
     */
    private boolean isInnerSystem(String hjbs) {
        boolean isInnerSystem = StringUtils.equals(hjbs, "ET-simulation") || StringUtils.equals(hjbs, "ec_im")
                || StringUtils.equals(hjbs, "ec_prod") || StringUtils.equals(hjbs, "ec-t3");
        return isInnerSystem;
    }

    /**
     * Returns "0" only when no check record exists; otherwise it returns the record's
     * jenkisbuildid converted by Util.null2String.
     */
    @NotNull
    private String getJenkisbuildid(String allInOneCheckIdOri) {
        Object[] queryParams = new Object[]{allInOneCheckIdOri};
        String sql = "select jenkisbuildid from uf_allinone_check_record where id = ? ";
        Map<String, Object> map1 = cmDataQueryUtil.ebQueryOne(sql, queryParams);
        String jenkisbuildid = "0";
        if (map1 != null) {
            jenkisbuildid = Util.null2String(map1.get("jenkisbuildid"));
        }
        return jenkisbuildid;
    }

    /**
     * Used for both the customer and the copy-source environment. It returns an empty map for a
     * blank id or a missing record, otherwise exactly hjbs, hjms, encryptId and azlx.
     */
    private Map<String, Object> buildCusEnvMap(String e10khhj) {
        Map<String, Object> cusInfoMap = new HashMap<>();
        if (StringUtils.isNotBlank(e10khhj)) {
            Object[] queryParams = new Object[]{e10khhj};
            String queryKhhjSql = "select * from uf_e10khhj where id = ?";
            Map<String, Object> map = cmDataQueryUtil.ebQueryOne(queryKhhjSql, queryParams);
            if (map != null) {
                String hjbs = Util.null2String(map.get("hjbs"));
                String hjms = Util.null2String(map.get("hjms"));
                String encryptId = Util.null2String(map.get("encryptId"));
                String azlx = Util.null2String(map.get("azlx"));
                cusInfoMap.put("hjbs", hjbs);
                cusInfoMap.put("hjms", hjms);
                cusInfoMap.put("encryptId", encryptId);
                cusInfoMap.put("azlx", azlx);
                // Throws when the identifier is shared by more than one environment record, which
                // aborts execute before the row is cleared or anything is posted.
                this.checkEnvId(hjbs);  //验证环境标识是否重复
            }
        }
        return cusInfoMap;
    }

    /**
     * Both values must match: the version record with id sqdbb must also have htxyjl equal to the
     * all-in-one record id. Otherwise, or when sqdbb is blank, the result is "".
     */
    private String queryBaseLineVersion(String allInOneCheckId, String sqdbb) {
        if (StringUtils.isNotBlank(sqdbb)) {
            Object[] queryParams = new Object[]{allInOneCheckId, sqdbb};
            String e10VersionQuerySQL = "select mc, htxyjl from  uf_E10BB where htxyjl = ? and id = ? ";
            Map<String, Object> dataMap = cmDataQueryUtil.ebQueryOne(e10VersionQuerySQL, queryParams);
            if (dataMap != null) {
                String baseLineVersion = Util.null2String(dataMap.get("mc"));
                return baseLineVersion;
            }
        }
        return "";
    }

    /**
     * One query per package id, in list order, appending one object per id. packageNum is sent
     * under the key "serviceVersion", and packageId goes through Util.getIntegerPart first.
     */
    private void buildApplyArr(JSONArray applyJarr, List<String> projectPackageIdList) {
        for (String bt : projectPackageIdList) {
            log.info("bt:{}", bt);
            String querSql = "select  t3.packageId,t3.projectName,t3.packageNum from uf_e10_project_package t3 where t3.id = ? ";
            Object[] queryParams = new Object[]{bt};
            Map<String, Object> map = cmDataQueryUtil.ebQueryOne(querSql, queryParams);
            String projectName = Util.null2String(map.get("projectName"));
            String packageNum = Util.null2String(map.get("packageNum"));
            String packageId = Util.null2String(Util.getIntegerPart(map.get("packageId")));
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("projectName", projectName);
            jsonObject.put("serviceVersion", packageNum);
            jsonObject.put("packageId", packageId);
            applyJarr.add(jsonObject);
        }
    }

    /**
     * Returns the non-deleted jar replacement rows with their aliased columns, each given a name
     * list when xghtfw is set. Example: xghtfw "3,7" with the map {3:"A"} gives ["A", null],
     * because unknown ids map to null.
     */
    private JSONArray buildJarReplaceVOList(String dataId, Map<String, String> mergeServiceMap) {
        JSONArray resultArray = new JSONArray();
        Object[] queryParams = new Object[]{dataId};
        String querSql = "select yjarbm oriJar,thhjarbm replaceJar,xghtfw from formtable__mxb6 where is_delete = 0 and form_data_id  = ?";
        List<Map<String, Object>> mapList = cmDataQueryUtil.workflowQueryList(querSql, queryParams);
        if (CollectionUtils.isNotEmpty(mapList)) {
            for (Map<String, Object> dataMap : mapList) {
                String xghtfw = Util.null2String(dataMap.get("xghtfw"));
                if (StringUtils.isNotBlank(xghtfw)) {
                    if (mergeServiceMap != null) {
                        List<String> mergeServiceNameList = Arrays.stream(xghtfw.split(","))
                                .map(item -> mergeServiceMap.get(item)).collect(Collectors.toList());
                        dataMap.put("mergeServiceNameList", mergeServiceNameList);
                    }
                }
            }
            // The JSON round trip also carries the added mergeServiceNameList into the returned
            // array.
            resultArray = JSON.parseArray(JSON.toJSONString(mapList));
        }
        return resultArray;
    }

    /**
     * 处理其他项目的安装包  添加合同服务信息
     */
    private JSONArray buildSupplyInstallInfo(String dataId, final Map<String, String> mergeServiceNameMap) {
        // Each detail row lists comma-separated project ids and one contract service id. Every
        // project id is collected for a single lookup and tagged with that service's name, and the
        // names are then attached to the looked-up project rows.
        JSONArray supplyProjectJarr = new JSONArray();
        String querSql = "select bcazxmm,htfwm from formtable__mxb5 where is_delete = 0 and form_data_id  = ? ";
        Object[] queryParams = new Object[]{dataId};
        List<Map<String, Object>> mapList = cmDataQueryUtil.workflowQueryList(querSql, queryParams);
        if (CollectionUtils.isNotEmpty(mapList)) {
            List<String> wfwIdList = new ArrayList<>();
            Map<String, String> prjToMergeServiceNameMap = new HashMap<>();
            for (Map<String, Object> dataMap : mapList) {
                String projectIds = Util.null2String(dataMap.get("bcazxmm"));
                String mergeServiceId = Util.null2String(dataMap.get("htfwm"));
                String mergeServiceName = mergeServiceNameMap.get(mergeServiceId);
                if (StringUtils.isNotBlank(projectIds)) {
                    // The split does not trim, so "12, 13" yields "12" and " 13", and the second
                    // id will not match a stored id "13".
                    List<String> supployProjectIdList = Arrays.asList(projectIds.split(","));
                    for (String supplyProjectId : supployProjectIdList) {
                        wfwIdList.add(supplyProjectId);
                        // If the same project id appears in two rows, the later row's service name
                        // wins, and the id is listed twice in the IN query.
                        prjToMergeServiceNameMap.put(supplyProjectId, mergeServiceName);//合同服务信息
                    }
                }
            }
            List<Map<String, Object>> projectInfoList = getProjectNameList(wfwIdList);
            for (Map<String, Object> projectMap : projectInfoList) {
                // The matching works on the string form of the returned id, so it must equal the
                // split text exactly.
                String projectId = Util.null2String(projectMap.get("id"));
                String mergeServiceName = prjToMergeServiceNameMap.get(projectId);
                projectMap.put("mergeServiceName", mergeServiceName);
            }
            supplyProjectJarr = JSON.parseArray(JSON.toJSONString(projectInfoList));
        }

        return supplyProjectJarr;
    }


    /**
     * Maps each contract service id of the customer environment to its name, with a later
     * duplicate id overwriting an earlier one. The result is empty when no rows match, and the
     * query also runs for a blank id.
     */
    private Map<String, String> getMergeServiceMap(String khhjId){
        String querySQL = "select id,htfwmc from uf_khhtfw where e10khhj = ? ";
        String[] params = new String[]{khhjId};
        List<Map<String, Object>> mapList = cmDataQueryUtil.ebQueryList(querySQL,params);
        Map<String, String> resultMap = new HashMap<>();
        if (CollectionUtils.isNotEmpty(mapList)) {
            for (Map<String, Object> dataMap : mapList) {
                resultMap.put(Util.null2String(dataMap.get("id")), Util.null2String(dataMap.get("htfwmc")));
            }
        }else{
            return resultMap;
        }
        return resultMap;
    }

    /**
     * 查询其他系统安装信息
     */
    private List<Map<String, Object>> getProjectNameList(List<String> wfwIdList) {
        // An empty id list returns an empty list without querying, so no "in ()" clause is ever
        // built.
        List<Map<String, Object>> dataList = new ArrayList<>();
        if (CollectionUtils.isNotEmpty(wfwIdList)) {
            // Example: three ids give "?,?,?", and the ids themselves are bound as parameters
            // rather than concatenated into the SQL.
            String placeholders = wfwIdList.stream().map(id -> "?").collect(Collectors.joining(","));
            String querySQL = "select id,wfwmc projectName,fwm serviceName from uf_wfwlb where id  in (" + placeholders + ")";
            List<Map<String, Object>> wfwMapList = cmDataQueryUtil.ebQueryList(querySQL, wfwIdList.toArray(new String[0]));
            return wfwMapList;
        }
        return dataList;
    }


    /**
     * Wraps the operation and payload as {"operation":..., "data":...} and posts them as the given
     * user. It returns the raw response text, which execute parses for code, uuid and msg, and any
     * exception propagates to execute.
     */
    public String geneUpPackage(String operation, Map<String,Object> dataMap, SimpleEmployee user) throws Exception {
        //把操作类型和数据对象传给java后台
        Map<String, Object> params = new HashMap<>();
        params.put("operation", operation);
        params.put("data", dataMap);
        return e10UpPackageUtil.postJson(params, user);
    }


    /**
     * Counts the environment records carrying this identifier. A total of 2 or more throws with
     * the identifier in the message, while 0 or 1 passes.
     */
    private void checkEnvId(String hjbs) {
        Object[] queryParams = new Object[]{hjbs};
        String queryKhhjSql = "select count(1) total from uf_e10khhj where hjbs = ? ";
        Map<String, Object> map = cmDataQueryUtil.ebQueryOne(queryKhhjSql, queryParams);
        if (map != null) {
            int total = Util.getIntValue(map.get("total") + "");
            if (total > 1) {
                throw new RuntimeException("环境标识【" + hjbs + "】重复！请问当前环境重新配置环境标识！");
            }
        }
    }
}
