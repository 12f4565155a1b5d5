/*
 * Fetches cost-center records from an SAP endpoint over HTTP with Basic authentication, flattens
 * them into a list, and applies that list to local tables. doPostReqeustByOkHttp posts an empty
 * JSON object and stores the status code and raw body on an OkHttpDto. On a 2xx reply it calls
 * convertData, which puts a {"data": [...]} object on the same dto. The three update methods each
 * take such a list: updateCostCenter batch-inserts or batch-edits cost-center form rows,
 * updateIncorporatedCompany renames companies by code, and updateDeptEmployeeCostCenter links
 * departments and their employees to cost-center and company ids. No call order is enforced here,
 * and each update method reads only the list it is given.
 */
package com.zalmevel.seconddev.chapanda.sap.util;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalmevel.ebuilder.form.client.entity.data.EBDataChangeResult;
import com.zalmevel.ebuilder.form.client.entity.data.EBDataReqDetailDto;
import com.zalmevel.ebuilder.form.client.entity.data.EBDataReqDto;
import com.zalmevel.seconddev.chapanda.sap.constant.Constants;
import com.zalmevel.seconddev.chapanda.sap.dao.Esb2SapUpdateIncorporatedDao;
import com.zalmevel.seconddev.chapanda.sap.dao.FormFieldDao;
import com.zalmevel.seconddev.chapanda.esign.entity.OkHttpDto;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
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
public class Esb2SapIncorporatedCompanyUtil {

    /**
     * Every message, including normal progress output, is written at error level.
     */
    private static final Logger log = LoggerFactory.getLogger(Esb2SapIncorporatedCompanyUtil.class);

    /**
     * Resolves form field names such as bh and mc to the form's field identifiers.
     */
    @Autowired
    FormFieldDao formFieldDao;
    @Autowired
    EbuilderOperateUtils ebuilderOperateUtils;
    @Autowired
    Esb2SapUpdateIncorporatedDao esb2SapUpdateIncorporatedDao;

    /**
     * Same result as doPostReqeustByOkHttp, which does all the work.
     */
    public OkHttpDto queryIF311List() {
        return doPostReqeustByOkHttp();
    }

    /**
     * Declares no checked exception: an IOException is caught and recorded on the returned dto,
     * and only unchecked errors such as a JSON parse failure in convertData escape.
     */
    public OkHttpDto doPostReqeustByOkHttp() {
        String msg = "";
        OkHttpDto okHttpDto = new OkHttpDto();
        // A new client is built on every call, so no connection pool is shared between calls.
        OkHttpClient client = new OkHttpClient().newBuilder().build();
        MediaType mediaType = MediaType.parse("application/json");
        RequestBody body = RequestBody.create(mediaType, "{}");
        // HTTP Basic credential: the Base64 encoding of "username:password", sent below as "Basic
        // <token>".
        String authorization = Base64.getEncoder().encodeToString((Constants.Username + ":" + Constants.Password).getBytes());
        try {
            log.error(Constants.sapHost + Constants.queryIF311);
            Request request = new Request.Builder()
                    .url(Constants.sapHost + Constants.queryIF311)
                    .method("POST", body)
                    .addHeader("Content-Type", "application/json")
                    .addHeader("Authorization", "Basic " + authorization)
                    .build();
            // Synchronous call that blocks the current thread until the reply arrives or the
            // request fails.
            Response response = client.newCall(request).execute();
            int code = response.code();
            log.error("code:{}", code);
            //获取返回的值
            msg = response.body().string();
            log.error("msg:" + msg);
            okHttpDto.setResponseCode(code);
            okHttpDto.setResponseBody(msg);
            //逻辑处理
            if (response.isSuccessful()) {
                convertData(msg, okHttpDto);
            } else {
                okHttpDto.setDataMsg("请求异常:" + code);
            }
        } catch (IOException e) {
            // Transport failures are reported as code 500 with the exception text, and dataJson
            // stays unset in this branch too.
            okHttpDto.setResponseCode(500);
            okHttpDto.setDataMsg("请求异常:" + e.getMessage());
            log.error("e:" + e);
        }
        return okHttpDto;
    }

