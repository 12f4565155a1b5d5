/*
 * Pulls the seal list from a remote HTTP service and mirrors it into an eBuilder form table.
 * querySealBaseList first calls doPostReqeustByOkHttp with a bearer token. It keeps the entries of
 * a response whose status is "0" and resolves the table's field ids through formFieldDao. Each
 * seal goes to an edit when sealsManageDao already knows its seal id, and to an insert otherwise.
 * Both batches go through ebuilderOperateUtils, and the ids from each successful batch are
 * returned. main parses a saved response file the same way and only prints counts.
 */
package com.zalmevel.seconddev.chapanda.qunjie.util;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalmevel.ebuilder.form.client.entity.data.EBDataChangeResult;
import com.zalmevel.ebuilder.form.client.entity.data.EBDataReqDetailDto;
import com.zalmevel.ebuilder.form.client.entity.data.EBDataReqDto;
import com.zalmevel.seconddev.chapanda.qunjie.constant.Constants;
import com.zalmevel.seconddev.chapanda.esign.dao.FormFieldDao;
import com.zalmevel.seconddev.chapanda.esign.dao.SealsManageDao;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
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

@Component
public class Esb2QunjieQuerySealUtil {
    private static final Logger log = LoggerFactory.getLogger(Esb2QunjieQuerySealUtil.class);

    @Autowired
    FormFieldDao formFieldDao;
    @Autowired
    EbuilderOperateUtils ebuilderOperateUtils;
    @Autowired
    SealsManageDao sealsManageDao;

