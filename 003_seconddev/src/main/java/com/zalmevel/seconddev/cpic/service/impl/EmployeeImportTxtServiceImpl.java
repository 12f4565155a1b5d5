/*
 * Pushes one employee's data to the syncEmployee endpoint at Constants.host once a national-id
 * lookup shows the requested action applies. syncEmployeeData checks the action against existing
 * records. It then assembles a JSON payload of base fields plus user- and employee-extension
 * fields keyed by field ids from EmployeeImportTxtDao, obtains a token and posts it. Token
 * retrieval is a two-step exchange: getTokeCode posts the corp id to the authorize endpoint for a
 * code, and getToken trades that code with the app key and secret for an access token.
 * covertEmployeeData supplies code-to-value tables for marriage and gender.
 */
package com.zalmevel.seconddev.cpic.service.impl;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalmevel.seconddev.cpic.constant.Constants;
import com.zalmevel.seconddev.cpic.dao.EmployeeImportTxtDao;
import com.zalmevel.seconddev.cpic.service.EmployeeImportTxtService;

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
import org.springframework.stereotype.Service;

/**
 * 人员导入服务类
 */
@Service
public class EmployeeImportTxtServiceImpl implements EmployeeImportTxtService {

    private final static Logger log = LoggerFactory.getLogger(EmployeeImportTxtServiceImpl.class);

    /**
     * Provides the national-id lookup, extension-table field ids and field option tables used to
     * build the payload.
     */
    @Autowired
    private EmployeeImportTxtDao employeeImportTxtDao;

