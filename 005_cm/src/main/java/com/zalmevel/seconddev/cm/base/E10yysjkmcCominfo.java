/*
 * Caches rows of uf_yysjkmc as E10yysjkmcVO objects. createVO copies no row data, and of the
 * shared fields that BaseAbstract.toVO sets, the query supplies only name.
 */
package com.zalmevel.seconddev.cm.base;

import com.zalmevel.seconddev.cm.entity.base.E10yysjkmcVO;

import java.util.Map;

import org.springframework.stereotype.Component;

@Component
public class E10yysjkmcCominfo extends BaseAbstract<E10yysjkmcVO>{
    String querySql= "select name,ms,yysjkmc from uf_yysjkmc ";
    @Override
    protected String getQuerySql() {
        return querySql;
    }

    @Override
    protected E10yysjkmcVO createVO(Map<String, Object> item) {
        return new E10yysjkmcVO();
    }
}
