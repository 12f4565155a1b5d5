/*
 * Looks up customer system records and their demo environments through parameterised queries, and
 * creates demo environment rows together with a matching log row. getCusInfo turns a
 * comma-separated list of customer ids into system record ids via getIdsBycustomerId. It then
 * builds one detail map per record with getCusRecord and attaches the demo paths found by
 * getTestEnv. The addDemo overloads form a chain: the five-argument form fills database defaults
 * from the current user, the ten-argument form looks up the customer's first live system record
 * and the server id, and the fourteen-argument form writes the demo row and then the log row
 * through the remote data service. The static helpers wrap SQL, Base64-encoded, in an
 * ExecuteSqlEntity for the data set service.
 */
package com.zalmevel.seconddev.cm.util;

import cn.hutool.core.codec.Base64;

import com.zalmevel.ebuilder.datasource.api.entity.ExecuteSqlEntity;
import com.zalmevel.ebuilder.datasource.api.enums.SourceType;
import com.zalmevel.ebuilder.datasource.api.service.DataSetService;
import com.zalmevel.seconddev.cm.base.DBVersionCominfo;
import com.zalmevel.seconddev.cm.base.PatchVersionCominfo;
import com.zalmevel.seconddev.cm.base.SysVersionCominfo;
import com.zalmevel.seconddev.cm.entity.CustomerSystemRecordCominfo;
import com.zalmevel.seconddev.cm.rpcutil.CmCustomerInfoRpcUtil;
import com.zalmevel.seconddev.customerservice.util.CmDataQueryUtil;
import com.zalmevel.seconddev.cm.rpcutil.CmRemoteSimpleDataService;
import com.zalmevel.seconddev.cm.rpcutil.HrmCommonRpcUtil;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class CustomerUtil {
    @Autowired
    private DataSetService dataSetService;
    @Autowired
    private CmDataQueryUtil cmDataQueryUtil;

    @Autowired
    private CustomerSystemRecordCominfo customerSystemRecordCominfo;
    @Autowired
    private SysVersionCominfo sysVersionCominfo;
    @Autowired
    private CmRemoteSimpleDataService cmRemoteSimpleDataService;
    @Autowired
    private HrmCommonRpcUtil hrmCommonRpcUtil;
    @Autowired
    private DBVersionCominfo dbVersionCominfo;
    @Autowired
    private PatchVersionCominfo patchVersionCominfo;
    @Autowired
    private DBVersionCominfo dBVersionCominfo;

    @Autowired
    DuoYinDictionary duoYinDictionary;

    @Autowired
    CustomerEnvUtil customerEnvUtil;

    @Autowired
    CmCustomerInfoRpcUtil cmCustomerInfoRpcUtil;

    private static final Logger log = LoggerFactory.getLogger(CustomerUtil.class);


    /**
     * Encodes the whole SQL text as Base64; getExecuteSqlEntity stores the statement only in this
     * encoded form.
     */
    public static String base64(String sql) {
        return Base64.encode(sql);
    }

    /**
     * Builds the request object for the data set service: the SQL is stored Base64-encoded, while
     * groupId and sourceType are set unchanged.
     */
    public static ExecuteSqlEntity getExecuteSqlEntity(
            String sql, String groupId, SourceType sourceType) {
        ExecuteSqlEntity executeSqlEntity = new ExecuteSqlEntity();
        executeSqlEntity.setSql(CustomerUtil.base64(sql));
        executeSqlEntity.setGroupId(groupId);
        executeSqlEntity.setSourceType(sourceType);
        return executeSqlEntity;
    }
    /**
     * Returns one detail map per live system record of the given customers, in the order the id
     * query returns them, and an empty list when customerIds is null or holds only blanks. Each
     * map is the getCusRecord result plus testEnvPath, the record's non-blank demo paths joined
     * with commas, e.g. paths a and b give "a,b".
     */
    public List<Map<String, Object>> getCusInfo(String customerIds) {
        List<Map<String, Object>> resultJArra = new ArrayList<>();
        String testEnv = null;
        Map<String, Object> map = null;
        List<String> idList = getIdsBycustomerId(customerIds);
        for(String id : idList) {
            map = getCusRecord(id);
            // getCusRecord returns a new map holding at least the five id keys, even when those
            // values are null, so every record id found here produces an entry.
            if (map != null && !map.isEmpty()) {
                testEnv = StringUtils.join(getTestEnv(id), ",");
                map.put("testEnvPath", testEnv);
                resultJArra.add(map);
            }
        }
        return resultJArra;
    }

    /**
     * @Description 获取客户的演示环境
     **/
    public List<String> getTestEnv(String baseId) {
        List<String> resultList = new ArrayList<>();
        String systempath = "";
        // Matches demo rows of the system record baseId that are live under both flags: is_delete
        // must be 0, and deleted must be 0 or null. Only systempath is read from the selected
        // columns.
        String sql = " SELECT " +
                "   id, " +
                "   systemPathId, " +
                "   systempath, " +
                "   serverIpId, " +
                "   dbname, " +
                "   username, " +
                "   password1, " +
                "   installUpgrade, " +
                "   lastUsePersonId, " +
                "   lastUseDate, " +
                "   otherRemark, " +
                "   useStatus, " +
                "   ptype " +
                " FROM " +
                "   uf_CE_CustomerDemoRecord " +
                " WHERE " +
                "   is_delete = 0 " +
                "   AND ( " +
                "     deleted = 0 " +
                "     or deleted is null " +
                "   ) " +
                "   AND baseId = ?";
        List<Map<String, Object>> mapList = cmDataQueryUtil.ebQueryList(sql, new Object[]{baseId});
        if (CollectionUtils.isNotEmpty(mapList)) {
            for (Map<String, Object> rs : mapList) {
                systempath = Util.null2String(rs.get("systempath"));
                // Blank paths are skipped, so a record whose demo rows have no path yields an
                // empty list rather than empty strings.
                if (StringUtils.isNotBlank(systempath)) {
                    resultList.add(systempath);
                }
            }
        }

        return resultList;
    }

    /**
     * @Description 获取客户系统版本对应的 详细信息
     **/
    public Map<String, Object> getCusRecord(String baseId) {
        // Reads the system record with id baseId and returns its raw ids and upgrade path together
        // with the names resolved from them. When no row matches, the id keys are still present
        // with null values, and the name lookups below are made with those nulls.
        Map<String, Object> map = new HashMap<>();
        String sysVersionId = null, patchVersionId = null, dbVersionId = null, upgradePath = null, customerId = null;
        String sysVersionName = null, patchVersionName = null, dbVersionName = null, khhjbh = null, customerName = null,
                hjdjId = null;
        log.info("baseId:{}",baseId);
        String sql = " select " +
                "   sysVersionId1, " +
                "   patchVersionI1, " +
                "   upgradePath1, " +
                "   dbVersionId1, " +
                "   customerId1 " +
                " from " +
                "   uf_CE_CustomerSystemRecord " +
                "   where  id = ? ";
        log.info("cmsql:{}",sql);
        List<Map<String, Object>> rows = cmDataQueryUtil.ebQueryList(sql, new Object[]{baseId});
        // Only the first row is used, since the id is expected to identify a single record.
        Map<String, Object> map1 = CollectionUtils.isNotEmpty(rows) ? rows.get(0) : null;
        if (map1 != null) {
            sysVersionId = Util.null2String(map1.get("sysVersionId1"));
            patchVersionId =  Util.null2String(map1.get("patchVersionI1")) ;
            upgradePath = Util.null2String(map1.get("upgradePath1")) ;
            dbVersionId =  Util.null2String(map1.get("dbVersionId1")) ;
            customerId = Util.null2String(map1.get("customerId1")) ;
        }
         //返回客户id, 版本id, 补丁id, 升级路径, 数据库版本id
        map.put("customerId", customerId);
        map.put("sysVersionId", sysVersionId);
        map.put("patchVersionId", patchVersionId);
        map.put("upgradePath", upgradePath);
        map.put("dbVersionId", dbVersionId);

        sysVersionName = sysVersionCominfo.getName(sysVersionId);  //系统版本
        patchVersionName = patchVersionCominfo.getName(patchVersionId); // 补丁版本
        //客户id+升级路径拼音的首字母
        khhjbh = customerId + duoYinDictionary.getFirstLetter(
                upgradePath == null || "".equals(upgradePath) ? "" : upgradePath.substring(1)); //去掉首字符
        dbVersionName = dBVersionCominfo.getName(dbVersionId); //数据库版本
        log.info("sysVersionName:{},dbVersionName:{}",sysVersionName,dbVersionName);
        // hjdjId is derived from the resolved system and database version names, not from their
        // ids.
        hjdjId = customerEnvUtil.getHjdjId(sysVersionName, dbVersionName);
        customerName = cmCustomerInfoRpcUtil.getName(Util.getLongValue(customerId)); //客户名称
        map.put("sysVersion", sysVersionName);
        map.put("patchVersion", patchVersionName);
        map.put("khhjbh",khhjbh);
        map.put("dbVersion", dbVersionName);
        map.put("customerName", customerName);
        map.put("hjdjId", hjdjId);
        return map;

    }

    /**
     * Builds one ? placeholder per non-blank trimmed id so each id is bound as a parameter; e.g. "
     * 5, ,7" gives "?,?" with params ["5", "7"]. When no value remains, an empty list is returned
     * before any query runs, which also keeps the SQL from ending in an empty IN ().
     */
    private List<String> getIdsBycustomerId(String customerIds) {
        List<String> idList = new ArrayList<>();
        if (customerIds == null) {
            return idList;
        }
        List<Object> params = new ArrayList<>();
        StringBuilder placeholders = new StringBuilder();
        for (String cid : customerIds.split(",")) {
            String value = cid.trim();
            if (value.isEmpty()) {
                continue;
            }
            if (placeholders.length() > 0) {
                placeholders.append(",");
            }
            placeholders.append("?");
            params.add(value);
        }
        if (params.isEmpty()) {
            return idList;
        }
        // Here only rows with deleted1 = 0 match; rows whose deleted1 is null are left out, unlike
        // the lookup in the ten-argument addDemo.
        String sql = "select id from uf_CE_CustomerSystemRecord where deleted1 =0 and is_delete =0 AND customerId1 in (" + placeholders + ")";
        List<Map<String, Object>> mapList = cmDataQueryUtil.ebQueryList(sql, params.toArray());
        String id = "";
        if (CollectionUtils.isNotEmpty(mapList)) {
            for (Map<String, Object> rs : mapList) {
                // Ids are turned into text by concatenation, so whatever type the data layer
                // returns is used in its string form.
                id = rs.get("id") + "";
                idList.add(id);
            }
        }
        return idList;
    }

    /**
     * Result string that the fourteen-argument addDemo returns; when the customer has no system
     * record, the ten-argument form returns a different, fixed message instead.
     */
    public static final String DEMO_ADD_CODE_SUCCESS = "0";

    /**
     * Entry point for a demo on the local database. It fixes the server name, database name and
     * password, takes the username from the employee record of userId, and records that user as
     * the last user. If the username is blank, the next overload picks one by database type.
     */
    public String addDemo(String systempath, String userId, String customerId, String remoteAddr, String ptype) {
        String sjkfwqip = "本机数据库";
        String dbname = "ecology";
        String password = "ecology";
        SimpleEmployee user = hrmCommonRpcUtil.getSimpleEmployee(userId);
        String username = user.getUsername();
        String lastUsePersonId = userId;
        return addDemo(systempath, customerId, sjkfwqip, dbname, ptype, userId, remoteAddr, username, password,
                lastUsePersonId);
    }

    /**
     * Uses the first live system record of the customer (deleted1 0 or null, is_delete 0) to
     * supply baseId, the upgrade package and the database version name. It then looks up the
     * server id by the name sjkfwqip; when that lookup finds no server, serverIpId stays null.
     * When the customer has no record, nothing is written and a fixed message string is returned.
     */
    public String addDemo(String systempath, String customerId, String sjkfwqip, String dbname, String ptype,
                          String userId, String remoteAddr, String username, String password, String lastUsePersonId) {
        // baseId is taken from the matched system record id, so new demo rows are linked to it.
        String baseId = "";
        String serverIpId = null, dbVersionName = "";
        String installUpgrade = "", otherRemark = "", useStatus = "可以使用";

        String sql = " SELECT " +
                "   t.id, " +
                "   t.upgradePackag1 upgradePackage, " +
                "   t.dbVersionId1 " +
                " FROM " +
                "   uf_CE_CustomerSystemRecord t " +
                " WHERE " +
                "   ( " +
                "     t.deleted1 = 0 " +
                "     OR t.deleted1 IS NULL " +
                "   ) " +
                "   and t.is_delete = 0 " +
                " AND t.customerId1 = ?";
        List<Map<String, Object>> rows = cmDataQueryUtil.ebQueryList(sql, new Object[]{customerId});
        Map<String, Object> map = CollectionUtils.isNotEmpty(rows) ? rows.get(0) : null;
        if (map != null) {
            baseId = Util.null2String(map.get("id"));
            installUpgrade = Util.null2String(map.get("upgradePackage"));
            String dbVersionId = Util.null2String(map.get("dbVersionId1"));
            dbVersionName = dbVersionCominfo.queryName(dbVersionId);

            String sql2 = "SELECT id FROM uf_CE_ServerIP WHERE name1 = ?";
            List<Map<String, Object>> serverRows = cmDataQueryUtil.ebQueryList(sql2, new Object[]{sjkfwqip});
            Map<String, Object> map1 = CollectionUtils.isNotEmpty(serverRows) ? serverRows.get(0) : null;
            if (map1 != null) {
                serverIpId = Util.null2String(map1.get("id"));
            }

            // A blank username is replaced by a default chosen from the database version name: a
            // name starting with "sql" in any letter case gives "sa", and any other name gets the
            // other default.
            if (StringUtils.isBlank(username)) {
                if (dbVersionName.toLowerCase().startsWith("sql")) {
                    username = "sa";
                } else {
                    username = "ecology";
                }
            }
            // Arguments are reordered for the fourteen-argument signature, where baseId comes
            // first and systempath follows customerId; otherRemark is empty and useStatus keeps
            // its fixed initial value.
            return addDemo(baseId, customerId, systempath, serverIpId,
                    dbname, username, password, installUpgrade, lastUsePersonId, otherRemark, useStatus, ptype, userId,
                    remoteAddr);

        }
        return "客户不存在！";
    }

    /**
     * Writes the demo row first and the log row second, both under the employee id and tenant key
     * of userId. msg never changes, so the success code is returned whenever both inserts return
     * normally.
     */
    public String addDemo(String baseId, String customerId, String systempath, String serverIpId, String dbname,
                          String username, String password, String installUpgrade, String lastUsePersonId, String otherRemark,
                          String useStatus, String ptype, String userId, String remoteAddr) {
        SimpleEmployee user = hrmCommonRpcUtil.getSimpleEmployee(userId);

        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm:ss");
        // lastUseDate is the current day in yyyy-MM-dd form, and the same value is stored in both
        // tables.
        String lastUseDate = sdf1.format(new Date());
        String operateDate = sdf1.format(new Date());
        String operateTime = sdf2.format(new Date());
        String msg = DEMO_ADD_CODE_SUCCESS;


        String tableName = "uf_ce_customerdemorecord";
        Map<String, String> insertDataMap = new HashMap<String, String>();
        insertDataMap.put("baseId", baseId);
        insertDataMap.put("customerid", customerId);
        insertDataMap.put("systempath", systempath);
        // Concatenating with "" stores the text "null" rather than a null value when no server id
        // was found.
        insertDataMap.put("serveripid", serverIpId + "");
        insertDataMap.put("dbname", dbname);
        insertDataMap.put("username", username);
        insertDataMap.put("password1", password);
        insertDataMap.put("installupgrade", installUpgrade);
        insertDataMap.put("lastusepersonid", lastUsePersonId);
        insertDataMap.put("lastusedate", lastUseDate);
        insertDataMap.put("otherremark", otherRemark);
        insertDataMap.put("usestatus", useStatus);
        insertDataMap.put("ptype", ptype);
        cmRemoteSimpleDataService.insertRecord(user.getEmployeeId(), user.getTenantKey4Im(), insertDataMap, tableName);

        // 增加log
        Map<String, String> fiedNameValueMap = new HashMap<String, String>();
        String tableName1 = "uf_CE_CustomerDemoRecordLog";
        fiedNameValueMap.put("baseid", baseId);
        fiedNameValueMap.put("customerid", customerId);
        fiedNameValueMap.put("systempath", systempath);
        fiedNameValueMap.put("serveripid", serverIpId + "");
        fiedNameValueMap.put("dbname", dbname);
        fiedNameValueMap.put("username", username);
        fiedNameValueMap.put("password1", password);
        // The log table spells this column installupgrad. The rest of the row is the demo data
        // plus the operator id, the IP returned by IPUtil.getLocalIp, the current date and
        // operatetype "1".
        fiedNameValueMap.put("installupgrad", installUpgrade);
        fiedNameValueMap.put("lastusedate", lastUseDate);
        fiedNameValueMap.put("otherremark", otherRemark);
        fiedNameValueMap.put("ptype", ptype);
        fiedNameValueMap.put("operatorid", userId);
        fiedNameValueMap.put("operatorip", com.zalmevel.workflow.common.util.IPUtil.getLocalIp());
        fiedNameValueMap.put("operatedate", TimeUtil.getCurrentDateString());
        fiedNameValueMap.put("operatetype", "1");
        cmRemoteSimpleDataService.insertRecord(user.getEmployeeId(), user.getTenantKey4Im(), fiedNameValueMap,
                tableName1);

        return msg;
    }
}
