/*
 * Creates and updates job requirements (用人需求) on the remote HR API at Constants.beishenHost and
 * returns the outcome in an OkHttpDto. The two public builders first fetch a token from the
 * injected Token2BeiSenUtil and return an empty OkHttpDto without sending anything when it is
 * blank. Otherwise they assemble a JSON body from their arguments and pass it to a matching post
 * method. Both post methods send to the same URL with a Bearer header, then copy the HTTP status,
 * the raw body and the API-level code and message into the DTO. Each post builds its own
 * OkHttpClient, so calls share no state beyond the token helper.
 */
package com.zalmevel.seconddev.chapanda.beisen.util;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.seconddev.chapanda.beisen.constant.Constants;
import com.zalmevel.seconddev.chapanda.esign.entity.OkHttpDto;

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

/**
 * @Description 用人需求
 */
@Component
public class JobRequirement2BeisenUtil {
    /**
     * Every diagnostic in this class, including request bodies and responses, is written at error
     * level.
     */
    private static final Logger log = LoggerFactory.getLogger(JobRequirement2BeisenUtil.class);

    /**
     * Filled in by Spring field injection, so the class only works as a Spring bean; an instance
     * made with new has a null helper and the getToken call throws NullPointerException.
     */
    @Autowired
    Token2BeiSenUtil token2BeiSenUtil;