    /**
     * Always sets dataJson. A blank body, a missing RETURN key or an empty RETURN array gives
     * {"data": []}, and each RETURN element otherwise becomes one entry. For example, two elements
     * give a data array of size 2.
     */
    public void convertData(String reposponseBody, OkHttpDto okHttpDto) {

        JSONArray bodyArray = new JSONArray();
        if (StringUtils.isNotBlank(reposponseBody)) {
            //状态和消息 json
            //{
            //  "RETURN":[
            //          ]
            //}
            JSONObject msgJson = JSONObject.parseObject(reposponseBody);
            if (msgJson.containsKey("RETURN")) {
                String returnStr = msgJson.getString("RETURN");
                // Compares the text form against "[]" to skip the empty case. The loop below would
                // also add nothing for an empty array.
                if (!"[]".equals(returnStr)) {
                    JSONArray returnArray = msgJson.getJSONArray("RETURN");
                    for (int i = 0; i < returnArray.size(); i++) {
                        JSONObject dataJson = returnArray.getJSONObject(i);
                        String P_ID = dataJson.getString("P_ID");
                        //部门编码
                        String BUMEN = dataJson.getString("BUMEN");
                        //成本中心编码
                        String KOSTL = dataJson.getString("KOSTL");
                        //公司归属编码
                        String BUKRS = dataJson.getString("BUKRS");
                        //成本中心
                        String KOSTL_T = dataJson.getString("KOSTL_T");
                        //公司归属
                        String BUKRS_T = dataJson.getString("BUKRS_T");

                        log.error("KOSTL:{}", KOSTL);
                        log.error("BUKRS:{}", BUKRS);
                        log.error("BUMEN:{}", BUMEN);
                        log.error("BUKRS_T:{}", BUKRS_T);
                        //保存对象
                        JSONObject dataMap = new JSONObject();
                        dataMap.put("P_ID", P_ID);
                        dataMap.put("BUMEN", BUMEN);
                        dataMap.put("KOSTL", KOSTL);
                        dataMap.put("BUKRS", BUKRS);
                        dataMap.put("KOSTL_T", KOSTL_T);
                        dataMap.put("BUKRS_T", BUKRS_T);
                        bodyArray.add(dataMap);
                    }
                }
            }
        }
        log.error("bodyArray:{}", bodyArray.size());
        JSONObject responseDataJson = new JSONObject();
        responseDataJson.put("data", bodyArray);
        okHttpDto.setDataJson(responseDataJson);
    }

    /**
     * For each entry with a non-blank BUKRS_T, passes the company name and its code to the DAO.
     * Entries with a blank name are skipped.
     */
    public void updateIncorporatedCompany(JSONArray costCenterList) {
        log.error("costCenterList:{}", costCenterList.size());
        for (int i = 0; i < costCenterList.size(); i++) {
            JSONObject dataMap = costCenterList.getJSONObject(i);
            //公司归属
            String BUKRS_T = dataMap.getString("BUKRS_T");
            //公司归属编码
            String BUKRS = String.valueOf(dataMap.get("BUKRS"));
            log.error("BUKRS_T:{}", BUKRS_T);
            log.error("BUKRS:{}", BUKRS);
            //更新所属公司名称
            if (StringUtils.isNotBlank(BUKRS_T)) {
                esb2SapUpdateIncorporatedDao.updateIncorporatedCompany(BUKRS_T, BUKRS);
            }
        }
    }

