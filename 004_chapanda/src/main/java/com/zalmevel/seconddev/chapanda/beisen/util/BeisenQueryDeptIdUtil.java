/*
 * Resolves a department code to the remote service's department id through a POST query. The
 * public method returns an empty string for an empty code or a blank token, and otherwise
 * delegates to the private query. That query posts the code, reads the first entry of the data
 * array and takes its oId.
 */
package com.zalmevel.seconddev.chapanda.beisen.util;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalmevel.seconddev.chapanda.beisen.constant.Constants;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class BeisenQueryDeptIdUtil {
    private static final Logger log = LoggerFactory.getLogger(BeisenQueryDeptIdUtil.class);
    @Autowired
    Token2BeiSenUtil token2BeiSenUtil;

    /**
     * 根据部门编号获取北森部门oid
     */
    public String queryBeisenDeptIdByCode(String code) {
        String deptid = "";
        if (StringUtils.isNotEmpty(code)) {
            String token = token2BeiSenUtil.getToken();
            if (StringUtils.isNotBlank(token)) {
                deptid = queryDeptIdByCode(token, code);
            }
        }
        return deptid;
    }

    /**
     * 获取对应部门编号对应部门id
     */
    private String queryDeptIdByCode(String token, String deptcode) {
        String deptid = "";
        OkHttpClient client = new OkHttpClient().newBuilder().build();
        MediaType mediaType = MediaType.parse("application/json");
        // The body is {"codes":[deptcode]}, a one-element array, and only the first data entry of
        // the reply is read.
        JSONArray codes = new JSONArray();
        codes.add(deptcode);
        JSONObject bodyParam = new JSONObject();
        bodyParam.put("codes", codes);
        RequestBody body = RequestBody.create(mediaType, bodyParam.toJSONString());
        try {
            Request request = (new Request.Builder()).url(Constants.beishenHost + Constants.queryDeptIdByCodeUrl).method("POST", body).addHeader("Authorization", "Bearer " + token).addHeader("Content-Type", "application/json").build();
            Response response = client.newCall(request).execute();
            int code = response.code();
            // The body is read before the status check, so it is logged for both success and error
            // responses.
            String msg = response.body().string();
            log.error("code:{}", code);
            log.error("msg:{}", msg);
            if (code == 200 && StringUtils.isNotBlank(msg)) {
                JSONObject bodyJson = JSONObject.parseObject(msg);
                if (bodyJson.containsKey("data")) {
                    JSONArray dataArray = bodyJson.getJSONArray("data");
                    // An empty data array leaves the result empty.
                    if (dataArray.size() > 0) {
                        JSONObject itemJson = dataArray.getJSONObject(0);
                        // The key is matched with exact casing "oId"; an entry without it leaves
                        // the result empty.
                        if (itemJson.containsKey("oId")) {
                            deptid = itemJson.getString("oId");
                        }
                    }
                }
            }
        } catch (IOException e) {
            // Unlike the other lookups, an IOException is only logged here, and the method returns
            // an empty string.
            log.error("e:{}", e);
        }
        log.error("deptid:{}", deptid);
        return deptid;
    }
}
