/*
 * Sets up a Spring REST controller under /sapi/secondev/cm/openapi, marked with WeaPermission
 * publicPermission true, holding autowired document and HR RPC helpers and its own logger.
 */
package com.zalmevel.seconddev.cm.controller;

import com.zalmevel.common.authority.annotation.WeaPermission;
import com.zalmevel.seconddev.cm.rpcutil.CmDocRpcUtil;
import com.zalmevel.seconddev.cm.rpcutil.HrmCommonRpcUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/sapi/secondev/cm/openapi")
@WeaPermission(publicPermission = true)
public class CmOpenApiController {
    @Autowired
    CmDocRpcUtil cmDocRpcUtil;
    @Autowired
    HrmCommonRpcUtil hrmCommonRpcUtil;
    private final Logger logger = LoggerFactory.getLogger(CmOpenApiController.class);
}
