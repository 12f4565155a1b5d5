/*
 * Declares the employee export contract: two queries returning rows as column-keyed maps, and one
 * call that builds the export text for a tenant and type.
 */
package com.zalmevel.seconddev.cpic.service;

import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

/**
 * 人员导出服务类
 */
@Component
public interface EmployeeExportTxtService {
	List<Map<String, Object>> queryEmployeeBase(String tenant_key);

    List<Map<String, Object>> queryEmployeeCustom(String tenant_key);

    String queryEmployeeExpTxt(String tenant_key, String type);
}
