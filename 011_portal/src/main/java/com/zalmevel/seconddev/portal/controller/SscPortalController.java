/*
 * Serves the SSC portal's expiration reminder at GET
 * /api/secondev/portal/ssc/getExpirationReminder. It passes all query parameters as a map to
 * SscPortalService and returns its WeaResult of ExpirationReminderPo unchanged.
 */
package com.zalmevel.seconddev.portal.controller;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.seconddev.portal.entity.po.ExpirationReminderPo;
import com.zalmevel.seconddev.portal.service.SscPortalService;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * SSC门户
 */
@RestController
@RequestMapping("/api/secondev/portal/ssc")
public class SscPortalController {

    /**
     * The controller's only collaborator; no parameter is checked or required here.
     */
    @Autowired
    private SscPortalService sscPortalService;

    @GetMapping("/getExpirationReminder")
    public WeaResult<ExpirationReminderPo> getExpirationReminder(@RequestParam Map<String, String> params) {
        return sscPortalService.getExpirationReminder(params);
    }
}
