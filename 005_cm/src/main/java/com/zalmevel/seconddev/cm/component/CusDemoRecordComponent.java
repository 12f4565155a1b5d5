/*
 * Reads one customer demo record by id, either as a raw column map or mapped onto
 * CusDemoRecordEntity.
 */
package com.zalmevel.seconddev.cm.component;

import com.zalmevel.seconddev.cm.entity.cus.CusDemoRecordEntity;
import com.zalmevel.seconddev.cm.util.Util;
import com.zalmevel.seconddev.customerservice.util.BeanMapTool;
import com.zalmevel.seconddev.customerservice.util.CmDataQueryUtil;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 读取客户演示环境记录（uf_ce_customerdemorecord）
 */
@Component
public class CusDemoRecordComponent {

    @Autowired
    private CmDataQueryUtil cmDataQueryUtil;

    public Map<String, Object> getDataMapById(String id) {
        // The aliases rename columns to camelCase keys, for example customerid to customerId and
        // password1 to password, for the mapping onto the entity in getById.
        String sql = "select id, systempath, customerid customerId, serveripid serverIpId, dbname, username, password1 password, "
                + "installupgrade installUpgrade, ptype, usestatus, lastusepersonid, otherremark otherRemark, "
                + "systempathid systemPathId, baseid baseId, lastusedate lastUseDate "
                + "from uf_ce_customerdemorecord where id = ?";
        // The id is bound as a long; getById treats a null result as no record.
        return cmDataQueryUtil.ebQueryOne(sql, Util.getLongValue(id));
    }

    /** 无此记录时为 null */
    public CusDemoRecordEntity getById(String id) {
        Map<String, Object> dataMap = getDataMapById(id);
        return dataMap == null ? null : BeanMapTool.mapToBean(dataMap, CusDemoRecordEntity.class);
    }
}
