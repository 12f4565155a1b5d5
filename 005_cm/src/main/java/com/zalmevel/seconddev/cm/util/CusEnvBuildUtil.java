package com.zalmevel.seconddev.cm.util;

import com.zalmevel.seconddev.cm.constants.CmConstants;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Customer environment builds on the build platform, reached through the apply server's page
 * {@link #ENV_BUILD_API_URL}: apply a build (answer: its deployId), read a build's result and the
 * IP of the machine that a deployment got.
 */
@Component
public class CusEnvBuildUtil {
    private static final Logger log = LoggerFactory.getLogger(CusEnvBuildUtil.class);

    public static final String ENV_BUILD_API_URL = "/apply/cs/CusEnvBuild.jsp";

    @Autowired
    private CommonTransUtil commonTransUtil;
    @Autowired
    private CustomerEnvUtil customerEnvUtil;

    /** Applies a build with the customer's parameters; answers the deployId. */
    public String applyEnvBuild(Map<String, Object> params) {
        // The params are copied so the caller's map is not changed by operation or url.
        Map<String, Object> map = new HashMap<>(params);
        map.put("operation", "applyEnvBuild");
        // No employee is passed for this request.
        return send(map, null);
    }

    /** Applies a build of the given type for a customer, with the customer's recorded info. */
    public String applyEnvBuild(String customerId, String buildType) throws Exception {
        // The customer's recorded envBuild info is copied first. Then buildType is added,
        // replacing any buildType it already held.
        Map<String, Object> params = new HashMap<>(customerEnvUtil.getCusInfo(customerId, "envBuild"));
        params.put("buildType", buildType);
        return applyEnvBuild(params);
    }

    /** The build result of a deployment, as the build platform answers it. */
    public String getBuildResultByDeployId(String deployId, String from, SimpleEmployee user) {
        Map<String, Object> map = new HashMap<>();
        map.put("operation", "getBuildResult");
        map.put("deployId", deployId);
        map.put("from", from);
        return send(map, user);
    }

    /** The IP of the machine of a deployment; empty while none is assigned. */
    public String getIPBydeployId(String deployId, String from) {
        Map<String, Object> map = new HashMap<>();
        map.put("operation", "getIP");
        map.put("deployId", deployId);
        map.put("from", from);
        return send(map, null);
    }

    private String send(Map<String, Object> map, SimpleEmployee user) {
        // The url is put last, so it overrides any url carried in from params.
        map.put("url", CmConstants.localpublicurl + ENV_BUILD_API_URL);
        // A null reply becomes empty and surrounding whitespace is trimmed, so callers can test
        // for an empty deployId or IP.
        String result = Util.null2String(commonTransUtil.doHttp(map, user)).trim();
        log.info("{} -> {}", map.get("operation"), result);
        return result;
    }
}
