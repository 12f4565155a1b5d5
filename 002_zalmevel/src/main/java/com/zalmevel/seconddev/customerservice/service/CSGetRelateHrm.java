/*
 * Declares the lookup of people related to a customer, keyed by customer id.
 */
package com.zalmevel.seconddev.customerservice.service;

import com.zalmevel.common.base.entity.result.WeaResult;

/**
 * @Description 获取客户相关人员id
 */
public interface CSGetRelateHrm {

    WeaResult getRelateHrm(String customerID);
}
