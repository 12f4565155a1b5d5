/*
 * Creates and deletes blacklist entries on the remote service at Constants.beishenHost. Every
 * method takes a caller-supplied bearer token, builds a new OkHttpClient, and sends JSON. The two
 * create methods post to the same createBlackListUrl with different fields inside a "data"
 * wrapper. They return the new "objectId" only when both the HTTP status is 200 and the body's
 * "code" is "200", and "" otherwise. The delete method returns the raw response body. In all three
 * methods an IOException is rethrown, wrapped in RuntimeException.
 */
package com.zalmevel.seconddev.chapanda.beisen.util;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.seconddev.chapanda.beisen.constant.Constants;

import java.io.IOException;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class BlackList2BeiSenUtil {
    private static final Logger log = LoggerFactory.getLogger(BlackList2BeiSenUtil.class);
    /**
     * Adds a person to the blacklist by name and email rather than by user ID, and returns the
     * created objectId or "".
     */
    public String createBlackList4NonSystem(String token, String name, String staffEmail, String blackAddReason, String blackStaffDesc) {
        log.error("createBlackList4NonSystem");
        String objectId = "";
        JSONObject bodyJson = new JSONObject();
        JSONObject dataJson = new JSONObject();
        dataJson.put("name", name);
        dataJson.put("staffEmail", staffEmail);
        dataJson.put("blackAddReason", blackAddReason);
        dataJson.put("blackStaffDesc", blackStaffDesc);
        // The fields are nested under "data", giving
        // {"data":{"name":…,"staffEmail":…,"blackAddReason":…,"blackStaffDesc":…}}.
        bodyJson.put("data", dataJson);
        log.error("bodyJson:{}", bodyJson.toJSONString());
        OkHttpClient client = new OkHttpClient().newBuilder()
                .build();
        MediaType mediaType = MediaType.parse("application/json");
        RequestBody body = RequestBody.create(mediaType, bodyJson.toJSONString());

        try {
            Request request = new Request.Builder()
                    .url(Constants.beishenHost + Constants.createBlackListUrl)
                    .method("POST", body)
                    .addHeader("Authorization", "Bearer " + token)
                    .addHeader("Content-Type", "application/json")
                    .build();
            Response response = client.newCall(request).execute();
            int code = response.code();
            String msg = response.body().string();
            log.error("msg:{}", msg);
            log.error("code:{}", code);
            // Both the transport status and the body's own "code" must be 200; for example
            // {"code":"200","data":{"objectId":"abc"}} yields "abc".
            if (code == 200) {
                if (StringUtils.isNotBlank(msg)) {
                    JSONObject bodyData = JSONObject.parseObject(msg);
                    if (bodyData.containsKey("code")) {
                        String dataCode = bodyData.getString("code");
                        if("200".equals(dataCode)) {
                            JSONObject dataObject = bodyData.getJSONObject("data");
                            if(dataObject.containsKey("objectId")) {
                                objectId = dataObject.getString("objectId");
                            }
                        }
                    }
                }
            } else {
                // On a non-200 status the body is logged for diagnosis, and objectId stays "".
                log.error("msg:" + msg);
            }
        } catch (IOException e) {
            // Network failures surface to the caller as an unchecked exception instead of an empty
            // result.
            throw new RuntimeException(e);
        }
        log.error("objectId:{}", objectId);
        return objectId;
    }



    /**
     * Same endpoint and response handling as createBlackList4NonSystem, but the person is
     * identified by userID and a last working date.
     */
    public String createBlackList4ResignUser(String token, String userID, String lastWorkDate, String blackAddReason, String blackStaffDesc) {
        log.error("createBlackList4ResignUser");
        String objectId = "";
        JSONObject bodyJson = new JSONObject();
        JSONObject dataJson = new JSONObject();
        dataJson.put("userID", userID);
        // blackListSource is always sent as the fixed string "1" by this method;
        // createBlackList4NonSystem sends no such field.
        dataJson.put("blackListSource", "1");
        dataJson.put("lastWorkDate", lastWorkDate);
        dataJson.put("blackAddReason", blackAddReason);
        dataJson.put("blackStaffDesc", blackStaffDesc);
        bodyJson.put("data", dataJson);
        OkHttpClient client = new OkHttpClient().newBuilder()
                .build();
        MediaType mediaType = MediaType.parse("application/json");
        RequestBody body = RequestBody.create(mediaType, bodyJson.toJSONString());
        try {
            Request request = new Request.Builder()
                    .url(Constants.beishenHost + Constants.createBlackListUrl)
                    .method("POST", body)
                    .addHeader("Authorization", "Bearer " + token)
                    .addHeader("Content-Type", "application/json")
                    .build();
            Response response = client.newCall(request).execute();
            int code = response.code();
            String msg = response.body().string();
            // This path prints the status to standard output rather than to the logger.
            System.out.println("code:" + code);
            if (code == 200) {
                if(StringUtils.isNotBlank(msg)) {
                    JSONObject bodyData = JSONObject.parseObject(msg);
                    if (bodyData.containsKey("code")) {
                        String dataCode = bodyData.getString("code");
                        if("200".equals(dataCode)) {
                            JSONObject dataObject = bodyData.getJSONObject("data");
                            if(dataObject.containsKey("objectId")) {
                                objectId = dataObject.getString("objectId");
                            }
                        }
                    }
                }
            } else {
                log.error("msg:" + msg);
            }

        } catch (IOException e) {
            throw new RuntimeException(e);
        }

        return objectId;
    }

    /**
     * Removes several blacklist entries in one request; it returns the response body text on HTTP
     * 200, and "" for any other status.
     */
    public String batchDeleteBlackList(String token, List<String> idList) {
        String msg = "";
        JSONObject bodyJson = new JSONObject();
        // The IDs go under the key "Ids" with that capitalisation, for example
        // {"Ids":["a1","b2"]}; an empty list still sends a request with [].
        bodyJson.put("Ids", idList);
        OkHttpClient client = new OkHttpClient().newBuilder()
                .build();
        MediaType mediaType = MediaType.parse("application/json");
        RequestBody body = RequestBody.create(mediaType, bodyJson.toJSONString());

        try {
            Request request = new Request.Builder()
                    .url(Constants.beishenHost + Constants.deleteBlackListUrl)
                    .method("DELETE", body)
                    .addHeader("Authorization", "Bearer " + token)
                    .addHeader("Content-Type", "application/json")
                    .build();
            Response response = client.newCall(request).execute();
            int code = response.code();
            if (code == 200) {
                msg = response.body().string();
            }
            // Logged on every completed call, so a non-200 reply shows up as an empty "msg:".
            log.error("msg:" + msg);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }

        return msg;
    }
}
