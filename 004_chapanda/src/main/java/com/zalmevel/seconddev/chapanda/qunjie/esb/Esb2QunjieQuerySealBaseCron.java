/*
 * Fetches an access token from the injected token util and, only when the token is non-blank, asks
 * the seal util for the seal base list, of which just the size is logged. The list is not
 * returned. The result is the same fixed success map whether or not a token was obtained.
 */
package com.zalmevel.seconddev.chapanda.qunjie.esb;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.esb.api.rpc.EsbServerlessRpcRemoteInterface;
import com.zalmevel.seconddev.chapanda.qunjie.util.Esb2QunjieQuerySealUtil;
import com.zalmevel.seconddev.chapanda.qunjie.util.Esb2QunjieTokenUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * @description 列出印章接口
 */
@Service("Esb2QunjieQuerySealBaseCron")
public class Esb2QunjieQuerySealBaseCron implements EsbServerlessRpcRemoteInterface {

    private static final Logger log = LoggerFactory.getLogger(Esb2QunjieQuerySealBaseCron.class);

    @Autowired
    Esb2QunjieTokenUtil esb2QunjieTokenUtil;
    @Autowired
    Esb2QunjieQuerySealUtil esb2QunjieQuerySealUtil;

    @Override
    public WeaResult<Map<String, Object>> execute(Map<String, Object> params) {
        log.error("Esb2QunjieQuerySealBaseCron start");
        String accessToken = esb2QunjieTokenUtil.getAccessToken();
        // A blank token skips the query without any error, and the caller still receives code 200.
        if(StringUtils.isNotBlank(accessToken)) {
            List<String> ebList = esb2QunjieQuerySealUtil.querySealBaseList(accessToken);
            log.error("ebList:{}",ebList.size());
        }

        Map<String, Object> actionMap = new HashMap<String, Object>();
        actionMap.put("code", 200);
        // msg holds the class name, not a count or status of the query.
        actionMap.put("msg", "Esb2QunjieQuerySealBaseCron");
        return WeaResult.success(actionMap);
    }
}
