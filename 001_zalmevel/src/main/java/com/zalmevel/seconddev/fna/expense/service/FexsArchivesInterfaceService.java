package com.zalmevel.seconddev.fna.expense.service;

import com.zalmevel.common.base.entity.result.WeaResult;

/**
 * Each lookup is scoped by request, employee and tenant key, so the same request id under another
 * tenant is a different record.
 */
public interface FexsArchivesInterfaceService{
    WeaResult getFormData(Long requestId, Long employeeId, String tenantKey);

    WeaResult getPdfFieldId(Long requestId, Long employeeId, String tenantKey);

    WeaResult check(Long requestId, Long workflowId,Long userid, String tenantKey);
}
