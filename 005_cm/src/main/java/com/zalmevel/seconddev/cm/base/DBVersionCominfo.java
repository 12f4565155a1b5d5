/*
 * Caches rows of uf_CE_DBVersion as DBVersionVO objects. createVO adds nothing, so
 * BaseAbstract.toVO sets id, name, description and e9Id from the aliased columns.
 */
package com.zalmevel.seconddev.cm.base;

import com.zalmevel.seconddev.cm.entity.base.DBVersionVO;

import java.util.Map;

import org.springframework.stereotype.Component;

@Component
public class DBVersionCominfo extends BaseAbstract<DBVersionVO> {

    String querySql= "select id,name1 name,description,e9_id e9Id from uf_CE_DBVersion";

    @Override
    protected String getQuerySql() {
        return querySql;
    }

    @Override
    protected DBVersionVO createVO(Map<String, Object> item) {
        return new DBVersionVO();
    }


}
