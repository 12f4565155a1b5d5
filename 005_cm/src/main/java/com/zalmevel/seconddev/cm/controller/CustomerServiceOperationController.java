/*
 * Exposes three HTTP endpoints that save and read license option records keyed by a 32-character
 * hex uuid made from a random UUID with its dashes removed. Reads go through CmDataQueryUtil as
 * SQL strings. Writes go through CmRemoteSimpleDataService as delete-then-insert under the current
 * employee and tenant key, so a save replaces all rows for an existing uuid. The mobile endpoints
 * pair the module list in uf_mobileAuthority with per-module option rows in
 * uf_cm_mobileLicenseOption. The E10 endpoint writes one row to uf_e10_license_option and reads
 * stored parameters from uf_e10_license_param. Every reply is wrapped in WeaResult.success,
 * including reports of blank or unsupported operations.
 */
package com.zalmevel.seconddev.cm.controller;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.zalmevel.common.authority.annotation.WeaPermission;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.security.util.SecurityUtil;
import com.zalmevel.seconddev.customerservice.util.CmDataQueryUtil;
import com.zalmevel.seconddev.cm.rpcutil.CmRemoteSimpleDataService;
import com.zalmevel.seconddev.cm.util.Util;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.context.UserContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/secondev/cm/customerServiceOperation")
@WeaPermission(publicPermission = true)

public class CustomerServiceOperationController {
    private final Logger logger = LoggerFactory.getLogger(CustomerServiceOperationController.class);

    /**
     * Runs the SELECT statements; every read in this class goes through it.
     */
    @Autowired
    private CmDataQueryUtil cmDataQueryUtil;

    /**
     * Performs the record deletes and inserts, each call carrying the current employee id and
     * tenant key.
     */
    @Autowired
    private CmRemoteSimpleDataService cmRemoteSimpleDataService ;

    /**
     * Only the saveMobileOption operation does any work; any other non-blank operation returns an
     * empty result map, and a blank one returns a message string instead of a map.
     */
    @PostMapping(value = "/mobileLicenseOperation")
    public WeaResult MobileLicenseOperation(@RequestParam Map<String, Object> paramMap) {
        logger.info("paramMap:{}", paramMap);
        // The current user supplies the employee id and tenant key passed to every remote delete
        // and insert below.
        SimpleEmployee simpleEmployee = (SimpleEmployee) UserContext.getCurrentUser();
        Map<String, Object> resultJson = new HashMap();

        String operation = Util.null2String2(paramMap.get("operation"));
        String mobileType = Util.null2String2(paramMap.get("mobileType"));
        String optionUuid = Util.null2String2(paramMap.get("optionUuid"));
        if (StringUtils.isBlank(operation)) {
            return WeaResult.success("操作为空！");
        }
        // Collects every mkbs value from uf_mobileAuthority; each one becomes the name of a
        // request parameter checked in the loop below.
        List<String> mkbsList = new ArrayList<>();
        String sql = "";
        String tableName = "uf_cm_mobileLicenseOption";
        String ufTable ="uf_mobileAuthority";
        if ("saveMobileOption".equals(operation)) {
            String mkbs = "";
            int userCount = 0;
            String isConcurrent = "";
            String expireDate = "";
            // Reads all module rows with no qy filter, unlike mobileLicenseInfo, which lists only
            // rows with qy = 0.
            sql = "SELECT id,name,mkbs FROM " + ufTable ;
            List<Map<String, Object>> maps  = cmDataQueryUtil.ebQueryList(sql);
            if (CollectionUtils.isNotEmpty(maps)) {
                for (Map<String, Object> rs : maps) {
                    mkbs = Util.null2String2(rs.get("mkbs"));
                    mkbsList.add(mkbs);
                }
            }

            // A non-empty uuid refers to an earlier save, so all of its option rows are deleted
            // first; the inserts below then replace those rows rather than add to them.
            if(!optionUuid.equals("")){
                sql = "SELECT id FROM " + tableName + " WHERE uuid='"+SecurityUtil.ecodeForSql(optionUuid)+"'";
                List<Map<String, Object>> mapList  = cmDataQueryUtil.ebQueryList(sql);
                if (CollectionUtils.isNotEmpty(mapList)) {
                    for (Map<String, Object> map : mapList) {
                        String id = Util.null2String2(map.get("id"));
                        logger.info("tableName:{}", tableName);
                        // The id read back as a string is converted to a long for the delete call.
                        cmRemoteSimpleDataService.deleteRecord(simpleEmployee.getEmployeeId(), simpleEmployee.getTenantKey4Im(), com.zalmevel.datasource.utils.Util.getLongValue(id), tableName);
                    }
                }
            }

            String hasmkbs = "0";
            int mkCount=0;
            String override =  Util.null2String2(paramMap.get("override"));
            // A module is saved only when the request has a parameter named by its mkbs with the
            // value group, and its settings come from parameters suffixed with that same mkbs. For
            // example, with modules A and B and the request A=group, userCount_A=5, one row is
            // inserted, for A, with userCount 5, and mkCount ends at 1.
            for(String mk:mkbsList){
                hasmkbs = Util.null2String2(paramMap.get(mk));
                if(hasmkbs.equals("group")){
                    // A new uuid is made only for the first selected module and then reused, so
                    // all rows written by one save share it.
                    if(optionUuid.equals("")){
                        optionUuid = UUID.randomUUID().toString().replaceAll("-", "");//移动
                    }
                    mkCount++;
                    // userCount is converted to an int and back to a string before it is stored.
                    userCount = Util.getIntValue(Util.null2String2(paramMap.get("userCount_"+mk)));
                    isConcurrent = Util.null2String2(paramMap.get("isConcurrent_"+mk));
                    expireDate = Util.null2String2(paramMap.get("expireDate_"+mk));
                    Map<String, String> fieldNameValueMap = new HashMap<>();
                    String tenantKey4Im = simpleEmployee.getTenantKey4Im();
                    fieldNameValueMap.put("uuid", optionUuid);
                    fieldNameValueMap.put("mobileType",mobileType);
                    fieldNameValueMap.put("mkbs", mk);
                    fieldNameValueMap.put("isConcurrent", isConcurrent);
                    fieldNameValueMap.put("userCount",Util.null2String2(userCount));
                    fieldNameValueMap.put("expireDate",expireDate);
                    fieldNameValueMap.put("override",override);
                    cmRemoteSimpleDataService.insertRecord(simpleEmployee.getEmployeeId(), tenantKey4Im, fieldNameValueMap, tableName);
                }
            }

            // With no module selected nothing was inserted, so an empty uuid is returned; if a
            // uuid was passed in, its old rows were still deleted above.
            optionUuid = mkCount>0 ?optionUuid:"";
            resultJson.put("optionUuid",optionUuid);
        }
        return WeaResult.success(resultJson);
    }

