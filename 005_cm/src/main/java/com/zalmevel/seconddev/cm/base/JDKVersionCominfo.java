/*
 * Caches rows of uf_CE_JDKVersion as JDKVersionVO objects. The query aliases name1 and e9_id so
 * that BaseAbstract.toVO can read name and e9Id.
 */
package com.zalmevel.seconddev.cm.base;

import com.zalmevel.seconddev.cm.entity.base.JDKVersionVO;

import java.util.Map;

import org.springframework.stereotype.Component;

@Component
public class JDKVersionCominfo extends BaseAbstract<JDKVersionVO> {
    String querySql= "select id,name1 name,description,sz_trwq wfOptionId,e9_id e9Id  from uf_CE_JDKVersion";

    @Override
    protected String getQuerySql() {
        return querySql;
    }


    @Override
    protected JDKVersionVO createVO(Map item) {
        return new JDKVersionVO();
    }
}
