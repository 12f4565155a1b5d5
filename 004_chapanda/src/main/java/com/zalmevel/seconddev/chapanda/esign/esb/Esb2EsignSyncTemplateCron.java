/*
 * Copies signing templates from a remote service into the e-builder form bound to
 * Constants.templateTable, inserting only templates whose "mbid" is not yet stored. execute pages
 * through all templates via queryTemplateData. For each new template it builds main-table values
 * with appendMainData and detail rows of form fields with appendDetailData. It then sends every
 * new record in one detail-aware batch insert and never updates templates that are already stored.
 * The reply gives the skip count and the number of ids returned by a successful insert.
 */
package com.zalmevel.seconddev.chapanda.esign.esb;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.ebuilder.form.client.entity.data.EBDataChangeResult;
import com.zalmevel.ebuilder.form.client.entity.data.EBDataReqDetailDto;
import com.zalmevel.ebuilder.form.client.entity.data.EBDataReqDto;
import com.zalmevel.esb.api.rpc.EsbServerlessRpcRemoteInterface;
import com.zalmevel.seconddev.chapanda.esign.constant.Constants;
import com.zalmevel.seconddev.chapanda.esign.dao.FormFieldDao;
import com.zalmevel.seconddev.chapanda.esign.dao.SealTemplateDao;
import com.zalmevel.seconddev.chapanda.beisen.util.EbuilderOperateUtils;
import com.zalmevel.seconddev.chapanda.esign.util.Esb2EsignSealTemplateUtil;
import com.zalmevel.seconddev.chapanda.esign.util.Esb2EsignTemplateFormUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 同步模板信息ESB
 */
@Service("Esb2EsignSyncTemplateCron")
public class Esb2EsignSyncTemplateCron implements EsbServerlessRpcRemoteInterface {

    private static final Logger log = LoggerFactory.getLogger(Esb2EsignSyncTemplateCron.class);

    @Autowired
    FormFieldDao formFieldDao;

    @Autowired
    EbuilderOperateUtils ebuilderOperateUtils;

    @Autowired
    Esb2EsignSealTemplateUtil esb2EsignSealTemplateUtil;

    @Autowired
    SealTemplateDao sealTemplateDao;

    @Autowired
    Esb2EsignTemplateFormUtil esb2EsignTemplateFormUtil;

