/*
 * Fetches one staff record by staff code from the remote service at Constants.beishenHost and maps
 * it onto a BeisenStaffDto. getBeisenStaffInfoByStaffCode gets a token from Token2BeiSenUtil and
 * calls queryUserInfoByStaffCode, which does the HTTP GET and returns the raw body. It then parses
 * the body, takes the first element of "items", and copies fields from its "staffDto",
 * "departmentDto" and "positionDto" objects. Date strings are cut to the part before "T", and
 * userId is turned into an int with -1 as the fallback.
 */
package com.zalmevel.seconddev.chapanda.beisen.util;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalmevel.seconddev.chapanda.beisen.constant.Constants;
import com.zalmevel.seconddev.chapanda.beisen.entity.BeisenStaffDepartmentDto;
import com.zalmevel.seconddev.chapanda.beisen.entity.BeisenStaffDto;
import com.zalmevel.seconddev.chapanda.beisen.entity.BeisenStaffPositionDto;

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
public class BeisenStaffInfoByStaffCodeUtil {
    private static final Logger log = LoggerFactory.getLogger(BeisenStaffInfoByStaffCodeUtil.class);

    /**
     * Provides the bearer token passed to queryUserInfoByStaffCode; one token is fetched per call.
     */
    @Autowired
    Token2BeiSenUtil token2BeiSenUtil;

