/*
 * Caches rows of uf_mkfzr as E10xgmkVO objects. createVO copies no row data, and of the shared
 * fields that BaseAbstract.toVO sets, the query supplies only name.
 */
package com.zalmevel.seconddev.cm.base;

import com.zalmevel.seconddev.cm.entity.base.E10xgmkVO;

import java.util.Map;

import org.springframework.stereotype.Component;

@Component
public class E10xgmkCominfo extends  BaseAbstract<E10xgmkVO>{
    String querySql= "select name,mkmc,mkbs,mkfzr from uf_mkfzr";
    @Override
    protected String getQuerySql() {
        return querySql;
    }

    @Override
    protected E10xgmkVO createVO(Map<String, Object> item) {
        return new E10xgmkVO();
    }
}
