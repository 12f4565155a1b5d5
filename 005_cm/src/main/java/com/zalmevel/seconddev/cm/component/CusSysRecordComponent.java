/*
 * Reads one customer system record from uf_ce_customersystemrecord, either by e10 customer id or
 * by row id, and turns it into a CusSysRecordEntity. The SQL renames each stored column to a bean
 * property name, so the resulting map can be copied onto the entity by BeanMapTool. Before
 * mapping, transToBean rewrites a fixed set of flag columns through Util.getIntegerPart. Lookups
 * by customer id skip deleted records, while the single-argument getDataMapById used by getById
 * reads by id alone.
 */
package com.zalmevel.seconddev.cm.component;

import com.zalmevel.seconddev.cm.entity.cus.CusSysRecordEntity;
import com.zalmevel.seconddev.customerservice.util.CmDataQueryUtil;
import com.zalmevel.seconddev.customerservice.util.BeanMapTool;
import com.zalmevel.seconddev.cm.util.Util;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class CusSysRecordComponent {
    private static final Logger log = LoggerFactory.getLogger(CusSysRecordComponent.class);

    @Autowired
    private CmDataQueryUtil cmDataQueryUtil;

    /**
     * 通过customerId获取客户单数据
     *
     * @param customerId 客户ID
     * @return CusSysRecordEntity
     */
    public CusSysRecordEntity getDataMapByCustomerId(String customerId) throws Exception {
        // Ids that Util.getLongValue does not read as positive are rejected before any query, and
        // null is returned.
        if (Util.getLongValue(customerId) <= 0L) {
            log.error("无效的customerId:{}", customerId);
            return null;
        }
        // Passing an empty id makes getDataMapById take its customerid1 branch.
        Map<String, Object> dataMapById = getDataMapById(customerId, "");
        return transToBean(dataMapById);
    }

    public Map<String, Object> getDataMapById(String customerId, String id) {

        // Every alias must match a CusSysRecordEntity property name for mapToBean to fill it. For
        // example, upgradetoolprupgrade becomes upgradeToolProvide and preDbVersioni becomes
        // preDbVersionId. The base filter drops rows with a non-zero deleted1 or a non-zero
        // is_delete.
        String sql = " select id, " +
                "        customerid1          customerId, " +
                "        sysversionid1        sysVersionId, " +
                "        patchversioni1       patchVersionId, " +
                "        principalid1         principalId, " +
                "        upgradePackag1       upgradePackage, " +
                "        isStandard1          isStandard, " +
                "        osVersionId1         osVersionId, " +
                "        preDbVersioni        preDbVersionId, " +
                "        dbVersionId1         dbVersionId, " +
                "        upgradePath1         upgradePath, " +
                "        baseRemark1          baseRemark, " +
                "        svnpath1             svnpath, " +
                "        svnpathw1            svnpathw, " +
                "        asVersionId1         asVersionId, " +
                "        jdkVersionId1        jdkVersionId, " +
                "        startsysVersion1     startsysVersion, " +
                "        startpatchVersion1   startpatchVersion, " +
                "        secUrl1              secUrl, " +
                "        systemPathId1        systemPathId, " +
                "        serverIpId1          serverIpId, " +
                "        dbname1              dbname, " +
                "        username1            username, " +
                "        password1            password, " +
                "        installupgrad1       installUpgrade, " +
                "        lastuseperson1       lastUsePersonId, " +
                "        lastUseDate1         lastUseDate, " +
                "        otherRemark1         otherRemark, " +
                "        deleted1             deleted, " +
                "        updaterId1           updaterId, " +
                "        contacter1           contacter, " +
                "        contactPhone1        contactPhone, " +
                "        linkMode1            linkMode, " +
                "        isMonitor1           isMonitor, " +
                "        isMobile1            isMobile, " +
                "        oemVersionId1        oemVersionId, " +
                "        ispatch1             ispatch, " +
                "        isauth1              isauth, " +
                "        hisPathRule1         hisPathRule, " +
                "        isConfidential1      isConfidential, " +
                "        needSrc1             needSrc, " +
                "        upgradetoolprupgrade upgradeToolProvide, " +
                "        pathnum1             pathnum, " +
                "        hasmanager1          hasmanager, " +
                "        canftp1              canftp " +
                " from uf_ce_customersystemrecord t " +
                " where (t.deleted1 = 0 or t.deleted1 is null) " +
                "and t.is_delete= 0 ";
        Object[] params = null;
        // A positive id wins over customerId: ('123','45') queries t.id = 45, while ('123','')
        // queries customerid1 = 123. Either way the deleted filters stay in place.
        if (Util.getLongValue(id) > 0) {
            sql += " and t.id = ? ";
            params = new Object[]{id};
        } else {
            sql += "  and t.customerid1 = ? ";
            params = new Object[]{customerId};
        }
        return cmDataQueryUtil.ebQueryOne(sql, params);
    }

    /**
     * 通过id获取客户单数据
     *
     * @param id 数据ID
     * @return CusSysRecordEntity
     */
    public CusSysRecordEntity getById(String id) throws Exception {
        // Calls the one-argument overload, which filters on id only, so unlike customer-id lookups
        // this one also returns a record marked deleted.
        Map<String, Object> dataMap = getDataMapById(id);
        return transToBean(dataMap);
    }

    /**
     * 处理集合为CusSysRecordEntity
     *
     * @param dataMap 数据
     * @return CusSysRecordEntity
     */
    private CusSysRecordEntity transToBean(Map<String, Object> dataMap) throws Exception {
        // 整数存在的部分
        String[] intergeFields = new String[]{"isStandard", "systemPathId", "deleted", "isMonitor", "isMobile",
                "ispatch", "isauth", "hisPathRule", "isConfidential", "needSrc", "canftp", "hasmanager", "upgradeToolProvide"};
        // The names are the aliases from the select lists, and each value is replaced in the
        // caller's map in place. A name with no key is still put, holding whatever getIntegerPart
        // returns for null.
        for (String intergeField : intergeFields) {
            Object val = dataMap.get(intergeField);
            // 浮点类型去除小数部分
            dataMap.put(intergeField, Util.getIntegerPart(val));
        }
        // Relies on the aliased keys set up in the queries, including the rewritten flag values
        // above.
        return BeanMapTool.mapToBean(dataMap, CusSysRecordEntity.class);
    }

    /**
     * 通过id获取客户单字段集合
     *
     * @param id 数据ID
     * @return Map<String, Object>
     */
    public Map<String, Object> getDataMapById(String id) {
        // Uses the same column aliases as the two-argument overload, but addresses the table by id
        // only, without the deleted1 or is_delete conditions.
        String querySQL = "select " +
                "id, " +
                "       customerid1          customerId, " +
                "        sysversionid1        sysVersionId, " +
                "        patchversioni1       patchVersionId, " +
                "        principalid1         principalId, " +
                "        upgradePackag1       upgradePackage, " +
                "        isStandard1          isStandard, " +
                "        osVersionId1         osVersionId, " +
                "        preDbVersioni        preDbVersionId, " +
                "        dbVersionId1         dbVersionId, " +
                "        upgradePath1         upgradePath, " +
                "        baseRemark1          baseRemark, " +
                "        svnpath1             svnpath, " +
                "        svnpathw1            svnpathw, " +
                "        asVersionId1         asVersionId, " +
                "        jdkVersionId1        jdkVersionId, " +
                "        startsysVersion1     startsysVersion, " +
                "        startpatchVersion1   startpatchVersion, " +
                "        secUrl1              secUrl, " +
                "        systemPathId1        systemPathId, " +
                "        serverIpId1          serverIpId, " +
                "        dbname1              dbname, " +
                "        username1            username, " +
                "        password1            password, " +
                "        installupgrad1       installUpgrade, " +
                "        lastuseperson1       lastUsePersonId, " +
                "        lastUseDate1         lastUseDate, " +
                "        otherRemark1         otherRemark, " +
                "        deleted1             deleted, " +
                "        updaterId1           updaterId, " +
                "        contacter1           contacter, " +
                "        contactPhone1        contactPhone, " +
                "        linkMode1            linkMode, " +
                "        isMonitor1           isMonitor, " +
                "        isMobile1            isMobile, " +
                "        oemVersionId1        oemVersionId, " +
                "        ispatch1             ispatch, " +
                "        isauth1              isauth, " +
                "        hisPathRule1         hisPathRule, " +
                "        isConfidential1      isConfidential, " +
                "        needSrc1             needSrc, " +
                "        upgradetoolprupgrade upgradeToolProvide, " +
                "        pathnum1             pathnum, " +
                "        hasmanager1          hasmanager, " +
                "        canftp1              canftp " +
                " from uf_CE_CustomerSystemRecord " +
                " where id = ? ";
        // The id stays a string parameter here; the caller does no numeric check before the query.
        return cmDataQueryUtil.ebQueryOne(querySQL, new Object[]{id});
    }

}