    @Override
    public WeaResult<Map<String, Object>> execute(Map<String, Object> params) {

        // Receives the ids returned by a successful batch insert; its size is reported as ebTotal.
        List<String> ebList = new ArrayList<>();

        JSONArray templateArray = queryTemplateData();

        int effectiveTotal = 0;
        int failTotal = 0;

        log.error("templateArray:{}", templateArray.size());

        if (templateArray.size() > 0) {
            List<EBDataReqDto> addDatas = new ArrayList<EBDataReqDto>();
            for (int i = 0; i < templateArray.size(); i++) {
                JSONObject dataJson = templateArray.getJSONObject(i);
                log.error("dataJson2:{}", dataJson.toJSONString());
                // A record without a usable mbid cannot be checked against stored rows, so it is
                // counted in failTotal and skipped.
                if (!dataJson.containsKey("mbid") || StringUtils.isBlank(dataJson.getString("mbid"))) {
                    failTotal++;
                    continue;
                }
                String mbid = dataJson.getString("mbid");
                log.error("mbid:{}", mbid);
                // A non-blank row id means the template is already stored. Such records are left
                // unchanged and are not counted in any total.
                String ufId = sealTemplateDao.queryTemplateDataByTemplateId(mbid);
                log.error("ufId:{}", ufId);
                //不存在则新增
                if (StringUtils.isBlank(ufId)) {
                    log.error("新增");
                    EBDataReqDto ebDataReqDto = new EBDataReqDto();
                    List<EBDataReqDetailDto> mainData = appendMainData(dataJson);
                    // mainData always holds at least the "sfqy" entry that appendMainData adds
                    // first. Detail rows are fetched only after the main data is built.
                    if (mainData.size() > 0) {
                        ebDataReqDto.setMainDatas(mainData);
                        //组装明细数据
                        Map<Long, List<List<EBDataReqDetailDto>>> detailDatas = appendDetailData(mbid);
                        ebDataReqDto.setDetailDatas(detailDatas);
                        addDatas.add(ebDataReqDto);
                    }
                }

            }
            log.error("addDatas:{}", addDatas.size());
            // The form and app ids are read even when no record is new. There is no try block in
            // this method, so a missing "id" or "app_id" value throws out of execute.
            Map<String, Object> recordMap = formFieldDao.queryTableFormId(Constants.templateTable);
            String formId = recordMap.get("id").toString();
            String appId = recordMap.get("app_id").toString();
            log.error("formId:{}", formId);
            log.error("appId:{}", appId);
            if (StringUtils.isNotBlank(formId) && StringUtils.isNotBlank(appId)) {
                if (addDatas.size() > 0) {
                    for (int i = 0; i < addDatas.size(); i++) {
                        EBDataReqDto ebdatareqdto = addDatas.get(i);
                        log.error("ebdatareqdto:{}", JSON.toJSON(ebdatareqdto).toString());
                    }
                    // All new templates go in a single call. Returned ids are kept only if the
                    // batch reports success; otherwise only its message is logged.
                    EBDataChangeResult addEbDataChangeResult = ebuilderOperateUtils.bacthInsertEbDetailForm(addDatas, formId, appId);
                    boolean isTrue = addEbDataChangeResult.getStatus();
                    log.error("message:{}", addEbDataChangeResult.getMessage());
                    log.error("isTrue1:{}", isTrue);
                    if (isTrue) {
                        ebList.addAll(addEbDataChangeResult.getDataIds());
                    }
                }
            }
        }


        Map<String, Object> actionMap = new HashMap<String, Object>();
        actionMap.put("code", 200);
        actionMap.put("effectiveTotal", effectiveTotal);
        actionMap.put("failTotal", failTotal);
        actionMap.put("ebTotal", ebList.size());

        return WeaResult.success(actionMap);
    }


    /**
     * Reads every page of templates at 30 per page. Page 1 is requested first, and its
     * data.totalCount, taken only when errCode is "0", decides how many more pages to fetch. Items
     * from all pages are concatenated in page order.
     */
    public JSONArray queryTemplateData() {
        JSONArray templateArray = new JSONArray();
        int pageSize = 30;
        int totalCount = 0;
        JSONArray itemArray = new JSONArray();

        int pageIndex = 1;
        String msg = esb2EsignSealTemplateUtil.queryTemplateData(pageIndex, pageSize);

        if (StringUtils.isNotBlank(msg)) {
            JSONObject msgJson = JSONObject.parseObject(msg);
            if (msgJson.containsKey("errCode")) {
                String errCode = msgJson.getString("errCode");
                if ("0".equals(errCode) && msgJson.containsKey("data")) {
                    JSONObject dataJson = msgJson.getJSONObject("data");
                    if (dataJson.containsKey("totalCount")) {
                        totalCount = dataJson.getInteger("totalCount");
                    }
                }
            }
            // Items are extracted from any non-blank first reply, regardless of the errCode check.
            itemArray = esb2EsignSealTemplateUtil.queryTemplateArray(msg);
        }
        log.error("itemArray:" + itemArray.size());
        // For example, totalCount 30 keeps page 1 only. totalCount 75 gives ceil(75/30.0) = 3
        // pages, so pages 2 and 3 are requested below.
        if (totalCount <= pageSize) {
            templateArray.addAll(itemArray);
        } else {
            templateArray.addAll(itemArray);
            int pageCount = (int) Math.ceil(totalCount / (pageSize * 1.0));
            log.error("pageCount:" + pageCount);
            for (int i = 1; i < pageCount; i++) {
                int pageIndex2 = i + 1;
                // Follow-up replies are parsed without any errCode or blankness check.
                String msg2 = esb2EsignSealTemplateUtil.queryTemplateData(pageIndex2, pageSize);
                JSONArray itemArray2 = esb2EsignSealTemplateUtil.queryTemplateArray(msg2);
                templateArray.addAll(itemArray2);
            }
        }
        log.error("templateArray:" + templateArray.size());
        return templateArray;
    }


