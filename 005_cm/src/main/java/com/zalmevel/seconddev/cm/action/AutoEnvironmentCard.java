/*
 * Handles an ESB remote call that turns a workflow request into customer environment records in
 * uf_ce_customerdemorecord. execute gets a form data id from the request id, and addEnvCard reads
 * that row of formtable_main_61. It then looks up the server ip row and the customer's system
 * record, and branches on the djlx field. When djlx is not "1", it only realigns systempath on
 * existing demo records and returns. Otherwise it inserts one record per selected environment type
 * through addEnvRecord, acting as the calling employee. Failures come back as result and message
 * entries rather than as exceptions.
 */
package com.zalmevel.seconddev.cm.action;

import com.alibaba.fastjson.JSON;
import com.zalmevel.esb.api.rpc.EsbRpcRemoteInterface;
import com.zalmevel.seconddev.cm.component.RequestIdUtil;
import com.zalmevel.seconddev.cm.constants.CusEnvConstants;
import com.zalmevel.seconddev.customerservice.util.CmDataQueryUtil;
import com.zalmevel.seconddev.cm.rpcutil.CmRemoteSimpleDataService;
import com.zalmevel.seconddev.cm.rpcutil.HrmCommonRpcUtil;
import com.zalmevel.seconddev.cm.util.Util;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 功能描述: 自动添加环境卡片
 */
@Service("esbRpcRemoteImpl_autoEnvironmentCard")
public class AutoEnvironmentCard implements EsbRpcRemoteInterface {

    @Autowired
    private RequestIdUtil requestIdUtil;
    @Autowired
    private CmDataQueryUtil cmDataQueryUtil;
    @Autowired
    private CmRemoteSimpleDataService cmRemoteSimpleDataService;
    @Autowired
    private HrmCommonRpcUtil hrmCommonRpcUtil;


    private static final Logger log = LoggerFactory.getLogger(AutoEnvironmentCard.class);

    /**
     * On success the returned map is empty. It holds status false and a message only when
     * addEnvCard reports ERROR or when reading the parameters or resolving the data id throws.
     */
    @Override
    public Map<String, Object> execute(Map<String, Object> params) {
        Map<String, Object> res = new HashMap<>();
        try {
            log.info("接受的参数信息 => {}", JSON.toJSONString(params));
            String requestid = Util.null2String(params.get("requestId"));
            String userid = Util.null2String(params.get("userid"));
            // The form row is addressed by this data id, not by the request id itself.
            String dataId = requestIdUtil.getDataId(requestid);
            Map<String, String> envResult = addEnvCard(dataId, userid);
            // addEnvCard catches its own exceptions and reports them through its result entry, so
            // this check is what normally surfaces its failures.
            if ("ERROR".equals(envResult.get("result"))) {
                res.put("status", false);
                res.put("message", envResult.get("message"));
            }
        } catch (Exception e) {
            log.error("===e:", e);
            res.put("status", false);
            res.put("message", e.getMessage());
        }
        return res;
    }

