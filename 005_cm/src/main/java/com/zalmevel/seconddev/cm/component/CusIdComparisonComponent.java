/*
 * Keeps the e9 customer id on customer system records (uf_ce_customersystemrecord) and mirrors
 * each e10-to-e9 pairing into uf_customerid_comparison. An e9 id comes either from slicing an
 * 18-digit e10 id that starts with 10, or from the largest numeric e9customerid plus one. Both
 * paths only fill records whose e9customerid is empty. After writing, the code re-reads the record
 * and hands the stored value to saveToComparison, which updates a differing comparison row or
 * inserts a new one through the remote data service. initData walks every non-deleted record in id
 * order to fill the comparison table in bulk.
 */
package com.zalmevel.seconddev.cm.component;

import com.alibaba.fastjson.JSON;
import com.zalmevel.ebuilder.form.client.entity.data.EBDataChangeResult;
import com.zalmevel.seconddev.customerservice.util.CmDataQueryUtil;
import com.zalmevel.seconddev.cm.rpcutil.CmRemoteSimpleDataService;
import com.zalmevel.seconddev.cm.util.Util;
import com.zalmevel.seconddev.cm.vo.CustomerIdComparisonVO;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 维护客户单表uf_CE_CustomerSystemRecord中的e9客户id,
 * 以及e10客户id与e9客户id的对照表uf_customerid_comparison
 */
@Component
public class CusIdComparisonComponent {

    /**
     * 根据e10客户id查询客户单中的e9客户id
     */
    public static String cusIdQuerySQL = "select t.customerId1,t.e9customerid from uf_CE_CustomerSystemRecord t " +
            "where (t.deleted1=0 or t.deleted1 is null ) and t.is_delete= 0 and t.customerId1= ? ";

    @Autowired
    CmDataQueryUtil cmDataQueryUtil;

    @Autowired
    private CmRemoteSimpleDataService cmRemoteSimpleDataService;

    private static final Logger log = LoggerFactory.getLogger(CusIdComparisonComponent.class);

    /**
     * 根据e10客户id生成e9客户id
     */
    public void geneE9CustomerIdByE10CusId (String e10CustomerId) {

        // 生成当前e9客户id, 取客户单表中最大值加一
        String updateSQL = " UPDATE uf_ce_customersystemrecord " +
                " SET e9customerid = ( " + getQueryMaxCustomerIdSQL()  +" ) " +
                " WHERE (e9customerid IS NULL OR e9customerid = '') " +
                " AND customerid1 = ? ";
        // The max-plus-one subquery is wrapped in the derived table temp because MySQL rejects an
        // UPDATE whose subquery reads the updated table directly. The WHERE clause leaves an
        // existing e9customerid untouched, so repeating the call never renumbers a record.
        // Example: stored values '98' and '100' cast to 98 and 100, MAX gives 100, and an empty
        // record gets 101.
        cmDataQueryUtil.ebExecute(updateSQL, new Object[]{e10CustomerId});

        //记录到更新关系表中
        try {
            // Comparison-table failures are only logged, so the record update above stands even if
            // this step throws.
            saveToComparison(Long.valueOf(Util.getLongValue(e10CustomerId)));
        } catch (Exception e) {
            log.error("{}", e);
        }
    }

    /**
     * 根据e10客户id查询客户单中的e9客户id，并保存到对照表
     *
     * @param e10CustomerId e10生成的客户id
     */
    public void saveToComparison (Long e10CustomerId) throws Exception {
        Object [] queryParams = {e10CustomerId};
        log.error("e10CustomerId:{}", e10CustomerId);
        // Only non-deleted records are read (deleted1 0 or null, is_delete 0); when none exists,
        // nothing is saved.
        Map<String, Object> dataMap = cmDataQueryUtil.ebQueryOne(cusIdQuerySQL, queryParams);
        if (MapUtils.isNotEmpty(dataMap)) { // 客户单存在时保存对照关系
            String e9customerid = Util.null2String(dataMap.get("e9customerid"));
            // Passes the value actually stored on the record rather than one a caller computed, so
            // the comparison row follows the record.
            saveToComparison(e10CustomerId, Util.getIntValue(e9customerid));
        }

    }

