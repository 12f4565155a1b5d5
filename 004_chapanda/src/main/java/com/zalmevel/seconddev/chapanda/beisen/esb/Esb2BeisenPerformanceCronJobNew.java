/*
 * Pulls performance assessment records from a remote HR service through a filtered, paged query
 * and stores them as rows of a local form table. execute gets a token, has getAssessmentArray
 * collect every page of raw records, then has convertAssessmentList flatten each record's
 * name/value field list into a map keyed by form field codes. Local employee and department ids
 * are resolved during that conversion. execute then sorts the records into edits of existing rows,
 * matched by year, period, activity id and employee, or inserts. Both go out in batches, and the
 * call returns a summary of counts.
 */
package com.zalmevel.seconddev.chapanda.beisen.esb;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.ebuilder.form.client.entity.data.EBDataChangeResult;
import com.zalmevel.ebuilder.form.client.entity.data.EBDataReqDetailDto;
import com.zalmevel.ebuilder.form.client.entity.data.EBDataReqDto;
import com.zalmevel.esb.api.rpc.EsbServerlessRpcRemoteInterface;
import com.zalmevel.seconddev.chapanda.beisen.constant.Constants;
import com.zalmevel.seconddev.chapanda.beisen.dao.HrmDepartmentDao;
import com.zalmevel.seconddev.chapanda.beisen.dao.HrmFormFieldDao;
import com.zalmevel.seconddev.chapanda.beisen.dao.HrmPerformanceDao;
import com.zalmevel.seconddev.chapanda.beisen.util.EbuilderOperateUtils;
import com.zalmevel.seconddev.chapanda.beisen.util.Esb2BeiSenAssessmentUtil;
import com.zalmevel.seconddev.chapanda.beisen.util.Token2BeiSenUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 北森绩效定时任务同步接口（新）
 * 查询绩效考核信息(根据过滤器查询)
 */
@Service("Esb2BeisenPerformanceCronJobNew")
public class Esb2BeisenPerformanceCronJobNew implements EsbServerlessRpcRemoteInterface {

    private static final Logger log = LoggerFactory.getLogger(Esb2BeisenPerformanceCronJobNew.class);

    @Autowired
    Token2BeiSenUtil token2BeiSenUtil;

    @Autowired
    Esb2BeiSenAssessmentUtil esb2BeiSenAssessmentUtil;

    @Autowired
    HrmFormFieldDao hrmFormFieldDao;

    @Autowired
    EbuilderOperateUtils ebuilderOperateUtils;

    @Autowired
    HrmDepartmentDao hrmDepartmentDao;

    @Autowired
    HrmPerformanceDao hrmPerformanceDao;

