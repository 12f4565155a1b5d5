/*
 * Caches rows of uf_CE_NonstandardFunction as NonstandardFunctionVO objects. createVO copies
 * pname, and then BaseAbstract.toVO fills id, name, description and e9Id from the aliased columns.
 */
package com.zalmevel.seconddev.cm.base;

import com.zalmevel.seconddev.cm.entity.base.NonstandardFunctionVO;
import com.zalmevel.seconddev.cm.util.Util;

import java.util.Map;

import org.springframework.stereotype.Component;

@Component
public class NonstandardFunctionCominfo extends BaseAbstract<NonstandardFunctionVO>{

    @Override
    protected String getQuerySql() {
        return "select id,pname,name1 name,description,e9_id e9Id from uf_CE_NonstandardFunction";
    }

    @Override
    NonstandardFunctionVO createVO(Map<String, Object> item) {

        NonstandardFunctionVO vo =new NonstandardFunctionVO();
        vo.setPname(Util.null2String(item.get("pname")));
        return vo;
    }
}