    /**
     * Returns the ids reported by the successful batch calls. The list is empty for an empty
     * input, or when every batch fails or an exception occurs before any batch succeeds.
     */
    public List<String> updateCostCenter(JSONArray costCenterList) {
        List<String> ebList = new ArrayList<>();
        //字段名称
        List<String> fieldList = new ArrayList<>();
        //成本中心编码
        fieldList.add("bh");
        //成本中心名称
        fieldList.add("mc");
        try {
            log.error("costCenterList:" + costCenterList.size());
            if (costCenterList.size() > 0) {
                // Reduces each entry to {bh: KOSTL, mc: KOSTL_T}, using "" for missing values.
                JSONArray costCenterArray = convertData2CostCenter(costCenterList);
                //获取表字段标识
                Map<String, Object> fieldMap = formFieldDao.queryFromTableField(Constants.cosCenterTable, fieldList);
                //批量插入的数据
                List<EBDataReqDto> addDatas = new ArrayList<>();
                //批量更新的数据
                List<EBDataReqDto> updateDatas = new ArrayList<>();
                for (int i = 0; i < costCenterArray.size(); i++) {
                    JSONObject dataMap = costCenterArray.getJSONObject(i);
                    //ebuilder批量插入数据对象
                    EBDataReqDto ebDataReqDto = new EBDataReqDto();
                    List<EBDataReqDetailDto> mainData = new ArrayList<>();
                    //成本中心编码KOSTL
                    String KOSTL = String.valueOf(dataMap.getString("bh"));
                    //通过成本中心编码查询ebuilder 的表单数据id
                    String ufId = esb2SapUpdateIncorporatedDao.queryCostCenterDataId(KOSTL);
                    log.error("ufId:{}", ufId);
                    if (StringUtils.isNotBlank(ufId)) {
                        //说明数据存在，进行修改
                        log.error("修改");
                        // The built-in "id" key comes first and identifies which existing row the
                        // edit applies to.
                        mainData.add(new EBDataReqDetailDto("id", ufId));
                        //内置字段为id
                        for (int n = 0; n < fieldList.size(); n++) {
                            if (dataMap.containsKey(fieldList.get(n)) && fieldMap.containsKey(fieldList.get(n))) {
                                //获取字段值
                                String value = dataMap.getString(fieldList.get(n));
                                //获取字段标识id
                                String fieldId = fieldMap.get(fieldList.get(n)).toString();
                                log.error("fieldId:{}", fieldId);
                                log.error("value:{}", value);
                                mainData.add(new EBDataReqDetailDto(fieldId, value));
                            }
                        }
                        ebDataReqDto.setMainDatas(mainData);
                        updateDatas.add(ebDataReqDto);
                    } else {
                        //新增
                        for (int n = 0; n < fieldList.size(); n++) {
                            if (dataMap.containsKey(fieldList.get(n)) && fieldMap.containsKey(fieldList.get(n))) {
                                //获取字段值
                                String value = dataMap.getString(fieldList.get(n));
                                //获取字段标识id
                                String fieldId = fieldMap.get(fieldList.get(n)).toString();
                                log.error("fieldId:{}", fieldId);
                                log.error("value:{}", value);
                                mainData.add(new EBDataReqDetailDto(fieldId, value));
                            }
                        }
                        ebDataReqDto.setMainDatas(mainData);
                        addDatas.add(ebDataReqDto);
                    }
                }
                log.error("addDatas:{}", addDatas.size());
                log.error("updateDatas:{}", updateDatas.size());
                // Inserts are sent before edits, each batch as a single call. A false status drops
                // that batch's ids, but the edit batch is still attempted.
                if (addDatas.size() > 0) {
                    EBDataChangeResult addEbDataChangeResult = ebuilderOperateUtils.bacthInsertEbForm(Constants.cosCenterTable, addDatas);
                    boolean isTrue = addEbDataChangeResult.getStatus();
                    log.error("message:{}", addEbDataChangeResult.getMessage());
                    log.error("isTrue1:{}", isTrue);
                    if (isTrue) {
                        ebList.addAll(addEbDataChangeResult.getDataIds());
                    }
                }
                if (updateDatas.size() > 0) {
                    EBDataChangeResult updateEbDataChangeResult = ebuilderOperateUtils.bacthEditEbForm(Constants.cosCenterTable, updateDatas);
                    boolean isTrue = updateEbDataChangeResult.getStatus();
                    log.error("isTrue2:{}", isTrue);
                    log.error("message2:{}", updateEbDataChangeResult.getMessage());
                    if (isTrue) {
                        ebList.addAll(updateEbDataChangeResult.getDataIds());
                    }
                }
            }
        } catch (Exception e) {
            log.error("e:" + e);
        }
        return ebList;
    }


