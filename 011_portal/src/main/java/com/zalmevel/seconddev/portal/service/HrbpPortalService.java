package com.zalmevel.seconddev.portal.service;

import com.zalmevel.common.base.entity.result.WeaResult;

import java.util.Map;

/**
 * HRBP 门户
 */
public interface HrbpPortalService {

    /**************************待办**************************/

    WeaResult<Map<String, Object>> getToDo(Map<String, String> params);

    /**************************员工数据**************************/

    WeaResult<Map<String, Object>> getEmployeeData(Map<String, String> params);

    /**************************今日概览**************************/

    WeaResult<Map<String, Object>> getTodayOverview(Map<String, String> params);
}