    /**
     * Returns the data ids from the insert batch followed by those from the edit batch, each only
     * when that batch reports success. A blank response, a status other than "0" or an empty data
     * array returns an empty list, and an exception returns whatever was gathered before it. For
     * example, three seals of which one is already known give one edit and two inserts. If the
     * insert succeeds and the edit fails, only the two new ids come back.
     */
    public List<String> querySealBaseList(String token) {

        List<String> ebList = new ArrayList<>();
        List<Map<String, Object>> sealList = new ArrayList<Map<String, Object>>();
        // Keys of the target form's fields, in the order their details are written. The same list
        // drives the field-id lookup. A key added here is only written if it is also put into
        // sealMap or given a fixed value like yzzl, because otherwise its value is null and it is
        // skipped.
        List<String> fieldList = new ArrayList<>();
        fieldList.add("sealid");
        fieldList.add("orgNo");
        fieldList.add("sealName");
        fieldList.add("sealStatus");
        fieldList.add("sealType");
        fieldList.add("sealNo");
        fieldList.add("yzzl");
        try {

            String msg = doPostReqeustByOkHttp(token);
            log.error("msg:" + msg);
            if (StringUtils.isNotBlank(msg)) {
                JSONObject msgJson = JSONObject.parseObject(msg);
                // Only a status of exactly "0" counts as success. A JSON body without status, or
                // with any other value, yields no seals, so nothing is written.
                if (msgJson.containsKey("status")) {
                    String status = msgJson.getString("status");
                    if ("0".equals(status)) {
                        // If the status is "0" but there is no data array, getJSONArray returns
                        // null and size() throws. The catch below then returns the empty list.
                        JSONArray dataArray = msgJson.getJSONArray("data");
                        for (int i = 0; i < dataArray.size(); i++) {
                            JSONObject dataJson = dataArray.getJSONObject(i);
                            String id = dataJson.getString("id");
                            String sealName = dataJson.getString("sealName");
                            String sealStatus = dataJson.getString("sealStatus");
                            String sealType = dataJson.getString("sealType");
                            String sealNo = dataJson.getString("sealNo");
                            String orgNo = dataJson.getString("orgNo");

                            Map<String, Object> sealMap = new HashMap<String, Object>();
                            // The remote id is stored under "sealid", the key listed in fieldList.
                            // The other five keys keep their response names.
                            sealMap.put("sealid", id);
                            sealMap.put("sealName", sealName);
                            sealMap.put("sealStatus", sealStatus);
                            sealMap.put("sealType", sealType);
                            sealMap.put("sealNo", sealNo);
                            sealMap.put("orgNo", orgNo);

                            sealList.add(sealMap);
                        }
                    }
                }
            }
            log.error("sealList:" + sealList.size());
            if (sealList.size() > 0) {
                // Maps each data key to its field id in the seal table. The lookups below for
                // every key except yzzl use the lowercased key, so "sealName" is found under
                // "sealname", while yzzl is looked up as written.
                Map<String, Object> fieldMap = formFieldDao.queryFromTableField(Constants.sealTable, fieldList);

                List<EBDataReqDto> addDatas = new ArrayList<>();
                List<EBDataReqDto> updateDatas = new ArrayList<>();
                for (int i = 0; i < sealList.size(); i++) {
                    Map<String, Object> dataMap = sealList.get(i);
                    EBDataReqDto ebDataReqDto = new EBDataReqDto();
                    List<EBDataReqDetailDto> mainData = new ArrayList<>();

                    // A missing id becomes the text "null" here and is then looked up like any
                    // other seal id.
                    String sealid = String.valueOf(dataMap.get("sealid"));

                    // A non-blank result means the seal already has a row, so the record joins the
                    // edit batch keyed by that row id; otherwise it is inserted.
                    String ufId = sealsManageDao.querySealsDataBySealId(sealid);
                    if (StringUtils.isNotBlank(ufId)) {
                        log.error("修改");
                        // The first detail names the existing row, and the field details follow
                        // it.
                        mainData.add(new EBDataReqDetailDto("id", ufId));
                        for (int n = 0; n < fieldList.size(); n++) {
                            // sealMap has no yzzl entry, so this branch supplies the value "2" for
                            // every record, whether inserted or edited.
                            if (fieldList.get(n).equals("yzzl")) {
                                //yzzl 固定写入 2
                                String fieldId = fieldMap.get(fieldList.get(n)).toString();
                                mainData.add(new EBDataReqDetailDto(fieldId, "2"));
                            } else {
                                // A field is written only when the response gave a value and the
                                // table has a matching field. For example, a seal with no sealNo
                                // simply gets no sealNo detail.
                                if (dataMap.get(fieldList.get(n)) != null && fieldMap.get(fieldList.get(n).toLowerCase()) != null) {
                                    String value = dataMap.get(fieldList.get(n)).toString();
                                    String fieldId = fieldMap.get(fieldList.get(n).toLowerCase()).toString();
                                    log.error("fieldId:{}", fieldId);
                                    log.error("value:{}", value);
                                    mainData.add(new EBDataReqDetailDto(fieldId, value));
                                }
                            }
                        }
                        ebDataReqDto.setMainDatas(mainData);
                        updateDatas.add(ebDataReqDto);
                    } else {
                        // Builds the same fields as the edit branch, without the leading id
                        // detail.
                        for (int n = 0; n < fieldList.size(); n++) {
                            if (fieldList.get(n).equals("yzzl")) {
                                //yzzl 固定写入 2
                                String fieldId = fieldMap.get(fieldList.get(n)).toString();
                                mainData.add(new EBDataReqDetailDto(fieldId, "2"));
                            } else {
                                if (dataMap.get(fieldList.get(n)) != null && fieldMap.get(fieldList.get(n).toLowerCase()) != null) {
                                    String value = dataMap.get(fieldList.get(n)).toString();
                                    String fieldId = fieldMap.get(fieldList.get(n).toLowerCase()).toString();
                                    log.error("fieldId:{}", fieldId);
                                    log.error("value:{}", value);
                                    mainData.add(new EBDataReqDetailDto(fieldId, value));
                                }
                            }
                        }
                        ebDataReqDto.setMainDatas(mainData);
                        addDatas.add(ebDataReqDto);
                    }

                }
                log.error("addDatas:{}", addDatas.size());
                log.error("updateDatas:{}", updateDatas.size());
                // Inserts run before edits, so inserted ids come first in the result.
                if (addDatas.size() > 0) {
                    EBDataChangeResult addEbDataChangeResult = ebuilderOperateUtils.bacthInsertEbForm(Constants.sealTable, addDatas);

                    // Only a true status adds the batch's ids. A failed batch is logged through
                    // its message and otherwise ignored.
                    boolean isTrue = addEbDataChangeResult.getStatus();
                    log.error("message:{}", addEbDataChangeResult.getMessage());
                    log.error("isTrue1:{}", isTrue);
                    if (isTrue) {
                        ebList.addAll(addEbDataChangeResult.getDataIds());
                    }
                }
                if (updateDatas.size() > 0) {
                    EBDataChangeResult updateEbDataChangeResult = ebuilderOperateUtils.bacthEditEbForm(Constants.sealTable, updateDatas);

                    boolean isTrue = updateEbDataChangeResult.getStatus();
                    log.error("isTrue2:{}", isTrue);
                    log.error("message2:{}", updateEbDataChangeResult.getMessage());
                    if (isTrue) {
                        ebList.addAll(updateEbDataChangeResult.getDataIds());
                    }
                }

            }
        } catch (Exception e) {
            // Any failure, including the RuntimeException from doPostReqeustByOkHttp, ends the
            // sync here and returns the ids gathered so far.
            log.error("e:" + e);
        }

        return ebList;


    }

