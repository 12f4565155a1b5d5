/*
 * Pulls seal records from a remote seal-list endpoint for every legal entity returned by
 * SealsManageDao and upserts them into the e-builder form bound to Constants.sealTable. execute
 * first collects all pages for each entity number through querySealData. It then maps each
 * record's known keys to form field ids and sorts the records into update requests (sealid already
 * stored) and insert requests. Finally it sends both batches through EbuilderOperateUtils and
 * replies with counts of records fetched, values mapped, records skipped and ids written.
 */
package com.zalmevel.seconddev.chapanda.esign.esb;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.ebuilder.form.client.entity.data.EBDataChangeResult;
import com.zalmevel.ebuilder.form.client.entity.data.EBDataReqDetailDto;
import com.zalmevel.ebuilder.form.client.entity.data.EBDataReqDto;
import com.zalmevel.esb.api.rpc.EsbServerlessRpcRemoteInterface;
import com.zalmevel.seconddev.chapanda.esign.constant.Constants;
import com.zalmevel.seconddev.chapanda.esign.dao.FormFieldDao;
import com.zalmevel.seconddev.chapanda.esign.dao.SealsManageDao;
import com.zalmevel.seconddev.chapanda.beisen.util.EbuilderOperateUtils;
import com.zalmevel.seconddev.chapanda.esign.util.Esb2EsignSyncSealsUtil;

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
 * 同步印章信息ESB
 */

@Service("Esb2EsignSyncSealsCron")
public class Esb2EsignSyncSealsCron implements EsbServerlessRpcRemoteInterface {

    private static final Logger log = LoggerFactory.getLogger(Esb2EsignSyncSealsCron.class);
    @Autowired
    SealsManageDao sealsManageDao;
    @Autowired
    Esb2EsignSyncSealsUtil esb2EsignSyncSealsUtil;
    @Autowired
    FormFieldDao formFieldDao;
    @Autowired
    EbuilderOperateUtils ebuilderOperateUtils;

