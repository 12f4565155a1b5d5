/*
 * Repairs customer system records whose e10 id starts with 10 but does not end with their stored
 * e9CustomerId. It rederives the e9 id from the last ten characters and passes it to
 * CusIdComparisonComponent.updateE9CustomerId. That call fills only empty e9 ids, so a mismatched
 * non-empty value stays on the record and only the comparison table is resynced from it.
 */
package com.zalmevel.seconddev.cm.component;

import com.zalmevel.seconddev.customerservice.util.CmDataQueryUtil;
import com.zalmevel.seconddev.cm.util.Util;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class DataFixComponent {
    @Autowired
    private CmDataQueryUtil cmDataQueryUtil;
    @Autowired
    private CusIdComparisonComponent cusIdComparisonComponent;
    private static final Logger logger = LoggerFactory.getLogger(DataFixComponent.class);


    /**
     * 客户单客户id与e9customerId数据不对应，处理
     */
    public void fixE9customerId() {
        String querySQL = " SELECT " +
                "   customerId1, " +
                "   e9CustomerId " +
                " FROM " +
                "   uf_CE_CustomerSystemRecord t " +
                " WHERE " +
                "   ( " +
                "     t.deleted1 = 0 " +
                "     OR t.deleted1 IS NULL " +
                "   ) " +
                "   AND t.is_delete = 0 " +
                "   AND t.customerId1 LIKE '10%' " +
                "   AND (e9CustomerId IS NULL OR NOT customerId1 LIKE CONCAT('%', e9CustomerId)) " +
                "   order by customerId1 desc ";

        // Keeps rows with a null e9CustomerId or a customerId1 that does not end with it; for
        // example, '100000000000012345' with e9CustomerId '12345' is excluded. Rows come in
        // descending customerId1 order.
        List<Map<String, Object>> mapList = cmDataQueryUtil.ebQueryList(querySQL);
        for (Map<String, Object> dataMap : mapList) {
            String e10customerid = Util.null2String(dataMap.get("customerId1"));
            // Only the 18-character form is sliced; shorter ids matched by LIKE '10%' are skipped.
            if (e10customerid.length() == 18 && e10customerid.startsWith("10")) {
                String e9Id = e10customerid.substring(8);
                //截取生成0前面0去除
                String e9CustomerId = e9Id.replaceFirst("^0+", "");
                //更新到业务表中
                try { // 更新注册客户单
                    // Each row's failure is logged and the loop moves on to the next row.
                    cusIdComparisonComponent.updateE9CustomerId(e10customerid, e9CustomerId);
                } catch (Exception e) {
                    logger.error("{}", e);
                }
            }
        }
    }
}
