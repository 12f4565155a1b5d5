/*
 * Looks up one department on the remote HR service by its original id and copies the first
 * returned item into a department DTO. The public method gets a bearer token, runs the GET query,
 * checks the body's code and items, and maps the fields; any miss leaves an empty, non-null DTO.
 * The query method returns the raw body on HTTP 200 and an empty string otherwise.
 */
package com.zalmevel.seconddev.chapanda.beisen.util;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalmevel.seconddev.chapanda.beisen.constant.Constants;
import com.zalmevel.seconddev.chapanda.beisen.entity.BeisenDepartmentDto;

import java.io.IOException;
import java.net.URLEncoder;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class BeisenDeptInfoByOriginalIdUtil {
    private static final Logger log = LoggerFactory.getLogger(BeisenDeptInfoByOriginalIdUtil.class);
    @Autowired
    Token2BeiSenUtil token2BeiSenUtil;

    public BeisenDepartmentDto getBeisenDeptDataByOriginalId(String originalId) {
        BeisenDepartmentDto beisenDepartmentDto = new BeisenDepartmentDto();
        if (StringUtils.isNotEmpty(originalId)) {
            // A blank token skips the request and returns the empty DTO.
            String token = token2BeiSenUtil.getToken();
            log.error("token obtained:{}", StringUtils.isNotBlank(token));
            if (StringUtils.isNotBlank(token)) {
                String bodyData = queryDeptDataByOriginalId(token, originalId);
                if (StringUtils.isNotBlank(bodyData)) {
                    JSONObject bodyJson = JSONObject.parseObject(bodyData);
                    if (bodyJson.containsKey("code")) {
                        String code = bodyJson.getString("code");
                        log.error("code:{}", code);
                        // This is the body's code field, checked on top of the HTTP 200 status the
                        // query method already required.
                        if ("200".equals(code)) {
                            if (bodyJson.containsKey("items")) {
                                String items = bodyJson.getString("items");
                                // An empty items array, caught either as the text "[]" or as size
                                // zero below, leaves the DTO empty.
                                if (!"[]".equals(items)) {
                                    JSONArray itemsArray = bodyJson.getJSONArray("items");
                                    if (itemsArray.size() > 0) {
                                        // Only the first item is mapped.
                                        JSONObject itemObject = itemsArray.getJSONObject(0);
                                        log.error("itemsArray:{}", itemsArray.size());
                                        log.error("itemObject:{}", itemObject.toJSONString());
                                        log.error("orgId:{}", itemObject.getString("orgId"));
                                        // orgId stays -1 when the field is blank or missing. There
                                        // is no catch here, so a non-numeric or out-of-range orgId
                                        // throws NumberFormatException out of this method.
                                        int orgId = -1;
                                        String orgIdStr = itemObject.getString("orgId");
                                        if (StringUtils.isNotBlank(orgIdStr)) {
                                            orgId = Integer.valueOf(orgIdStr);
                                        }
                                        beisenDepartmentDto.setOrgId(orgId);
                                        beisenDepartmentDto.setName(itemObject.getString("name"));
                                        beisenDepartmentDto.setCode(itemObject.getString("code"));
                                        beisenDepartmentDto.setAbbreviation(itemObject.getString("abbreviation"));
                                        beisenDepartmentDto.setParentOriginalId(itemObject.getString("parentOriginalId"));
                                        beisenDepartmentDto.setOriginalId(itemObject.getString("originalId"));
                                        beisenDepartmentDto.setOrderId(itemObject.getString("orderId"));
                                        beisenDepartmentDto.setStatus(itemObject.getString("status"));
                                        beisenDepartmentDto.setIsDelete(itemObject.getString("isDelete"));
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return beisenDepartmentDto;
    }

    /**
     * GETs the department path with the original id URL-encoded as UTF-8 and a Bearer token. A
     * non-200 status returns an empty string, and that response body is not read.
     */
    public String queryDeptDataByOriginalId(String token, String originalId) {
        String bodyData = "";
        OkHttpClient client = new OkHttpClient().newBuilder().build();
        try {
            Request request = new Request.Builder().url(Constants.beishenHost + Constants.deppartmentUrl + "?originalId=" + URLEncoder.encode(String.valueOf(originalId), "UTF-8")).method("GET", null).addHeader("Authorization", "Bearer " + token).build();
            Response response = client.newCall(request).execute();
            int code = response.code();
            log.error("code:{}", code);
            if (code == 200) {
                bodyData = response.body().string();
            }
            // Logged after the status branch, so it prints an empty value for non-200 responses.
            log.error("bodyData:{}", bodyData);
            return bodyData;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
