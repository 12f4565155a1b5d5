/*
 * Translates between a workflow request id and its form data id, in both directions, through the
 * wfc_form_data table. Each direction is a single-row lookup through
 * CmDataQueryUtil.workflowQueryOne.
 */
package com.zalmevel.seconddev.cm.component;

import com.alibaba.fastjson.JSON;
import com.zalmevel.seconddev.customerservice.util.CmDataQueryUtil;
import com.zalmevel.seconddev.cm.util.Util;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class RequestIdUtil {


    @Autowired
    CmDataQueryUtil cmDataQueryUtil;

    private static final Logger log = LoggerFactory.getLogger(RequestIdUtil.class);

    /**
     * Returns null when the lookup yields no map or an empty map, so callers such as createJob can
     * receive a null data id.
     */
    public String getDataId(String requestId) {
        String sql = "select dataid from wfc_form_data where requestid = ?";
        Object[] params = new Object[]{requestId};
        Map<String, Object> dataMap = cmDataQueryUtil.workflowQueryOne(sql, params);
        if (dataMap != null && !dataMap.isEmpty()) {
            return Util.null2String(dataMap.get("dataid"));
        }
        return null;
    }


    /**
     * Follows the same null rule. The requestid column is first turned into a string and then
     * parsed into a Long by Util.getLongValue.
     */
    public Long getRequestIdByDataId(String dataId) {
        String sql = "select requestid from wfc_form_data where dataid = ? ";
        Object[] params = new Object[]{dataId};
        Map<String, Object> dataMap = cmDataQueryUtil.workflowQueryOne(sql, params);
        log.info("dataMap:{}", JSON.toJSONString(dataMap));
        if (dataMap != null && !dataMap.isEmpty()) {
            return Util.getLongValue(Util.null2String(dataMap.get("requestid")));
        }
        return null;
    }
}
