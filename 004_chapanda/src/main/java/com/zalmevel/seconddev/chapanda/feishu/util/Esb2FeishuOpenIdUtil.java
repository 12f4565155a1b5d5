/*
 * Resolves an HR employee to the ids a remote directory knows them by: open_id, user_id and
 * union_id. queryFeishuOpenId always goes remote, using the employee's mobile from hrmCommonUtil.
 * queryFeishuUserId and queryFeishuUnionId try hrmQueryOpenIdDao first and go remote only when it
 * returns blank. Each remote lookup takes a token, posts a one-element list through its own
 * private helper and folds the reply's user_list into a map. The employee-id methods catch every
 * exception and return a string, while the map-returning lookups let errors through.
 */
package com.zalmevel.seconddev.chapanda.feishu.util;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.hrm.util.HrmCommonUtil;
import com.zalmevel.seconddev.chapanda.feishu.constant.Constants;
import com.zalmevel.seconddev.chapanda.feishu.dao.HrmQueryOpenIdDao;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.io.IOException;
import java.util.ArrayList;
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
 * 查询飞书userId／open_id／union_id通用类
 *
 */
@Component
public class Esb2FeishuOpenIdUtil {

    // 日志
    private static final Logger log = LoggerFactory.getLogger(Esb2FeishuOpenIdUtil.class);

    /**
     * Each remote lookup asks it for a token per call and returns an empty map when the token is
     * blank.
     */
    @Autowired
    Esb2FeishuTokenUtil esb2FeishuTokenUtil;

    /**
     * The local store is checked first for user_id and union_id; a non-blank answer is returned
     * with no remote call.
     */
    @Autowired
    HrmQueryOpenIdDao hrmQueryOpenIdDao;

    /**
     * Used only to turn the employee id string into a Long before the check for a value above 0.
     */
    @Autowired
    CommonUtil commonUtil;

    /**
     * Supplies the SimpleEmployee whose mobile drives every remote lookup by employee id.
     */
    @Autowired
    private HrmCommonUtil hrmCommonUtil;

    /**
     * 根据人员id查询飞书人员open_id
     *
     * @param employeeid
     * @return
     */
    public String queryFeishuOpenId(String employeeid){
        // Returns "" for a blank or non-positive id, a blank mobile, no match, or any exception
        // caught and logged below, so callers cannot tell these cases apart.
        String openId = "";
        try{
            if(StringUtils.isNotBlank(employeeid)){
                Long employeeId = commonUtil.convertStringToLong(employeeid);
                if (employeeId > 0){
                    SimpleEmployee userEmployee = hrmCommonUtil.getSimpleEmployee(employeeId);
                    String userMobile = userEmployee.getMobile();
                    log.error("userMobile:{}", userMobile);
                    if(StringUtils.isNotBlank(userMobile)){
                        Map<String, Object> creatorMap = queryFeishuOpenIdByMobiles(userMobile);
                        // A missing map entry becomes "", so callers see "" when the lookup
                        // found nothing.
                        openId = Objects.toString(creatorMap.get(userMobile), "");
                    }
                }
            }
        }catch (Exception e){
            log.error("e:{}", e);
        }
        return openId;
    }

    /**
     * 根据手机号查询飞书人员open_id
     *
     * @param mobile
     * @return
     */
    public Map<String, Object> queryFeishuOpenIdByMobiles(String mobile){
        // Holds at most one key, the mobile passed in, because only that mobile is sent and every
        // result entry is stored under it.
        Map<String, Object> userMap = new HashMap<>();
        String searchType = "mobiles";
        // 获取服务token
        String token = esb2FeishuTokenUtil.getToken();
        if (StringUtils.isNotBlank(token)){
            List<String> mobiles = new ArrayList<>();
            mobiles.add(mobile);
            // post请求并获取响应结果
            String message = doHttpPost4FeishuOpenId(mobiles, searchType, token);
            if (StringUtils.isNotBlank(message)){
                JSONObject returnData = JSONObject.parseObject(message);
                if (returnData.containsKey("code")){
                    String code = returnData.getString("code");
                    // Only code "0" fills the map; any other code, a blank body or a blank token
                    // returns an empty map, which the employee-id callers turn into "".
                    if ("0".equals(code)){
                        JSONObject dataJson = returnData.getJSONObject("data");
                        JSONArray userList = dataJson.getJSONArray("user_list");
                        // Entries are stored under the request mobile, not a mobile read from the
                        // reply, so with several entries the last one wins; an entry without
                        // user_id stores "" instead of being skipped.
                        for (int i = 0; i < userList.size(); i++) {
                            JSONObject userJson = userList.getJSONObject(i);
                            String user_id = "";
                            if (userJson.containsKey("user_id")){
                                user_id = userJson.getString("user_id");
                            }
                            userMap.put(mobile, user_id);
                        }
                    }
                }
            }
        }
        return userMap;
    }

