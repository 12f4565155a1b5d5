/*
 * Returns one page of operation log rows for a single customer update record, each joined to the
 * docId of its parent record. It fills the page's records and its total, which comes from a
 * separate count query, and returns the same Page object.
 */
package com.zalmevel.seconddev.cm.service.impl;

import com.zalmevel.common.component.table.page.Page;
import com.zalmevel.seconddev.customerservice.util.CmDataQueryUtil;
import com.zalmevel.seconddev.cm.service.CusOperateRecLogService;
import com.zalmevel.seconddev.cm.util.Util;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class CusOperateRecLogServiceImpl implements CusOperateRecLogService {

    @Autowired
    CmDataQueryUtil cmDataQueryUtil;

    @Override
    public Page<Map<String, Object>> listRecords(Page page, Object user, Map params, String tenantKey) {
        String baseId = Util.null2String(params.get("baseId"));
        // baseId is concatenated into the query, so only numeric ids are accepted
        if (!baseId.matches("\\d+")) {
            baseId = "-1";
        }
        String customerId= Util.null2String(params.get("customerId"));
        long current = page.getCurrent();
        long pageSize = page.getSize();
        //用于分页的offset
        long offset = (current - 1) * pageSize;
        String querySql = " select    t1.operatorId,    t1.operateDate,    t1.operateTime,    t1.operateType,    t1.operatorIp,    t1.baseId,    t1.status,    t2.docId  from    uf_CE_CustomerUpdateOperateLog t1    left join uf_CE_CustomerUpdateOperate t2 on t1.baseId = t2.id  where   " +
                "   t1.baseid = " + baseId;
        if(offset > 0){
            querySql +=" limit "+offset+ ","+pageSize;
        }else {
            querySql +=" limit "+pageSize;
        }
        List<Map<String, Object>> maps = cmDataQueryUtil.ebQueryList(querySql);
        page.setRecords(maps);
        // Total is the full count of log rows for this baseId, so later pages can be reached.
        String countSql = " select count(1) as total from uf_CE_CustomerUpdateOperateLog t1 where t1.baseid = " + baseId;
        List<Map<String, Object>> countMaps = cmDataQueryUtil.ebQueryList(countSql);
        // The row count of this page is kept as the total when the count query returns nothing.
        // Otherwise the first column is read through its string form, so any numeric type the
        // driver returns converts to a long.
        long total = maps.size();
        if (countMaps != null && !countMaps.isEmpty() && !countMaps.get(0).isEmpty()) {
            total = new java.math.BigDecimal(Util.null2String(countMaps.get(0).values().iterator().next())).longValue();
        }
        page.setTotal(total);
        return page;
    }
}
