/*
 * Handles an ESB remote call that reads one formtable_main_1228 row for a request and inserts one
 * uf_CE_CustomerDemoRecord row per selected environment type. The form row is fetched through
 * DataSetService as Base64-encoded SQL in the data group named by lcgroupId. The customer system
 * record supplies baseId and the upgrade package, and the rows are inserted with parameterized SQL
 * through CmDataQueryUtil. Validation failures return a map holding only a message, and completion
 * returns message "SUCCESS". Exceptions are not caught, so they reach the caller.
 */
package com.zalmevel.seconddev.cm.action;

import cn.hutool.core.codec.Base64;

import com.alibaba.fastjson.JSON;
import com.zalmevel.ebuilder.datasource.api.enums.SourceType;
import com.zalmevel.ebuilder.datasource.api.service.DataSetService;
import com.zalmevel.esb.api.rpc.EsbRpcRemoteInterface;
import com.zalmevel.seconddev.customerservice.util.CmDataQueryUtil;
import com.zalmevel.seconddev.cm.util.ReturnUtil;
import com.zalmevel.seconddev.cm.util.Util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("esbRpcRemoteImpl_AutoEnvironmentCard1228")
public class AutoEnvironmentCard1228
        implements EsbRpcRemoteInterface {
    @Autowired
    private DataSetService dataSetService;
    @Autowired
    private CmDataQueryUtil cmDataQueryUtil;
    private static final Logger log = LoggerFactory.getLogger(AutoEnvironmentCard1228.class);

    @Override
    public Map<String, Object> execute(Map<String, Object> params) {
        Map<String, Object> res = new HashMap();

        log.info("接受的参数信息 => {}", JSON.toJSONString(params));

        // These are plain casts, so a non-String parameter throws ClassCastException out of
        // execute.
        String requestid = (String) params.get("requestId");
        String lcgroupId = (String) params.get("lcgroupId");
        String zjbgroupId = (String) params.get("zjbgroupId");
        char seperator = Util.getSeparator();
        // operation is fixed to "add", so the insert branch below always runs.
        String operation = "add";
        String tableName = "formtable_main_1228";

        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm:ss");
        String baseId = "";
        String customerId = "";
        String id = "";
        String systempath = "";
        // -1 marks a missing or unusable server ip id and is checked before any insert.
        int serverIpId = -1;
        String dbname = "";
        String username = "";
        String password = "";
        String installUpgrade = "";
        String lastUsePersonId = "";
        String lastUseDate = sdf1.format(new Date());
        String otherRemark = "";
        String useStatus = "可以使用";
        String ptype = "";
        String ptypes = "";
        String useId = "";
        String remoteAddr = "";
        String currentDate = sdf1.format(new Date());
        String gai = "";
        String currentTime = sdf2.format(new Date());
        String userId = "";
        String hasEcology = "";
        String hasEmobile = "";


        // requestid is concatenated into the SQL, so only numeric ids are accepted
        String safeRequestId = StringUtils.isNumeric(requestid) ? requestid : "-1";
        String sql = "select * from " + tableName + " where requestid=" + safeRequestId;
        // The SQL text is sent Base64-encoded, together with the logical source type and the
        // lcgroupId group.
        Map<String, Object> rs = this.dataSetService.executeSql(SourceType.LOGIC, lcgroupId, Base64.encode(sql));

        List records = ReturnUtil.getRecords(rs);
        // Only the first returned record is used. With none, both flags stay empty and the type
        // check below returns.
        if (records.size() > 0) {
            Map rowMap = (Map) records.get(0);
            customerId = (String) rowMap.get("khmc");
            systempath = (String) rowMap.get("sysPathId");
            userId = (String) rowMap.get("res1");
            otherRemark = (String) rowMap.get("gai");
            // A value that getIntValue turns into its default -1 is later rejected with the
            // database ip message.
            serverIpId = Util.getIntValue((String) rowMap.get("serverIpId"), -1);
            dbname = (String) rowMap.get("sjkmc");
            username = (String) rowMap.get("yhm");
            password = (String) rowMap.get("Key1");
            hasEcology = (String) rowMap.get("ecology");
            hasEmobile = (String) rowMap.get("emobile");
        }
        if ("1".equals(hasEcology)) {
            ptypes += "1";
        }
        if ("1".equals(hasEmobile)) {
            ptypes += "2";
        }

        // The type check runs before the ip check, so a row without flags reports the type message
        // even when its ip is also bad.
        if (ptypes.length() == 0) {
            res.put("message", "请选择创建的环境类型！");

            return res;
        }
        if (serverIpId == -1) {
            res.put("message", "数据库ip有误！");

            return res;
        }

        String[] ptypeArr = {"1", "2"};

        Object[] queryParams = {customerId};
        // upgradePackag1 is aliased to upgradePackage, which is the key read below.
        String sql1 = "select id,upgradePackag1 upgradePackage from uf_CE_CustomerSystemRecord t where (t.deleted1=0 or t.deleted1 is null ) and t.is_delete= 0 and customerId1= ? ";
        List records1 = this.cmDataQueryUtil.ebQueryList(sql1, queryParams);
        // Without a matching system record, baseId and installUpgrade stay empty, yet the inserts
        // still run.
        if (records1.size() > 0) {
            Map rowMap = (Map) records1.get(0);
            baseId = Util.null2String(rowMap.get("id"));

            installUpgrade = Util.null2String((String) rowMap.get("upgradePackage"));
        }

        // As in the ptypes string, "1" is handled before "2". For example, ptypes "12" produces
        // two inserts, with ptype 1 and then ptype 2.
        for (String type : ptypeArr) {
            if (ptypes.indexOf(type) != -1) {
                ptype = type;

                lastUsePersonId = userId;

                if ("6376".equals(lastUsePersonId)) {
                    remoteAddr = "192.168.41.88";
                } else if ("6375".equals(lastUsePersonId)) {
                    remoteAddr = "192.168.42.152";
                }


                StringBuffer para = new StringBuffer();

                if ("add".equals(operation)) {
                    para.setLength(0);
                    para.append(baseId + seperator);
                    para.append(customerId + seperator);
                    para.append("0" + seperator);
                    para.append(systempath + seperator);
                    para.append(serverIpId + "" + seperator);
                    para.append(dbname + seperator);
                    para.append(username + seperator);
                    para.append(password + seperator);
                    para.append(installUpgrade + seperator);
                    para.append(lastUsePersonId + seperator);
                    para.append(lastUseDate + seperator);
                    para.append(otherRemark + seperator);
                    para.append(useStatus + seperator);
                    para.append(ptype);
                    // systempathid is inserted as the integer 0. The other values are bound in the
                    // same order as the listed columns.
                    String insertSql = "insert into uf_CE_CustomerDemoRecord( baseid, customerid, systempathid, systempath, serveripid, dbname, username, password, installupgrade, lastusepersonid,lastusedate, otherremark, usestatus, ptype) values( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? )";
                    Object[] insertParams = {baseId, customerId, 0, systempath, serverIpId, dbname, username, password, installUpgrade, lastUsePersonId, lastUseDate, otherRemark, useStatus, ptype};

                    this.cmDataQueryUtil.ebExecute(insertSql, insertParams);
                }

            }
        }
        // Reached only after every insert returned without throwing.
        res.put("message", "SUCCESS");
        return res;
    }
}