    /**
     * Lists every module with qy = 0 together with any settings saved under the given uuid.
     */
    @GetMapping(value = "/mobileLicenseInfo")
    public WeaResult mobileLicenseInfo(@RequestParam Map<String, Object> paramMap) {
        Map<String, Object> resultJson = new HashMap();
        String optionUuid = Util.null2String2(paramMap.get("optionUuid"));
        if (StringUtils.isBlank(optionUuid)) {
            resultJson.put("msg", "uuid参数为空，无法查询");
            resultJson.put("result", false);
            resultJson.put("status", false);
            return WeaResult.success(resultJson);
        }
        // The left join keeps modules that have no option row for this uuid and fills their t2
        // columns with null. The uuid test sits in the join condition rather than the WHERE
        // clause, so it does not drop those modules. Rows sort by xssx, with a missing xssx
        // counted as 1000, and then by id.
        String sql="select t1.name,t2.id,t1.mkbs,t2.isConcurrent,t2.userCount,t2.expireDate,t2.override from uf_mobileAuthority "
                + " t1 left join uf_cm_mobileLicenseOption t2 on t1.mkbs =t2.mkbs and t2.uuid = '"
                +SecurityUtil.ecodeForSql(optionUuid)+"' WHERE t1.qy = 0 order by IFNULL(t1.xssx,1000),t1.id";

        List<Map<String, Object>> mapList  = cmDataQueryUtil.ebQueryList(sql);

        // The row list is serialized and parsed again with fastjson, so the data entry holds a
        // JSONArray.
        resultJson.put("data", JSONArray.parseArray(JSON.toJSONString(mapList)));
        resultJson.put("result", true);
        resultJson.put("status", true);
        return WeaResult.success(resultJson);
    }



