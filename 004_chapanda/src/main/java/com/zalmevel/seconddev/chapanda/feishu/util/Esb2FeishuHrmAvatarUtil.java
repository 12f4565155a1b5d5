/*
 * Updates a user's profile picture in two steps. esb2FeishuUploadImageUtil.uploadImage first turns
 * the avatar id into an image key. doHttpPostByToken then sends that key for the user named by
 * open_id. syncHrmAvatarByEmployee returns both the key and the avatar_origin the service reports
 * back, and it asks for a token only after the upload has produced a non-blank key.
 */
package com.zalmevel.seconddev.chapanda.feishu.util;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.seconddev.chapanda.feishu.constant.Constants;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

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

/**
 * 更新飞书用户头像通用类
 *
 */
@Component
public class Esb2FeishuHrmAvatarUtil {

    // 日志
    private static final Logger log = LoggerFactory.getLogger(Esb2FeishuHrmAvatarUtil.class);

    /**
     * Must yield a key before any profile call is made; a blank key ends the sync with no request
     * sent.
     */
    @Autowired
    Esb2FeishuUploadImageUtil esb2FeishuUploadImageUtil;

    @Autowired
    Esb2FeishuTokenUtil esb2FeishuTokenUtil;

    /**
     * 根据人员open_id同步人员头像
     *
     * @param open_id
     * @param avatar
     * @return
     */
    public Map<String, Object> syncHrmAvatarByEmployee(String open_id, Long avatar){
        // Both avatarOrigin and avatarKey are always put in the map. avatarOrigin stays "" unless
        // the reply has code "0" and data.user.avatar.avatar_origin. avatarKey is returned even
        // when the update fails, so only avatarOrigin shows that the profile took the picture. An
        // I/O failure in the update propagates as RuntimeException.
        Map<String, Object> dataMap = new HashMap<>();
        String avatarKey = esb2FeishuUploadImageUtil.uploadImage(avatar);
        log.error("avatarKeyr:{}", avatarKey);
        String avatar_origin = "";
        if (StringUtils.isNotBlank(avatarKey)){
            // 获取工号服务token
            String token = esb2FeishuTokenUtil.getToken();
            log.error("token obtained:{}", StringUtils.isNotBlank(token));
            if (StringUtils.isNotBlank(token)){
                // patch请求并获取响应结果
                String message = doHttpPostByToken(avatarKey, open_id, token);
                if (StringUtils.isNotBlank(message)){
                    JSONObject returnData = JSONObject.parseObject(message);
                    if (returnData.containsKey("code")){
                        String code = returnData.getString("code");
                        if ("0".equals(code)){
                            JSONObject dataJson = returnData.getJSONObject("data");
                            if (dataJson.containsKey("user")){
                                JSONObject userJson = dataJson.getJSONObject("user");
                                log.error("userJson:{}", userJson.toJSONString());
                                if (userJson.containsKey("avatar")){
                                    JSONObject avatarJson = userJson.getJSONObject("avatar");
                                    if (avatarJson.containsKey("avatar_origin")){
                                        avatar_origin = avatarJson.getString("avatar_origin");
                                        log.error("avatar_origin:{}", avatar_origin);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        dataMap.put("avatarOrigin", avatar_origin);
        dataMap.put("avatarKey", avatarKey);
        return dataMap;
    }

    /**
     *  修改用户头像
     *
     * @param avatar_key
     * @param open_id
     * @param token
     * @return
     */
    public String doHttpPostByToken(String avatar_key, String open_id, String token) {
        // 响应消息
        String msg = "";
        log.error("avatar_key:{}", avatar_key);
        // 连接对象
        OkHttpClient client = new OkHttpClient().newBuilder()
                .build();
        // 请求体对象
        MediaType mediaType = MediaType.parse("application/json");
        // The body carries avatar_key alone, e.g. {"avatar_key":"k"}.
        JSONObject bodyData = new JSONObject();
        bodyData.put("avatar_key", avatar_key);
        RequestBody body = RequestBody.create(mediaType, bodyData.toJSONString());
        log.error("update-avatar:{}", bodyData.toJSONString());
        // 请求对象
        Request request = null;
        // The user is named in the path, and user_id_type=open_id marks that id as an open_id. The
        // verb is PATCH, the status is only logged, and the body is returned whatever the status.
        try {
            request = new Request.Builder()
                    .url(Constants.feishuHost + Constants.profileUrl + "/"+open_id+"?user_id_type=open_id")
                    .method("PATCH", body)
                    .addHeader("Authorization", "Bearer " + token)
                    .addHeader("Content-Type", "application/json")
                    .build();
            // 响应对象
            Response response = client.newCall(request).execute();
            // 响应状态码
            int code = response.code();
            log.error("code:{}", code);
            // 响应消息
            msg = response.body().string();
            log.error("msg:" + msg);
        } catch (IOException e) {
            log.error("e:" + e);
            throw new RuntimeException(e);
        }
        return msg;
    }
}
