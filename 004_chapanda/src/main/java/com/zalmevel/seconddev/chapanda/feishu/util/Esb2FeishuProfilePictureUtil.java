/*
 * Pushes employee avatars from HR rows to Feishu user profiles. The three public sync methods get
 * their rows from different sources: a full DAO query, a DAO query by a day count, or a list from
 * the caller. Each then runs the same steps per row: resolve the Feishu open_id, upload the first
 * positive image id among p1, p2 and p3 to get an avatar key, fetch a token, and call
 * doHttpPostByToken to PATCH the profile. Each returns a map with the row count under "total" and
 * the number of responses whose code is "0" under "success".
 */
package com.zalmevel.seconddev.chapanda.feishu.util;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.file.ud.api.FileDownloadService;
import com.zalmevel.seconddev.chapanda.feishu.constant.Constants;
import com.zalmevel.seconddev.chapanda.feishu.dao.HrmUserAvatarDao;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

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
 * Spring bean whose collaborators are field-injected; it keeps no state between calls, because
 * each sync method holds its own success counter as a local.
 */
@Component
public class Esb2FeishuProfilePictureUtil {

    private static final Logger log = LoggerFactory.getLogger(Esb2FeishuProfilePictureUtil.class);

    @Autowired
    Esb2FeishuUploadImageUtil esb2FeishuUploadImageUtil;

    @Autowired
    HrmUserAvatarDao hrmUserAvatarDao;

    @Autowired
    Esb2FeishuTokenUtil esb2FeishuTokenUtil;

    @Autowired
    Esb2FeishuOpenIdUtil esb2FeishuOpenIdUtil;

    @Autowired
    private FileDownloadService fileDownloadService;

    /**
     * Syncs every row returned by queryHrmAvatarList. An exception from any step leaves both the
     * loop and the method, so that run returns no counts; examples are a non-numeric p column or a
     * network failure in doHttpPostByToken.
     */
    public Map<String,Object> syncHrmAvatarByFull() {
        List<Map<String,Object>> avatarList = hrmUserAvatarDao.queryHrmAvatarList();
        log.error("avatarList:{}",avatarList.size());
        Map<String,Object> messageMap = new HashMap<>();
        int successTotal = 0;
        for(int i=0;i<avatarList.size();i++){
            Map<String,Object> avatarMap = avatarList.get(i);
            // A missing column is read as an empty string, so the mobile lookup below runs when
            // open_id is missing, empty or whitespace.
            String open_id = Objects.toString(avatarMap.get("open_id"), "");
            String mobile = Objects.toString(avatarMap.get("mobile"), "");
            log.error("open_id1:{}",open_id);
            log.error("mobile:{}",mobile);
            if(StringUtils.isBlank(open_id) && StringUtils.isNotBlank(mobile)){
                // Fallback when the row has no open_id: the mobile is looked up and the entry for
                // that mobile is taken from the result. If there is no entry, String.valueOf turns
                // the null into the text "null", which is non-blank and is used as the open_id in
                // the PATCH URL.
                open_id = String.valueOf(esb2FeishuOpenIdUtil.queryFeishuOpenIdByMobiles(mobile).get(mobile));
            }
            log.error("open_id2:{}",open_id);
            // Each p column goes through String.valueOf before parsing, so a null value becomes
            // "null" and Long.valueOf throws NumberFormatException. Every row therefore needs all
            // three columns as numbers, with 0 or less meaning that slot has no image.
            Long p1 = Long.valueOf(String.valueOf(avatarMap.get("p1")));
            Long p2 = Long.valueOf(String.valueOf(avatarMap.get("p2")));
            Long p3 = Long.valueOf(String.valueOf(avatarMap.get("p3")));
            log.error("p1:{}",p1);
            log.error("p2:{}",p2);
            log.error("open_id:{}",open_id);
            String avatarKey = "";
            // Only one image is uploaded, chosen in the order p1, then p2, then p3. For p1=0,
            // p2=57, p3=88, the id 57 is uploaded and p3 is ignored. With all three at 0 or below,
            // avatarKey stays empty and the row is skipped without any request.
            if(p1>0){
                avatarKey = esb2FeishuUploadImageUtil.uploadImage(p1);
            }else if(p2>0){
                avatarKey = esb2FeishuUploadImageUtil.uploadImage(p2);
            }else if(p3>0){
                avatarKey = esb2FeishuUploadImageUtil.uploadImage(p3);
            }
            log.error("avatarKeyr:{}",avatarKey);
            if(StringUtils.isNotBlank(avatarKey)){
                // A token is fetched separately for every row that has an avatar key; a blank
                // token skips the row without counting it.
                String token = esb2FeishuTokenUtil.getToken();
                log.error("token obtained:"+StringUtils.isNotBlank(token));
                if(StringUtils.isNotBlank(token)) {
                    String message = doHttpPostByToken(avatarKey, open_id, token);
                    if(StringUtils.isNotBlank(message)){
                        JSONObject returnData = JSONObject.parseObject(message);
                        // Success is judged only by the JSON code field read as a string, so a
                        // numeric 0 in the response counts. The HTTP status plays no part, and a
                        // non-zero or absent code just leaves the row uncounted.
                        if(returnData.containsKey("code")){
                            String code = returnData.getString("code");
                            if("0".equals(code)){
                                successTotal++;
                                JSONObject dataJson = returnData.getJSONObject("data");
                                if(dataJson.containsKey("user")){
                                    JSONObject userJson = dataJson.getJSONObject("user");
                                    log.error("userJson:{}",userJson.toJSONString());
                                }
                            }
                        }

                    }
                }
            }
        }
        // total is the number of rows read, including rows skipped for a missing key, token or
        // non-zero code, so total minus success is the number of rows not updated.
        messageMap.put("total",avatarList.size());
        messageMap.put("success",successTotal);
        return messageMap;
    }

