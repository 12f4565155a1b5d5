/*
 * Syncs positions changed during the last week from a remote position service into the system
 * position table and a custom form table, for use as a scheduled job. execute works out the date
 * window itself, fetches a first page of up to 100 records, then follows the scrollId cursor to
 * gather the rest into one JSONArray. That array feeds updateHrmPosition, which updates each
 * position through HrmBeisenPositionDao, and then doSavePositionData, which converts records into
 * form rows and sends them as one batch insert and one batch edit. The two steps share only the
 * input array.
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

import java.time.LocalDate;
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
 * 定时同步最近一周的职位信息
 */
@Service("Esb2BeisenPositionTimeCronJob")
public class Esb2BeisenPositionTimeCronJob implements EsbServerlessRpcRemoteInterface {

    private static final Logger log = LoggerFactory.getLogger(Esb2BeisenPositionTimeCronJob.class);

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
        // 待同步的职位数据
        JSONArray positionArray = new JSONArray();
        // 定义一个List<String>对象，用于存储列表
        List<String> ebList = new ArrayList<>();
        // 获取当前日期
        LocalDate today = LocalDate.now();
        // 计算上周的日期
        LocalDate lastWeek = today.minusWeeks(1);
        // 获取上周的日期字符串
        String startDate = lastWeek.toString();
        // 获取今天的日期字符串
        String endDate = today.toString();
        log.error("startDate:{}", startDate);
        log.error("endDate:{}", endDate);

        // Page size for the first query and for each scroll request, and the threshold above which
        // scrolling starts.
        int capacity = 100;
        int total = 0;
        String scrollId = "";
        JSONArray firstArray = new JSONArray();
        // The first response is read for total (matches across all pages), data (this page) and
        // scrollId (cursor for the next page); a blank response leaves total at 0 and skips
        // scrolling.
        String msg = esb2BeiSenPositionUtil.queryPositionByDate(startDate, endDate, capacity);
        if (StringUtils.isNotBlank(msg)) {
            JSONObject msgJson = JSONObject.parseObject(msg);
            if (msgJson.containsKey("total")) {
                total = msgJson.getInteger("total");
            }
            if (msgJson.containsKey("data")) {
                //需要上传的内容
                firstArray = msgJson.getJSONArray("data");
            }
            if (msgJson.containsKey("scrollId")) {
                scrollId = msgJson.getString("scrollId");
            }
        }
        //总分页量  如果数据大于100需要分页查询
        if (total > capacity) {
            if (firstArray.size() > 0) {
                positionArray.addAll(firstArray);
            }
            //总页数
            int pageCount = (int) Math.floor(total / capacity * 1.0);
            int count = 0;
            do {
                // A blank, null or literal "null" cursor ends the loop before the count limit.
                if (StringUtils.isNotBlank(scrollId) && !"null".equals(scrollId)) {
                    String positionData = esb2BeiSenPositionUtil.queryPositionByscrollId(startDate, endDate, scrollId, capacity);
                    if (StringUtils.isNotBlank(positionData)) {
                        JSONObject msgJson = JSONObject.parseObject(positionData);
                        if (msgJson.containsKey("data")) {
                            JSONArray itemArray = msgJson.getJSONArray("data");
                            // An empty page adds nothing and leaves the cursor in place, so
                            // scrolling continues while responses keep returning a scrollId, up to
                            // the count limit.
                            if (itemArray.size() > 0) {
                                positionArray.addAll(itemArray);
                            }
                        }
                        // Each response replaces the cursor; a response without scrollId, or a
                        // blank response, stops the next pass.
                        if (msgJson.containsKey("scrollId")) {
                            scrollId = msgJson.getString("scrollId");
                        } else {
                            scrollId = "";
                        }
                    } else {
                        scrollId = "";
                    }
                } else {
                    break;
                }
                count++;
            } while (count <= pageCount + 5);

        } else {
            //如果数据不大于100需要一次保存
            positionArray = firstArray;
        }
        // When total was at most capacity this is the first page alone, which is empty when the
        // first response was blank.
        log.error("positionArray:{}", positionArray.size());
        //同步保存系统表
        if (positionArray.size() > 0) {
            //更新系统的职位
            updateHrmPosition(positionArray);
            //更新自定义表职位信息
            doSavePositionData(positionArray);
        }

        Map<String, Object> actionMap = new HashMap<>();
        actionMap.put("code", 200);
        actionMap.put("msg", "同步成功");
        actionMap.put("total", ebList.size());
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
     *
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
                        // The edit request names its target row through this leading id entry,
                        // which insert requests do not have.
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
                    // All new rows go in one batch call, and its ids are kept only when the status
                    // is true.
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
                    // Edits follow in a separate batch call, and their ids are kept only on a true
                    // status.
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
     *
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
                    if (result.containsKey("code")) {
                        // The local code variable is reused for the DAO status; only the text 200
                        // counts as success.
                        code = String.valueOf(result.get("code"));
                        log.error("code:" + code);
                        if ("200".equals(code)) {
                            successCount++;
                        } else {
                            failCount++;
                        }
                    }

                }
            }
        }
        resultMap.put("failCount", String.valueOf(failCount));
        resultMap.put("successCount", String.valueOf(successCount));
        resultMap.put("total", String.valueOf(total));
        return resultMap;
    }
}
