/*
 * Pulls every position changed between the caller's startDate and endDate from a remote position
 * service and mirrors it into the system position table and a custom form table. execute fetches a
 * first page of up to 100 records, then follows the returned scrollId cursor page by page,
 * gathering everything into one JSONArray. That array goes first to updateHrmPosition, which
 * updates system positions one record at a time through HrmBeisenPositionDao. It then goes to
 * doSavePositionData, which converts records into form rows and sends them as one batch insert and
 * one batch edit. The two steps share only the input array, not each other's results.
 */
package com.zalmevel.seconddev.chapanda.beisen.esb;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.ebuilder.form.client.entity.data.EBDataChangeResult;
import com.zalmevel.ebuilder.form.client.entity.data.EBDataReqDetailDto;
import com.zalmevel.ebuilder.form.client.entity.data.EBDataReqDto;
import com.zalmevel.esb.api.rpc.EsbServerlessRpcRemoteInterface;
import com.zalmevel.seconddev.chapanda.beisen.constant.Constants;
import com.zalmevel.seconddev.chapanda.beisen.dao.HrmBeisenPositionDao;
import com.zalmevel.seconddev.chapanda.beisen.dao.HrmFormFieldDao;
import com.zalmevel.seconddev.chapanda.beisen.util.EbuilderOperateUtils;
import com.zalmevel.seconddev.chapanda.beisen.util.Esb2BeiSenPositionUtil;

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
 * 全量同步职位信息
 */
@Service("Esb2BeisenPositionFullCronJob")
public class Esb2BeisenPositionFullCronJob implements EsbServerlessRpcRemoteInterface {

    private static final Logger log = LoggerFactory.getLogger(Esb2BeisenPositionFullCronJob.class);

    @Autowired
    Esb2BeiSenPositionUtil esb2BeiSenPositionUtil;

    @Autowired
    HrmFormFieldDao hrmFormFieldDao;

    @Autowired
    HrmBeisenPositionDao hrmBeisenPositionDao;

    @Autowired
    EbuilderOperateUtils ebuilderOperateUtils;

    @Override
    public WeaResult<Map<String, Object>> execute(Map<String, Object> params) {
        log.error("Esb2BeisenPositionFullCronJob");
        List<String> ebList = new ArrayList<>();
        JSONArray positionArray = new JSONArray();
        // A missing key becomes the text "null" through String.valueOf and is passed on to the
        // query unchanged.
        String startDate = String.valueOf(params.get("startDate"));
        String endDate = String.valueOf(params.get("endDate"));
        // Page size for the first query and for every scroll request; it is also the threshold
        // that decides whether scrolling is needed at all.
        int capacity = 100;
        int total = 0;
        String scrollId = "";
        JSONArray firstArray = new JSONArray();
        // The first response is read for total (matches across all pages), data (this page) and
        // scrollId (cursor for the next page); a blank response leaves total at 0, so no scrolling
        // happens.
        String msg = esb2BeiSenPositionUtil.queryPositionByDate(startDate, endDate, capacity);
        if (StringUtils.isNotBlank(msg)) {
            JSONObject msgJson = JSONObject.parseObject(msg);
            if (msgJson.containsKey("total")) {
                total = msgJson.getInteger("total");
            }
            if (msgJson.containsKey("data")) {
                firstArray = msgJson.getJSONArray("data");
            }
            if (msgJson.containsKey("scrollId")) {
                scrollId = msgJson.getString("scrollId");
            }
        }
        log.error("total:{}", total);
        log.error("firstArray:{}", firstArray.size());
        log.error("scrollId:{}", scrollId);
        // The cursor is followed only when the total exceeds one page; otherwise the first page
        // already holds every record.
        if (total > capacity) {
            if (firstArray.size() > 0) {
                positionArray.addAll(firstArray);
            }
            // total/capacity is integer division before the multiply, so total 250 gives 2; the
            // loop bound count<=pageCount+5 then allows up to 8 scroll requests, which is more
            // than the expected number of pages.
            int pageCount = (int)Math.floor(total/capacity*1.0);
            log.error("pageCount:{}",pageCount);
            int count = 0;
            do {
                // A blank cursor, a null cursor or the literal text "null" ends the loop early,
                // before the count limit is reached.
                if (StringUtils.isNotBlank(scrollId) && !"null".equals(scrollId)) {
                    String positionData = esb2BeiSenPositionUtil.queryPositionByscrollId(startDate, endDate, scrollId, capacity);
                    if (StringUtils.isNotBlank(positionData)) {
                        JSONObject msgJson = JSONObject.parseObject(positionData);
                        if (msgJson.containsKey("data")) {
                            JSONArray itemArray = msgJson.getJSONArray("data");
                            log.error("itemArray:{}",itemArray.size());
                            if (itemArray.size() > 0) {
                                positionArray.addAll(itemArray);
                            } else {
                                // An empty page clears the cursor here, but a scrollId in the same
                                // response overwrites it just below, so the loop then ends through
                                // the cursor check or the count limit.
                                scrollId = "";
                            }
                        }
                        // Each response replaces the cursor; a response without scrollId, or a
                        // blank response, makes the next pass stop.
                        if (msgJson.containsKey("scrollId")) {
                            scrollId = msgJson.getString("scrollId");
                        }else{
                            scrollId = "";
                        }
                    } else {
                        scrollId = "";
                    }
                    log.error("scrollId:{}",scrollId);
                } else {
                    break;
                }
                log.error("count:{}",count);
                count ++;
            } while (count<=pageCount+5);

        } else {
            // With total at or below capacity the first page is used as is, which is an empty
            // array when the first response was blank.
            positionArray = firstArray;
        }
        log.error("positionArray:{}", positionArray.size());
        //待更新自定义字段
        List<String> fieldList = new ArrayList<>();
        fieldList.add("bs_gwid");
        fieldList.add("bs_gwmc");
        fieldList.add("bs_gwbm");

        // Both steps read the same unfiltered array, so a record without code still reaches the
        // system update, which needs only objectId, while the custom-form step drops it during
        // conversion.
        if (positionArray.size() > 0) {
            //更新系统的职位
            updateHrmPosition(positionArray);
            //更新自定义表职位信息
            ebList = doSavePositionData(positionArray);
        }
        Map<String, Object> actionMap = new HashMap<>();
        actionMap.put("code", 200);
        actionMap.put("msg", "同步成功");
        return WeaResult.success(actionMap);
    }