    /**
     * 功能描述: 添加环境卡片
     *
     * @参数: [dataId, userid]
     * @返回值: java.util.Map<java.lang.String, java.lang.String>
     */
    public Map<String, String> addEnvCard(String dataId, String userid) {
        // The result starts as SUCCESS and only the catch below switches it to ERROR, so every
        // normal return, including the update-only path, reports success.
        Map<String, String> resultMap = new HashMap<>();
        resultMap.put("result", "SUCCESS");
        try {

            String hasEcology = "";
            String hasEmobile = "";
            SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
            SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm:ss");
            String baseId = "";
            String customerId = "";
            String id = "";
            String systempath = "";
            // serverIpId stays null when no ServerIP row matches; addEnvRecord then stores
            // String.valueOf(null), the text "null".
            String serverIpId = null;
            String dbname = "";
            String username = "";
            String password = "";
            String installUpgrade = "";
            String lastUsePersonId = "";
            String lastUseDate = sdf1.format(new Date());
            String otherRemark = "";
            // Every record inserted by this method gets this fixed use status.
            String useStatus = "可以使用";
            String ptype = "";
            String ptypes = "";
            String useId = "";
            String remoteAddr = "";
            String currentDate = sdf1.format(new Date());
            String gai = "";
            String currentTime = sdf2.format(new Date());
            String djlx ="";

            String userId = "";
            // sjkfwqip holds the database server name, which is resolved to a ServerIP id below.
            // ecology and emobile are the flags that pick the environment types to create.
            String sql = "select sjkfwqip,khmc,sysPathId,res1,gai,sjkmc,yhm,Key1,ecology,emobile,djlx from formtable_main_61 where id= ?";
            Object[] queryParams1 = {dataId};
            // The form table is read with workflowQueryOne, while the uf_ tables below are read
            // with the eb query methods.
            Map<String, Object> rowMap = cmDataQueryUtil.workflowQueryOne(sql, queryParams1);
            log.error("testusersql:{}", sql);
            // With no form row, both flags stay empty, so the code below throws the "choose an
            // environment type" error and the result becomes ERROR.
            if (rowMap != null) {
                customerId = Util.null2String(rowMap.get("khmc"));
                systempath = Util.null2String(rowMap.get("sysPathId"));
                userId = Util.null2String(rowMap.get("res1"));
                otherRemark = Util.null2String(rowMap.get("gai"));
                dbname = Util.null2String(rowMap.get("sjkmc"));
                username = Util.null2String(rowMap.get("yhm"));
                password = Util.null2String(rowMap.get("Key1"));
                hasEcology = Util.null2String(rowMap.get("ecology"));
                hasEmobile = Util.null2String(rowMap.get("emobile"));

                CusEnvConstants cusEnvConstants = new CusEnvConstants();
                djlx = Util.null2String(rowMap.get("djlx"));
                String sjkfwqip = Util.null2String(rowMap.get("sjkfwqip"));

                // The server name from the form is matched against name1 to get the id stored as
                // serveripid.
                sql = "SELECT id FROM uf_CE_ServerIP where name1 = ?";
                Object[] queryParams2 = {sjkfwqip};
                log.info("testusersql:{}", sql);
                Map<String, Object> map = cmDataQueryUtil.ebQueryOne(sql, queryParams2);
                if (map != null) {
                    serverIpId = Util.null2String(map.get("id"));
                }

                // Only rows of this customer that are not deleted (deleted1 is 0 or null, and
                // is_delete is 0) count. The row's id becomes baseId, which links the demo records
                // to it. Without a match, baseId and installUpgrade stay empty.
                String sql1 = "select id,upgradepackag1 from uf_ce_customersystemrecord where (deleted1=0 or deleted1 is null ) and is_delete = 0 and customerid1= ?";
                Object[] queryParams3 = {customerId};
                Map<String, Object> rowMap1 = cmDataQueryUtil.ebQueryOne(sql1, queryParams3);
                if (rowMap1 != null) {
                    log.error("rowMap1:{}", JSON.toJSONString(rowMap1));
                    baseId = Util.null2String(rowMap1.get("id"));
                    installUpgrade = Util.null2String(rowMap1.get("upgradepackag1"));
                }

                // Any djlx other than "1", including an empty value, takes the update-only path
                // and never inserts.
                if (!djlx.equals("1")) {
                    // Lists the live demo records under this baseId, newest id first.
                    sql = " select id              id,         systempath      systempath,         serverIpId      serverIpId,         dbname          dbname,         username        username,         password1       password,         installUpgrade  installUpgrade,         ptype           ptype,         usestatus       usestatus,         lastusepersonid lastusepersonid,         otherRemark     otherRemark,         systemPathId    systemPathId,         baseId          baseId,         lastUseDate     lastUseDate  from uf_CE_CustomerDemoRecord  where (              deleted = 0          or deleted is null      )    and baseId = ?  and is_delete = 0  order by id desc ";
                    log.info("cmsql:{}", sql);
                    Object[] queryParams = {baseId};
                    List<Map<String, Object>> mapList = cmDataQueryUtil.ebQueryList(sql, queryParams);
                    if (CollectionUtils.isNotEmpty(mapList)) {

                        for (Map<String, Object> map1 : mapList) {

                            String systempath1 = Util.null2String(map1.get("systempath"));
                            // Records whose systempath starts with "192.168." are skipped and
                            // never rewritten.
                            if (systempath1.startsWith("192.168.")) {
                                continue;
                            }
                            id = Util.null2String(map1.get("id"));
                            int ptype1 = Util.getIntegerPart(map1.get("ptype"));
                            log.info("hasEcology:{},ptype:{},systempath:{},systempath1:{}", hasEcology, ptype1, systempath, systempath1);
                            // For example, if the form says path A and an ecology record (ptype 1)
                            // holds path B while the ecology flag is "1", that record is updated
                            // to A. Equal paths cause no write.
                            if ("1".equals(hasEcology) && 1 == ptype1 && !StringUtils.equals(systempath, systempath1)) {
                                Object[] updateParams = {systempath, id};
                                sql = "update uf_CE_CustomerDemoRecord set systempath = ? where (              deleted = 0          or deleted is null      )    and id = ?  and is_delete = 0  order by id desc ";
                                log.info("cmupdatesql:{}", sql);
                                cmDataQueryUtil.ebExecute(sql, updateParams);
                            }

                            if ("1".equals(hasEmobile) && 2 == ptype1 && !StringUtils.equals(systempath, systempath1)) {
                                Object[] updateParams = {systempath1, id};
                                sql = "update uf_CE_CustomerDemoRecord set systempath =  ? where (              deleted = 0          or deleted is null      )    and id = ?  and is_delete = 0  order by id desc ";
                                log.info("cmupdatesql:{}", sql);
                                cmDataQueryUtil.ebExecute(sql, updateParams);
                            }


                        }
                    }

                    // Returns SUCCESS even when no record was found or changed.
                    return resultMap;
                }
            }


            // ptypes ends up as "1", "2" or "12". For example, both flags set gives "12", so two
            // records are inserted.
            if ("1".equals(hasEcology)) {
                ptypes += "1";
            }
            if ("1".equals(hasEmobile)) {
                ptypes += "2";
            }


            // Thrown here and caught below, so the caller gets ERROR with this message.
            if (ptypes.length() == 0) {
                throw new RuntimeException("请选择创建的环境类型！");
            }


            // The fixed order means the ecology record (ptype 1) is always inserted before the
            // emobile one (ptype 2).
            String[] ptypeArr = {"1", "2"};
            for (String type : ptypeArr) {
                if (ptypes.indexOf(type) != -1) {
                    ptype = type;
                    // The last user is taken from the form's res1 field, not from the caller's
                    // userid.
                    lastUsePersonId = userId;
                    // remoteAddr is set only for these two user ids and otherwise keeps its
                    // earlier value, which starts empty.
                    if (lastUsePersonId.equals("6376")) {
                        remoteAddr = "192.168.41.88";
                    } else if (lastUsePersonId.equals("6375")) {
                        remoteAddr = "192.168.42.152";
                    }
                    log.error("testuserbaseId:{}", baseId);
                    //添加环境数据卡片
                    addEnvRecord(baseId, customerId, systempath, serverIpId, dbname, username, password, installUpgrade, lastUsePersonId, lastUseDate, otherRemark, useStatus, ptype, remoteAddr, currentDate, currentTime, userid);
                }
            }

        } catch (Exception e) {
            // Any exception, including a failed query or insert, becomes ERROR with the
            // exception's message. Records already inserted earlier in the loop are not undone
            // here.
            log.error("testuser:{}", e);
            resultMap.put("message", e.getMessage());
            resultMap.put("result", "ERROR");
        }
        return resultMap;
    }


