/*
 * Service contract for SSC portal expiration reminders, returned as one ExpirationReminderPo in a
 * WeaResult.
 */
package com.zalmevel.seconddev.portal.service;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.seconddev.portal.entity.po.ExpirationReminderPo;

import java.util.Map;

public interface SscPortalService {

    WeaResult<ExpirationReminderPo> getExpirationReminder(Map<String, String> params);
}