    /**
     * 添加员工
     */
    @Override
    public Map<String,String> syncEmployeeData(String action, String userName, String departmentId, String idNo,
                                               String birthday, String positionId, String maritalStatus, String nation,
                                               String personnelStatus,String account, String firstWorkDate, String mobile, String sex,
                                               String hiredate, String id_no, String native_place,String household_type,
                                               String politics_status, String job_num,String graduate_date, String graduate_school,
                                               String degree, String education, String mardate, String zjlx, String major,
                                               String jkzk, String wbxtgh) {
        // Stays empty when the action does not apply, so callers can tell a skipped sync from one
        // that returned status "fail".
        Map<String,String> returnMap = new HashMap<>();
        boolean effect = false;
        String employeeid = "";
        // Looked up by idNo, not by id_no, which is what the payload sends; the result must be
        // non-null because size() is called on it.
        Map<String, Object> employeeMap = employeeImportTxtDao.queryEmployeeByNationalId(Constants.TENANT_KEY,idNo);
        log.error("employeeMap:" + employeeMap.size());
        // For "HIR" the sync proceeds when no record matches, when the match has no "id" key, or
        // when its id is blank; a non-blank id blocks it.
        if("HIR".equals(action)){
            if(employeeMap.size()>0){
                //员工存在，判断是否任命状态 （id为空则可以执行任命操作）
                if(employeeMap.containsKey("id")){
                    // String.valueOf turns a null id into the text "null", which is not blank, so
                    // a null id also blocks a "HIR" sync.
                    employeeid = String.valueOf(employeeMap.get("id"));
                    if(StringUtils.isBlank(employeeid)){
                        effect = true;
                    }
                }else{
                    effect = true;
                }
            }else{
                effect = true;
            }
        }else if("XFR".equals(action)){
            // For "XFR" the sync proceeds only when a matched record has a non-blank id, which is
            // later sent as "id"; any other action leaves effect false and returns the empty map.
            if(employeeMap.containsKey("id")){
                employeeid = String.valueOf(employeeMap.get("id"));
                if(StringUtils.isNotBlank(employeeid)){
                    effect = true;
                }
            }
        }
        log.error("effect:" + effect);
        //effect为true 则调用接口同步人员信息
        if(effect){
            // The request body ends up as data (a one-element array holding paramJson), dataRule
            // and access_token.
            JSONArray paramArray = new JSONArray();
            JSONObject paramJson = new JSONObject();
            paramJson.put("department",departmentId);
            paramJson.put("position",positionId);
            paramJson.put("username",userName);
            paramJson.put("mobile",mobile);
            paramJson.put("sex",sex);
            paramJson.put("job_num",job_num);
            paramJson.put("hiredate",hiredate);
            paramJson.put("id_no",id_no);
            paramJson.put("birthday",birthday);
            paramJson.put("graduate_date",graduate_date);
            paramJson.put("graduate_school",graduate_school);
            paramJson.put("degree",degree);
            paramJson.put("education",education);
            paramJson.put("personnel_status", personnelStatus);	//在职状态 1、在职 2、离职 3待入职
            paramJson.put("marital_status", maritalStatus);	//婚姻状况 unmarried 未婚 married 已婚 divorce 离异 widowhood 丧偶
            paramJson.put("native_place",native_place);
            paramJson.put("nation", nation);
            paramJson.put("household_type", household_type);	//household_type	户口类型
            paramJson.put("politics_status",politics_status); //政治面貌 demoparty	民主党派 masses	群众 communist	中共预备党员 people	共青团员 partymember	中共党员
            paramJson.put("first_work_date",firstWorkDate);
            paramJson.put("sec_level", "20");	//member（普通用户）10、admin（超级管理员）15、ordinaryuser（普通管理员）20
            paramJson.put("accounttype","0");	//accounttype	用户类型	否	Number	0:主账号，1：子账号。默认：0
            //拓展表 ft_1085594606753972224 jssj
            String extendFormTable = "ft_1085594606753972224";
            String dataKey = "'zy','kssj','jssj','zjlx','jkzk','hysxrq'";
            Map<String, Object> userInfoMap = employeeImportTxtDao.queryFromTableField(Constants.TENANT_KEY,extendFormTable,dataKey);
            JSONObject userInfoExtend = new JSONObject();
            //专业 false major
            log.error("major:" + major);
            // Each extension field is added only when the table defines its data key, so an
            // undefined field is left out rather than sent empty.
            if(userInfoMap.containsKey("zy")){
                String zyFieldId = String.valueOf(userInfoMap.get("zy"));
                log.error("zyFieldId:" + zyFieldId);
                userInfoExtend.put(zyFieldId, major);
            }
            //毕业日期 false graduate_date
            log.error("graduate_date:" + graduate_date);
            // Cuts a date-time to its date part, e.g. a 19-character "yyyy-MM-dd HH:mm:ss" value
            // keeps its first 10 characters; graduate_date must be non-null or length() throws.
            if(graduate_date.length()>10){
                graduate_date = graduate_date.substring(0,10);
            }
            log.error("graduate_date2:" + graduate_date);
            if(userInfoMap.containsKey("jssj")){
                String jssjFieldId = String.valueOf(userInfoMap.get("jssj"));
                log.error("jssjFieldId:" + jssjFieldId);
                userInfoExtend.put(jssjFieldId, graduate_date);
            }
            //证件类型 false zjlx
            /** ZJLX身份证1、军官证2、护照3、香港回乡证4、台湾通行证5、外国人定居证6 */
            log.error("zjlx:" + zjlx);
            if(userInfoMap.containsKey("zjlx")){
                String zjlxFieldId = String.valueOf(userInfoMap.get("zjlx"));
                log.error("zjlxFieldId:" + zjlxFieldId);
                if(StringUtils.isNotBlank(zjlxFieldId)){
                    // The option map is keyed by incoming code; the value mapped to zjlx is
                    // stored, and a code with no entry leaves the field out.
                    Map<String, Object> optionMap = employeeImportTxtDao.queryFieldOptionByFieldid(Constants.TENANT_KEY,zjlxFieldId);
                    log.error("optionMap:" + optionMap.size());
                    if(optionMap.containsKey(zjlx)){
                        String optionName = String.valueOf(optionMap.get(zjlx));
                        log.error("optionName:" + optionName);
                        userInfoExtend.put(zjlxFieldId, optionName);
                    }
                }
            }
            //健康状况 false jkzk
            /** JKZK健康状态 1、良好 2、较弱 3、一般*/
            log.error("jkzk:" + jkzk);
            if(userInfoMap.containsKey("jkzk")){
                String jkzkFieldId = String.valueOf(userInfoMap.get("jkzk"));
                log.error("jkzkFieldId:" + jkzkFieldId);
                if(StringUtils.isNotBlank(jkzkFieldId)){
                    // Same code-to-option lookup as for zjlx, applied to jkzk.
                    Map<String, Object> optionMap = employeeImportTxtDao.queryFieldOptionByFieldid(Constants.TENANT_KEY,jkzkFieldId);
                    log.error("optionMap:" + optionMap.size());
                    if(optionMap.containsKey(jkzk)){
                        String optionName = String.valueOf(optionMap.get(jkzk));
                        log.error("optionName:" + optionName);
                        userInfoExtend.put(jkzkFieldId, optionName);
                    }
                }
            }
            //结婚时间 false mardate
            log.error("mardate:" + mardate);
            // Same 10-character cut as graduate_date; mardate must also be non-null.
            if(mardate.length()>10){
                mardate = mardate.substring(0,10);
            }
            log.error("mardate2:" + mardate);
            if(userInfoMap.containsKey("hysxrq")){
                String hysxrqFieldId = String.valueOf(userInfoMap.get("hysxrq"));
                log.error("hysxrqFieldId:" + hysxrqFieldId);
                userInfoExtend.put(hysxrqFieldId, mardate);
            }
            paramJson.put("userInfoExtend", userInfoExtend);    //userInfoExtend	用户拓展信息	否	Json
            JSONObject employeeExtend = new JSONObject();
            //拓展表 ft_1088177870727446575 wbxtgh
            String employeeFormTable = "ft_1088177870727446575";
            String dataKey2 = "'wbxtgh'";
            log.error("wbxtgh:" + wbxtgh);
            Map<String, Object> employeeExtendMap = employeeImportTxtDao.queryFromTableField(Constants.TENANT_KEY,employeeFormTable,dataKey2);
            if(employeeExtendMap.containsKey("wbxtgh")){
                String wbxtghFieldId = String.valueOf(employeeExtendMap.get("wbxtgh"));
                log.error("wbxtghFieldId:" + wbxtghFieldId);
                employeeExtend.put(wbxtghFieldId, wbxtgh);
            }
            paramJson.put("employeeExtend", employeeExtend);    //employeeExtend	人员扩展字段	否	Json
            // Only "XFR" sends the id found by the national-id lookup; a "HIR" payload carries no
            // id.
            if("XFR".equals(action)){
                paramJson.put("id",employeeid);
            }
            // Declares "id" as the key kind for employee, department and position, matching the
            // values placed in id, department and position.
            JSONObject dataRule = new JSONObject();
            dataRule.put("employee","id");
            dataRule.put("department","id");
            dataRule.put("position","id");
            paramArray.add(paramJson);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("data", paramArray);
            jsonObject.put("dataRule", dataRule);
            log.error("jsonObject:" + jsonObject.toJSONString());
            try {
                //获取accessToken
                String accessToken = getToken();
                log.error("accessToken obtained:" + StringUtils.isNotBlank(accessToken));
                if(StringUtils.isNotBlank(accessToken)){
                    jsonObject.put("access_token",accessToken);
                    OkHttpClient client = new OkHttpClient().newBuilder()
                            .build();
                    MediaType mediaType = MediaType.parse("application/json");
                    RequestBody body = RequestBody.create(mediaType, jsonObject.toJSONString());
                    Request request = new Request.Builder()
                            .url(Constants.host + "/papi/openapi/api/hrm/restful/syncEmployee")
                            .method("POST", body)
                            .addHeader("Content-Type", "application/json")
                            .build();
                    Response response = client.newCall(request).execute();
                    int code = response.code();
                    log.error("code:" + code);
                    // Only the first element of the response's data array is read, and only its
                    // status and operate are copied into the result.
                    if(code==200){
                        String responseBody = response.body().string();
                        log.error("responseBody:" + responseBody);
                        JSONObject responseObject = JSONObject.parseObject(responseBody);
                        JSONArray dataArray = responseObject.getJSONArray("data");
                        JSONObject dataJson = dataArray.getJSONObject(0);
                        String keyValue = dataJson.getString("keyValue");
                        String operate = dataJson.getString("operate");
                        String status = dataJson.getString("status");
                        String errcode = dataJson.getString("errcode");
                        String needRepush = dataJson.getString("needRepush");
                        returnMap.put("status",status);
                        returnMap.put("operate",operate);
                    }else{
                        // A non-200 response, a missing token and an IOException all return status
                        // "fail" with no operate entry.
                        returnMap.put("status","fail");
                    }
                }else{
                    //获取token失败，直接返回失败
                    returnMap.put("status","fail");
                }
            }catch (IOException e){
                returnMap.put("status","fail");
                log.error("e:" + e);
            }
        }
        return returnMap;
    }