    /**
     * Each int argument uses -1 or any lower value to mean "not set" and is left out of the body,
     * while string arguments are mostly put as given or skipped when blank; the returned DTO is
     * the one filled by doHttpPostCreate, or an empty one when no token was obtained.
     */
    public OkHttpDto sendJobRequirement(int requirementStatus, int requirementType,String requestname, int beisenCreateBy,
                                          String createDate,int requirementCount, String arivalTime,String createByEmail,String dutyUserEmail,
                                        int beisenDepartmentId,int salaryType,int category,String educationInfo,
                                        String workExperience,int kind,boolean isSecrecy,String originalCode,String nlyq,
                                        String zpgw,String zwmc,int beisenDutyUserId,String xqmc,String gzzz,String rzzg,String zxssyf,String jjcd,int gzdd,String xb_value) {
        OkHttpDto okHttpDto = new OkHttpDto();
        //获取北森token
        String token = token2BeiSenUtil.getToken();
        // With a blank token no request is made and the caller gets a DTO with none of its setters
        // called.
        if (StringUtils.isNotBlank(token)){
            JSONObject bodyJson = new JSONObject();
            // The test is greater than -1, so 0 is a real value and is sent; only negatives are
            // omitted.
            if(requirementStatus>-1){
                bodyJson.put("requirementStatus", requirementStatus);//需求状态
            }
            if(requirementType>-1){
                bodyJson.put("requirementType", requirementType);//需求类型
            }
            bodyJson.put("name", xqmc);
            log.error("beisenCreateBy:{}",beisenCreateBy);
            if(beisenCreateBy > -1){
                bodyJson.put("createBy", beisenCreateBy);//创建人关联Id
            }
            // A value already containing "T" is sent unchanged; a date-only value gains a midnight
            // time, so "YYYY-MM-DD" becomes "YYYY-MM-DDT00:00:00". A null createDate or arivalTime
            // throws NullPointerException here, before any request.
            if(!createDate.contains("T")){
                createDate = createDate+"T00:00:00";
            }
            bodyJson.put("createDate", createDate);//创建时间
            if(!arivalTime.contains("T")){
                arivalTime = arivalTime+"T00:00:00";
            }
            bodyJson.put("arivalTime", arivalTime);//到岗时间
            bodyJson.put("dutyUserEmail", dutyUserEmail);//责任人邮件
            bodyJson.put("createByEmail", createByEmail);//创建人邮件
            // The numeric department id wins; orgCode is sent only when that id is negative and
            // originalCode is not blank, and when both are missing neither key is sent.
            if(beisenDepartmentId>-1){
                bodyJson.put("departmentId", beisenDepartmentId);//部门Id
            }else{
                //没有部门Id时传部门编码
                if(StringUtils.isNotBlank(originalCode)){
                    bodyJson.put("orgCode", originalCode);//部门编码
                }
            }

            if(requirementCount>-1){
                bodyJson.put("requirementCount", requirementCount);//需求人数
            }
            if(category>-1){
                bodyJson.put("category", category);//用人类别
            }
            bodyJson.put("educationInfo", educationInfo);//学历
            bodyJson.put("workExperience", workExperience);//工作经验
            if(kind>-1){
                bodyJson.put("kind", kind);//招聘种类
            }
            // Keys come from Constants; blank values are skipped, but the object is attached even
            // when it ends up empty.
            JSONObject customProperties = new JSONObject();
            if(StringUtils.isNotBlank(nlyq)){
                customProperties.put(Constants.nyyqzdm, nlyq);
            }
            if(StringUtils.isNotBlank(zwmc)){
                customProperties.put(Constants.zwzd, zwmc);
            }
            if(StringUtils.isNotBlank(zxssyf)){
                customProperties.put(Constants.zpssyfzd, zxssyf);
            }
            if(StringUtils.isNotBlank(jjcd)){
                customProperties.put(Constants.jjcdzdm, jjcd);
            }
            if(StringUtils.isNotBlank(xb_value)){
                customProperties.put(Constants.xbzdm, xb_value);
            }
            bodyJson.put("customProperties", customProperties);

            log.error("beisenDutyUserId:{}",beisenDutyUserId);
            if(beisenDutyUserId>-1){
                bodyJson.put("dutyUser",beisenDutyUserId);//责任人Id
            }
            if(StringUtils.isNotBlank(gzzz)){
                bodyJson.put("jobDescription", gzzz);
            }
            if(StringUtils.isNotBlank(rzzg)){
                bodyJson.put("qualification", rzzg);
            }
            // Unlike the other int fields, placeCoreHR and isSecrecy are always sent, so a gzdd of
            // -1 goes out as -1.
            bodyJson.put("placeCoreHR", gzdd);
            bodyJson.put("isSecrecy", isSecrecy);//是否保密
            log.error("bodyJson:{}",bodyJson.toJSONString());
            // The DTO from the post replaces the empty one created above.
            okHttpDto = this.doHttpPostCreate(token, bodyJson.toJSONString());
        }
        return okHttpDto;
    }
    /**
     * Posts the prepared body and reads the reply; the result holds responseCode, responseBody,
     * dataCode, dataMsg and a dataJson carrying the new record's id under "dataid".
     */
    public OkHttpDto doHttpPostCreate(String token,String bodyJson) {
        OkHttpDto okHttpDto = new OkHttpDto();
        OkHttpClient client = new OkHttpClient().newBuilder()
                .build();
        MediaType mediaType = MediaType.parse("application/json");
        RequestBody body = RequestBody.create(mediaType, bodyJson);
        try {
            Request request = new Request.Builder()
                    .url(Constants.beishenHost + Constants.jobRequirementUrl)
                    .method("POST", body)
                    .addHeader("Authorization", "Bearer " + token)
                    .addHeader("Content-Type", "application/json")
                    .build();
            Response response = client.newCall(request).execute();
            int code = response.code();
            // Reads the whole response body into a string, which is then used both for storage and
            // for parsing.
            String bodyData = response.body().string();
            log.error("code:{}",code);
            log.error("bodyData:{}",bodyData);
            okHttpDto.setResponseCode(code);
            okHttpDto.setResponseBody(bodyData);

            // These defaults survive when nothing is read: dataCode stays "0" if the status is not
            // 200, the body is blank or it has no "code" key, so a dataCode of 0 means no API code
            // was found.
            String dataCode = "0";
            String dataid = "";
            String msg = "";
            // Traced cases: status 200 with {"code":200,"data":"X"} gives dataCode "200" and
            // dataid "X"; status 200 with code 400 gives the server message and an empty dataid;
            // status 500 with a "message" gives that message and dataCode 0.
            if(code == 200){
                if(StringUtils.isNotBlank(bodyData)){
                    // A body that is not a JSON object makes fastjson throw a runtime
                    // JSONException, which is not an IOException and so passes the catch below.
                    JSONObject dataJson = JSONObject.parseObject(bodyData);
                    if(dataJson.containsKey("code")){
                        dataCode = dataJson.getString("code");
                        if("200".equals(dataCode)){
                            dataid = dataJson.getString("data");
                        }else {
                            msg = dataJson.getString("message");
                        }
                    }
                }
            }else{
                if(StringUtils.isNotBlank(bodyData)){
                    JSONObject dataJson = JSONObject.parseObject(bodyData);
                    if(dataJson.containsKey("message")){
                        msg = dataJson.getString("message");
                    }
                }
            }
            log.error("message:{}",msg);
            log.error("data:{}",dataid);
            log.error("dataCode:{}",Integer.valueOf(dataCode));
            // Integer.valueOf throws NumberFormatException if the server's "code" is not numeric;
            // that is not caught here either.
            okHttpDto.setDataCode(Integer.valueOf(dataCode));
            okHttpDto.setDataMsg(msg);
            // dataid is an empty string whenever creation was not confirmed with code "200".
            JSONObject dataJson = new JSONObject();
            dataJson.put("dataid",dataid);
            okHttpDto.setDataJson(dataJson);
        } catch (IOException e) {
            // On an IOException the DTO keeps only what was set before the failure, for example
            // nothing at all if execute threw.
            log.error("e:{}",e);
        }
        return okHttpDto;
    }
    /**
     * Runs the same status and code branches as doHttpPostCreate against a fixed sample response
     * body and prints the resulting message and id.
     */
    public static void main(String[] args) {
        int code = 200;
        String dataid = "";
        String msg = "";
        String bodyData = "{\"data\":\"00000000-0000-0000-0000-000000000000\",\"code\":400,\"message\":\"requirementType参数必填\\\\r\\\\n未找到Email为 staff@company.example 的员工\"}";
        if(code == 200){
            if(StringUtils.isNotBlank(bodyData)){
                JSONObject dataJson = JSONObject.parseObject(bodyData);
                if(dataJson.containsKey("code")){
                    int dataCode = dataJson.getInteger("code");
                    if("200".equals(dataCode)){
                        dataid = dataJson.getString("data");
                    }else {
                        msg = dataJson.getString("message");
                    }
                }
            }
        }else{
            if(StringUtils.isNotBlank(bodyData)){
                JSONObject dataJson = JSONObject.parseObject(bodyData);
                if(dataJson.containsKey("message")){
                    msg = dataJson.getString("message");
                }
            }
        }
        System.out.println(msg);
        System.out.println(dataid);
    }
    /**
     * Sends fewer fields than sendJobRequirement but adds the requirement id and finishTime. The
     * same -1 and date rules apply, and a null finishTime also throws NullPointerException.
     */
    public OkHttpDto updateJobRequirement(String requirementId,int requirementStatus, int requirementType,String createDate, String arivalTime, String finishTime,String xqmc
                                       ,int beisenCreateBy,String createByEmail,String dutyUserEmail,int beisenDepartmentId,String originalCode,int beisenDutyUserId) {
        // Empty result returned unchanged when no token is obtained.
        OkHttpDto okHttpDto = new OkHttpDto();
        //获取北森token
        String token = token2BeiSenUtil.getToken();
        if (StringUtils.isNotBlank(token)){
            JSONObject bodyJson = new JSONObject();
            // The id is always sent, and the body goes to the same URL as a create.
            bodyJson.put("id", requirementId);//需求Id
            if(requirementStatus>-1){
                bodyJson.put("requirementStatus", requirementStatus);//需求状态
            }
            if(requirementType>-1){
                bodyJson.put("requirementType", requirementType);//需求类型
            }
            log.error("beisenCreateBy:{}",beisenCreateBy);
            if(beisenCreateBy > -1){
                bodyJson.put("createBy", beisenCreateBy);//创建人关联Id
            }
            // Compared with the create body, this one carries no counts, education, custom
            // properties, description or location fields.
            bodyJson.put("dutyUserEmail", dutyUserEmail);//责任人邮件
            bodyJson.put("createByEmail", createByEmail);//创建人邮件
            bodyJson.put("name", xqmc);
            if(beisenDepartmentId>-1){
                bodyJson.put("departmentId", beisenDepartmentId);//部门Id
            }else{
                //没有部门Id时传部门编码
                if(StringUtils.isNotBlank(originalCode)){
                    bodyJson.put("orgCode", originalCode);//部门编码
                }
            }
            if(beisenDutyUserId > -1){
                bodyJson.put("dutyUser", beisenDutyUserId);//责任人Id
            }
            if(!createDate.contains("T")){
                createDate = createDate+"T00:00:00";
            }
            bodyJson.put("createDate", createDate);//创建时间
            if(!arivalTime.contains("T")){
                arivalTime = arivalTime+"T00:00:00";
            }
            bodyJson.put("arivalTime", arivalTime);//到岗时间
            // Same midnight rule as the other two dates, so "YYYY-MM-DD" becomes
            // "YYYY-MM-DDT00:00:00".
            if(!finishTime.contains("T")){
                finishTime = finishTime+"T00:00:00";
            }
            bodyJson.put("finishTime", finishTime);//完成时间
            log.error("bodyJson:{}",bodyJson.toJSONString());
            okHttpDto = this.doHttpPostUpdate(token, bodyJson.toJSONString());
        }
        return okHttpDto;
    }
    /**
     * Builds the same request as doHttpPostCreate; it differs only in parsing, reading no record
     * id and never setting dataJson.
     */
    public OkHttpDto doHttpPostUpdate(String token,String bodyJson) {
        OkHttpDto okHttpDto = new OkHttpDto();
        OkHttpClient client = new OkHttpClient().newBuilder()
                .build();
        MediaType mediaType = MediaType.parse("application/json");
        RequestBody body = RequestBody.create(mediaType, bodyJson);
        try {
            Request request = new Request.Builder()
                    .url(Constants.beishenHost + Constants.jobRequirementUrl)
                    .method("POST", body)
                    .addHeader("Authorization", "Bearer " + token)
                    .addHeader("Content-Type", "application/json")
                    .build();
            Response response = client.newCall(request).execute();
            int code = response.code();
            String bodyData = response.body().string();
            log.error("code:{}",code);
            log.error("bodyData:{}",bodyData);
            okHttpDto.setResponseCode(code);
            okHttpDto.setResponseBody(bodyData);


            // dataCode stays "0" unless a 200 reply carries a "code" key.
            String dataCode = "0";
            String msg = "";
            if(code == 200){
                if(StringUtils.isNotBlank(bodyData)){
                    JSONObject dataJson = JSONObject.parseObject(bodyData);
                    if(dataJson.containsKey("code")){
                        dataCode = dataJson.getString("code");
                        // A message is kept only for a non-"200" API code, so a successful update
                        // leaves dataMsg empty.
                        if(!"200".equals(dataCode)){
                            msg = dataJson.getString("message");
                        }
                    }
                }
            }else{
                if(StringUtils.isNotBlank(bodyData)){
                    JSONObject dataJson = JSONObject.parseObject(bodyData);
                    if(dataJson.containsKey("message")){
                        msg = dataJson.getString("message");
                    }
                }
            }
            log.error("message:{}",msg);
            log.error("dataCode:{}",Integer.valueOf(dataCode));
            // A non-numeric server code throws NumberFormatException here, outside the IOException
            // handler.
            okHttpDto.setDataCode(Integer.valueOf(dataCode));
            okHttpDto.setDataMsg(msg);
        } catch (IOException e) {
            // Only IOException is caught; the DTO returned then holds whatever was set before the
            // failure.
            log.error("e:{}",e);
        }
        return okHttpDto;
    }

}
