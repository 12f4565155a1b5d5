/*
 * Prepares and sends history-environment operations. executeTempHisEnv reads a customer's live
 * system record and turns its version IDs into names through the three version caches. It then
 * asks HisPathUtil for the disk, share and FTP paths of the recorded upgrade package. All of this
 * is posted, with an operation name, to HistoryEnvOperation.jsp under the local public URL.
 * createTempGP and removeTempGP only fix that operation name, while executeHisEnv posts a map
 * built by the caller to the same page through CommonTransUtil.
 */
package com.zalmevel.seconddev.cm.util;

import cn.hutool.core.codec.Base64;

import com.alibaba.fastjson.JSON;
import com.zalmevel.common.security.util.SecurityUtil;
import com.zalmevel.ebuilder.datasource.api.entity.ExecuteSqlEntity;
import com.zalmevel.ebuilder.datasource.api.enums.SourceType;
import com.zalmevel.seconddev.cm.base.ASVersionCominfo;
import com.zalmevel.seconddev.cm.base.PatchVersionCominfo;
import com.zalmevel.seconddev.cm.base.SysVersionCominfo;
import com.zalmevel.seconddev.cm.constants.CmConstants;
import com.zalmevel.seconddev.customerservice.util.CmDataQueryUtil;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class HistoryEnvUtil {
    @Autowired
    private CmDataQueryUtil cmDataQueryUtil;
    @Autowired
    private CommonTransUtil commonTransUtil;
    @Autowired
    SysVersionCominfo sysVersionCominfo;
    @Autowired
    PatchVersionCominfo patchVersionCominfo;
    @Autowired
    ASVersionCominfo aSVersionCominfo;
    @Autowired
    HisPathUtil hisPathUtil;

    private static final Logger log = LoggerFactory.getLogger(HistoryEnvUtil.class);

    public static String base64(String sql) {
        return Base64.encode(sql);
    }

    /**
     * The SQL text is stored Base64-encoded rather than plain; groupId and sourceType are passed
     * through unchanged.
     */
    public static ExecuteSqlEntity getExecuteSqlEntity(String sql, String groupId, SourceType sourceType) {
        ExecuteSqlEntity executeSqlEntity = new ExecuteSqlEntity();
        executeSqlEntity.setSql(base64(sql));
        executeSqlEntity.setGroupId(groupId);
        executeSqlEntity.setSourceType(sourceType);
        return executeSqlEntity;
    }

    /**
     * Any exception, including one from the lookups below, is caught and its message is returned
     * in place of the page response.
     */
    public String executeTempHisEnv(String customerId, String coverUpgradePackageName, String operation, String deployId) {
        String msg = "";
        try {
            String sql = "select startsysVersion1 startsysversion,startpatchVersion1 startpatchversion "
                    + ",asVersionId1 asversionid, upgradePath1 upgradepath,hisPathRule1  hispathrule from uf_ce_customersystemrecord where customerId1 = '"
                    + SecurityUtil.ecodeForSql(customerId) + "' and (deleted1 = 0 or deleted1 is null) and is_delete = 0";
            log.info("devusersql:{}", sql);
            Map<String, Object> rowMap = cmDataQueryUtil.ebQueryOne(sql);
            String upgradePath = "";
            String ecologyV = "";
            String kbV = "";
            String asVersionName = "";
            String isCoverUpgradePackage = "";
            int hisPathRule = 0;

            log.info("rowMap:{}", JSON.toJSONString(rowMap));
            if (rowMap != null) {
                String startsysVersion = Util.null2String(rowMap.get("startsysversion"));
                String startpatchVersion = Util.null2String(rowMap.get("startpatchversion"));
                String asVersionId = Util.null2String(rowMap.get("asversionid"));
                upgradePath = Util.null2String(rowMap.get("upgradepath"));
                // A null hispathrule column is read as an empty string.
                hisPathRule = Util.getIntValue(Util.null2String(rowMap.get("hispathrule")));

                ecologyV = sysVersionCominfo.getName(startsysVersion);
                // Keeps only the major version before the first dot, so "10.0.2" becomes "10". A
                // name without a dot makes substring throw, and that ends in the catch.
                ecologyV = ecologyV.substring(0, ecologyV.indexOf("."));

                kbV = patchVersionCominfo.getName(startpatchVersion);
                asVersionName = aSVersionCominfo.getName(asVersionId);
            }

            Map<String, String> hisEnvPathMap = hisPathUtil.getHisEnvPath(hisPathRule, upgradePath);
            Map<String, Object> params = new HashMap<>();
            params.put("upgradePath", upgradePath);
            params.put("ecologyV", ecologyV);
            params.put("kbV", kbV);
            params.put("asVersionName", asVersionName);
            // isCoverUpgradePackage is sent as an empty string on every call.
            params.put("isCoverUpgradePackage", isCoverUpgradePackage);
            params.put("coverUpgradePackageName", coverUpgradePackageName);
            params.put("uuid", deployId);
            params.put("isE10", "1");
            // When there is no record or the package name is blank, getHisEnvPath returns null and
            // this putAll throws, so the method returns the exception message instead.
            params.putAll(hisEnvPathMap);
            params.put("operation", operation);

            String localurl = CmConstants.localpublicurl;
            msg = Util.null2String(HttpUtil.sendPost(localurl + "/apply/cs/HistoryEnvOperation.jsp", params));
            // FTP密码不写入日志
            Map<String, Object> logParams = new HashMap<>(params);
            logParams.remove(HisPathUtil.FTP_PASSWORD);
            log.error("params:{},msg:{}", JSON.toJSONString(logParams), msg);
            return msg;
        } catch (Exception e) {
            e.printStackTrace();
            return e.getMessage();
        }
    }

    /**
     * Posts the caller's map unchanged. Unlike executeTempHisEnv, this method lets exceptions
     * reach the caller.
     */
    public String executeHisEnv(Map params) throws Exception {
        log.info("devuserparams:{}", params);
        return Util.null2String(commonTransUtil.sendPost(CmConstants.localpublicurl + "/apply/cs/HistoryEnvOperation.jsp", params));
    }

    public String createTempGP(String customerId, String coverUpgradePackageName, String deployId) {
        return executeTempHisEnv(customerId, coverUpgradePackageName, "createTempGP", deployId);
    }

    public String removeTempGP(String customerId, String coverUpgradePackageName, String deployId) {
        return executeTempHisEnv(customerId, coverUpgradePackageName, "removeTempGP", deployId);
    }
}
