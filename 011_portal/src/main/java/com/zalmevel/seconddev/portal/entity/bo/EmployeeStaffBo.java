package com.zalmevel.seconddev.portal.entity.bo;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalmevel.seconddev.portal.entity.po.cfg.EmployeeStaff;

import java.util.ArrayList;
import java.util.List;

/**
 * 组织编制信息的解析
 */
public class EmployeeStaffBo {

    /**
     * The staffing rows under "data" of the staffing endpoint's answer; none when it has none.
     */
    public static List<EmployeeStaff> mapEmployeeStaffData(String resultStr) {
        JSONObject result = JSON.parseObject(resultStr);
        // A null parse result or a missing "data" key both end in an empty list, never null.
        JSONArray data = result == null ? null : result.getJSONArray("data");
        return data == null ? new ArrayList<>() : data.toJavaList(EmployeeStaff.class);
    }
}
