/*
 * Finds a customer's latest update package record in uf_CE_CustomerUpdateOperate. Both queries
 * build the same candidate set: for records dated up to a fixed cutoff, only the one with the
 * highest id, and for later records every id. The candidates are then ranked by the numeric part
 * of packageNumber, and the top one wins. queryLastPackageNumber accepts only status 1.
 * getLastPackageId and getLastPackageQuerySQL go through queryLastPackageRecord, which also
 * accepts status 0.
 */
package com.zalmevel.seconddev.cm.component;

import com.zalmevel.seconddev.customerservice.util.CmDataQueryUtil;
import com.zalmevel.seconddev.cm.util.Util;

import java.util.Map;

import org.apache.commons.collections4.MapUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class E9PackageNumberComponent {


    private static final Logger log = LoggerFactory.getLogger(E9PackageNumberComponent.class);

    @Autowired
    CmDataQueryUtil cmDataQueryUtil;

    /**
     * Returns SQL text without running it: a query for the full record whose id comes from
     * getLastPackageId, embedded as a quoted literal. When no record matched, that id is 0.
     */
    public String getLastPackageQuerySQL(String customerId) {
        long lastPackageId = getLastPackageId(customerId);
        String querySQL = "SELECT customerNumber,pmId,service,packageNumber,updateSV,updatePV,phone," +
                "remark,productType,packageType,status FROM uf_CE_CustomerUpdateOperate where id ='" + lastPackageId + "'" +
                " AND (status = 1 or status = 0) order by id desc limit 1";
        return querySQL;
    }

    /**
     * The two install-disc labels rank 0. Any other packageNumber is ranked by the text after its
     * last '-': its first 6 characters are converted to an unsigned number. For example,
     * "ABC-123456x" ranks 123456, so a numbered package beats an install disc. Returns that
     * packageNumber, or "" when no row matches.
     */
    public String queryLastPackageNumber(String customerid) {
        String querySQL = " select " +
                "   t1.id, " +
                "   t1.packageNumber " +
                " from " +
                "   uf_CE_CustomerUpdateOperate t1 " +
                "   join ( " +
                "     select " +
                "       max(id) as id " +
                "     from " +
                "       uf_CE_CustomerUpdateOperate " +
                "     where " +
                "       customerid1 = ? " +
                "       and lastdate <= '2023-06-21' " +
                "       and is_delete = 0 " +
                "       and status = 1 " +
                "     union " +
                "     select " +
                "       id " +
                "     from " +
                "       uf_CE_CustomerUpdateOperate " +
                "     where " +
                "       customerid1 = ? " +
                "       and lastdate > '2023-06-21' " +
                "       and is_delete = 0 " +
                "       and status = 1 " +
                "   ) t2 on t1.id = t2.id " +
                " order by " +
                "   ( " +
                "     case " +
                "       packageNumber " +
                "       when '安装光盘' then 0 " +
                "       when '标准安装盘' then 0 " +
                "       else  CONVERT(SUBSTRING(SUBSTRING_INDEX(packageNumber, '-', -1), 1, 6),UNSIGNED) " +
                "     end " +
                "   ) desc " +
                " limit " +
                "   1 ";
        // The same customer id is bound twice, once for each branch of the union.
        Object[] params = new Object[]{customerid, customerid};
        Map<String, Object> dataMap = cmDataQueryUtil.ebQueryOne(querySQL,params);
        if (MapUtils.isNotEmpty(dataMap)) {
            return Util.null2String(dataMap.get("packageNumber"));
        }
        return "";
    }


    /**
     * Returns 0 when queryLastPackageRecord yields no row.
     */
    public long getLastPackageId(String customerId) {
        Map<String, Object> dataMap = queryLastPackageRecord(customerId);
        if (MapUtils.isNotEmpty(dataMap)) {
            return Util.getLongValue(Util.null2String(dataMap.get("id")));
        }
        return 0;
    }

    /**
     * Same ranking query as queryLastPackageNumber, but it accepts status 0 or 1 and returns the
     * winning row's id and packageNumber as a map.
     */
    private Map<String, Object> queryLastPackageRecord(String customerId) {
        String querySQL = " select " +
                "   t1.id, " +
                "   t1.packageNumber " +
                " from " +
                "   uf_CE_CustomerUpdateOperate t1 " +
                "   join ( " +
                "     select " +
                "       max(id) as id " +
                "     from " +
                "       uf_CE_CustomerUpdateOperate " +
                "     where " +
                "       customerid1 = ? " +
                "       and lastdate <= '2023-06-21' " +
                "       and is_delete = 0 " +
                "       and (status = 1 or status = 0) " +
                "     union " +
                "     select " +
                "       id " +
                "     from " +
                "       uf_CE_CustomerUpdateOperate " +
                "     where " +
                "       customerid1 = ? " +
                "       and lastdate > '2023-06-21' " +
                "       and is_delete = 0 " +
                "       and (status = 1 or status = 0) " +
                "   ) t2 on t1.id = t2.id " +
                " order by " +
                "   ( " +
                "     case " +
                "       packageNumber " +
                "       when '安装光盘' then 0 " +
                "       when '标准安装盘' then 0 " +
                "       else CONVERT(SUBSTRING(SUBSTRING_INDEX(packageNumber, '-', -1), 1, 6), UNSIGNED) " +
                "     end " +
                "   ) desc " +
                " limit " +
                "   1 ";
        Object[] params = new Object[]{customerId, customerId};
        return cmDataQueryUtil.ebQueryOne(querySQL, params);
    }





}