    /**
     * Entry point for the scheduled job. capacity is parsed with
     * Integer.valueOf(String.valueOf(...)), so a missing key becomes the text "null" and throws
     * NumberFormatException. Missing modifiedAfter or modifiedBefore are passed on as the literal
     * string "null".
     */
    public WeaResult<Map<String, Object>> execute(Map<String, Object> params) {

        log.error("Esb2BeisenPerformanceCronJobNew start");
        int capacity = Integer.valueOf(String.valueOf(params.get("capacity")));
        String modifiedAfter = String.valueOf(params.get("modifiedAfter"));
        String modifiedBefore = String.valueOf(params.get("modifiedBefore"));
        // page is only the first page requested; getAssessmentArray fetches any further pages
        // itself.
        int page = 1;
        if (params.containsKey("page")) {
            page = Integer.valueOf(String.valueOf(params.get("page")));
        }
        // Collects the data ids returned by successful batch insert and edit calls; its size is
        // reported as ebTotal.
        List<String> ebList = new ArrayList<>();

        // Field codes that may be copied from a converted record into the form. A code is written
        // only when the record has it and the form table defines it, and the detail entries follow
        // this list's order.
        List<String> fieldList = new ArrayList<>();
        fieldList.add("khnf");
        fieldList.add("khzq");
        fieldList.add("gh");
        fieldList.add("mc");
        fieldList.add("yx");
        fieldList.add("bm");
        fieldList.add("jxxbmmc");
        fieldList.add("jxhdmc");
        fieldList.add("zzdf");
        fieldList.add("jxxs");
        fieldList.add("bkhr");
        fieldList.add("khzqlx");
        fieldList.add("ppdj");
        fieldList.add("jxhdid");
        fieldList.add("rzrq");
        fieldList.add("lzrq");
        fieldList.add("zzrq");
        fieldList.add("ryzt");
        fieldList.add("gs");
        fieldList.add("bm1");
        fieldList.add("bm2");
        fieldList.add("bm3");
        fieldList.add("bm4");
        fieldList.add("gzdd");

        // If the token is blank, getAssessmentArray returns an empty array, nothing is written,
        // and the result still reports code 200.
        String token = token2BeiSenUtil.getToken();

        log.error("token present:{}", StringUtils.isNotBlank(token));
        JSONArray assessmentArray = getAssessmentArray(token, page, capacity, modifiedAfter, modifiedBefore);
        log.error("assessmentArray:" + assessmentArray.size());
        int effectiveTotal = 0;
        int failTotal = 0;
        if (assessmentArray.size() > 0) {
            JSONArray dataArray = convertAssessmentList(assessmentArray);
            log.error("dataArray:" + dataArray.size());
            // Maps each field code in fieldList to the form's own field id for the assessment
            // table. Codes the table lacks are absent and are skipped below.
            Map<String, Object> fieldMap = hrmFormFieldDao.queryFromTableField(Constants.assessmentFormTable, fieldList);
            List<EBDataReqDto> addDatas = new ArrayList<>();
            List<EBDataReqDto> updateDatas = new ArrayList<>();
            for (int i = 0; i < dataArray.size(); i++) {
                JSONObject dataJson = dataArray.getJSONObject(i);
                log.error("dataJson2:{}", dataJson.toJSONString());
                // bkhr is set only when the staff code matched a local employee. Records without
                // it are counted in failTotal and are neither inserted nor edited.
                if (dataJson.containsKey("bkhr") && StringUtils.isNotBlank(dataJson.getString("bkhr"))) {
                    String khnf = dataJson.getString("khnf");
                    String khzq = dataJson.getString("khzq");
                    String bkhr = dataJson.getString("bkhr");
                    String jxhdid = dataJson.getString("jxhdid");
                    // Looks up an existing form row by year, period, activity id and employee. A
                    // non-blank id means the record is sent as an edit rather than an insert.
                    String ufId = hrmPerformanceDao.getAssessmentData(khnf, khzq, jxhdid, bkhr);
                    log.error("ufId:{}", ufId);
                    String zzdf = dataJson.getString("zzdf");
                    log.error("zzdf:{}", zzdf);
                    if (StringUtils.isNotBlank(ufId)) {
                        log.error("修改");
                        EBDataReqDto ebDataReqDto = new EBDataReqDto();
                        List<EBDataReqDetailDto> mainData = new ArrayList<>();
                        // The row id goes in as the first detail entry so the batch edit knows
                        // which existing row to change.
                        mainData.add(new EBDataReqDetailDto("id", ufId));

                        for (int n = 0; n < fieldList.size(); n++) {
                            if (dataJson.containsKey(fieldList.get(n))
                                    && fieldMap.containsKey(fieldList.get(n))) {
                                String value = dataJson.getString(fieldList.get(n));
                                String fieldId = fieldMap.get(fieldList.get(n)).toString();
                                log.error("fieldId:{}", fieldId);
                                log.error("value:{}", value);
                                mainData.add(new EBDataReqDetailDto(fieldId, value));
                                // effectiveTotal counts field values written, not records. For
                                // example, two records with ten mapped fields each add 20.
                                effectiveTotal++;
                            }
                        }
                        ebDataReqDto.setMainDatas(mainData);
                        updateDatas.add(ebDataReqDto);
                    } else {
                        log.error("新增");
                        EBDataReqDto ebDataReqDto = new EBDataReqDto();
                        List<EBDataReqDetailDto> mainData = new ArrayList<>();
                        for (int n = 0; n < fieldList.size(); n++) {
                            if (dataJson.containsKey(fieldList.get(n))
                                    && fieldMap.containsKey(fieldList.get(n))) {
                                String value = dataJson.getString(fieldList.get(n));
                                String fieldId = fieldMap.get(fieldList.get(n)).toString();
                                log.error("fieldId:{}", fieldId);
                                log.error("value:{}", value);
                                mainData.add(new EBDataReqDetailDto(fieldId, value));
                                effectiveTotal++;
                            }
                        }
                        ebDataReqDto.setMainDatas(mainData);
                        addDatas.add(ebDataReqDto);
                    }
                } else {
                    failTotal++;
                }
            }
            log.error("addDatas:{}", addDatas.size());
            log.error("updateDatas:{}", updateDatas.size());
            // Both the form id and the app id are read with toString, so the lookup must return
            // both keys. Writes happen only when both are non-blank.
            Map<String, Object> recordMap = hrmFormFieldDao.queryTableFormId(Constants.assessmentFormTable);
            String formId = recordMap.get("id").toString();
            String appId = recordMap.get("app_id").toString();
            log.error("formId:{}", formId);
            log.error("appId:{}", appId);
            if (StringUtils.isNotBlank(formId) && StringUtils.isNotBlank(appId)) {
                if (addDatas.size() > 0) {
                    // Inserts are sent before edits. A batch whose status is false contributes no
                    // ids; only its message is logged, and the run is not stopped.
                    EBDataChangeResult addEbDataChangeResult = ebuilderOperateUtils.bacthInsertDbForm(addDatas, formId, appId);
                    boolean isTrue = addEbDataChangeResult.getStatus();
                    log.error("message:{}", addEbDataChangeResult.getMessage());
                    log.error("isTrue1:{}", isTrue);
                    if (isTrue) {
                        ebList.addAll(addEbDataChangeResult.getDataIds());
                    }
                }
                if (updateDatas.size() > 0) {
                    EBDataChangeResult updateEbDataChangeResult = ebuilderOperateUtils.bacthEditEbForm(updateDatas, formId, appId);
                    boolean isTrue = updateEbDataChangeResult.getStatus();
                    log.error("isTrue2:{}", isTrue);
                    log.error("message2:{}", updateEbDataChangeResult.getMessage());
                    if (isTrue) {
                        ebList.addAll(updateEbDataChangeResult.getDataIds());
                    }
                }
            }
        }
        for (String ebId : ebList) {
            String rylb = "";
            String bm1 = "";
            if ("2".equals(rylb) || "".equals(bm1)) {

            }
        }
        log.error("ebList:{}", JSON.toJSONString(ebList));
        // The result always carries code 200 and the success message, even if a batch failed.
        // total is the number of raw records fetched, before any were dropped.
        Map<String, Object> actionMap = new HashMap<>();
        actionMap.put("code", 200);
        actionMap.put("msg", "同步成功");
        actionMap.put("total", assessmentArray.size());
        actionMap.put("effectiveTotal", effectiveTotal);
        actionMap.put("failTotal", failTotal);
        actionMap.put("ebTotal", ebList.size());
        return WeaResult.success(actionMap);
    }


