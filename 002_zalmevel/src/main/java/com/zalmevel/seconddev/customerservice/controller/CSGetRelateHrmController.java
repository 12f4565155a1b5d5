/*
 * Exposes one GET endpoint that reads a customer ID from the query string and passes it straight
 * to the injected CSGetRelateHrm service. The service's WeaResult is returned unchanged, and the
 * controller keeps no state of its own.
 */
package com.zalmevel.seconddev.customerservice.controller;

import com.zalmevel.common.authority.annotation.WeaPermission;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.seconddev.customerservice.service.CSGetRelateHrm;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "/papi/customer/service/relate/hrm")
@WeaPermission
public class CSGetRelateHrmController {


    @Autowired
    private CSGetRelateHrm csGetRelateHrm;

    /**
     * 根据传入的客户ID，获取客户相关人员
     *
     * @param customerID 客户ID
     * @return 客户相关人员附加信息
     */
    @GetMapping(value = "/get")
    @WeaPermission(publicPermission = true)
    public WeaResult get(@RequestParam String customerID) {
        // The method-level WeaPermission sets publicPermission to true, overriding the class-level
        // annotation. customerID is a required request parameter, so Spring rejects a request
        // without it before this method runs.
        return csGetRelateHrm.getRelateHrm(customerID);
    }

}