    private int geneE9CustomerId ( ) {
        String sql = " SELECT " +
                "   new_e9customerid " +
                " FROM " +
                "   ( " +
                "     SELECT " +
                "       MAX(CAST(IFNULL(e9khid, 0) AS UNSIGNED)) + 1 AS new_e9customerid " +
                "     FROM " +
                "       uf_customerid_comparison " +
                "   ) AS temp ";
        Map<String, Object> dataMap = cmDataQueryUtil.ebQueryOne(sql);
        return Util.getIntValue(Util.null2String(dataMap.get("new_e9customerid")));
    }

    /**
     * 根据e10客户id和e9客户id保持对照表
     *
     * @param e10CustomerId id
     * @param e9customerId  id
     */
    public void saveToComparison (Long e10CustomerId, int e9customerId) throws Exception {
        // Looks up the comparison row by glkh, the e10 id, with three outcomes: a differing e9 id
        // updates e9khid, an equal one writes nothing, and no row leads to an insert.
        CustomerIdComparisonVO customerIdComparisonVO = getCustomerIdComparisonVO(e10CustomerId);
        if (customerIdComparisonVO != null ) {
            Long id = customerIdComparisonVO.getId();
            String oriE9CustomerId = customerIdComparisonVO.getE9CustomerId();
            // Only a differing id triggers the update, so calling again with the same pair writes
            // nothing.
            if (e9customerId != Util.getIntValue(oriE9CustomerId)) {  // 更新客户id 不对应更新
                Object [] updateParams = {e9customerId, id};
                String updateSQL = "update uf_customerid_comparison set e9khid =? where id = ?";
                cmDataQueryUtil.ebExecute(updateSQL, updateParams);
            }

        } else {  // 插入
            long employeeId = 6491435405281069364L;
            String tenantKey = "your-tenant-key";
            Map<String, String> insertDataMap = new HashMap<>();
            insertDataMap.put("glkh",  Util.null2String(e10CustomerId));
            insertDataMap.put("e9khid", e9customerId + "");
            // Inserts go through the remote simple-data service rather than raw SQL, with both
            // values sent as strings; the returned result is only logged, not checked.
            EBDataChangeResult saveResult = cmRemoteSimpleDataService.insertRecord(employeeId, tenantKey,
                    insertDataMap, "uf_customerid_comparison");
            log.error("{}", JSON.toJSONString(saveResult));
        }
    }

    /**
     * 查询客户对照关系
     * @param e10CustomerId e10客户id
     * @return 对照关系记录
     */
    public CustomerIdComparisonVO getCustomerIdComparisonVO(Long e10CustomerId) throws Exception {
        Object [] queryParams = {e10CustomerId};
        String querySQL = "select id ," +
                "glkh e10CustomerId," +
                "e9khid e9CustomerId " +
                "from uf_customerid_comparison where glkh = ?";

        // The aliases e10CustomerId and e9CustomerId map the columns onto CustomerIdComparisonVO
        // properties; saveToComparison treats a null result as no row.
        return cmDataQueryUtil.ebQueryOne(querySQL, queryParams, CustomerIdComparisonVO.class);
    }

    /**
     * 获取e9的客户id
     * @param customerId 原本customerId1字段
     * @return customerId 判断之前如果e10存在e9id 获取e9id, 否则返回传递参数值
     *                    判断自己生成id
     */
    public String getE9CustomerId (String customerId) {
        // Only ids that Util.getLongValue reads as positive are examined; anything else is
        // returned exactly as passed.
        if (Util.getLongValue(customerId) > 0 ) {
            //e10 e9客户客服单id生成
            if (customerId.length() == 18 && customerId.startsWith("10")) {
                // Example: '100000000000012345' gives e9Id '0000012345' (the last ten characters)
                // and s '12345'. The record update receives e9Id, while the caller receives s.
                String e9Id = customerId.substring(8);
                //截取生成0前面0去除
                String s = e9Id.replaceFirst("^0+", "");
                log.info("cme9Id:{},s:{}", e9Id, s);
                //更新到业务表中
                try { // 更新注册客户单
                    // Update failures are logged so that the derived id is still returned.
                    updateE9CustomerId(customerId, e9Id);
                } catch (Exception e) {
                    log.error("{}", e);
                }
                return s;
            }
            //根据客户id查询客户单中已有的e9客户id
            String querySQL = " select e9customerid, " +
                    "        customerid1, " +
                    "        upgradePath1 " +
                    " from uf_ce_customersystemrecord " +
                    " where customerid1 = ? " +
                    "   and is_delete = 0 " +
                    "   and (deleted1 is null or deleted1 = 0 ) ";
            Object [] queryParams = {customerId};
            // Ids not in the 18-digit form fall back to the e9customerid already stored on the
            // non-deleted record. A missing record or a blank value returns the input id
            // unchanged.
            Map<String, Object> dataMap = cmDataQueryUtil.ebQueryOne(querySQL, queryParams);
            if (MapUtils.isNotEmpty(dataMap)) { //存在查询, 返回e9客户客户id
                String e9customerid = Util.null2String(dataMap.get("e9customerid"));
                if (StringUtils.isNotBlank(e9customerid)) {
                    return e9customerid;
                }
            }
        }
        return  customerId;
    }