    /**
     * 功能描述: 添加环境数据卡片
     *
     * @参数: [baseId, customerId, systempath, serverIpId, dbname, username, password, installUpgrade, lastUsePersonid, lastUseDate, otherRemark, useStatus, ptype, remoteAddr, currentDate, currentTime, userid]
     * @返回值: void
     */
    private void addEnvRecord(String baseId, String customerId, String systempath, String serverIpId, String dbname, String username, String password, String installUpgrade, String lastUsePersonid, String lastUseDate, String otherRemark, String useStatus, String ptype, String remoteAddr, String currentDate, String currentTime, String userid) {
        // The caller's userid, not lastUsePersonid, decides whose employee id and IM tenant key
        // the insert runs under.
        SimpleEmployee user = hrmCommonRpcUtil.getSimpleEmployee(userid);
        String tenantKey4Im = user.getTenantKey4Im();
        String tableName = "uf_ce_customerdemorecord";
        // The keys are the column names of uf_ce_customerdemorecord, in lower case as the insert
        // service receives them.
        Map<String, String> insertDataMap = new HashMap<>();
        insertDataMap.put("baseId", baseId);
        insertDataMap.put("customerId", customerId);
        // systempathid is always written as "0"; the path itself goes into systempath.
        insertDataMap.put("systempathid", "0");
        insertDataMap.put("systempath", systempath);
        insertDataMap.put("serveripid", String.valueOf(serverIpId));
        insertDataMap.put("dbname", dbname);
        insertDataMap.put("username", username);
        insertDataMap.put("password1", password);
        insertDataMap.put("installupgrade", installUpgrade);
        insertDataMap.put("lastusepersonid", lastUsePersonid);
        insertDataMap.put("lastusedate", lastUseDate);
        insertDataMap.put("otherremark", otherRemark);
        insertDataMap.put("usestatus", useStatus);
        insertDataMap.put("ptype", ptype);
        log.error("insertDataMap:{}", JSON.toJSONString(insertDataMap));
        // One call inserts exactly one row, so a request with both types set makes two calls.
        cmRemoteSimpleDataService.insertRecord(user.getId(), tenantKey4Im, insertDataMap, tableName);
    }
}