    @Override
    public WeaResult<Map<String, Object>> execute(Map<String, Object> params) {
        // Collects the data ids returned by batch writes that report success; its size is reported
        // as ebTotal.
        List<String> ebList = new ArrayList<>();

        JSONArray sealsArray = new JSONArray();
        //查询所有法人实体
        List<Map<String, Object>> organizeList = sealsManageDao.queryLegalEntityList();
        log.error("organizeList:{}", organizeList.size());
        for (int i = 0; i < organizeList.size(); i++) {
            // Each entity row must carry a non-null "bh". A null value throws NullPointerException
            // here, outside the try block, and ends the whole run.
            String organizeNo = organizeList.get(i).get("bh").toString();
            log.error("organizeNo:{}", organizeNo);
            JSONArray itemArray = querySealData(organizeNo);
            log.error("itemArray:{}", itemArray.size());
            // Records from all entities go into one array. A sealid that appears twice and is not
            // yet stored produces two insert requests, because lookups run against the database,
            // not against this batch.
            sealsArray.addAll(itemArray);
        }

        int effectiveTotal = 0;
        int failTotal = 0;

        // Keys copied from each seal record. A key is written only when it appears in the record
        // and also resolves to a field id in fieldMap.
        List<String> fieldList = new ArrayList<String>();
        fieldList.add("yzzl");
        fieldList.add("sealid");
        fieldList.add("orgno");
        fieldList.add("sealname");
        fieldList.add("sealstatus");
        fieldList.add("sealtype");
        fieldList.add("sealno");


        log.error("sealsArray:{}", sealsArray.size());
        log.error("sealsArray:{}", sealsArray.toJSONString());
        try {
            if (sealsArray.size() > 0) {
                // Maps each key of fieldList to the form's field id. Keys the form lacks are
                // absent from the map and are skipped for every record below.
                Map<String, Object> fieldMap = formFieldDao.queryFromTableField(Constants.sealTable, fieldList);
                List<EBDataReqDto> addDatas = new ArrayList<EBDataReqDto>();
                List<EBDataReqDto> updateDatas = new ArrayList<EBDataReqDto>();
                log.error("fieldMap2:{}", fieldMap.size());
                for (int i = 0; i < sealsArray.size(); i++) {
                    log.error("i:{}", i);
                    JSONObject dataJson = sealsArray.getJSONObject(i);
                    log.error("dataJson2:{}", dataJson.toJSONString());
                    // A record without a usable sealid cannot be matched to an existing row, so it
                    // is counted in failTotal and dropped.
                    if (!dataJson.containsKey("sealid") || StringUtils.isBlank(dataJson.getString("sealid"))) {
                        failTotal++;
                        continue;
                    }
                    String sealid = dataJson.getString("sealid");
                    // A non-blank result is the id of the stored row for this sealid and selects
                    // the update path.
                    String ufId = sealsManageDao.querySealsDataBySealId(sealid);
                    log.error("ufId:{}", ufId);
                    //已存在则修改
                    if (StringUtils.isNotBlank(ufId)) {
                        log.error("修改");
                        EBDataReqDto ebDataReqDto = new EBDataReqDto();
                        List<EBDataReqDetailDto> mainData = new ArrayList<EBDataReqDetailDto>();
                        // The row id entry tells the batch edit which record to change; the
                        // entries added after it carry the new values.
                        mainData.add(new EBDataReqDetailDto("id", ufId));

                        for (int n = 0; n < fieldList.size(); n++) {
                            if (dataJson.containsKey(fieldList.get(n)) && fieldMap.containsKey(fieldList.get(n))) {
                                String value = dataJson.getString(fieldList.get(n));
                                String fieldId = fieldMap.get(fieldList.get(n)).toString();
                                log.error("fieldId:{}", fieldId);
                                log.error("value:{}", value);
                                mainData.add(new EBDataReqDetailDto(fieldId, value));
                                // effectiveTotal counts field values, not records. For example, a
                                // record with all seven keys present and mapped adds 7.
                                effectiveTotal++;
                            }
                        }
                        ebDataReqDto.setMainDatas(mainData);
                        updateDatas.add(ebDataReqDto);
                    } else {
                        log.error("新增");
                        EBDataReqDto ebDataReqDto = new EBDataReqDto();
                        // Uses the same mapping as the update branch but adds no id entry, so the
                        // batch insert creates a new row. A record whose keys match no field still
                        // yields an empty insert request.
                        List<EBDataReqDetailDto> mainData = new ArrayList<EBDataReqDetailDto>();
                        for (int n = 0; n < fieldList.size(); n++) {
                            if (dataJson.containsKey(fieldList.get(n)) && fieldMap.containsKey(fieldList.get(n))) {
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
                }

                log.error("addDatas:{}", addDatas.size());
                log.error("updateDatas:{}", updateDatas.size());


                // The form and app ids are looked up once per run. A missing "id" or "app_id"
                // value throws here and is caught below, so nothing is written and ebTotal stays
                // 0.
                Map<String, Object> recordMap = formFieldDao.queryTableFormId(Constants.sealTable);
                String formId = recordMap.get("id").toString();
                String appId = recordMap.get("app_id").toString();
                log.error("formId:{}", formId);
                log.error("appId:{}", appId);

                if (StringUtils.isNotBlank(formId) && StringUtils.isNotBlank(appId)) {
                    // Inserts are sent before edits. Each batch adds its returned ids only when
                    // its status is true; a failed batch leaves only its logged message.
                    if (addDatas.size() > 0) {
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

        } catch (Exception e) {
            // Any exception from the lookups or batch calls is logged and swallowed. The method
            // still returns success with whatever counters were reached by then.
            log.error("e:{}", e);
        }

        Map<String, Object> actionMap = new HashMap<String, Object>();
        actionMap.put("code", 200);
        // total counts every record fetched across all entities, including those later dropped for
        // a blank sealid.
        actionMap.put("total", sealsArray.size());
        actionMap.put("effectiveTotal", effectiveTotal);
        actionMap.put("failTotal", failTotal);
        actionMap.put("ebTotal", ebList.size());

        return WeaResult.success(actionMap);
    }

    /**
     * 查询印章信息
     *
     * @param organizeNo 法人实体编号
     */
    public JSONArray querySealData(String organizeNo) {
        JSONArray sealsArray = new JSONArray();
        //每页查询印章数量
        int pageSize = 30;
        //印章总数
        int total = 0;
        // Stays empty when organizeNo is blank or the first reply is blank. In that case total
        // stays 0 and an empty array is returned.
        JSONArray itemArray = new JSONArray();
        //获取第一页印章列表
        if (StringUtils.isNotBlank(organizeNo)) {
            int pageIndex = 1;
            // Page 1 is fetched first so that its data.total can size the remaining requests.
            // organizeNo is concatenated into the query string as-is, without URL encoding.
            String querySealsUrl = Constants.querySealsUrl + "?pageIndex=" + pageIndex + "&pageSize=" + pageSize + "&organizeNo=" + organizeNo;
            log.error("querySealsUrl:{}", querySealsUrl);
            String msg = esb2EsignSyncSealsUtil.queryEsignSealTemplate(querySealsUrl);
            if (StringUtils.isNotBlank(msg)) {
                JSONObject msgJson = JSONObject.parseObject(msg);
                // total is read only from a reply whose errCode is "0" and that carries
                // data.total. Any other reply leaves total at 0, so only the items of page 1 are
                // kept.
                if (msgJson.containsKey("errCode")) {
                    String errCode = msgJson.getString("errCode");
                    if ("0".equals(errCode) && msgJson.containsKey("data")) {
                        JSONObject dataJson = msgJson.getJSONObject("data");
                        if (dataJson.containsKey("total")) {
                            total = dataJson.getInteger("total");
                        }
                    }
                }
                // Items are extracted from any non-blank reply, independent of the errCode check
                // above.
                itemArray = esb2EsignSyncSealsUtil.querySealsArray(msg, organizeNo);
            }
        }

        // When total is at most 30, page 1 already holds everything and its array is returned
        // directly. For example, total 30 needs one call, while total 31 takes the else branch.
        if (total <= pageSize) {
            sealsArray = itemArray;
        } else {
            sealsArray.addAll(itemArray);
            // Uses ceiling division. For example, total 61 with pageSize 30 gives 61/30.0 = 2.03,
            // rounded up to 3 pages, so the loop requests pages 2 and 3.
            int pageCount = (int) Math.ceil(total / (pageSize * 1.0));
            log.error("pageCount:" + pageCount);
            for (int i = 1; i < pageCount; i++) {
                int pageIndex = i + 1;
                String querySealsUrl = Constants.querySealsUrl + "?pageIndex=" + pageIndex + "&pageSize=" + pageSize + "&organizeNo=" + organizeNo;
                log.error("querySealsUrl:{}", querySealsUrl);
                // Replies for later pages are not checked for errCode or blankness; their items
                // are appended in page order.
                String msg = esb2EsignSyncSealsUtil.queryEsignSealTemplate(querySealsUrl);
                JSONArray itemArray2 = esb2EsignSyncSealsUtil.querySealsArray(msg, organizeNo);
                sealsArray.addAll(itemArray2);
            }

        }
        return sealsArray;
    }

}