    /**
     * 类型转换
     */
    @Override
    public Map<String,String> covertEmployeeData(String type) {
        Map<String, String> dataMap = new HashMap<>();
        // Returns a lookup table for the caller to translate codes; an unknown type gives an empty
        // map.
        if("marriage".equals(type)){
            /** UFXD07 婚姻状况 **/
            dataMap.put("1","unmarried");
            // "1" and "2" map to two of the marital_status values listed in syncEmployeeData;
            // other codes have no entry.
            dataMap.put("2","married");
        }else if("gender".equals(type)){
            /** UFXD01 性别 **/
            dataMap.put("M","male");
            // Keys are case-sensitive, so "m" or "f" find no entry.
            dataMap.put("F","female");
        }
        return dataMap;
    }

    /**
     * 使用code获取token
     */
    public String getToken(){
        // Returns an empty string when no code is obtained, the status is not 200, the body is
        // blank, errcode is not "0", or an IOException occurs.
        String accessToken = "";
        String tokenCode = getTokeCode();
        log.error("tokenCode obtained:" + StringUtils.isNotBlank(tokenCode));
        if(StringUtils.isNotBlank(tokenCode)){
            OkHttpClient client = new OkHttpClient().newBuilder()
                    .build();
            // Form-encoded body for an authorization_code grant built from the app key, the code
            // from getTokeCode and the app secret.
            String param = "app_key=" + Constants.app_key + "&code=" + tokenCode + "&grant_type=authorization_code&app_secret=" + Constants.app_secret + "";
            log.error("paramJson: app_key=" + Constants.app_key + "&grant_type=authorization_code");
            log.error("url:" + Constants.host + "/papi/openapi/oauth2/access_token");
            MediaType mediaType = MediaType.parse("application/x-www-form-urlencoded");
            RequestBody body = RequestBody.create(mediaType, param);
            Request request = new Request.Builder()
                    .url(Constants.host + "/papi/openapi/oauth2/access_token")
                    .method("POST", body)
                    .addHeader("Content-Type", "application/x-www-form-urlencoded")
                    .build();
            try {
                Response response = client.newCall(request).execute();
                int code = response.code();
                log.error("code:" + code);
                if(code==200){
                    String responseBody = response.body().string();
                    if(StringUtils.isNotBlank(responseBody)){
                        JSONObject responseObject = JSONObject.parseObject(responseBody);
                        String errcode = responseObject.getString("errcode");
                        log.error("errcode:" + errcode);
                        if("0".equals(errcode)){
                            accessToken = responseObject.getString("accessToken");
                        }
                    }
                }
            }catch (IOException e){
                log.error("e:" + e);
            }
        }
        return accessToken;
    }

