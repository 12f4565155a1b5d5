/*
 * Caches rows of uf_CE_ASVersion as AsVersionVO objects. Aliasing name1 to name and e9_id to e9Id
 * lets BaseAbstract.toVO fill the shared fields.
 */
package com.zalmevel.seconddev.cm.base;

import com.zalmevel.seconddev.cm.entity.base.AsVersionVO;

import java.util.Map;

import org.springframework.stereotype.Component;

@Component
public class ASVersionCominfo extends BaseAbstract<AsVersionVO> {
    String querySql= "select id,name1 name,description,e9_id e9Id from uf_CE_ASVersion";

    @Override
    protected String getQuerySql() {
        return querySql;
    }

    @Override
    protected AsVersionVO createVO(Map<String, Object> item) {
        return new AsVersionVO();
    }
}
