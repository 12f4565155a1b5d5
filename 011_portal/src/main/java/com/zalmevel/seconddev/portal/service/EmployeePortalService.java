/*
 * Service contract for the employee portal: employment duration as a key-value map and basic
 * employee info, both wrapped in WeaResult.
 */
package com.zalmevel.seconddev.portal.service;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.seconddev.portal.entity.po.EmployeeBasicInfoPo;

import java.util.Map;

public interface EmployeePortalService {

    WeaResult<Map<String, Object>> getDurationOfEmployment(Map<String, String> params);

    WeaResult<EmployeeBasicInfoPo> getEmployeeInfo(Map<String, Object> params);
}
