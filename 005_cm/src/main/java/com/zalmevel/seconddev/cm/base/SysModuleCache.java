/*
 * Spring component that gives BaseAbstract the select over formtable_main_178, with mudu aliased
 * to name, and a createVO hook returning a new SysModuleVO.
 */
package com.zalmevel.seconddev.cm.base;

import com.zalmevel.seconddev.cm.entity.base.SysModuleVO;

import java.util.Map;

import org.springframework.stereotype.Component;

@Component
public class SysModuleCache extends BaseAbstract<SysModuleVO> {
	
	String querySql = "select id,mudu name from formtable_main_178";


	@Override
	protected String getQuerySql() {
		return querySql;
	}

	@Override
	SysModuleVO createVO(Map<String, Object> item) {
		return new SysModuleVO();
	}
}
