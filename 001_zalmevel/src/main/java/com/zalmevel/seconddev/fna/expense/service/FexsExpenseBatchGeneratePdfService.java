/*
 * Batch operations on expense requests' PDF and electronic-image records. The map-driven methods
 * return a WeaResult for the caller to report, and the id-keyed updates return nothing.
 * updateSfqdp reports its outcome as a boolean, and getPdfFieldId resolves a field id as a plain
 * string for a request, workflow and user.
 */
package com.zalmevel.seconddev.fna.expense.service;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.workflow.common.entity.org.WeaUser;

import java.util.Map;

public interface FexsExpenseBatchGeneratePdfService {
    /**
     * 批量生成pdf
     *
     * @param params
     * @return
     */
    WeaResult expenseBatchGeneratePdf(Map<String, Object> params);

    WeaResult expenseBatchEmptyMd5Field(Map<String, Object> params);

    WeaResult resetIdIelecField(Map<String, Object> params);

    boolean updateSfqdp(Long Reqid, SimpleEmployee simpleEmployee, String tenantKey);

    WeaResult deletePldy(Map<String, Object> params);

    WeaResult pushVoucher(Map<String, Object> params);

    /**
     * 更新该条电子影像的【标识符】
     */
    void updateEbPldySfxsField(String id, String bz, String tenantKey);

    void updateSfxs(String id);

    String getPdfFieldId(Long requestId, String workflowId, WeaUser user);
}