    /**
     * 获取绩效考核信息列表
     */
    public JSONArray getAssessmentArray(String token, int page, int capacity, String modifiedAfter, String modifiedBefore) {
        // Returns every record matching the filter, starting from the given page. The result is
        // empty when the token is blank or the first response has no usable body.
        JSONArray assessmentArray = new JSONArray();
        if (StringUtils.isNotBlank(token)) {
            int total = 0;
            JSONArray itemArray = new JSONArray();
            String bodyData = esb2BeiSenAssessmentUtil.getAssessmentsByFilters(token, page, capacity, modifiedAfter, modifiedBefore);
            if (StringUtils.isNotBlank(bodyData)) {
                JSONObject bodyJson = JSONObject.parseObject(bodyData);
                // Only the presence of "code" is checked, not its value, before data, paging and
                // items are read. total stays 0 and items stays empty when their keys are missing.
                if (bodyJson.containsKey("code")) {
                    JSONObject dataObject = bodyJson.getJSONObject("data");
                    if (dataObject.containsKey("paging")) {
                        JSONObject pagingJson = dataObject.getJSONObject("paging");
                        total = pagingJson.getInteger("total");
                    }
                    if (dataObject.containsKey("items")) {
                        itemArray = dataObject.getJSONArray("items");
                    }
                }
            }
            log.error("itemArray:" + itemArray.size());
            // When all matches fit on one page, the first response is the whole result.
            if (total <= capacity) {
                assessmentArray.addAll(itemArray);
            } else {
                assessmentArray.addAll(itemArray);
                /*获取页数*/
                int pageCount = (int) Math.ceil(total / (capacity * 1.0));
                log.error("pageCount:" + pageCount);
                for (int i = 1; i < pageCount; i++) {
                    int page2 = i + 1;
                    // Later pages use a separate call that returns the parsed items array
                    // directly, with the same filter and page size as the first request.
                    JSONArray itemArray2 = esb2BeiSenAssessmentUtil.queryAssessmentsByPage(token, page2, capacity, modifiedAfter, modifiedBefore);
                    assessmentArray.addAll(itemArray2);
                }
            }
        }
        return assessmentArray;
    }