    /**
     * Sends one PATCH to the profile endpoint for open_id with the body {"avatar_key": ...} and
     * the token as a Bearer header. It returns the raw response body whatever the HTTP status. An
     * IOException is logged and rethrown as a RuntimeException, which ends the calling sync loop.
     */
    public String doHttpPostByToken(String avatar_key,String open_id,String token){
        String msg = "";
        log.error("avatar_key:{}",avatar_key);
        // A new client is built for every call, so rows do not share a connection pool.
        okhttp3.OkHttpClient client = new OkHttpClient().newBuilder()
                .build();
        MediaType mediaType = MediaType.parse("application/json");
        JSONObject bodyData = new JSONObject();
        bodyData.put("avatar_key",avatar_key);
        RequestBody body = RequestBody.create(mediaType, bodyData.toJSONString());
        log.error("update-avatar:{}",bodyData.toJSONString());
        try {
            Request request = new Request.Builder()
                    .url(Constants.feishuHost+Constants.profileUrl+"/"+open_id+"?user_id_type=open_id")
                    .method("PATCH", body)
                    .addHeader("Authorization", "Bearer " + token)
                    .addHeader("Content-Type", "application/json")
                    .build();
            Response response = client.newCall(request).execute();
            int code = response.code();
            log.error("code:{}",code);
            msg = response.body().string();
            log.error("msg:"+msg);
            return msg;
        }catch (IOException e){
            log.error("e:"+e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Runs the same per-row steps as syncHrmAvatarByFull, but the rows come from
     * queryHrmAvatarByDate with days passed straight through; that DAO query decides how days
     * selects rows.
     */
    public Map<String,Object> syncHrmAvatarByDate(int days) {
        List<Map<String,Object>> avatarList = hrmUserAvatarDao.queryHrmAvatarByDate(days);
        log.error("avatarList:{}",avatarList.size());
        Map<String,Object> messageMap = new HashMap<>();
        int successTotal = 0;
        for(int i=0;i<avatarList.size();i++){
            Map<String,Object> avatarMap = avatarList.get(i);
            String open_id = Objects.toString(avatarMap.get("open_id"), "");
            log.error("open_id1:{}",open_id);
            String mobile = Objects.toString(avatarMap.get("mobile"), "");
            log.error("mobile:{}",mobile);
            if(StringUtils.isBlank(open_id) && StringUtils.isNotBlank(mobile)){
                open_id = String.valueOf(esb2FeishuOpenIdUtil.queryFeishuOpenIdByMobiles(mobile).get(mobile));
            }
            log.error("open_id2:{}",open_id);
            Long p1 = Long.valueOf(String.valueOf(avatarMap.get("p1")));
            Long p2 = Long.valueOf(String.valueOf(avatarMap.get("p2")));
            Long p3 = Long.valueOf(String.valueOf(avatarMap.get("p3")));
            log.error("p1:{}",p1);
            log.error("p2:{}",p2);
            log.error("open_id:{}",open_id);
            String avatarKey = "";
            if(p1>0){
                avatarKey = esb2FeishuUploadImageUtil.uploadImage(p1);
            }else if(p2>0){
                avatarKey = esb2FeishuUploadImageUtil.uploadImage(p2);
            }else if(p3>0){
                avatarKey = esb2FeishuUploadImageUtil.uploadImage(p3);
            }
            log.error("avatarKeyr:{}",avatarKey);
            if(StringUtils.isNotBlank(avatarKey)) {
                String token = esb2FeishuTokenUtil.getToken();
                log.error("token obtained:"+StringUtils.isNotBlank(token));
                if(StringUtils.isNotBlank(token)) {
                    String message = doHttpPostByToken(avatarKey, open_id, token);
                    if(StringUtils.isNotBlank(message)){
                        JSONObject returnData = JSONObject.parseObject(message);
                        if(returnData.containsKey("code")){
                            String code = returnData.getString("code");
                            if("0".equals(code)){
                                successTotal++;
                                JSONObject dataJson = returnData.getJSONObject("data");
                                if(dataJson.containsKey("user")){
                                    JSONObject userJson = dataJson.getJSONObject("user");
                                    log.error("userJson:{}",userJson.toJSONString());
                                }
                            }
                        }
                    }
                }
            }
        }
        messageMap.put("total",avatarList.size());
        messageMap.put("success",successTotal);
        return messageMap;
    }

    /**
     * Runs the per-row steps on a list supplied by the caller. Each map must carry the keys
     * open_id, mobile, p1, p2 and p3 in the same shape as the DAO rows. An empty list returns
     * total 0 and success 0 without sending any request.
     */
    public Map<String,Object> syncHrmAvatarByAvatarList(List<Map<String,Object>> avatarList) {
        log.error("avatarList:{}",avatarList.size());
        Map<String,Object> messageMap = new HashMap<>();
        int successTotal = 0;
        for(int i=0;i<avatarList.size();i++){
            Map<String,Object> avatarMap = avatarList.get(i);
            String open_id = Objects.toString(avatarMap.get("open_id"), "");
            log.error("open_id1:{}",open_id);
            String mobile = Objects.toString(avatarMap.get("mobile"), "");
            log.error("mobile:{}",mobile);
            if(StringUtils.isBlank(open_id) && StringUtils.isNotBlank(mobile)){
                open_id = String.valueOf(esb2FeishuOpenIdUtil.queryFeishuOpenIdByMobiles(mobile).get(mobile));
            }
            log.error("open_id2:{}",open_id);
            Long p1 = Long.valueOf(String.valueOf(avatarMap.get("p1")));
            Long p2 = Long.valueOf(String.valueOf(avatarMap.get("p2")));
            Long p3 = Long.valueOf(String.valueOf(avatarMap.get("p3")));
            log.error("p1:{}",p1);
            log.error("p2:{}",p2);
            log.error("open_id:{}",open_id);
            String avatarKey = "";
            if(p1>0){
                avatarKey = esb2FeishuUploadImageUtil.uploadImage(p1);
            }else if(p2>0){
                avatarKey = esb2FeishuUploadImageUtil.uploadImage(p2);
            }else if(p3>0){
                avatarKey = esb2FeishuUploadImageUtil.uploadImage(p3);
            }
            log.error("avatarKeyr:{}",avatarKey);
            if(StringUtils.isNotBlank(avatarKey)) {
                String token = esb2FeishuTokenUtil.getToken();
                log.error("token obtained:"+StringUtils.isNotBlank(token));
                if(StringUtils.isNotBlank(token)) {
                    String message = doHttpPostByToken(avatarKey, open_id, token);
                    if(StringUtils.isNotBlank(message)){
                        JSONObject returnData = JSONObject.parseObject(message);
                        if(returnData.containsKey("code")){
                            String code = returnData.getString("code");
                            if("0".equals(code)){
                                successTotal++;
                                JSONObject dataJson = returnData.getJSONObject("data");
                                if(dataJson.containsKey("user")){
                                    JSONObject userJson = dataJson.getJSONObject("user");
                                    log.error("userJson:{}",userJson.toJSONString());
                                }
                            }
                        }
                    }
                }
            }
        }
        messageMap.put("total",avatarList.size());
        messageMap.put("success",successTotal);
        return messageMap;
    }
}