    /**
     * 获取code
     */
    public String getTokeCode() {
        // Returns the code only on HTTP 200 with errcode "0"; otherwise an empty string.
        String retrunCode = "";
        OkHttpClient client = new OkHttpClient().newBuilder()
                .build();
        MediaType mediaType = MediaType.parse("application/json");
        JSONObject paramJson = new JSONObject();
        paramJson.put("corpid",Constants.corpid);
        paramJson.put("response_type","code");
        paramJson.put("state","");
        log.error("paramJson:" + paramJson.toJSONString());
        log.error("url:" + Constants.host + "/papi/openapi/oauth2/authorize");
        RequestBody body = RequestBody.create(mediaType,paramJson.toJSONString());
        Request request = new Request.Builder()
                .url(Constants.host + "/papi/openapi/oauth2/authorize")
                .method("POST", body)
                .addHeader("Content-Type", "application/json")
                .build();
        try {
            Response response = client.newCall(request).execute();
            int code = response.code();
            // The body is read before the status check, so a non-200 body is read and then
            // dropped.
            String dataBody = response.body().string();
            log.error("code:" + code);
            if(code==200){
                JSONObject bodyObject = JSONObject.parseObject(dataBody);
                String errcode = bodyObject.getString("errcode");
                log.error("errcode:" + errcode);
                if("0".equals(errcode)){
                    retrunCode = bodyObject.getString("code");
                }
            }
        } catch (IOException e) {
            log.error(e.getMessage(), e);
            throw new RuntimeException(e);
        }
        return retrunCode;
    }
}
