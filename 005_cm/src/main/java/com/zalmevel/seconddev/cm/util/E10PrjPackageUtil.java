package com.zalmevel.seconddev.cm.util;

import com.alibaba.fastjson.JSON;
import com.zalmevel.seconddev.cm.constants.CmConstants;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * E10 project packaging on the build server, reached through the apply server's page
 * {@link #PACKAGE_API_URL}: the operation and the request's data (as JSON); answers the server's
 * reply text.
 */
@Component
public class E10PrjPackageUtil {
    public static final String PACKAGE_API_URL = "/apply/cs/E10PrjPackage.jsp";

    @Autowired
    private CommonTransUtil commonTransUtil;

    /**
     * The three operations differ only in the operation name sent.
     */
    public String invokerPackage(Map<String, Object> dataMap, SimpleEmployee user) {
        return send("invokerPackage", dataMap, user);
    }

    public String confirmPrjDep(Map<String, Object> dataMap, SimpleEmployee user) {
        return send("confirmPrjDep", dataMap, user);
    }

    public String geneJarReplacePackage(Map<String, Object> dataMap, SimpleEmployee user) {
        return send("geneJarReplacePackage", dataMap, user);
    }

    private String send(String operation, Map<String, Object> dataMap, SimpleEmployee user) {
        Map<String, Object> map = new HashMap<>();
        map.put("url", CmConstants.localpublicurl + PACKAGE_API_URL);
        map.put("operation", operation);
        // The whole dataMap is sent as one JSON text in the data field, not as separate form
        // fields.
        map.put("data", JSON.toJSONString(dataMap));
        return commonTransUtil.doHttp(map, user);
    }
}
