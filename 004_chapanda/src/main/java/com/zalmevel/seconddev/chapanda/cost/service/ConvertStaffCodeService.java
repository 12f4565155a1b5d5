/*
 * Contract for turning a staff code into employee data, either as a map from the request
 * parameters or as a numeric employee id.
 */
package com.zalmevel.seconddev.chapanda.cost.service;

import java.util.Map;

import org.springframework.stereotype.Component;

@Component
public interface ConvertStaffCodeService {
    Map<String, Object> convStaffCode(Map<String, Object> params);

    Long convEmployeeIdByCode(String staffcode);
}
