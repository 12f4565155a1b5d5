/*
 * Reads a workflow request's form data through the workflow engine RPC and returns it as a flat
 * list of Property name/value pairs, one per form field. Spring injects the workflow RPC reference
 * and the HR helper, which supplies the employee the request data is read as.
 */
package com.zalmevel.seconddev.cm.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalmevel.framework.rpc.annotation.RpcReference;
import com.zalmevel.seconddev.cm.entity.Property;
import com.zalmevel.seconddev.cm.rpcutil.HrmCommonRpcUtil;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.workflow.core.api.rest.publicapi.WfcGetRequestDataRest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class MainTableInfoUtil {
    @RpcReference(group = "workflow_engine")
    WfcGetRequestDataRest wfcGetRequestDataRest;
    @Autowired
    private HrmCommonRpcUtil hrmCommonRpcUtil;

    private static final Logger log = LoggerFactory.getLogger(MainTableInfoUtil.class);
    public List<Property> getMainTableInfo(String requestid){
        SimpleEmployee user = hrmCommonRpcUtil.getSimpleEmployee(6491435405281069364L);
        // requestid must be numeric text, or Long.parseLong throws NumberFormatException before
        // the lookup runs.
        Map<String,Object> objectMap = wfcGetRequestDataRest.getRequestInfoAndFormDataNameMap(user,
                Long.parseLong(requestid));
        log.info("objectMap:{}", JSON.toJSONString(objectMap));
        // Serialising formDatas and parsing it back turns whatever object form the RPC returned
        // into a JSONArray whose elements can be read as JSONObjects.
        String objects = JSON.toJSONString(objectMap.get("formDatas"));
        JSONArray jsonArray = JSONArray.parseArray(objects);
        List<Property> properties = new ArrayList<>();
        for(int i = 0; i < jsonArray.size(); i++ ){
            Property property = new Property();
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            // A missing fieldId or content is kept as null.
            String name = jsonObject.getString("fieldId");
            String value = jsonObject.getString("content");
            property.setName(name);
            property.setValue(value);
            properties.add(property);
        }

        return properties;
    }

}
