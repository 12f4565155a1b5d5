/*
 * Caches rows of uf_wfwlb_dt1 as E10dependencyVO objects. createVO copies no row data, and of the
 * shared fields that BaseAbstract.toVO sets, the query supplies only id.
 */
package com.zalmevel.seconddev.cm.base;

import com.zalmevel.seconddev.cm.entity.base.E10dependencyVO;

import java.util.Map;

import org.springframework.stereotype.Component;

@Component
public class E10dependencyCominfo  extends BaseAbstract<E10dependencyVO>{

    String querySql= "select id,byscjarmc,jarfzr from uf_wfwlb_dt1";

    @Override
    protected String getQuerySql() {
        return querySql;
    }

    @Override
    protected E10dependencyVO createVO(Map<String, Object> item) {

        E10dependencyVO e10dependencyVO=new E10dependencyVO();

        return e10dependencyVO ;
    }
}
