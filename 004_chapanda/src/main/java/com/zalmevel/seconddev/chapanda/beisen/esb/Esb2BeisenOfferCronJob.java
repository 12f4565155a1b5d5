/*
 * Runs as an ESB job that fetches Beisen offers for a date and time window. It gets a Beisen
 * token, and only when that token is non-blank does it pass startDate, startTime, endDate and
 * endTime to queryOfferByDateTime. The offers are returned in the success map under "offer".
 * Without a token the map holds an empty array, and the call still reports success.
 */
package com.zalmevel.seconddev.chapanda.beisen.esb;

import com.alibaba.fastjson.JSONArray;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.esb.api.rpc.EsbServerlessRpcRemoteInterface;
import com.zalmevel.seconddev.chapanda.beisen.util.Offer2BeiSenUtil;
import com.zalmevel.seconddev.chapanda.beisen.util.Token2BeiSenUtil;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 *查询offerCronJob
 */
@Service("Esb2BeisenOfferCronJob")
public class Esb2BeisenOfferCronJob implements EsbServerlessRpcRemoteInterface {

    private final static Logger log = LoggerFactory.getLogger(Esb2BeisenOfferCronJob.class);

    @Autowired
    Token2BeiSenUtil token2BeiSenUtil;

    @Autowired
    Offer2BeiSenUtil offer2BeiSenUtil;

    @Override
    public WeaResult<Map<String, Object>> execute(Map<String, Object> params) {
        log.error("EsbTrainingCronJobAction start");
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss");

        JSONArray offerArray = new JSONArray();
        // String.valueOf turns a missing parameter into the text "null", which is passed to the
        // offer query as it is.
        String startDate = String.valueOf(params.get("startDate"));
        String startTime = String.valueOf(params.get("startTime"));
        String endDate =  String.valueOf(params.get("endDate"));
        String endTime = String.valueOf(params.get("endTime"));


        // 获取北森token
        String token = token2BeiSenUtil.getToken();
        log.error("token obtained:{}", StringUtils.isNotBlank(token));
        if (StringUtils.isNotBlank(token)) {
            offerArray = offer2BeiSenUtil.queryOfferByDateTime(token,startDate,startTime,endDate,endTime);
            }
        log.error("offerArray:{}", offerArray.toJSONString());

        // 返回
        Map<String, Object> actionMap = new HashMap<>();
        // The code 200 is set whether or not any offers were found.
        actionMap.put("code", 200);
        actionMap.put("msg", "Esb2BeisenOfferCronJob");
        actionMap.put("offer", offerArray);
        return WeaResult.success(actionMap);
    }



    public static void main(String[] args) {
    }
}
