/*
 * Deletes a batch of entries from a Beisen blacklist when called through the ESB. The
 * comma-separated objectIds parameter is split into ids, and a token is fetched from
 * Token2BeiSenUtil. BlackList2BeiSenUtil then sends the batch delete with that token and returns
 * the reply as JSON text. The reply is read for its failure count and failure data, and both go
 * back in a success result. The token has to come first, because a blank token skips the delete
 * altogether.
 */
package com.zalmevel.seconddev.chapanda.beisen.esb;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.esb.api.rpc.EsbServerlessRpcRemoteInterface;
import com.zalmevel.seconddev.chapanda.beisen.util.BlackList2BeiSenUtil;
import com.zalmevel.seconddev.chapanda.beisen.util.Token2BeiSenUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("Esb2BeisenDeleteBlackListAction")
public class Esb2BeisenDeleteBlackListAction implements EsbServerlessRpcRemoteInterface {
    private static final Logger log = LoggerFactory.getLogger(Esb2BeisenDeleteBlackListAction.class);

    @Autowired
    BlackList2BeiSenUtil blackList2BeiSenUtil;
    @Autowired
    Token2BeiSenUtil token2BeiSenUtil;

    @Override
    public WeaResult<Map<String, Object>> execute(Map<String, Object> param) {
        log.error("Esb2BeisenDeleteBlackListAction start");
        String objectIds = (String) param.get("objectIds");
        log.error("objectIds:{}", objectIds);
        String msg = "";
        // A blank token leaves msg empty, so no delete is sent and the result reports failCount
        // -1.
        String token = token2BeiSenUtil.getToken();
        if (StringUtils.isNotBlank(token)) {
            // objectIds must be present here, because a null value makes split throw. For example,
            // "a,b" becomes the list ["a", "b"].
            List<String> userIds = Arrays.asList(objectIds.split(","));
            msg = blackList2BeiSenUtil.batchDeleteBlackList(token, userIds);
        }
        String failDatas = "";
        // -1 means no count was read. It stays -1 when the reply is empty, lacks a code, has a
        // code other than "200", or has a data object without failCount.
        int failCount = -1;
        if (StringUtils.isNotBlank(msg)) {
            JSONObject bodyData = JSONObject.parseObject(msg);
            if (bodyData.containsKey("code")) {
                String dataCode = bodyData.getString("code");
                if ("200".equals(dataCode)) {
                    JSONObject dataObject = bodyData.getJSONObject("data");
                    if (dataObject.containsKey("failCount")) {
                        failCount = dataObject.getInteger("failCount");
                        failDatas = dataObject.getString("failDatas");
                    }
                }
            }
        }
        Map<String, Object> actionMap = new HashMap<>(); //WeaResult 中的map
        actionMap.put("code", 200);
        actionMap.put("msg", "Esb2BeisenDeleteBlackListAction");
        actionMap.put("failCount", failCount);
        actionMap.put("failDatas", failDatas);
        // Success with code 200 is returned whenever no exception is thrown, even if the delete
        // was skipped. Callers tell the cases apart by failCount.
        return WeaResult.success(actionMap);
    }

}