    /**
     * 转换绩效考核信息列表
     */
    public JSONArray convertAssessmentList(JSONArray assessmentArray) {
        // Turns each raw record into one flat map keyed by form field codes, with one output entry
        // per input record in the same order.
        JSONArray dataArray = new JSONArray();
        // Both lookup tables are loaded once per call and reused for every record. departmentMap
        // is keyed by the record's StaffDep value, and employeeMap by its StaffCode value.
        Map<String, Object> departmentMap = hrmDepartmentDao.queryDepartmentData();
        Map<String, Object> employeeMap = hrmDepartmentDao.queryEmployeeData();
        log.error("departmentMap:" + departmentMap.size());
        log.error("employeeMap:" + employeeMap.size());
        for (int i = 0; i < assessmentArray.size(); i++) {
            JSONObject assessmentJson = assessmentArray.getJSONObject(i);
            String id = assessmentJson.getString("id");

            JSONArray fieldDatas = assessmentJson.getJSONArray("fieldDatas");
            JSONObject dataJson = new JSONObject();
             /*id 	String 	北森数据唯一标识id*/
            dataJson.put("bsjxid", id);
            // Each field entry carries a name, a value and a display text. The activity name,
            // department name and rating level take the text; the other fields take the value.
            for (int n = 0; n < fieldDatas.size(); n++) {
                JSONObject fieldDataJson = fieldDatas.getJSONObject(n);
                log.error("fieldDataJson:{}", fieldDataJson.toJSONString());
                String name = fieldDataJson.getString("name");
                String value = fieldDataJson.getString("value");
                String text = fieldDataJson.getString("text");
                if ("ActivityManagerId".equals(name)) {
                    dataJson.put("jxhdmc", text);
                    dataJson.put("jxhdid", value);
                }

                if ("Year".equals(name)) {
                    dataJson.put("khnf", value);
                }

                if ("Period".equals(name)) {
                    dataJson.put("khzq", value);
                    // Maps the period code to a period type. -1 gives "4", 1 to 12 give "1", 21 to
                    // 24 give "2", and 31 gives "3". For example, "22" gives "2", while any other
                    // code leaves khzqlx unset.
                    if ("-1".equals(value)) {
                        dataJson.put("khzqlx", "4");
                    } else if ("1".equals(value) || "2".equals(value) || "3".equals(value) || "4".equals(value) || "5".equals(value) || "6".equals(value)
                            || "7".equals(value) || "8".equals(value) || "9".equals(value) || "10".equals(value) || "11".equals(value) || "12".equals(value)) {
                        dataJson.put("khzqlx", "1");
                    } else if ("31".equals(value)) {
                        dataJson.put("khzqlx", "3");
                    } else if ("21".equals(value) || "22".equals(value) || "23".equals(value) || "24".equals(value)) {
                        dataJson.put("khzqlx", "2");
                    }
                }

                if ("Name".equals(name)) {
                    dataJson.put("mc", value);
                }

                if ("Email".equals(name)) {
                    dataJson.put("yx", value);
                }

                if ("StaffCode".equals(name)) {
                    dataJson.put("gh", value);
                    log.error("gh:{}", value);
                    // A staff code that is blank or unknown leaves bkhr unset, which makes execute
                    // drop the record and count it as failed.
                    if (StringUtils.isNotBlank(value) && employeeMap.containsKey(value)) {
                        String employeeid = String.valueOf(employeeMap.get(value));
                        log.error("employeeid:{}", employeeid);
                        dataJson.put("bkhr", employeeid);
                        if (StringUtils.isNotBlank(employeeid)) {
                            // Every key from this query is copied straight into the record, so
                            // keys that match field codes in execute's list end up in the form.
                            // Values are read with toString, so a null value throws. Fields
                            // handled later in the loop, such as StaffDep setting bm, overwrite a
                            // key of the same name, and the reverse holds for fields handled
                            // earlier.
                            Map<String, Object> otherMap = hrmPerformanceDao.queryEmployeeAssessmentOtherInfo(employeeid);
                            for (Iterator<Map.Entry<String, Object>> it = otherMap.entrySet().iterator(); it.hasNext();) {
                                Map.Entry<String, Object> entry = it.next();
                                String emKey = entry.getKey();
                                String emValue = entry.getValue().toString();
                                log.error("emKey:{}", emKey);
                                log.error("emValue:{}", emValue);
                                dataJson.put(emKey, emValue);
                            }
                        }
                    }
                }

                if ("StaffDep".equals(name)) {
                    dataJson.put("jxxbmmc", text);
                    // jxxbmmc is always set from the text, but bm is set only when the department
                    // value is found locally.
                    if (StringUtils.isNotBlank(value) && departmentMap.containsKey(value)) {
                        String departmentid = String.valueOf(departmentMap.get(value));
                        dataJson.put("bm", departmentid);
                    }
                }

                if ("FinalScore".equals(name)) {
                    // The final score is kept as the raw string and is not parsed or validated.
                    dataJson.put("zzdf", value);
                }

                if ("TotalScoreRuleIdLookup".equals(name)) {
                    dataJson.put("ppdj", text);
                }

            }
            // Every record is added here, including those without bkhr; execute does the
            // filtering.
            dataArray.add(dataJson);
             log.error("dataJson:{}", dataJson.toJSONString());
        }
        return dataArray;

    }
}
