/*
 * Builds the license parameter JSON for an E10 customer from a stored option row and from the
 * module and spec tables, all read through cmDataQueryUtil. It also produces a grouped view of
 * every module for analysis. buildE10LicenseParam reads the option row by uuid and passes its spec
 * ids and chosen modules to buildLicenseParamJson. That method assembles module VOs with
 * getModuleToFbInfoMap, buildModuleVO, buildFbInfoVO and getAllModuleMap, nests children under
 * parents, and returns a JSON string that becomes the Base64 availableModule field. anayE10Module
 * works on its own and reads service and module rows into category lists and dependency maps. Each
 * call builds its own collections, so the only shared state is the injected query helper.
 */
package com.zalmevel.seconddev.cm.license;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.security.util.SecurityUtil;
import com.zalmevel.seconddev.customerservice.util.CmDataQueryUtil;
import com.zalmevel.seconddev.cm.util.Util;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class E10LicenseUtil {

    /**
     * Every database read in the class goes through this injected helper, so the class only works
     * when obtained as a Spring bean rather than created with new.
     */
    @Autowired
    CmDataQueryUtil cmDataQueryUtil;

    private Logger log = LoggerFactory.getLogger(this.getClass());

    /**
     * Values written to a module VO's isEnable: 1 marks the module or spec as enabled and 0 as not
     * enabled.
     */
    public static final int isEnable_active = 1;
    public static final int isEnable_inActive = 0;

    /**
     * 生成E10的License参数
     */
    public String buildE10LicenseParam(String customerName, String customerId,
                                                String licensecode, String startDate,
                                                String expiration, String usercount,
                                                String concurrentFlag, String scType,
                                                String scCount,String qt) {
        // Every option field defaults to an empty string, so when no row matches the uuid the
        // method still returns a complete JSON with blank fields and zero user totals.
        String tenantType = "";
        String tenantCount = "";
        String moduleIds = "";
        String selectedFbIds = "";
        String moduleInfos = "";
        String supplierNum = "";
        String pcUserTotalStr = "";
        String mobileUserTotalStr = "";

        String sql = "select tenantType,tenantCount,moduleIds,fbids,moduleInfos," +
                "supplierNum,pcUserTotal,mobileUserTotal from uf_e10_license_option where uuid = ?";
        // qt is the uuid key of uf_e10_license_option, and it is also echoed back in the output
        // under "uuid".
        Map<String, Object> rs2 = cmDataQueryUtil.ebQueryOne(sql, new Object[]{qt});
        if (rs2 != null) {
            tenantCount = Util.null2String(rs2.get("tenantCount"));
            tenantType = Util.null2String(rs2.get("tenantType"));
            moduleIds = Util.null2String(rs2.get("moduleIds"));
            moduleInfos = Util.null2String(rs2.get("moduleInfos"));
            selectedFbIds = Util.null2String(rs2.get("fbids"));
            supplierNum = Util.null2String(rs2.get("supplierNum"));
            pcUserTotalStr = Util.null2String(rs2.get("pcUserTotal"));
            mobileUserTotalStr = Util.null2String(rs2.get("mobileUserTotal"));
        }

        // Spec ids and chosen modules feed the module tree; if the option row is missing both are
        // blank, and the tree then holds only modules from the full spec and module queries,
        // almost all marked not enabled.
        String e10LicenseParamJsonStr = buildLicenseParamJson(selectedFbIds, moduleInfos);
        // The module JSON is carried as Base64 text so that it sits in the outer JSON as one
        // string value rather than as nested objects.
        String availableModule = new String(java.util.Base64.getEncoder().encode(e10LicenseParamJsonStr.getBytes()), StandardCharsets.UTF_8);
        /**
         * 易天使的客户id
         */
        String eteamsCustomerId = "100504500000618259";
        // The 0 passed is the fallback when the stored total is blank or cannot be read as a
        // number, so hrmNum and appHrmNum are always integers while usercount keeps the caller's
        // string.
        int mobileUserTotal = Util.getIntValue(mobileUserTotalStr, 0);
        int pcUserTotal = Util.getIntValue(pcUserTotalStr, 0);

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("companyname", customerName);
        jsonObject.put("licensecode", licensecode);
        jsonObject.put("usercount", usercount);
        jsonObject.put("usercountconcurrent", concurrentFlag);
        jsonObject.put("startDate", startDate);
        jsonObject.put("expiration", expiration);
        jsonObject.put("cid", customerId);
        jsonObject.put("scType", scType);
        jsonObject.put("scCount", scCount);
        jsonObject.put("tenantType", tenantType);
        jsonObject.put("tenantCount", tenantCount);
        jsonObject.put("availableModule", availableModule);
        jsonObject.put("hrmNum", pcUserTotal);
        jsonObject.put("appHrmNum",mobileUserTotal);
        jsonObject.put("supplierNum", supplierNum);
        // deployType is "1" only when customerId equals the fixed id above and "0" otherwise;
        // customerId must not be null because equals is called on it.
        String deployType = customerId.equals(eteamsCustomerId) ? "1" : "0";
        jsonObject.put("deployType", deployType);
        jsonObject.put("uuid", qt);
        // fastjson serialises the object in one pass, so every value above must be set before this
        // line.
        String e10LicenseParam = jsonObject.toString();

        return e10LicenseParam;
    }

    /**
     * 获取E10的授权模块字符串
     */
    private String buildLicenseParamJson(String selectedFbIds, String moduleInfos) {
        /**
         * 当前所选的内用用户选择的历史规格
         */
        List<String> selectedFbList = new ArrayList<>();
        // Ids are split on commas without trimming, and later checks use exact string matches, so
        // "7,9" matches spec 9 while "7, 9" does not.
        if (StringUtils.isNotBlank(selectedFbIds)) {
            selectedFbList.addAll(new ArrayList<>(Arrays.asList(selectedFbIds.split(","))));
        }
        /**
         * 当前所选的内用用户选择的历史规格的配置的模块
         */
        Map<String, List<String>> moduleToSelectedFbMap = getModuleToFbInfoMap(selectedFbIds);
        /**
         * 所有的规格集合
         */
        List<String> allFbIds = getAllFbIds();
        /**
         * 所有的规格配置的模块与规格的对应
         */
        Map<String, List<String>> moduleToFbMapAll = getModuleToFbInfoMap(StringUtils.join(allFbIds, ","));

        /**
         * 内用用户已选择的完整数据的模块信息，其中会包含平台模块
         */
        List<E10LicenseModuleVO> e10LicenseModuleVOList = new ArrayList<>();
        /**
         * 已经关联的模块的id,注意这里有可能包含父模块
         */
        Set<String> relatedModuleIdSet = new HashSet<>();
        /**
         * 解析客户选择的模块信息
         */
        if (StringUtils.isNotBlank(moduleInfos)) {
            // moduleInfos must be a JSON array of objects with moduleid, pcUserAccount and
            // mobileUserAccount; each entry becomes an enabled VO that carries its own user
            // counts, and malformed JSON throws out of this method.
            JSONArray jsonArray = JSON.parseArray(moduleInfos);
            for (int i = 0; i < jsonArray.size(); i++) {
                JSONObject jsoObject = jsonArray.getJSONObject(i);
                String moduleId = jsoObject.getString("moduleid");
                String pcUserAccount = jsoObject.getString("pcUserAccount");
                String mobileUserAccount = jsoObject.getString("mobileUserAccount");
                E10LicenseModuleVO e10LicenseModuleVO = buildModuleVO(moduleId, pcUserAccount, mobileUserAccount, isEnable_active);
                e10LicenseModuleVOList.add(e10LicenseModuleVO);
                // The id is recorded so that the spec and fill-in passes below do not add a second
                // VO for a module the customer chose explicitly.
                relatedModuleIdSet.add(moduleId);
            }
        }

        // This keeps the modules that own at least one spec with zt = 0 but were not chosen
        // explicitly.
        Set<String> fbModuleIdSet = new HashSet<>();
        for (String moduleId : moduleToFbMapAll.keySet()) {
            if (!relatedModuleIdSet.contains(moduleId)) {
                fbModuleIdSet.add(moduleId);
            }
        }
        /**
         * 将规格模块添加到列表中，如果模块已经在上面的待选择模块添加过了则不再添加
         */
        for (String moduleId : fbModuleIdSet) {
            // The module is enabled when any selected spec belongs to it; for example, if spec 7
            // belongs to module 3 and fbids is "7", module 3 gets isEnable 1 with blank user
            // counts, and module 4 with no selected spec gets 0.
            int isEnable = moduleToSelectedFbMap.containsKey(moduleId) ? isEnable_active : isEnable_inActive;
            E10LicenseModuleVO e10LicenseModuleVO = buildModuleVO(moduleId, "", "", isEnable);
            e10LicenseModuleVOList.add(e10LicenseModuleVO);
            relatedModuleIdSet.add(moduleId);
        }
        /**
         * 将所有规格中的规格信息进行转换，
         */
        for (String moduleId : moduleToFbMapAll.keySet()) {
            List<String> fbIdList = moduleToFbMapAll.get(moduleId);
            // Each spec of the module becomes a VO that starts as enabled; the loop then disables
            // any spec whose id is not in the customer's selection.
            List<E10LicenseModuleVO> list = buildFbInfoVO(fbIdList, isEnable_active);
            /**
             * 校验规格在选择的已选范围中是否存在
             * 如果不存在，则将规格模块的信息修改为未启用
             */
            for (E10LicenseModuleVO e10LicenseModuleVO : list) {
                String fbId = e10LicenseModuleVO.getModuleId();
                // The match is on the exact id string, so a spec belonging to a selected module
                // stays disabled unless the spec itself was selected.
                if (!selectedFbList.contains(fbId)) {
                    e10LicenseModuleVO.setIsEnable(isEnable_inActive);
                }
                /**
                 * 此处将fb的parentId设置为mkid
                 */
                e10LicenseModuleVO.setParentModuleId(moduleId);
            }
            // Spec VOs now carry their owning module as parentModuleId, so the nesting pass below
            // attaches them under that module next to its real sub-modules.
            e10LicenseModuleVOList.addAll(list);
        }
        /**
         * 获取所有的模块信息
         */
        Map<String, String> allModuleMap = getAllModuleMap();
        /**
         * 判断所有的模块是否已经在 已配置完成的列表信息中，如果不在则增补信息
         * 注意：此处的模块需要是启用的，没有启用的模块不需要配置
         */
        for (String moduleId : allModuleMap.keySet()) {
            // Each module in uf_mkfzr with sfyxsq = 0 that was neither chosen nor owns a spec gets
            // a disabled VO here, so every id in allModuleMap has a VO before nesting starts.
            if (!relatedModuleIdSet.contains(moduleId)) {
                E10LicenseModuleVO e10LicenseModuleVO = buildModuleVO(moduleId, "", "", isEnable_inActive);
                e10LicenseModuleVOList.add(e10LicenseModuleVO);
            }
        }

        JSONObject e10LicenseParamJson = new JSONObject();
        /**
         * 根据map，将对子模块进行获取
         */
        for (String moduleId : allModuleMap.keySet()) {
            // This relies on the three passes above having added a VO for this id; get() throws if
            // none exists, and findFirst returns the earliest match in the list.
            E10LicenseModuleVO e10LicenseModuleVO = e10LicenseModuleVOList.stream().filter(item
                    -> StringUtils.equals(moduleId, item.getModuleId())).findFirst().get();
            // Children are the VOs whose parentModuleId is this id: sub-modules through their sjmk
            // and specs through the assignment above. Each child is wrapped in a one-entry map
            // keyed by its own id, giving a shape like [{"12":{...}},{"40":{...}}].
            List<E10LicenseModuleVO> subList = e10LicenseModuleVOList.stream().filter(item
                    -> StringUtils.equals(moduleId, item.getParentModuleId())).collect(Collectors.toList());
            // Modules with no children keep subModules unset. Because VOs are shared references, a
            // child set here also carries any children attached to it in this same loop.
            if (CollectionUtils.isNotEmpty(subList)) {
                List<Map<String, E10LicenseModuleVO>> subModuleVOList = new ArrayList<>();
                for (E10LicenseModuleVO subVO : subList) {
                    Map<String, E10LicenseModuleVO> map = new HashMap<>();
                    map.put(subVO.getModuleId(), subVO);
                    subModuleVOList.add(map);
                }
                e10LicenseModuleVO.setSubModules(subModuleVOList);
            }
        }

        for (String moduleId : allModuleMap.keySet()) {
            String mklx = allModuleMap.get(moduleId);
            /**
             * 对于其他模块，过滤掉子模块
             */
            if (StringUtils.equals(mklx, "1")) {
                continue;
            }

            Optional<E10LicenseModuleVO> first = e10LicenseModuleVOList.stream().filter(item
                    -> StringUtils.equals(item.getModuleId(), moduleId)).findFirst();
            // The result object is keyed by module id and maps to the same VO instances, including
            // the subModules lists set above.
            if (first.isPresent()) {
                E10LicenseModuleVO e10LicenseModuleVO = first.get();
                e10LicenseParamJson.put(moduleId, e10LicenseModuleVO);
            }
        }

        // fastjson turns the VOs into JSON through their getters, so each field reaches the output
        // only if it has a getter.
        String s = JSON.toJSONString(e10LicenseParamJson);
        return s;
    }

    /**
     * 获取父模块
     */
    private Set<String> getAddParentModuleIdSet(List<String> appliedModuleIdList) {
        // Returns the parents (sjmk) of the given modules that are not already in the list; for
        // example, for [5,6], where 6's parent is 5 and 5's parent is 1, the result is {1}.
        Set<String> parentModuleIdSet = new HashSet<>();

        String moduleIds = StringUtils.join(appliedModuleIdList, ",");
        // The ids are joined straight into the IN list, so the list must be non-empty and hold
        // plain numeric ids for the statement to parse.
        String querySql = "select distinct sjmk from uf_mkfzr where id in (" + moduleIds + ")";
        List<Map<String, Object>> rsList = cmDataQueryUtil.ebQueryList(querySql);
        if (rsList != null) {
            for (Map<String, Object> rs : rsList) {
                String sjmk = Util.null2String(rs.get("sjmk"));
                if (StringUtils.isNotBlank(sjmk)) {
                    if (!appliedModuleIdList.contains(sjmk)) {
                        parentModuleIdSet.add(sjmk);
                    }
                }
            }
        }

        return parentModuleIdSet;
    }

    /**
     * Groups the given spec ids by owning module (szmk). It reads every uf_E10FBGL row and keeps
     * those whose id is in the list; for example, "7,9" with rows 7→3, 9→3 and 10→4 gives
     * {3:[7,9]}. Ids not found in the table are dropped, and blank input returns an empty map
     * without querying.
     */
    private Map<String, List<String>> getModuleToFbInfoMap(String fbids) {
        Map<String, List<String>> moduleToFbInfoMap = new HashMap<>();

        if (StringUtils.isNotBlank(fbids)) {
            List<String> selectFbIdList = new ArrayList<>(Arrays.asList(fbids.split(",")));
            String querySql = "select id,szmk,fbmc,gnbs from uf_E10FBGL";
            List<Map<String, Object>> rsList = cmDataQueryUtil.ebQueryList(querySql);
            if (rsList != null) {
                for (Map<String, Object> rs : rsList) {
                    String id = Util.null2String(rs.get("id"));
                    String szmk = Util.null2String(rs.get("szmk"));
                    if (!selectFbIdList.contains(id)) {
                        continue;
                    }
                    List<String> fbinfoList = moduleToFbInfoMap.get(szmk);
                    if (fbinfoList == null) {
                        fbinfoList = new ArrayList<>();
                        moduleToFbInfoMap.put(szmk, fbinfoList);
                    }
                    fbinfoList.add(id);
                }
            }
        }

        return moduleToFbInfoMap;
    }

    /**
     * Builds a JSON array of one-key objects {subId:{moduleName, moduleFlag, path, services}} for
     * the uf_mkfzr rows whose sjmk equals moduleId.
     */
    private JSONArray buildSubModuleInfo(String moduleId) {
        JSONArray subModuleArra = new JSONArray();
        String querySql = "select * from uf_mkfzr where sjmk = '" + SecurityUtil.ecodeForSql(moduleId) + "'";
        List<Map<String, Object>> rs4List = null;
        List<Map<String, Object>> rsList = cmDataQueryUtil.ebQueryList(querySql);
        if (rsList != null) {
            for (Map<String, Object> rs : rsList) {
                String submoduleId = Util.null2String(rs.get("id"));
                String subModuleName = Util.null2String(rs.get("mkmc"));
                String subModuleFlag = Util.null2String(rs.get("mkbs"));
                JSONObject subModuleInfo = new JSONObject();
                subModuleInfo.put("moduleName", subModuleName);
                subModuleInfo.put("moduleFlag", subModuleFlag);
                JSONArray subModuleserviceJsonArray = new JSONArray();
                List<String> subModuleApiUrlList = new ArrayList<>();
                //查询模块是否有关联微服务
                String querysql2 = "select t1.fwm,t2.apiurlqz from uf_wfwlb t1 join uf_wfwlb_dt2 t2 on t1.id = t2.FORM_DATA_ID join uf_mkfzr t3 on convert(t2.xgzmk,char) = convert(t3.id,char) where t3.id ='" + SecurityUtil.ecodeForSql(submoduleId) + "'";
                // Services reach a sub-module through detail rows whose xgzmk holds its id; both
                // sides are converted to char so that the join matches whatever the column types
                // are.
                rs4List = cmDataQueryUtil.ebQueryList(querysql2);
                if (rs4List != null) {
                    for (Map<String, Object> rs4 : rs4List) {
                        String apiurlqz = Util.null2String(rs4.get("apiurlqz"));
                        // 当前获取到以模块形式设定的微服务信息
                        String serviceName = Util.null2String(rs4.get("fwm"));
                        // Service names containing Chinese characters are skipped, and only
                        // non-blank API prefixes are collected into the comma-joined path.
                        if (isContainChinese(serviceName)) {
                            continue;
                        }
                        JSONObject serviceJson = new JSONObject();
                        serviceJson.put("serviceName", serviceName);
                        serviceJson.put("serviceFlag", serviceName);
                        serviceJson.put("path", apiurlqz);
                        subModuleserviceJsonArray.add(serviceJson);
                        if (StringUtils.isNotBlank(apiurlqz)) {
                            subModuleApiUrlList.add(apiurlqz);
                        }
                    }
                }
                subModuleInfo.put("path", StringUtils.join(subModuleApiUrlList, ","));
                subModuleInfo.put("services", subModuleserviceJsonArray);
                JSONObject subModuleJson = new JSONObject();
                subModuleJson.put(submoduleId, subModuleInfo);
                subModuleArra.add(subModuleJson);
            }
        }

        return subModuleArra;
    }

    /**
     * Builds one VO per uf_E10FBGL row whose id is in the list, with services and path; the list
     * must be non-empty because the ids are joined straight into the IN clause.
     */
    private List<E10LicenseModuleVO> buildFbInfoVO(List<String> moduleFbIdList, int isEnable) {
        List<E10LicenseModuleVO> list = new ArrayList<>();
        String fbIds = StringUtils.join(moduleFbIdList,",");
        List<Map<String, Object>> rs2List = null;
        String querySql = "select id,szmk,fbmc,gnbs,szfw,bqid from uf_E10FBGL where id in (" + fbIds + ")";
        List<Map<String, Object>> rsList = cmDataQueryUtil.ebQueryList(querySql);
        if (rsList != null) {
            for (Map<String, Object> rs : rsList) {
                String submoduleId = Util.null2String(rs.get("id"));
                String subModuleName = Util.null2String(rs.get("fbmc"));
                String subModuleFlag = Util.null2String(rs.get("gnbs"));
                String szfw = Util.null2String(rs.get("szfw"));
                String apiqz = Util.null2String(rs.get("apiqz"));
                String bqid = Util.null2String(rs.get("bqid"));
                List<E10LicenseServiceVO> moduleServiceList = new ArrayList<>();
                List<String> subModuleApiUrlList = new ArrayList<>();
                subModuleApiUrlList.add(apiqz);
                if (StringUtils.isNotBlank(szfw)) {
                    // szfw holds a single service id, which is looked up by exact match in
                    // uf_wfwlb.
                    String querysql2 = "select t1.fwm from uf_wfwlb t1  where t1.id ='" + SecurityUtil.ecodeForSql(szfw) + "'";
                    rs2List = cmDataQueryUtil.ebQueryList(querysql2);
                    if (rs2List != null) {
                        for (Map<String, Object> rs2 : rs2List) {
                            // 当前获取到以模块形式设定的微服务信息
                            String serviceName = Util.null2String(rs2.get("fwm"));
                            if(isContainChinese(serviceName)){
                                continue;
                            }
                            E10LicenseServiceVO e10LicenseServiceVO = new E10LicenseServiceVO();
                            e10LicenseServiceVO.setServiceFlag(serviceName);
                            e10LicenseServiceVO.setServiceName(serviceName);
                            moduleServiceList.add(e10LicenseServiceVO);
                        }
                    }
                }
                E10LicenseModuleVO e10LicenseModuleVO = new E10LicenseModuleVO();
                e10LicenseModuleVO.setModuleId(submoduleId);
                e10LicenseModuleVO.setModuleName(subModuleName);
                e10LicenseModuleVO.setModuleFlag(subModuleFlag);
                e10LicenseModuleVO.setPath(StringUtils.join(subModuleApiUrlList, ","));
                e10LicenseModuleVO.setServices(moduleServiceList);
                // Every spec VO gets the caller's isEnable value; buildLicenseParamJson later
                // lowers it to 0 for specs the customer did not select.
                e10LicenseModuleVO.setIsEnable(isEnable);
                // The spec's bqid column becomes its labelId, matching the label_id field that
                // module VOs carry.
                e10LicenseModuleVO.setLabelId(bqid);
                list.add(e10LicenseModuleVO);
            }
        }

        return list;
    }

    /**
     * 生成模块的数据结构
     */
    private E10LicenseModuleVO buildModuleVO(String moduleId, String pcHrmNum, String appHrmNum, int isEnable) {
        // If no uf_mkfzr row matches, the VO keeps an unset id, name and parent, but it still
        // receives services, user counts and isEnable below.
        E10LicenseModuleVO e10LicenseModuleVO = new E10LicenseModuleVO();
        String querySql = "select mkmc,mkbs,mklx,sjmk,label_id,ebappid from uf_mkfzr where id = ?";
        boolean isSubModule = false;
        Map<String, Object> rs = cmDataQueryUtil.ebQueryOne(querySql, new Object[]{moduleId});
        if (rs != null) {
            String mkmc = Util.null2String(rs.get("mkmc"));
            String mkbs = Util.null2String(rs.get("mkbs"));
            String mklx = Util.null2String(rs.get("mklx"));
            String sjmk = Util.null2String(rs.get("sjmk"));
            String labelId = Util.null2String(rs.get("label_id"));
            String ebAppId = Util.null2String(rs.get("ebappid"));
            isSubModule = StringUtils.equals(mklx, "1");

            e10LicenseModuleVO.setModuleId(moduleId);
            e10LicenseModuleVO.setModuleName(mkmc);
            e10LicenseModuleVO.setParentModuleId(sjmk);
            e10LicenseModuleVO.setModuleFlag(mkbs);
            e10LicenseModuleVO.setLabelId(labelId);
            e10LicenseModuleVO.setEbAppId(ebAppId);
        }
        List<E10LicenseServiceVO> moduleServiceList = new ArrayList<>();
        List<String> moduleApiUrlList = new ArrayList<>();
        //查询模块是否有关联微服务
        String querysql2 = "select wfwmc,fwurlqz apiurlqz,szmk,fwm from uf_wfwlb  where " +
                "szmk = '" + SecurityUtil.ecodeForSql(moduleId) + "' and fwm is not null and fwm <> '' and fbzt = 0 ";
        queryModuleInfo(moduleId, moduleServiceList, moduleApiUrlList, querysql2);
        // Sub-modules (mklx "1") also collect services linked through the detail table; both
        // queries append to the same lists, so path joins the prefixes of both in query order.
        if(isSubModule){
            querysql2 = "select t1.fwm,t2.apiurlqz from uf_wfwlb t1 join uf_wfwlb_dt2 t2 on t1.id = t2.FORM_DATA_ID join uf_mkfzr t3 on convert(t2.xgzmk,char) = convert(t3.id,char) where t3.id ='" + SecurityUtil.ecodeForSql(moduleId) + "'";
            queryModuleInfo(moduleId, moduleServiceList, moduleApiUrlList, querysql2);
        }
        e10LicenseModuleVO.setPath(StringUtils.join(moduleApiUrlList, ","));
        e10LicenseModuleVO.setServices(moduleServiceList);
        // The user counts are the strings from the customer's module choice, and they are empty
        // for modules added only through specs or fill-in.
        e10LicenseModuleVO.setPcHrmNum(pcHrmNum);
        e10LicenseModuleVO.setAppHrmNum(appHrmNum);
        e10LicenseModuleVO.setIsEnable(isEnable);

        return e10LicenseModuleVO;
    }

    /**
     * Runs the given query, which must return apiurlqz and fwm columns, and appends one service VO
     * per row to the caller's lists, so repeated calls add to what earlier calls collected.
     */
    private void queryModuleInfo(String moduleId, List<E10LicenseServiceVO> moduleServiceList, List<String> moduleApiUrlList, String querysql2) {
        List<Map<String, Object>> rs2List = cmDataQueryUtil.ebQueryList(querysql2);
        if (rs2List != null) {
            for (Map<String, Object> rs2 : rs2List) {
                // 获取微服务的的api路径
                String apiurlqz = Util.null2String(rs2.get("apiurlqz"));
                // 当前获取到以模块形式设定的微服务信息
                String serviceName = Util.null2String(rs2.get("fwm"));
                // Names containing Chinese characters are treated as not being service identifiers
                // and are skipped; fwm serves as both the name and the flag.
                if (isContainChinese(serviceName)) {
                    continue;
                }
                E10LicenseServiceVO e10LicenseServiceVO = new E10LicenseServiceVO();
                e10LicenseServiceVO.setServiceName(serviceName);
                e10LicenseServiceVO.setServiceFlag(serviceName);
                e10LicenseServiceVO.setPath(apiurlqz);

                moduleServiceList.add(e10LicenseServiceVO);

                if (StringUtils.isNotBlank(apiurlqz)) {
                    moduleApiUrlList.add(apiurlqz);
                }
            }
        }
    }

    /**
     * 校验是否包含中文字符
     */
    public static boolean isContainChinese(String str) {
        // The class covers the basic CJK Unified Ideographs block U+4E00–U+9FA5, and one such
        // character anywhere is enough. str must not be null, and callers pass values already run
        // through null2String.
        Pattern p = Pattern.compile("[\u4e00-\u9fa5]");
        Matcher m = p.matcher(str);
        if (m.find()) {
            return true;
        }
        return false;
    }

    /**
     * 获取所有的平台模块,key为id ,value为mklx扩展字段
     */
    private Map<String, String> getAllModuleMap() {
        // Maps id to mklx for modules with sfyxsq = 0; this set decides which modules get
        // top-level keys and fill-in VOs in buildLicenseParamJson.
        Map<String, String> moduleMap = new HashMap<>();
        String queryModuleSQL = "SELECT * FROM uf_mkfzr where sfyxsq = 0 ";
        List<Map<String, Object>> rsList = cmDataQueryUtil.ebQueryList(queryModuleSQL);
        if(rsList != null){
            for (Map<String, Object> rs : rsList) {
                String moduleId = Util.null2String(rs.get("id"));
                String mklx = Util.null2String(rs.get("mklx"));
                moduleMap.put(moduleId, mklx);
            }
        }
        return moduleMap;
    }

    private List<String> getAllFbIds() {
        List<String> fbIdList = new ArrayList<>();
        // Collects ids of specs with zt = 0; buildLicenseParamJson joins them and passes them to
        // getModuleToFbInfoMap, which reads the table again to group them by module.
        String sql = "select id,szmk,fbmc from uf_E10FBGL where zt = 0 ";
        List<Map<String, Object>> rsList = cmDataQueryUtil.ebQueryList(sql);
        if (rsList != null) {
            for (Map<String, Object> rs : rsList) {
                String id = Util.null2String(rs.get("id"));

                fbIdList.add(id);
            }
        }

        return fbIdList;
    }

    /**
     * 分析E10的模块
     */
    public Map<String, Object> anayE10Module() {
        // All puts into this map happen after every step succeeds, so an exception anywhere leaves
        // the returned map empty.
        Map<String, Object> resultMap = new HashMap<>();

        try {
            /**
             * 基础核心的模块信息
             */
            Set<String> baseCoreModuleIdSet = new HashSet<>();
            /**
             * 可选模块的模块信息
             */
            Set<String> optionalModuleIdSet = new HashSet<>();
            /**
             * 开放平台的模块信息
             */
            Set<String> publicModuleIdSet = new HashSet<>();
            /**
             * 微服务的id与模块id的关系
             */
            Map<String, String> projectIdToModuleIdMap = new HashMap<>();
            /**
             * 微服务的依赖关系，value为依赖的微服务id
             */
            Map<String, Set<String>> projectDependencyMap = new HashMap<>();
            /**
             * 模块的依赖关系，value为依赖的模块的id
             */
            Map<String, Set<String>> moduleDependencyMap = new HashMap<>();
            /**
             * 取项目的信息,xmxz 0 为基础版微服务，1为可选，2为开放平台
             */
            String wfwlbQuerySql = "select id, wfwmc, xmxz,szmk,syldqtkxfw,syldggfw from uf_wfwlb where xmxz in (0,1,2)";
            // Each row is one service with its owning module, a category in xmxz, and two comma
            // lists of service ids it depends on.
            List<Map<String, Object>> rsList = cmDataQueryUtil.ebQueryList(wfwlbQuerySql);
            if (rsList != null) {
                for (Map<String, Object> rs : rsList) {
                    String xmxz = Util.null2String(rs.get("xmxz"));
                    String szmk = Util.null2String(rs.get("szmk"));
                    String projectId = Util.null2String(rs.get("id"));
                    String depOptionProjectIds = Util.null2String(rs.get("syldqtkxfw"));
                    String depPublicProjectIds = Util.null2String(rs.get("syldggfw"));

                    // Several services can belong to one module, so this map is many-to-one from
                    // service id to module id.
                    projectIdToModuleIdMap.put(projectId, szmk);

                    Set<String> depProjectIdSet = new HashSet<>();
                    if (StringUtils.isNotBlank(depOptionProjectIds)) {
                        for (String tmpId : depOptionProjectIds.split(",")) {
                            depProjectIdSet.add(tmpId);
                        }
                    }
                    if (StringUtils.isNotBlank(depPublicProjectIds)) {
                        for (String tmpId : depPublicProjectIds.split(",")) {
                            depProjectIdSet.add(tmpId);
                        }
                    }
                    // Only services that have at least one dependency are recorded, so modules
                    // without dependencies never appear in moduleDependencyMap.
                    if (!depProjectIdSet.isEmpty()) {
                        projectDependencyMap.put(projectId, depProjectIdSet);
                    }

                    // A module whose services have different xmxz values lands in several sets;
                    // the classification loop below then picks the first match in the order base,
                    // optional, public.
                    if (StringUtils.equals(xmxz, "0")) {
                        /**
                         * 基础版本
                         */
                        baseCoreModuleIdSet.add(szmk);
                    } else if (StringUtils.equals(xmxz, "1")) {
                        /**
                         * 可选
                         */
                        optionalModuleIdSet.add(szmk);
                    } else if (StringUtils.equals(xmxz, "2")) {
                        /**
                         * 开放平台
                         */
                        publicModuleIdSet.add(szmk);
                    }
                }
            }
            /**
             * 组装模块与模块的依赖关系
             */
            for (String projectId : projectDependencyMap.keySet()) {
                // Service dependencies become module dependencies. A dependency id outside this
                // query's rows maps to null and is added as null, and put replaces, so a module
                // with several dependent services keeps the set of the last one visited.
                String moduleId = projectIdToModuleIdMap.get(projectId);
                Set<String> depModuleSet = new HashSet<>();
                for (String depProjectId : projectDependencyMap.get(projectId)) {
                    depModuleSet.add(projectIdToModuleIdMap.get(depProjectId));
                }
                moduleDependencyMap.put(moduleId, depModuleSet);
            }
            /**
             * 主模块的信息（没有上级模块的模块）
             */
            List<Map<String, String>> moduleMapList = new ArrayList<>();
            /**
             * 默认采购的模块id列表
             */
            List<String> defaultModuleList = new ArrayList<>();
            /**
             * 保存子模块的与主模块的对应关系，key为子模块对应的主模块的id，value为子模块对应的list
             */
            Map<String, List<Map<String, String>>> subModuleListMap = new HashMap<>();
            /**
             * 查询所有模块，包含主模块与子模块
             */
            String sql = "SELECT * FROM uf_mkfzr t1";
            // Every module row is read here, whatever its status; rows with an sjmk are grouped
            // under that parent id, and the others are the top-level list.
            rsList = cmDataQueryUtil.ebQueryList(sql);
            if (rsList != null) {
                for (Map<String, Object> rs : rsList) {
                    String id = Util.null2String(rs.get("id"));
                    String mkmc = Util.null2String(rs.get("mkmc"));
                    String zt = Util.null2String(rs.get("zt"));
                    String sfykzyhs = Util.null2String(rs.get("sfykzyhs"));
                    String sfyxsq = Util.null2String(rs.get("sfyxsq"));
                    String mklx = Util.null2String(rs.get("mklx"));
                    String sjmk = Util.null2String(rs.get("sjmk"));
                    String sfmrcg = Util.null2String(rs.get("sfmrcg"));

                    // sfmrcg "0" marks a module bought by default; sub-modules can be marked too,
                    // since this check runs before the parent split.
                    if (StringUtils.equals(sfmrcg, "0")) {
                        defaultModuleList.add(id);
                    }

                    Map<String, String> moduleMap = new HashMap<>();
                    moduleMap.put("id", id);
                    moduleMap.put("mkmc", mkmc);
                    moduleMap.put("sfykzyhs", sfykzyhs);
                    moduleMap.put("sfyxsq", sfyxsq);
                    moduleMap.put("sfmrcg", sfmrcg);
                    moduleMap.put("mklx", mklx);
                    moduleMap.put("sjmk", sjmk);

                    if (StringUtils.isNotBlank(sjmk)) {
                        List<Map<String, String>> subModuleList = subModuleListMap.get(sjmk);
                        if (subModuleList == null) {
                            subModuleList = new ArrayList<>();
                            subModuleListMap.put(sjmk, subModuleList);
                        }
                        subModuleList.add(moduleMap);
                    } else {
                        moduleMapList.add(moduleMap);
                    }
                }
            }
            /**
             * 基础核心模块信息
             */
            List<Map<String, String>> baseCoreModuleList = new ArrayList<>();
            /**
             * 可选模块的模块信息
             */
            List<Map<String, String>> optionalModuleList = new ArrayList<>();
            /**
             * 开放平台的模块信息
             */
            List<Map<String, String>> publicModuleList = new ArrayList<>();
            // Only top-level modules are classified; one in none of the three sets stays in
            // moduleMapList but is left out of every category list.
            for (Map<String, String> moduleMap : moduleMapList) {
                String id = moduleMap.get("id");
                if (baseCoreModuleIdSet.contains(id)) {
                    baseCoreModuleList.add(moduleMap);
                } else if (optionalModuleIdSet.contains(id)) {
                    optionalModuleList.add(moduleMap);
                } else if (publicModuleIdSet.contains(id)) {
                    publicModuleList.add(moduleMap);
                }
            }

            // Callers read the results by these seven keys; the lists hold plain string maps
            // copied from the row fields above.
            resultMap.put("baseCoreModuleList", baseCoreModuleList);
            resultMap.put("optionalModuleList", optionalModuleList);
            resultMap.put("publicModuleList", publicModuleList);
            resultMap.put("moduleDependencyMap", moduleDependencyMap);
            resultMap.put("subModuleListMap", subModuleListMap);
            resultMap.put("defaultModuleList", defaultModuleList);
            resultMap.put("moduleMapList", moduleMapList);

        } catch (Exception e) {
            // The exception is printed but not rethrown, so callers receive an empty map instead
            // of an error.
            e.printStackTrace();
        }

        return resultMap;
    }
}
