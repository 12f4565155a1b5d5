/*
 * Scheduled ESB entry point that passes the "emails" parameter to
 * Esb2BeisenAssessUtil.queryAssessData and wraps the returned string in a result with code 200.
 */
package com.zalmevel.seconddev.chapanda.beisen.esb;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.esb.api.rpc.EsbServerlessRpcRemoteInterface;
import com.zalmevel.seconddev.chapanda.beisen.util.Esb2BeisenAssessUtil;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 *绩效评估同步定时任务
 *Esb2BeisenAssessCronJob
 *
 */
@Service("Esb2BeisenAssessCronJob")
public class Esb2BeisenAssessCronJob implements EsbServerlessRpcRemoteInterface {

    private static final Logger log = LoggerFactory.getLogger(Esb2BeisenAssessCronJob.class);

    @Autowired
    Esb2BeisenAssessUtil esb2BeisenAssessUtil;

    @Override
    public WeaResult<Map<String, Object>> execute(Map<String, Object> params) {
        // A missing "emails" entry becomes the text "null" through String.valueOf and is still
        // passed on.
        String emails = String.valueOf(params.get("emails"));
        log.error("emails:{}",emails);
        String data = esb2BeisenAssessUtil.queryAssessData(emails);

        // The code does not inspect data, so the response is a success whatever the util returned.
        Map<String, Object> actionMap = new HashMap<>();
        actionMap.put("code", 200);
        actionMap.put("msg", "同步成功");
        actionMap.put("data", data);
        return WeaResult.success(actionMap);
    }
}