    /**
     * 根据e10客户id更新e9客户id到业务表更新记录  更新字段为空
     * @param e10CustomerId e10 客户id
     * @param e9CustomerId e9 客户id
     */
    public void updateE9CustomerId(String e10CustomerId, String e9CustomerId) throws Exception {
        //在业务表中更新维护 更新注册客户单
        String updateSQL = " UPDATE uf_ce_customersystemrecord " +
                " SET e9customerid = ? " +
                " WHERE (e9customerid IS NULL OR e9customerid = '') " +
                " AND customerid1 = ? ";
        // Only a record with a null or empty e9customerid is filled, so a record that already
        // holds a value keeps it.
        Object [] updateParams = {e9CustomerId, e10CustomerId};
        log.error("e9CustomerId:{},e10CustomerId:{}", e9CustomerId,e10CustomerId);
        String tenantKey = "your-tenant-key";
        // After this, the comparison table is synced from the record as stored. When the update
        // matched no row, the existing e9customerid is recorded rather than e9CustomerId, and
        // exceptions from that step propagate to the caller.
        Map<String, Object> resultMap = cmDataQueryUtil.ebExecute(updateSQL, tenantKey, updateParams);
        log.error("{}", resultMap);

        //记录到更新关系表中
        saveToComparison(Long.valueOf(Util.getLongValue(e10CustomerId)));
    }

    /**
     * Returns SQL, not a value: it is spliced into geneE9CustomerIdByE10CusId's UPDATE as a
     * subquery. IFNULL counts null ids as 0, and CAST AS UNSIGNED compares the text ids
     * numerically, so '100' ranks above '99'.
     */
    public String getQueryMaxCustomerIdSQL () {
        String sql = " SELECT " +
                "   new_e9customerid " +
                " FROM " +
                "   ( " +
                "     SELECT " +
                "       MAX(CAST(IFNULL(e9customerid, 0) AS UNSIGNED)) + 1 AS new_e9customerid " +
                "     FROM " +
                "       uf_ce_customersystemrecord " +
                "   ) AS temp ";
        return sql;
    }


    /**
     * 初始化数据, 分批读取客户单记录, 全量写入对照表
     */
    public void initData () {
        long startId = 0;
        String querySQL = "select id,customerId1 e10customerid,e9customerid from uf_CE_CustomerSystemRecord t " +
                "where t.id > ? and (t.deleted1 = 0 or t.deleted1 is null ) and t.is_delete= 0 order by id limit 10 ";
        boolean flag = true;
        while (flag) {
            Object[] params = {startId};
            // Keyset paging: each batch holds up to ten non-deleted rows with id above startId, in
            // id order. The loop ends only through the return below, when a batch comes back
            // empty.
            List<Map<String, Object>> dataMapList = cmDataQueryUtil.ebQueryList(querySQL, params);
            if (CollectionUtils.isEmpty(dataMapList)) {
                return;
            }
            for (Map<String, Object> dataMap : dataMapList) {
                // startId advances to each row's id, so after the batch it holds the last id read
                // and the next query starts just past it.
                startId = Util.getLongValue(Util.null2String(dataMap.get("id")));
                String e9customerid = Util.null2String(dataMap.get("e9customerid"));
                String e10customerid = Util.null2String(dataMap.get("e10customerid"));
                try {
                    // A failing row is logged and skipped, so one bad record does not stop the
                    // rest.
                    saveToComparison(Long.valueOf(Util.getLongValue(e10customerid)), Util.getIntValue(e9customerid));
                } catch (Exception e) {
                    log.error("{}", e);
                }
            }
        }
    }

    public void asyncInitData () {
        // Runs initData on a new thread and returns at once; the caller gets no handle to wait on
        // or check.
        new Thread(() -> initData()).start();
    }


}
