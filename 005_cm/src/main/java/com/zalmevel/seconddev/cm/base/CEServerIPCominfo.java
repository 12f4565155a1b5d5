/*
 * Caches rows of uf_CE_ServerIP as CEServerIPVO objects. The query selects no e9_id column, so
 * e9Id has no source column.
 */
package com.zalmevel.seconddev.cm.base;

import com.zalmevel.seconddev.cm.entity.base.CEServerIPVO;

import java.util.Map;

import org.springframework.stereotype.Component;

@Component
public class CEServerIPCominfo extends BaseAbstract<CEServerIPVO> {
    String querySql= "select id,name1 name,description from uf_CE_ServerIP";

    @Override
    protected String getQuerySql() {
        return querySql;
    }

    @Override
    protected CEServerIPVO createVO(Map item) {
        return new CEServerIPVO();
    }
}
