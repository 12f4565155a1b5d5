/*
 * Fetches one staff record from the remote HR service by staff code and copies it into a staff DTO
 * with nested department and position DTOs. The public entry method obtains a bearer token from
 * the token utility, calls the HTTP query method and parses the JSON body with fastjson. It then
 * maps the first item's staffDto, departmentDto and positionDto objects field by field. A blank
 * code, no token, an empty body, a non-200 code or no items each yield an empty DTO rather than
 * null, while an IOException in the request surfaces as RuntimeException.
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
public class BeisenDepartmentInfoByOriginalIdUtil {
    private static final Logger log = LoggerFactory.getLogger(BeisenDepartmentInfoByOriginalIdUtil.class);
    @Autowired
    Token2BeiSenUtil token2BeiSenUtil;

    /**
     * The returned DTO is never null, so an empty one is how a miss shows up. The nested
     * department and position DTOs are set only on the code 200 path with at least one item.
     */
    public BeisenStaffDto getBeisenDeptDataByOriginalId(String staffcode) {
        BeisenStaffDto beisenStaffDto = new BeisenStaffDto();
        if (StringUtils.isNotEmpty(staffcode)) {
            // getToken is called on every lookup; a blank token skips the HTTP call entirely.
            String token = token2BeiSenUtil.getToken();
            log.error("token obtained:{}", StringUtils.isNotBlank(token));
            if (StringUtils.isNotBlank(token)) {
                // The query returns an empty string for any non-200 HTTP status, which the blank
                // check below turns into an empty DTO.
                String bodyData = queryUserInfoByStaffCode(token, staffcode);
                if (StringUtils.isNotBlank(bodyData)) {
                    JSONObject bodyJson = JSONObject.parseObject(bodyData);
                    // The body's own code field is checked separately from the HTTP status, which
                    // the query method already required to be 200.
                    if (bodyJson.containsKey("code")) {
                        String code = bodyJson.getString("code");
                        if ("200".equals(code)) {
                            JSONArray itemsArray = bodyJson.getJSONArray("items");
                            // An empty or missing items array yields the empty DTO.
                            if (itemsArray == null || itemsArray.isEmpty()) {
                                return beisenStaffDto;
                            }
                            // Only the first item is used; any further matches for the same staff
                            // code are ignored.
                            JSONObject itemObject = itemsArray.getJSONObject(0);
                            // Without staffDto the staff fields stay unset, yet the department and
                            // position DTOs below are still attached.
                            if (itemObject.containsKey("staffDto")) {
                                JSONObject staffDto = itemObject.getJSONObject("staffDto");
                                beisenStaffDto.setDepartmentId(staffDto.getString("departmentId"));
                                beisenStaffDto.setDepartmentName(staffDto.getString("departmentName"));
                                String employedDate = staffDto.getString("employedDate");
                                // Dates arrive as timestamps such as "2020-05-01T00:00:00";
                                // everything from the T on is dropped, giving "2020-05-01". Values
                                // that are null, the literal text "null", or lack a T are stored
                                // unchanged.
                                if (!"null".equals(employedDate) && employedDate != null && employedDate.contains("T")) {
                                    employedDate = employedDate.substring(0, employedDate.indexOf("T"));
                                }
                                beisenStaffDto.setEmployedDate(employedDate);
                                beisenStaffDto.setJobCode(staffDto.getString("jobCode"));
                                beisenStaffDto.setPositionName(staffDto.getString("positionName"));
                                beisenStaffDto.setLineManagerId(staffDto.getString("lineManagerId"));
                                beisenStaffDto.setStaffCode(staffDto.getString("staffCode"));
                                beisenStaffDto.setStaffStatus(staffDto.getString("staffStatus"));
                                beisenStaffDto.setIsDelete(staffDto.getString("isDelete"));
                                String useridStr = staffDto.getString("userId");
                                // userId also stays -1 when the field is missing or blank, and
                                // when the value exceeds the int range, since that parse failure
                                // is caught too.
                                int userid = -1;
                                if (StringUtils.isNotBlank(useridStr)) {
                                    try {
                                        userid = Integer.valueOf(useridStr);
                                    } catch (Exception e) {
                                        // userId 非数字时保持 -1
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
                                String birthday = staffDto.getString("birthday");
                                // Birthday follows the same T-trimming rule as employedDate.
                                if (!"null".equals(birthday) && birthday != null && birthday.contains("T")) {
                                    birthday = birthday.substring(0, birthday.indexOf("T"));
                                }
                                beisenStaffDto.setBirthday(birthday);
                                beisenStaffDto.setMobile(staffDto.getString("mobile"));
                                beisenStaffDto.setIdCardType(staffDto.getString("idCardType"));
                                String graduateDate = staffDto.getString("graduateDate");
                                // Graduation date follows the same T-trimming rule.
                                if (!"null".equals(graduateDate) && graduateDate != null && graduateDate.contains("T")) {
                                    graduateDate = graduateDate.substring(0, graduateDate.indexOf("T"));
                                }
                                beisenStaffDto.setGraduateDate(graduateDate);
                                beisenStaffDto.setNativePlace(staffDto.getString("nativePlace"));
                                String beganWorkDate = staffDto.getString("beganWorkDate");
                                // Start-of-work date follows the same T-trimming rule.
                                if (!"null".equals(beganWorkDate) && beganWorkDate != null && beganWorkDate.contains("T")) {
                                    beganWorkDate = beganWorkDate.substring(0, beganWorkDate.indexOf("T"));
                                }
                                beisenStaffDto.setBeganWorkDate(beganWorkDate);
                                beisenStaffDto.setGraduateFrom(staffDto.getString("graduateFrom"));
                                beisenStaffDto.setMajor(staffDto.getString("major"));
                                beisenStaffDto.setPositionCategory(staffDto.getString("positionCategory"));
                            }
                            // A department DTO is attached even when departmentDto is absent, so
                            // callers get an object with null fields rather than null.
                            BeisenStaffDepartmentDto beisenStaffDepartmentDto = new BeisenStaffDepartmentDto();
                            if (itemObject.containsKey("departmentDto")) {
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
                            // Position follows the same rule: always attached on this path, filled
                            // only when positionDto is present.
                            BeisenStaffPositionDto beisenStaffPositionDto = new BeisenStaffPositionDto();
                            if (itemObject.containsKey("positionDto")) {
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
        return beisenStaffDto;
    }

    /**
     * Sends a GET to the host plus the user-info path, with the staff code URL-encoded as UTF-8
     * and the token as a Bearer Authorization header. It returns the body on HTTP 200 and an empty
     * string otherwise, building a new OkHttpClient on every call.
     */
    public String queryUserInfoByStaffCode(String token, String staffcode) {
        String bodyData = "";
        OkHttpClient client = new OkHttpClient().newBuilder().build();
        try {
            // String.valueOf turns a null staff code into the text "null" before encoding.
            Request request = new Request.Builder().url(Constants.beishenHost + Constants.userInfoUrl + "?staffCode=" + URLEncoder.encode(String.valueOf(staffcode), "UTF-8")).method("GET", null).addHeader("Authorization", "Bearer " + token).build();
            Response response = client.newCall(request).execute();
            int code = response.code();
            log.error("code:{}", code);
            if (code == 200) {
                bodyData = response.body().string();
            } else {
                // For a non-200 status the error body is only logged, so the caller sees the same
                // empty string as for an empty response.
                log.error("msg:" + response.body().string());
            }
            return bodyData;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