    /**
     * Never returns null: if any check along the way fails, the caller gets a BeisenStaffDto with
     * every field left at its default.
     */
    public BeisenStaffDto getBeisenStaffInfoByStaffCode(String staffcode) {
        // Created before any checks so that each early exit still returns an object rather than
        // null.
        BeisenStaffDto beisenStaffDto = new BeisenStaffDto();

        // 查北森
        if(StringUtils.isNotEmpty(staffcode)) {
            // 查询token信息
            String token = token2BeiSenUtil.getToken();
            if(StringUtils.isNotBlank(token)) {
                // 根据工号信息查询北森用户
                String bodyData = queryUserInfoByStaffCode(token, staffcode);
                log.error("bodyData:{}", bodyData);
                if(StringUtils.isNotBlank(bodyData)) {
                    JSONObject bodyJson = JSONObject.parseObject(bodyData);
                    if(bodyJson.containsKey("code")) {
                        String code = bodyJson.getString("code");
                        log.error("code:{}", code);
                        // This "code" is a field inside the JSON body, compared as the string
                        // "200", and is separate from the HTTP status already checked in
                        // queryUserInfoByStaffCode.
                        if("200".equals(code)) {
                            String items = bodyJson.getString("items");
                            // Comparing the raw text against "[]" skips an empty list before it is
                            // parsed; the size check below covers the same case in array form.
                            if(!"[]".equals(items)) {
                                JSONArray itemsArray = bodyJson.getJSONArray("items");
                                log.error("itemsArray:{}", itemsArray.size());
                                if(itemsArray.size() > 0) {
                                    // Only the first item is mapped, even when several records
                                    // match the staff code.
                                    JSONObject itemObject = itemsArray.getJSONObject(0);
                                    log.error("itemObject:{}", itemObject.size());
                                    if(itemObject.containsKey("staffDto")) {
                                        JSONObject staffDto = itemObject.getJSONObject("staffDto");
                                        log.error("staffDto:{}", staffDto.size());

                                        beisenStaffDto.setDepartmentId(staffDto.getString("departmentId"));
                                        beisenStaffDto.setDepartmentName(staffDto.getString("departmentName"));

                                        String employedDate = staffDto.getString("employedDate");
                                        log.error("employedDate:{}", employedDate);
                                        // getString gives null for a missing key; the literal text
                                        // "null" is also left unchanged. Otherwise
                                        // "2023-11-30T00:00:00" becomes "2023-11-30", and a value
                                        // with no "T" is kept whole.
                                        if(!"null".equals(employedDate) && employedDate != null) {
                                            // 2023-11-30T00:00:00
                                            if(employedDate.contains("T")) {
                                                employedDate = employedDate.substring(0, employedDate.indexOf("T"));
                                            }
                                        }
                                        log.error("employedDate:{}", employedDate);
                                        beisenStaffDto.setEmployedDate(employedDate);

                                        beisenStaffDto.setJobCode(staffDto.getString("jobCode"));
                                        beisenStaffDto.setPositionName(staffDto.getString("positionName"));
                                        beisenStaffDto.setLineManagerId(staffDto.getString("lineManagerId"));
                                        beisenStaffDto.setStaffCode(staffDto.getString("staffCode"));
                                        beisenStaffDto.setStaffStatus(staffDto.getString("staffStatus"));
                                        beisenStaffDto.setIsDelete(staffDto.getString("isDelete"));
                                        String useridStr = staffDto.getString("userId");
                                        // -1 marks a missing or unparsable userId, so a value of
                                        // "12a" or "" both end up as -1.
                                        int userid = -1;
                                        if(StringUtils.isNotBlank(useridStr)) {
                                            try {
                                                // Integer.valueOf throws NumberFormatException for
                                                // non-numeric text or values past the int range, for
                                                // example "3000000000"; the empty catch keeps -1.
                                                userid = Integer.valueOf(useridStr);
                                            } catch (Exception e) {

                                            }
                                        }
                                        beisenStaffDto.setUserId(userid);
                                        beisenStaffDto.setTenantId(staffDto.getString("tenantId"));
                                        beisenStaffDto.setEmail(staffDto.getString("email"));
                                        beisenStaffDto.setUserType(staffDto.getString("userType"));
                                        beisenStaffDto.setUserStatus(staffDto.getString("userStatus"));
                                        beisenStaffDto.setOrigin(staffDto.getString("origin"));
                                        beisenStaffDto.setOriginalId(staffDto.getString("originalId"));
                                        beisenStaffDto.setName(staffDto.getString("name"));
                                        beisenStaffDto.setEnglishName(staffDto.getString("englishName"));
                                        beisenStaffDto.setSex(staffDto.getString("sex"));

                                        // Trimmed the same way as employedDate:
                                        // "1990-05-01T00:00:00" becomes "1990-05-01".
                                        String birthday = staffDto.getString("birthday");
                                        if(!"null".equals(birthday) && birthday != null) {
                                            if(birthday.contains("T")) {
                                                birthday = birthday.substring(0, birthday.indexOf("T"));
                                            }
                                        }
                                        beisenStaffDto.setBirthday(birthday);
                                        beisenStaffDto.setMobile(staffDto.getString("mobile"));
                                        beisenStaffDto.setIdCardType(staffDto.getString("idCardType"));

                                        // Trimmed the same way; the result is the date part only,
                                        // or null or "null" passed through unchanged.
                                        String graduateDate = staffDto.getString("graduateDate");
                                        if(!"null".equals(graduateDate) && graduateDate != null) {
                                            if(graduateDate.contains("T")) {
                                                graduateDate = graduateDate.substring(0, graduateDate.indexOf("T"));
                                            }
                                        }
                                        log.error("graduateDate:{}", graduateDate);
                                        beisenStaffDto.setGraduateDate(graduateDate);
                                        beisenStaffDto.setNativePlace(staffDto.getString("nativePlace"));
                                        // Trimmed the same way before it is stored.
                                        String beganWorkDate = staffDto.getString("beganWorkDate");
                                        if(!"null".equals(beganWorkDate) && beganWorkDate != null) {
                                            if(beganWorkDate.contains("T")) {
                                                beganWorkDate = beganWorkDate.substring(0, beganWorkDate.indexOf("T"));
                                            }
                                        }
                                        log.error("beganWorkDate:{}", beganWorkDate);
                                        beisenStaffDto.setBeganWorkDate(beganWorkDate);
                                        beisenStaffDto.setGraduateFrom(staffDto.getString("graduateFrom"));
                                        beisenStaffDto.setMajor(staffDto.getString("major"));
                                        beisenStaffDto.setPositionCategory(staffDto.getString("positionCategory"));
                                    }

                                    // The department DTO is always attached once an item exists,
                                    // left empty when "departmentDto" is absent, so callers can
                                    // read it without a null check on the wrapper.
                                    BeisenStaffDepartmentDto beisenStaffDepartmentDto = new BeisenStaffDepartmentDto();
                                    if(itemObject.containsKey("departmentDto")) {
                                        JSONObject departmentDto = itemObject.getJSONObject("departmentDto");
                                        beisenStaffDepartmentDto.setId(departmentDto.getString("id"));
                                        beisenStaffDepartmentDto.setName(departmentDto.getString("name"));
                                        beisenStaffDepartmentDto.setCode(departmentDto.getString("code"));
                                        beisenStaffDepartmentDto.setAbbreviation(departmentDto.getString("abbreviation"));
                                        beisenStaffDepartmentDto.setParentId(departmentDto.getString("parentId"));
                                        beisenStaffDepartmentDto.setLevel(departmentDto.getString("level"));
                                        beisenStaffDepartmentDto.setStatus(departmentDto.getString("status"));
                                        beisenStaffDepartmentDto.setIsDelete(departmentDto.getString("isDelete"));
                                        beisenStaffDepartmentDto.setOriginalId(departmentDto.getString("originalId"));
                                    }
                                    beisenStaffDto.setBeisenStaffDepartmentDto(beisenStaffDepartmentDto);

                                    // Same pattern as the department: an empty
                                    // BeisenStaffPositionDto is set when "positionDto" is missing.
                                    BeisenStaffPositionDto beisenStaffPositionDto = new BeisenStaffPositionDto();
                                    if(itemObject.containsKey("positionDto")) {
                                        JSONObject positionDto = itemObject.getJSONObject("positionDto");
                                        beisenStaffPositionDto.setId(positionDto.getString("id"));
                                        beisenStaffPositionDto.setName(positionDto.getString("name"));
                                        beisenStaffPositionDto.setCode(positionDto.getString("code"));
                                        beisenStaffPositionDto.setStatus(positionDto.getString("status"));
                                        beisenStaffPositionDto.setIsDelete(positionDto.getString("isDelete"));
                                    }
                                    beisenStaffDto.setBeisenStaffPositionDto(beisenStaffPositionDto);
                                }
                            }
                        }
                    }
                }
            }
        }

        return beisenStaffDto;
    }

    /**
     * Returns the raw response body on HTTP 200 and "" for any other status; unlike the ID lookup
     * methods, an IOException is rethrown, wrapped in RuntimeException.
     */
    public String queryUserInfoByStaffCode(String token, String staffcode) {
        String bodyData = "";
        OkHttpClient client = new OkHttpClient().newBuilder()
                .build();
        try {
            // The staff code is URL-encoded as UTF-8 in the query string; String.valueOf turns a
            // null staffcode into the text "null".
            Request request = new Request.Builder()
                    .url(Constants.beishenHost + Constants.userInfoUrl + "?staffCode="
                            + URLEncoder.encode(String.valueOf(staffcode), "UTF-8"))
                    .method("GET", null)
                    .addHeader("Authorization", "Bearer " + token)
                    .build();

            Response response = client.newCall(request).execute();
            int code = response.code();
            log.error("code:{}", code);
            // The body is read only on a 200 response; on any other status it stays "" and the
            // caller's isNotBlank check stops parsing.
            if(code == 200) {
                bodyData = response.body().string();
            }
        } catch (IOException e) {
            log.error("e:" + e);
            throw new RuntimeException(e);
        }
        return bodyData;
    }
}
