package com.zalmevel.seconddev.portal.service;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.seconddev.portal.entity.po.PortalPO;

import java.util.List;
import java.util.Map;

/**
 * 领导驾驶舱
 */
public interface LeaderCockpitService {

    /**
     * 在离职情况
     *
     * @param params
     * @return
     */
    WeaResult<Map<String, Object>> getOnJobNumber(Map<String, String> params);

    /**
     * 人力成本
     *
     * @param params
     * @return
     */
    WeaResult<List<PortalPO>> getLaborCost(Map<String, String> params);

    /**
     * 离职率
     * @param params
     * @return
     */
    WeaResult<Map<String, Object>> getTurnoverRate(Map<String, String> params);

    /**
     * 出勤率
     * @param params
     * @return
     */
    WeaResult<List<PortalPO>> getAttendanceRate(Map<String, String> params);

    /**
     * 编制内满编率
     *
     * @param params
     * @return
     */
    WeaResult<List<PortalPO>> getFullStaffingRate(Map<String, String> header,
                                                  Map<String, String> params);

    /**
     * 入离职情况
     *
     * @param params
     * @return
     */
    WeaResult<Map<String, Object>> getEmploymentStatus(Map<String, String> params);

    /**
     * 离职人员情况
     *
     * @param params
     * @return
     */
    WeaResult<Map<String, Object>> getResignationSituation(Map<String, String> params);
}