    /**
     * 组装明细表数据
     *
     * @param mbid 模板id
     */
    public Map<Long, List<List<EBDataReqDetailDto>>> appendDetailData(String mbid) {
        // Holds a single entry, keyed by the sub-form id, whose value is one row per form field of
        // the template.
        Map<Long, List<List<EBDataReqDetailDto>>> detailDatas = new HashMap<Long, List<List<EBDataReqDetailDto>>>();

        //明细表字段
        List<String> detailList = new ArrayList<String>();
        detailList.add("zdm");
        detailList.add("zdmc");

        //获取明细表id
        long subformId = formFieldDao.queryTableFormIdByEb(Constants.templateTableZdb);
        log.error("subformId:{}", subformId);
        // Maps "zdm" and "zdmc" to the detail table's field ids. Keys not found here are left out
        // of every row below.
        Map<String, Object> detailFieldMap = formFieldDao.queryDetailTableField(Constants.templateTable, Constants.templateTableZdb, detailList);
        log.error("detailFieldMap:{}", detailFieldMap.size());
        // Each element of the remote form list becomes one detail row.
        JSONArray formArray = esb2EsignTemplateFormUtil.queryTemplateFormData(mbid);
        log.error("formArray:{}", formArray.size());
        List<List<EBDataReqDetailDto>> subFormDatas = new ArrayList<List<EBDataReqDetailDto>>();
        for (int i = 0; i < formArray.size(); i++) {
            JSONObject formJson = formArray.getJSONObject(i);
            log.error("formJson:{}", formJson.toJSONString());
            List<EBDataReqDetailDto> subFormRowData = new ArrayList<EBDataReqDetailDto>();
            for (int n = 0; n < detailList.size(); n++) {
                if (formJson.containsKey(detailList.get(n)) && detailFieldMap.containsKey(detailList.get(n))) {
                    String value = formJson.getString(detailList.get(n));
                    String fieldId = detailFieldMap.get(detailList.get(n)).toString();
                    log.error("fieldId2:{}", fieldId);
                    log.error("value2:{}", value);
                    subFormRowData.add(new EBDataReqDetailDto(fieldId, value));
                }
            }
            // A row is added even when none of its keys mapped, so the row count always equals
            // formArray.size().
            subFormDatas.add(subFormRowData);
        }
        // When the template has no form fields, the sub-form id maps to an empty list.
        detailDatas.put(subformId, subFormDatas);
        return detailDatas;
    }


    /**
     * 组装主表数据
     *
     * @param dataJson 模板数据
     */
    public List<EBDataReqDetailDto> appendMainData(JSONObject dataJson) {
        List<EBDataReqDetailDto> mainData = new ArrayList<EBDataReqDetailDto>();
        //主表字段
        List<String> fieldList = new ArrayList<String>();
        fieldList.add("mbid");
        fieldList.add("mbmc");
        fieldList.add("sfqy");

        // The field ids are queried on every call, so each new template repeats this lookup.
        Map<String, Object> fieldMap = formFieldDao.queryFromTableField(Constants.templateTable, fieldList);
        log.error("fieldMap:{}", fieldMap.size());
        log.error("sfqy:{}", String.valueOf(fieldMap.get("sfqy")));

        // "sfqy" is always set to "1" first. If the form lacks that key, String.valueOf turns the
        // null field id into the string "null".
        mainData.add(new EBDataReqDetailDto(String.valueOf(fieldMap.get("sfqy")), "1"));

        // "sfqy" is also in fieldList, so a record that carries "sfqy" adds a second entry for the
        // same field id after the fixed "1".
        for (int n = 0; n < fieldList.size(); n++) {
            if (dataJson.containsKey(fieldList.get(n)) && fieldMap.containsKey(fieldList.get(n))) {
                String value = dataJson.getString(fieldList.get(n));
                String fieldId = fieldMap.get(fieldList.get(n)).toString();
                log.error("fieldId:{}", fieldId);
                log.error("value:{}", value);
                mainData.add(new EBDataReqDetailDto(fieldId, value));
            }
        }
        return mainData;
    }

}