    /**
     * 转换数据
     *
     * @param positionArray
     * @return
     */
    public JSONArray convertPositionList(JSONArray positionArray) {
        JSONArray dataArray = new JSONArray();
        for (int i = 0; i < positionArray.size(); i++) {
            JSONObject positionJson = positionArray.getJSONObject(i);
            String name = positionJson.getString("name");
            String code = positionJson.getString("code");
            String objectId = positionJson.getString("objectId");
            log.error("name:{}",name);
            log.error("objectId:{}",objectId);
            if (StringUtils.isNotBlank(code) && StringUtils.isNotBlank(objectId)) {
                JSONObject dataJson = new JSONObject();
                dataJson.put("bs_gwid", objectId);
                dataJson.put("bs_gwmc", name);
                dataJson.put("bs_gwbm", code);
                dataArray.add(dataJson);
            }
        }
        return dataArray;
    }

    /**
     * 更新职位自定义字段
     * @param positionArray
     * @return
     */
    public List<String> doSavePositionData(JSONArray positionArray) {
        List<String> ebList = new ArrayList<>();
        //待更新自定义字段
        List<String> fieldList = new ArrayList<>();
        fieldList.add("bs_gwid");
        fieldList.add("bs_gwmc");
        fieldList.add("bs_gwbm");
        if (positionArray.size() > 0) {
            //转换数据
            JSONArray dataArray = convertPositionList(positionArray);
            log.error("dataArray:" + dataArray.size());
            //获取自定义字段对应数据库字段名与字段id
            Map<String, Object> fieldMap = hrmFormFieldDao.queryFromTableField(Constants.beisenPostionTable, fieldList);
            //新增自定义表
            List<EBDataReqDto> addDatas = new ArrayList<>();
            //更新自定义表
            List<EBDataReqDto> updateDatas = new ArrayList<>();
            for (int i = 0; i < dataArray.size(); i++) {
                JSONObject dataJson = dataArray.getJSONObject(i);
                log.error("dataJson2:{}", dataJson.toJSONString());
                if (dataJson.containsKey("bs_gwid") && StringUtils.isNotBlank(dataJson.getString("bs_gwid"))) {
                    String bs_gwid = dataJson.getString("bs_gwid");
                    String bs_gwmc = dataJson.getString("bs_gwmc");
                    String bs_gwbm = dataJson.getString("bs_gwbm");
                    //根据主键获取信息
                    String ufId = hrmBeisenPositionDao.getPositionIdByGwId(bs_gwid);
                    log.error("ufId:{}", ufId);
                    if (StringUtils.isNotBlank(ufId)) {
                        //更新
                        log.error("修改");
                        EBDataReqDto ebDataReqDto = new EBDataReqDto();
                        List<EBDataReqDetailDto> mainData = new ArrayList<EBDataReqDetailDto>();
                        // The edit request names its target row through this leading id entry;
                        // insert requests carry no id entry.
                        mainData.add(new EBDataReqDetailDto("id", ufId));
                        for (int n = 0; n < fieldList.size(); n++) {
                            if (dataJson.containsKey(fieldList.get(n)) && fieldMap.containsKey(fieldList.get(n))) {
                                String value = dataJson.getString(fieldList.get(n));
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
                        log.error("新增");
                        EBDataReqDto ebDataReqDto = new EBDataReqDto();
                        List<EBDataReqDetailDto> mainData = new ArrayList<EBDataReqDetailDto>();
                        for (int n = 0; n < fieldList.size(); n++) {
                            if (dataJson.containsKey(fieldList.get(n)) && fieldMap.containsKey(fieldList.get(n))) {
                                String value = dataJson.getString(fieldList.get(n));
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
            }
            log.error("addDatas:{}", addDatas.size());
            log.error("updateDatas:{}", updateDatas.size());
            //获取自定义表信息
            Map<String, Object> recordMap = hrmFormFieldDao.queryTableFormId(Constants.beisenPostionTable);
            String formId = recordMap.get("id").toString();
            String appId = recordMap.get("app_id").toString();
            log.error("formId:{}", formId);
            log.error("appId:{}", appId);
            if (StringUtils.isNotBlank(formId) && StringUtils.isNotBlank(appId)) {
                //新增
                if (addDatas.size() > 0) {
                    // All new rows go in one batch call; its returned ids are added to the result
                    // only when the status is true.
                    EBDataChangeResult addEbDataChangeResult = ebuilderOperateUtils.bacthInsertDbForm(addDatas, formId, appId);
                    boolean isTrue = addEbDataChangeResult.getStatus();
                    log.error("message:{}", addEbDataChangeResult.getMessage());
                    log.error("isTrue1:{}", isTrue);
                    if (isTrue) {
                        ebList.addAll(addEbDataChangeResult.getDataIds());
                    }
                }
                //更新
                if (updateDatas.size() > 0) {
                    // Edits are sent in a separate batch after the inserts; as with inserts, ids
                    // are kept only on a true status.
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
        return ebList;
    }

    /**
     * 更新系统内职位信息
     * @param positionArray
     */
    public Map<String, String> updateHrmPosition(JSONArray positionArray) {
        Map<String, String> resultMap = new HashMap<>();
        int failCount = 0;
        int successCount = 0;
        int total = positionArray.size();
        if (positionArray.size() > 0) {
            for (int i = 0; i < positionArray.size(); i++) {
                JSONObject dataJson = positionArray.getJSONObject(i);
                log.error("dataJson2:{}", dataJson.toJSONString());
                if (dataJson.containsKey("objectId") && StringUtils.isNotBlank(dataJson.getString("objectId"))) {
                    String objectId = dataJson.getString("objectId");
                    //职位编码
                    String code = dataJson.getString("code");
                    //所属部门
                    String oIdOrganization = dataJson.getString("oIdOrganization");

                    //更新职位信息
                    Map<String, Object> result = hrmBeisenPositionDao.updateHrmPositionByBensen(code, objectId, oIdOrganization);
                    if(result.containsKey("code")){
                         // The local code variable is reused here for the DAO status; only the
                         // text 200 counts as success, and any other value counts as a failure.
                         code = String.valueOf(result.get("code"));
                        log.error("code:"+code);
                        if("200".equals(code)){
                            successCount++;
                        }else{
                            failCount++;
                        }
                    }

                }
            }
        }
        resultMap.put("failCount",String.valueOf(failCount));
        resultMap.put("successCount",String.valueOf(successCount));
        resultMap.put("total",String.valueOf(total));
        return resultMap;
    }
}