    /**
     * Posts the empty JSON object to the address built from Constants.qunjieHost and
     * Constants.querySealUrl, with the token as a bearer Authorization header. It returns the raw
     * body text whatever the HTTP status code is; the code is only logged.
     */
    public String doPostReqeustByOkHttp(String token) {
        String msg = "";

        OkHttpClient client = new OkHttpClient().newBuilder()
                .build();
        MediaType mediaType = MediaType.parse("application/json");
        RequestBody body = RequestBody.create(mediaType, "{}");
        try {
            Request request = new Request.Builder()
                    .url(Constants.qunjieHost + Constants.querySealUrl)
                    .method("POST", body)
                    .addHeader("Authorization", "Bearer " + token)
                    .addHeader("Content-Type", "application/json")
                    .build();

            Response response = client.newCall(request).execute();
            int code = response.code();
            log.error("code:{}", code);
            msg = response.body().string();
            log.error("msg:" + msg);
        } catch (IOException e) {

            log.error("e:" + e);
            // Network failures are rethrown unchecked, so the caller's catch decides the outcome
            // instead of receiving an empty string.
            throw new RuntimeException(e);
        }

        return msg;
    }


    /**
     * Offline check of the parsing: reads a saved response from a local file and builds maps with
     * more fields than querySealBaseList keeps. It then prints the counts without touching the
     * form or the database. An unreadable file leaves msg empty, so nothing is parsed.
     */
    public static void main(String argv[]) {
        List<Map<String, Object>> sealList = new ArrayList<Map<String, Object>>();
        String msg = "";
        try {
            Path path = Paths.get("/Users/devuser/Downloads/222.json");
            byte[] encoded = Files.readAllBytes(path);
            msg = new String(encoded, StandardCharsets.UTF_8);

        } catch (IOException e) {
            e.printStackTrace();
        }

        if (StringUtils.isNotBlank(msg)) {
            JSONObject msgJson = JSONObject.parseObject(msg);
            if (msgJson.containsKey("status")) {
                String status = msgJson.getString("status");
                if ("0".equals(status)) {
                    JSONArray dataArray = msgJson.getJSONArray("data");
                    System.out.println("dataArray:" + dataArray.size());
                    for (int i = 0; i < dataArray.size(); i++) {
                        JSONObject dataJson = dataArray.getJSONObject(i);
                        System.out.println("i:" + i);
                        String id = dataJson.getString("id");
                        String sealName = dataJson.getString("sealName");
                        String sealStatus = dataJson.getString("sealStatus");
                        String sealShape = dataJson.getString("sealShape");
                        String sealMaterial = dataJson.getString("sealMaterial");
                        String sealType = dataJson.getString("sealType");
                        String createDate = dataJson.getString("createDate");
                        String picId = dataJson.getString("picId");
                        String sealCategory = dataJson.getString("sealCategory");
                        String sealCategoryNew = dataJson.getString("sealCategoryNew");
                        String adminId = dataJson.getString("adminId");

                        String addressStatus = dataJson.getString("addressStatus");
                        String imgHeader = dataJson.getString("imgHeader");
                        String sealNo = dataJson.getString("sealNo");
                        String sealSurroundWord = dataJson.getString("sealSurroundWord");
                        System.out.println("sealSurroundWord:" + sealSurroundWord);
                        String orgNo = dataJson.getString("orgNo");

                        dataJson.getJSONObject("device");

                        Map<String, Object> sealMap = new HashMap<String, Object>();
                        sealMap.put("sealid", id);
                        sealMap.put("sealName", sealName);
                        sealMap.put("sealStatus", sealStatus);
                        sealMap.put("sealShape", sealShape);
                        sealMap.put("sealMaterial", sealMaterial);
                        sealMap.put("sealType", sealType);
                        sealMap.put("createDate", createDate);
                        sealMap.put("picId", picId);
                        sealMap.put("sealCategory", sealCategory);
                        sealMap.put("sealCategoryNew", sealCategoryNew);
                        sealMap.put("adminId", adminId);
                        sealMap.put("addressStatus", addressStatus);
                        sealMap.put("imgHeader", imgHeader);
                        sealMap.put("sealNo", sealNo);
                        sealMap.put("sealSurroundWord", sealSurroundWord);
                        sealMap.put("orgNo", orgNo);

                        sealList.add(sealMap);
                    }
                }
            }
        }

        System.out.println("sealList:" + sealList.size());
    }

}
