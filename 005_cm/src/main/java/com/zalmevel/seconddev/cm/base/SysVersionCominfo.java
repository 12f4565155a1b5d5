/*
 * Spring component that gives BaseAbstract the select over uf_CE_SysVersion, aliasing name1 to
 * name and e9_id to e9Id, and a createVO hook returning a new CESysVersionVO.
 */
package com.zalmevel.seconddev.cm.base;

import com.zalmevel.seconddev.cm.entity.base.CESysVersionVO;

import java.util.Map;

import org.springframework.stereotype.Component;

@Component
public class SysVersionCominfo extends BaseAbstract<CESysVersionVO> {
    
	String querySql = "select id,name1 name,description,e9_id e9Id from uf_CE_SysVersion";


	@Override
	protected String getQuerySql() {
		return querySql;
	}

	@Override
	protected CESysVersionVO createVO(Map<String, Object> item) {
		return new CESysVersionVO();
	}
}
