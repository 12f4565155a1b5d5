/*
 * Service contract for the manager portal, where each method takes request parameters as a string
 * map and returns its data wrapped in WeaResult. Some views come in pairs, with a Sql method
 * returning a SQL string for the same view, as for the basic personnel and team memorial day data.
 */
package com.zalmevel.seconddev.portal.service;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.seconddev.portal.entity.component.Option;

import java.util.List;
import java.util.Map;

/**
 * 经理门户
 */
public interface ManagerPortalService {

    /**
     * 管理者信息
     *
     * @param params
     * @return
     */
    WeaResult<Map<String, Object>> getMangerInfo(Map<String, String> params);

    /**************************今日概览**************************/

    WeaResult<Map<String, Object>> getTodayOverview(Map<String, String> params);

    /**************************基础人员信息**************************/

    /**
     * 基础人员信息
     *
     * @param params
     */
    WeaResult<Map<String, Object>> getBasicPersonnel(Map<String, String> params);

    /**
     * 基础人员信息点击按钮sql
     * @param params
     * @return
     */
    WeaResult<String> getBasicPersonnelSql(Map<String, String> params);

    WeaResult<Map<String, Object>> getTeamMemorialDay(Map<String, String> params);

    WeaResult<String> getTeamMemorialDaySql(Map<String, String> params);

    WeaResult<Map<String, Object>> getEducationInfo(Map<String, String> params);

    WeaResult<Map<String, Object>> getTeamEmployee(Map<String, String> params);

    /**
     * Returns field options as a list of Option rather than a map.
     */
    WeaResult<List<Option>> getEbFieldOptions(Map<String, String> params);
}
