/*
 * Maintenance operations where clean-up behaviour is steered only by boolean flags, next to a
 * backup that returns a result map and a per-request update that returns a WeaResult.
 */
package com.zalmevel.seconddev.fna.expense.service;

import com.zalmevel.common.base.entity.result.WeaResult;

import java.util.Map;

public interface FexsCleanDataService {
    void cleanActivityFee(boolean writeRecordFlag, boolean updateUserAllFeeFlag, boolean updateDepartmentMaxFeeFlag, boolean clearAllFlag);

    void cleanNotExistEmpFee(boolean systemRequestFlag);

    /**
     * 备份数据
     * @return
     */
    Map<String, Object> bakData();

    WeaResult updateSfysy(Long requestId);
}
