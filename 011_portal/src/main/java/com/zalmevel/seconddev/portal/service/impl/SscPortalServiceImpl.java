/*
 * Serves the SSC portal's expiry reminder card for the current user's tenant. It fills counts of
 * expiring contracts, ID cards and health certificates, and of employment anniversaries, from
 * SscPortalMapper, and it fixes the birthday count at zero. It then attaches a link for each item,
 * read from PortalMapper under the portal key and the method name "getExpirationReminder".
 */
package com.zalmevel.seconddev.portal.service.impl;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.seconddev.portal.entity.param.SscParam;
import com.zalmevel.seconddev.portal.entity.po.ExpirationReminderPo;
import com.zalmevel.seconddev.portal.entity.po.PortalUrlDetail;
import com.zalmevel.seconddev.portal.mapper.portal.PortalMapper;
import com.zalmevel.seconddev.portal.mapper.portal.SscPortalMapper;
import com.zalmevel.seconddev.portal.service.SscPortalService;
import com.zalmevel.teams.security.context.UserContext;
import com.zalmevel.teams.security.user.User;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SscPortalServiceImpl implements SscPortalService {
    private static final Logger log = LoggerFactory.getLogger(SscPortalServiceImpl.class);

    /**
     * Portal key that, with the tenant key and the method name, selects the configured link rows.
     */
    private static final String PORTAL_KEY = "sscPortal";

    @Autowired
    SscPortalMapper sscPortalMapper;

    @Autowired
    PortalMapper portalMapper;

    @Override
    public WeaResult<ExpirationReminderPo> getExpirationReminder(Map<String, String> params) {
        // The query parameter carries only the tenant key, so every count covers the whole tenant.
        User user = UserContext.getCurrentUser();
        SscParam sscParam = new SscParam();
        sscParam.setTenantKey(user.getTenantKey());
        ExpirationReminderPo expirationReminderPo = new ExpirationReminderPo();

        /** 合同到期 */
        expirationReminderPo.setContractExpiration(sscPortalMapper.getExpirationReminderCount(sscParam));
        /** 身份证到期 */
        expirationReminderPo.setIdCardExpiration(sscPortalMapper.getIdCardExpirationCount(sscParam));
        /** 健康证到期 */
        expirationReminderPo.setHealthCertificateExpiration(sscPortalMapper.getHealthCertificateExpirationCount(sscParam));
        /** 入职周年 */
        expirationReminderPo.setEmploymentAnniversary(sscPortalMapper.getEmploymentAnniversaryCount(sscParam));
        /** 今日过生日 */
        int birthdayCount = 0;
        // The birthday count is always zero, whatever the data holds.
        expirationReminderPo.setBirthdayNum(birthdayCount);


        /** URL 地址 */
        List<PortalUrlDetail> portalUrlDetails = portalMapper.getPortalUrlDetail(sscParam.getTenantKey(), PORTAL_KEY, "getExpirationReminder");
        // Collectors.toMap throws IllegalStateException if two rows share a detail key and
        // NullPointerException if a row's URL is null; an item with no configured row simply gets
        // a null link.
        Map<String, String> urlMap = portalUrlDetails.stream().collect(Collectors.toMap(PortalUrlDetail::getDetailKey, PortalUrlDetail::getUrlAddress));
        expirationReminderPo.setContractExpirationUrl(urlMap.get("contractExpiration"));
        expirationReminderPo.setIdCardExpirationUrl(urlMap.get("idCardExpiration"));
        expirationReminderPo.setHealthCertificateExpirationUrl(urlMap.get("healthCertificateExpiration"));
        expirationReminderPo.setEmploymentAnniversaryUrl(urlMap.get("employmentAnniversary"));
        expirationReminderPo.setBirthdayNumUrl(urlMap.get("birthdayNum"));
        return WeaResult.success(expirationReminderPo);
    }
}