    /**
     * 根据邮箱查询飞书人员open_id
     *
     * @param calendar_id
     * @param event_id
     * @param email
     * @return
     */
    public Map<String, Object> queryFeishuOpenIdByEmails(String email, String calendar_id, String event_id){
        log.error("queryFeishuOpenIdByEmails start");
        String searchType = "emails";
        // Keyed by each result's mobile field, not by the email, so a caller needs the user's
        // mobile to read it. An entry with no mobile lands under a null key, and two entries with
        // the same mobile keep the later user_id.
        Map<String, Object> userMap = new HashMap<>();
        // 获取服务token
        String token = esb2FeishuTokenUtil.getToken();
        log.error("token obtained:{}", StringUtils.isNotBlank(token));
        if (StringUtils.isNotBlank(token)){
            List<String> emails = new ArrayList<>();
            emails.add(email);
            // post请求并获取响应结果
            String message = doHttpPost4FeishuOpenId(emails, searchType, token);
            if (StringUtils.isNotBlank(message)){
                JSONObject returnData = JSONObject.parseObject(message);
                if (returnData.containsKey("code")){
                    String code = returnData.getString("code");
                    if ("0".equals(code)){
                        JSONObject dataJson = returnData.getJSONObject("data");
                        JSONArray userList = dataJson.getJSONArray("user_list");
                        for (int i = 0; i < userList.size(); i++) {
                            JSONObject userJson = userList.getJSONObject(i);
                            String user_mobile = userJson.getString("mobile");
                            // A missing user_id is stored as null here, whereas the mobile lookups
                            // store "".
                            String user_id = userJson.getString("user_id");
                            userMap.put(user_mobile, user_id);
                        }
                    }
                }
            }
        }
        return userMap;
    }

