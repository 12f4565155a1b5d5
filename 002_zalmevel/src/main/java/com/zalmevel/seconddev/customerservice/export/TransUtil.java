/*
 * Turns a comma-separated string of employee ids into a comma-joined string of usernames through
 * the employee service, which Spring places in a static field when it creates this component.
 */
package com.zalmevel.seconddev.customerservice.export;

import com.zalmevel.common.hrm.service.HrmCommonEmployeeService;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.compress.utils.Lists;
import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 处理内部模块查询出来的工号
 */

@Component
public class TransUtil {

    /**
     * Static so that getPerson2 can be called without an instance; it is set only when Spring
     * constructs this component and stays null before that.
     */
    private static HrmCommonEmployeeService hrmCommonEmployeeService;

    @Autowired
    public TransUtil(HrmCommonEmployeeService hrmCommonEmployeeService) {
        TransUtil.hrmCommonEmployeeService = hrmCommonEmployeeService;
    }

    /**
     * 根据多个人员查询姓名
     */
    public static String getPerson2(String creater) {
        if (StringUtils.isEmpty(creater)) {
            return "";
        }
        // Each piece must parse as a long: "12,34" works, but "12, 34" or "12,,34" throws
        // NumberFormatException.
        String[] split = creater.split(",");
        ArrayList<Long> ids = Lists.newArrayList();
        for (String id : split) {
            ids.add(Long.valueOf(id));
        }

        StringBuilder sb = new StringBuilder();

        List<SimpleEmployee> simpleEmployees = hrmCommonEmployeeService.getByIdsOrderByGBK(ids);
        simpleEmployees.forEach(e->{
            String username = e.getUsername();
            // A null username is appended as the text "null"; the final comma is removed below, so
            // "ann" and "bob" give "ann,bob".
            sb.append(username);
            sb.append(",");
        });

        String result = sb.toString();
        if (StringUtils.isEmpty(result)) {
            return "";
        }
        int i = result.lastIndexOf(",");

        return result.substring(0, i);
    }
}
