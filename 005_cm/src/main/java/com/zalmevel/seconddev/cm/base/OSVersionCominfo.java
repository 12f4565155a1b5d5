/*
 * Caches rows of uf_CE_OSVersion as CEOSVersionVO objects. createVO adds no fields, so each VO
 * carries only what BaseAbstract.toVO reads from the aliased columns.
 */
package com.zalmevel.seconddev.cm.base;

import com.zalmevel.seconddev.cm.entity.base.CEOSVersionVO;

import java.util.Map;

import org.springframework.stereotype.Component;

@Component
public class OSVersionCominfo extends BaseAbstract<CEOSVersionVO> {
    String querySql = "select id,name1 name,description,e9_id e9Id from uf_CE_OSVersion";

    @Override
    protected String getQuerySql() {
        return querySql;
    }


    @Override
    protected CEOSVersionVO createVO(Map item) {
        return new CEOSVersionVO();
    }
}