    /**
     * post请求并获取响应结果
     *
     * @param dataList
     * @param searchType
     * @param token
     * @return
     */
    private String doHttpPost4FeishuOpenId(List<String> dataList, String searchType, String token) {
        // 响应消息
        String msg = "";
        // 连接对象
        OkHttpClient client = new OkHttpClient().newBuilder()
                .build();
        // 请求体对象
        MediaType mediaType = MediaType.parse("application/json");
        // Copies the list into an array, which fastjson writes as a JSON array under the
        // searchType key, giving bodies such as {"mobiles":[m]} or {"emails":[e]}.
        String[] dataArray = new String[dataList.size()];
        for (int i = 0; i < dataList.size(); i++) {
            dataArray[i] = dataList.get(i);
        }
        JSONObject bodyData = new JSONObject();
        bodyData.put(searchType, dataArray);
        RequestBody body = RequestBody.create(mediaType, bodyData.toJSONString());
        // 请求对象
        Request request = null;
        try {
            // The status is only logged, and a non-2xx reply still returns its body, leaving the
            // decision to the JSON code check. The IOException is rethrown unchecked, and the
            // ByMobiles and ByEmails methods do not catch it, so it reaches their callers.
            request = new Request.Builder()
                    .url(Constants.feishuHost + Constants.openIdUrl)
                    .method("POST", body)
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

    /**
     * 根据人员id查询飞书人员userId
     *
     * @param employeeid
     * @return
     */
    public String queryFeishuUserId(String employeeid){
        log.error("employeeid:{}", employeeid);
        // Starts from the value stored in the DAO; the remote path runs only when that value is
        // blank, so any non-blank stored id is returned without a remote check.
        String userId = "";
        try{
            if(StringUtils.isNotBlank(employeeid)){
                userId = hrmQueryOpenIdDao.queryFeishuUserId(employeeid);
                log.error("userId:{}", userId);
                // The fallback goes from employee id to mobile to a remote user_id lookup; an id
                // not above 0 or a blank mobile ends it with the DAO's blank value.
                if (StringUtils.isBlank(userId)){
                    Long employeeId = commonUtil.convertStringToLong(employeeid);
                    if(employeeId > 0){
                        SimpleEmployee creatorEmployee = hrmCommonUtil.getSimpleEmployee(employeeId);
                        String creatorMobile = creatorEmployee.getMobile();
                        if (StringUtils.isNotBlank(creatorMobile)){
                            Map<String, Object> creatorMap = queryFeishuUserIdByMobiles(creatorMobile);
                            // A mobile with no match yields "", and that value is returned
                            // as is.
                            userId = Objects.toString(creatorMap.get(creatorMobile), "");
                            log.error("userId2:{}", userId);
                        }
                    }
                }
            }
        }catch (Exception e){
            // Any exception, whether from the DAO, the HR lookup or the HTTP call, is logged, and
            // the method returns whatever userId last held, which may be the DAO's blank value.
            log.error("e:{}", e);
        }
        return userId;
    }

    /**
     * 根据手机号查询飞书人员userId
     *
     * @param mobile
     * @return
     */
    public Map<String, Object> queryFeishuUserIdByMobiles(String mobile){
        // Same steps as queryFeishuOpenIdByMobiles but posts through doHttpPost4FeishuUserId; each
        // entry's user_id goes under the request mobile, with the last entry winning.
        Map<String, Object> userMap = new HashMap<>();
        String searchType = "mobiles";
        // 获取服务token
        String token = esb2FeishuTokenUtil.getToken();
        if (StringUtils.isNotBlank(token)){
            List<String> mobiles = new ArrayList<>();
            mobiles.add(mobile);
            // post请求并获取响应结果
            String message = doHttpPost4FeishuUserId(mobiles, searchType, token);
            if (StringUtils.isNotBlank(message)){
                JSONObject returnData = JSONObject.parseObject(message);
                if (returnData.containsKey("code")){
                    String code = returnData.getString("code");
                    if ("0".equals(code)){
                        JSONObject dataJson = returnData.getJSONObject("data");
                        JSONArray userList = dataJson.getJSONArray("user_list");
                        for (int i = 0; i < userList.size(); i++) {
                            JSONObject userJson = userList.getJSONObject(i);
                            String user_id = "";
                            if (userJson.containsKey("user_id")){
                                user_id = userJson.getString("user_id");
                            }
                            userMap.put(mobile, user_id);
                        }
                    }
                }
            }
        }
        return userMap;
    }

    /**
     * post请求并获取响应结果
     *
     * @param dataList
     * @param searchType
     * @param token
     * @return
     */
    private String doHttpPost4FeishuUserId(List<String> dataList, String searchType, String token) {
        // 响应消息
        String msg = "";
        // 连接对象
        OkHttpClient client = new OkHttpClient().newBuilder()
                .build();
        // 请求体对象
        MediaType mediaType = MediaType.parse("application/json");
        // Builds the same body as doHttpPost4FeishuOpenId; only the target, Constants.userIdUrl,
        // differs.
        String[] dataArray = new String[dataList.size()];
        for (int i = 0; i < dataList.size(); i++) {
            dataArray[i] = dataList.get(i);
        }
        JSONObject bodyData = new JSONObject();
        bodyData.put(searchType, dataArray);
        RequestBody body = RequestBody.create(mediaType, bodyData.toJSONString());
        // 请求对象
        Request request = null;
        try {
            request = new Request.Builder()
                    .url(Constants.feishuHost + Constants.userIdUrl)
                    .method("POST", body)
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

    /**
     * 根据人员id查询飞书人员unionid
     *
     * @param employeeid
     * @return
     */
    public String queryFeishuUnionId(String employeeid){
        log.error("employeeid:{}", employeeid);
        // Follows the same DAO-then-mobile order as queryFeishuUserId, with
        // queryFeishuUnionIdByMobiles as the fallback; exceptions are logged and the last assigned
        // value is returned.
        String unionId = "";
        try{
            if(StringUtils.isNotBlank(employeeid)){
                unionId = hrmQueryOpenIdDao.queryFeishuUnionId(employeeid);
                log.error("unionId:{}", unionId);
                if (StringUtils.isBlank(unionId)){
                    Long employeeId = commonUtil.convertStringToLong(employeeid);
                    if(employeeId > 0){
                        SimpleEmployee creatorEmployee = hrmCommonUtil.getSimpleEmployee(employeeId);
                        String creatorMobile = creatorEmployee.getMobile();
                        if (StringUtils.isNotBlank(creatorMobile)){
                            Map<String, Object> creatorMap = queryFeishuUnionIdByMobiles(creatorMobile);
                            // A missing entry becomes "".
                            unionId = Objects.toString(creatorMap.get(creatorMobile), "");
                            log.error("unionId2:{}", unionId);
                        }
                    }
                }
            }
        }catch (Exception e){
            log.error("e:{}", e);
        }
        return unionId;
    }

    /**
     * 根据手机号查询飞书人员unionid
     *
     * @param mobile
     * @return
     */
    public Map<String, Object> queryFeishuUnionIdByMobiles(String mobile){
        // Like the other mobile lookups, reads the user_id field of each user_list entry and
        // stores it under the request mobile, so the map has at most one key.
        Map<String, Object> userMap = new HashMap<>();
        String searchType = "mobiles";
        // 获取服务token
        String token = esb2FeishuTokenUtil.getToken();
        if (StringUtils.isNotBlank(token)){
            List<String> mobiles = new ArrayList<>();
            mobiles.add(mobile);
            // post请求并获取响应结果
            String message = doHttpPost4FeishuUnionId(mobiles, searchType, token);
            if (StringUtils.isNotBlank(message)){
                JSONObject returnData = JSONObject.parseObject(message);
                if (returnData.containsKey("code")){
                    String code = returnData.getString("code");
                    if ("0".equals(code)){
                        JSONObject dataJson = returnData.getJSONObject("data");
                        JSONArray userList = dataJson.getJSONArray("user_list");
                        for (int i = 0; i < userList.size(); i++) {
                            JSONObject userJson = userList.getJSONObject(i);
                            String user_id = "";
                            if (userJson.containsKey("user_id")){
                                user_id = userJson.getString("user_id");
                            }
                            userMap.put(mobile, user_id);
                        }
                    }
                }
            }
        }
        return userMap;
    }

    /**
     * post请求并获取响应结果
     *
     * @param dataList
     * @param searchType
     * @param token
     * @return
     */
    private String doHttpPost4FeishuUnionId(List<String> dataList, String searchType, String token) {
        // 响应消息
        String msg = "";
        // 连接对象
        OkHttpClient client = new OkHttpClient().newBuilder()
                .build();
        // 请求体对象
        MediaType mediaType = MediaType.parse("application/json");
        // Same body as the other two helpers; the request goes to Constants.unionIdUrl, and
        // IOException is rethrown unchecked.
        String[] dataArray = new String[dataList.size()];
        for (int i = 0; i < dataList.size(); i++) {
            dataArray[i] = dataList.get(i);
        }
        JSONObject bodyData = new JSONObject();
        bodyData.put(searchType, dataArray);
        RequestBody body = RequestBody.create(mediaType, bodyData.toJSONString());
        // 请求对象
        Request request = null;
        try {
            request = new Request.Builder()
                    .url(Constants.feishuHost + Constants.unionIdUrl)
                    .method("POST", body)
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