    /**
     * For each entry, resolves the department, cost-center and company ids, then updates the
     * department and its employees when the department is found.
     */
    public void updateDeptEmployeeCostCenter(JSONArray costCenterList) {

        try {
            log.error("costCenterList:" + costCenterList.size());
            if (costCenterList.size() > 0) {
                for (int i = 0; i < costCenterList.size(); i++) {
                    JSONObject dataMap = costCenterList.getJSONObject(i);
                    //部门编码
                    String BUMEN = String.valueOf(dataMap.getString("BUMEN"));
                    //成本中心编码
                    String KOSTL = String.valueOf(dataMap.getString("KOSTL"));
                    //所属公司
                    String BUKRS_T = String.valueOf(dataMap.getString("BUKRS_T"));
                    log.error("BUMEN:{}", BUMEN);
                    log.error("KOSTL:{}", KOSTL);
                    log.error("BUKRS_T:{}", BUKRS_T);
                    //部门表数据id
                    String deptFormDataId = "";
                    if (StringUtils.isNotBlank(BUMEN)) {
                        //通过部门编码查询部门数据id
                        deptFormDataId = esb2SapUpdateIncorporatedDao.queryHrmDepartmentCustomId(BUMEN);
                    }
                    //成本中心表数据id
                    String costCenterId = "";
                    if (StringUtils.isNotBlank(KOSTL)) {
                        //通过成本中心编码查询数据id
                        costCenterId = esb2SapUpdateIncorporatedDao.queryCostCenterDataId(KOSTL);
                    }
                    //所属公司
                    String companyId = "";
                    if (StringUtils.isNotBlank(BUKRS_T)) {
                        //通过所属公司查询所属公司id
                        companyId = esb2SapUpdateIncorporatedDao.queryHrmIncorporatedCompany(BUKRS_T);
                    }
                    log.error("deptFormDataId:{},costCenterId:{},companyId:{}", deptFormDataId, costCenterId, companyId);
                    //部门数据存在时，更新这个部门和部门下面的人员
                    if (StringUtils.isNotBlank(deptFormDataId)) {
                        //更新部门
                        esb2SapUpdateIncorporatedDao.updateHrmDepartment(deptFormDataId, costCenterId, companyId);
                        //更新人员
                        esb2SapUpdateIncorporatedDao.updateHrmEmployee(deptFormDataId, costCenterId, companyId);
                    }
                }
            }
        } catch (Exception e) {
            log.error("e:" + e);
        }
    }

    /**
     * 每条数据转换为一个成本中心表单数据对象（bh、mc）
     */
    public JSONArray convertData2CostCenter(JSONArray costCenterList) {
        // Builds one {bh, mc} object per input entry in the same order, with absent values
        // defaulted to "". For example, {"KOSTL":"A1"} becomes {"bh":"A1","mc":""}.
        JSONArray dataArray = new JSONArray();
        for (int i = 0; i < costCenterList.size(); i++) {
            JSONObject costCenterMap = costCenterList.getJSONObject(i);
            //成本中心编码
            String KOSTL = StringUtils.defaultString(costCenterMap.getString("KOSTL"));
            //成本中心
            String KOSTL_T = StringUtils.defaultString(costCenterMap.getString("KOSTL_T"));

            JSONObject dataJson = new JSONObject();
            dataJson.put("bh", KOSTL);
            dataJson.put("mc", KOSTL_T);
            dataArray.add(dataJson);
        }
        return dataArray;
    }

}
