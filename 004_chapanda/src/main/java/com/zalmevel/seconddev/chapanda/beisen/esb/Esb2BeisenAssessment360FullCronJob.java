/*
 * Scheduled ESB entry point that runs a full 360-assessment sync by calling
 * Esb2BeiSenAssessment360Util.queryAssessment360Data, then reports success; the parameters are not
 * read.
 */
package com.zalmevel.seconddev.chapanda.beisen.esb;

import com.alibaba.fastjson.JSONArray;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.esb.api.rpc.EsbServerlessRpcRemoteInterface;
import com.zalmevel.seconddev.chapanda.beisen.dao.HrmBeisenPositionDao;
import com.zalmevel.seconddev.chapanda.beisen.dao.HrmFormFieldDao;
import com.zalmevel.seconddev.chapanda.beisen.util.EbuilderOperateUtils;
import com.zalmevel.seconddev.chapanda.beisen.util.Esb2BeiSenAssessment360Util;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 同步全部员工360评估定时任务
 * Esb2BeisenAssessment360FullCronJob
 *
 */
@Service("Esb2BeisenAssessment360FullCronJob")
public class Esb2BeisenAssessment360FullCronJob implements EsbServerlessRpcRemoteInterface {
    private static final Logger log = LoggerFactory.getLogger(Esb2BeisenAssessment360FullCronJob.class);

    @Autowired
    HrmFormFieldDao hrmFormFieldDao;

    @Autowired
    HrmBeisenPositionDao hrmBeisenPositionDao;

    @Autowired
    EbuilderOperateUtils ebuilderOperateUtils;

    @Autowired
    Esb2BeiSenAssessment360Util esb2BeiSenAssessment360Util;

    @Override
    public WeaResult<Map<String, Object>> execute(Map<String, Object> params) {

        JSONArray jsonArray = new JSONArray();

        // Any value the util returns is not read, and no exception is caught here, so only an
        // exception thrown by the util keeps the success result from being returned.
        esb2BeiSenAssessment360Util.queryAssessment360Data();

        // The response carries code 200 and the success message but no count or data, so the
        // caller cannot tell from it how many records were synced.
        Map<String, Object> actionMap = new HashMap<>();
        actionMap.put("code", 200);
        actionMap.put("msg", "同步成功");
        return WeaResult.success(actionMap);
    }
}