    /**
     * Handles two operations: saveOptions replaces the single option row for a uuid, and
     * getE10LicenseParam reads the stored params for a uuid. Any other operation returns a message
     * string.
     */
    @PostMapping(value = "/e10LicenseOperation")
    public WeaResult e10LicenseOperation(@RequestParam Map<String, Object> paramMap) {
        logger.info("paramMap:{}", paramMap);
        SimpleEmployee simpleEmployee = (SimpleEmployee) UserContext.getCurrentUser();
        Map<String, Object> resultJson = new HashMap();

        String operation = Util.null2String2(paramMap.get("operation"));
        String tenantType = Util.null2String2(paramMap.get("tenantType"));
        String tenantCount= Util.null2String2(paramMap.get("tenantCount"));
        String supplierNum= Util.null2String2(paramMap.get("supplierNum"));
        String moduleIds= Util.null2String2(paramMap.get("moduleIds"));
        String moduleInfos= Util.null2String2(paramMap.get("moduleInfos"));
        String fbids= Util.null2String2(paramMap.get("fbids"));
        String optionUuid = Util.null2String2(paramMap.get("optionUuid"));
        String mobileUserTotal= Util.null2String2(paramMap.get("mobileUserTotal"));
        String pcUserTotal= Util.null2String2(paramMap.get("pcUserTotal"));

        String tableName = "uf_e10_license_option";
        // A blank operation returns here, before the try block, so only the branches below are
        // covered by its error handling.
        if (StringUtils.isBlank(operation)) {
            return WeaResult.success("操作为空!");
        }
        try{
            String sql ="";
            if ("saveOptions".equals(operation)) {
                // As in the mobile save, existing rows for the uuid are deleted before the new row
                // is inserted.
                if(!optionUuid.equals("")){
                    sql = "SELECT id FROM " + tableName + " WHERE uuid='"+SecurityUtil.ecodeForSql(optionUuid)+"'";
                    List<Map<String, Object>> mapList  = cmDataQueryUtil.ebQueryList(sql);
                    if (CollectionUtils.isNotEmpty(mapList)) {
                        for (Map<String, Object> map : mapList) {
                            String id = Util.null2String2(map.get("id"));
                            logger.info("tableName:{}", tableName);
                            cmRemoteSimpleDataService.deleteRecord(simpleEmployee.getEmployeeId(), simpleEmployee.getTenantKey4Im(), com.zalmevel.datasource.utils.Util.getLongValue(id), tableName);
                        }
                    }
                }
                logger.info("optionUuid:{}",optionUuid);
                // The literal text null is treated like a blank value, so both cases get a new
                // uuid.
                if(StringUtils.isBlank(optionUuid)||StringUtils.equals(optionUuid,"null")){
                    optionUuid = UUID.randomUUID().toString().replaceAll("-", "");
                }
                logger.info("optionUuid:{}",optionUuid);
                // Each save writes exactly one row, holding the request values as the strings read
                // above.
                Map<String, String> fieldNameValueMap = new HashMap<>();
                String tenantKey4Im = simpleEmployee.getTenantKey4Im();
                fieldNameValueMap.put("uuid", optionUuid);
                fieldNameValueMap.put("tenantType", tenantType);
                fieldNameValueMap.put("tenantCount", tenantCount);
                fieldNameValueMap.put("moduleIds",moduleIds);
                fieldNameValueMap.put("fbids", fbids);
                fieldNameValueMap.put("moduleInfos", moduleInfos);
                fieldNameValueMap.put("supplierNum", supplierNum);
                fieldNameValueMap.put("pcUserTotal", pcUserTotal);
                fieldNameValueMap.put("mobileUserTotal", mobileUserTotal);
                cmRemoteSimpleDataService.insertRecord(simpleEmployee.getEmployeeId(), tenantKey4Im, fieldNameValueMap, tableName);
                // The success reply holds only optionUuid, with no result or status keys.
                resultJson.put("optionUuid",optionUuid);
            }else if("getE10LicenseParam".equals(operation)){
                String querySql = "select id,uuid,params from uf_e10_license_param where uuid = ?";
                // This query binds the uuid as a parameter; when no row matches, the reply map
                // stays empty.
                Map<String, Object> map =  cmDataQueryUtil.ebQueryOne(querySql,optionUuid);
                if (map != null) {
                    String licenceParam = Util.null2String2(map.get("params"));
                    resultJson.put("licenceParam",licenceParam);
                }
            } else {
                return WeaResult.success("不支持的操作："+operation);
            }
        }catch (Exception e){
            // Any exception from the queries or remote calls is logged and reported in the map
            // with result and status set to false, yet the reply is still wrapped as a success.
            logger.error("=="+"e:",e);
            resultJson.put("msg",e.getMessage());
            resultJson.put("result", false);
            resultJson.put("status", false);
        }
        return WeaResult.success(resultJson);
    }



}
