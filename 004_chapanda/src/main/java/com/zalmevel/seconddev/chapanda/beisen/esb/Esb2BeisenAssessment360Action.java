/*
 * For one employee, copies new 360-assessment rows from Esb2BeiSenAssessment360Util into the form
 * behind Constants.assessment360Table. The employee id is turned into an email through
 * HrmCommonUtil, and the util returns that email's rows as JSON objects keyed by data key.
 * HrmFormFieldDao maps those data keys to form field ids. Each row that has gh, hdid and wjid and
 * no record yet in HrmAssessment360Dao becomes one insert request. All requests go to
 * EbuilderOperateUtils in one batch against the form and app ids of that table, and rows already
 * present are left unchanged.
 */
package com.zalmevel.seconddev.chapanda.beisen.esb;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.hrm.util.HrmCommonUtil;
import com.zalmevel.ebuilder.form.client.entity.data.EBDataChangeResult;
import com.zalmevel.ebuilder.form.client.entity.data.EBDataReqDetailDto;
import com.zalmevel.ebuilder.form.client.entity.data.EBDataReqDto;
import com.zalmevel.esb.api.rpc.EsbServerlessRpcRemoteInterface;
import com.zalmevel.seconddev.chapanda.beisen.constant.Constants;
import com.zalmevel.seconddev.chapanda.beisen.dao.HrmAssessment360Dao;
import com.zalmevel.seconddev.chapanda.beisen.dao.HrmFormFieldDao;
import com.zalmevel.seconddev.chapanda.beisen.util.EbuilderOperateUtils;
import com.zalmevel.seconddev.chapanda.beisen.util.Esb2BeiSenAssessment360Util;
import com.zalmevel.teams.domain.user.SimpleEmployee;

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
 * 360评估数据同步，新增记录写入表单
 * Esb2BeisenAssessment360Action
 *
 */
@Service("Esb2BeisenAssessment360Action")
public class Esb2BeisenAssessment360Action implements EsbServerlessRpcRemoteInterface {
    private static final Logger log = LoggerFactory.getLogger(Esb2BeisenAssessment360Action.class);

    @Autowired
    HrmFormFieldDao hrmFormFieldDao;

    @Autowired
    EbuilderOperateUtils ebuilderOperateUtils;

    @Autowired
    Esb2BeiSenAssessment360Util esb2BeiSenAssessment360Util;

    @Autowired
    private HrmCommonUtil hrmCommonUtil;

    @Autowired
    HrmAssessment360Dao hrmAssessment360Dao;
    @Override
    public WeaResult<Map<String, Object>> execute(Map<String, Object> params) {

        // Collects the record ids returned by the batch insert; only its size is reported back.
        List<String> ebList=new ArrayList<>();
        // Data keys that are both looked up as form fields and read from each JSON row. A value is
        // written only when its key is present on both sides, and ryid is filled in by this method
        // rather than by the util.
        List<String> fieldList=new ArrayList<>();
        fieldList.add("ryid");
        fieldList.add("gsyx");
        fieldList.add("gh");
        fieldList.add("hdid");
        fieldList.add("hdmc");
        fieldList.add("wjid");
        fieldList.add("wjmc");
        fieldList.add("zzjg");
        fieldList.add("cjsj");
        fieldList.add("wcsj");
        log.error("Esb2BeisenAssessment360Action");

        String employeeid = String.valueOf(params.get("employeeid"));
        log.error("employeeid:{}",employeeid);
        // With a blank id no lookup or insert happens, and the method still returns success with
        // ebList 0.
        if (StringUtils.isNotBlank(employeeid)){
            Long employeeId = Long.valueOf(employeeid);
            log.error("employeeId:{}",employeeId);

            SimpleEmployee createByEmployee = hrmCommonUtil.getSimpleEmployee(employeeId);
            String email = createByEmployee.getEmail();
            log.error("email:{}",email);

            // The util's rows are the only source of values; an empty array leads to no inserts.
            JSONArray assessmentArray = esb2BeiSenAssessment360Util.convertAssessmentData(email);
            log.error("assessmentArray:{}",assessmentArray.size());

            // Fetched once for all rows; a key whose field is missing from the form is absent from
            // fieldMap and is skipped for every row.
            Map<String, Object> fieldMap = hrmFormFieldDao.queryFromTableField(Constants.assessment360Table, fieldList);
            log.error("fieldMap:{}",fieldMap.size());

            List<EBDataReqDto> addDatas = new ArrayList<>();
            for (int i = 0; i < assessmentArray.size(); i++) {
                JSONObject dataJson = assessmentArray.getJSONObject(i);
                log.error("dataJson:{}",dataJson.toJSONString());

                // gh, hdid and wjid are the three values used to detect an existing record, so a
                // row lacking any of them is neither checked nor inserted.
                if (!dataJson.containsKey("gh") || !dataJson.containsKey("hdid") || !dataJson.containsKey("wjid")) {
                    continue;
                }

                String gh = dataJson.getString("gh");
                String hdid = dataJson.getString("hdid");
                String wjid = dataJson.getString("wjid");
                log.error("gh:{}",gh);
                log.error("hdid:{}",hdid);
                log.error("wjid:{}",wjid);

                String ryid="";
                // ryid is looked up from the job number in gh and stored back into the row, so the
                // field loop below picks it up like any other key; with a blank gh it is "".
                if (StringUtils.isNotBlank(gh)) {
                    ryid = hrmAssessment360Dao.queryEmployeeJobNumData(gh);
                }
                log.error("ryid:{}",ryid);
                dataJson.put("ryid",ryid);

                // A non-blank id means the row is already stored, and it is dropped, so this
                // action only inserts and never updates.
                String ufId = hrmAssessment360Dao.getAssessment360Data(gh,hdid,wjid);
                log.error("ufId:{}",ufId);
                if (StringUtils.isBlank(ufId)) {
                    log.error("新增");
                    EBDataReqDto ebDataReqDto = new EBDataReqDto();
                    List<EBDataReqDetailDto> mainData = new ArrayList<>();
                    for (int n = 0; n < fieldList.size(); n++) {
                        log.error("fieldid:{}",fieldList.get(n));
                        log.error("fieldid2:{}",dataJson.containsKey(fieldList.get(n)));
                        log.error("fieldid3:{}",fieldMap.containsKey(fieldList.get(n)));
                        // For example, if the row lacks wcsj, or the form has no field with data
                        // key wcsj, that column is left out of the request and the other fields
                        // are still written.
                        if (!dataJson.containsKey(fieldList.get(n))
                                || !fieldMap.containsKey(fieldList.get(n))) {
                            continue;
                        }
                        String value = dataJson.getString(fieldList.get(n));
                        String fieldId = fieldMap.get(fieldList.get(n)).toString();
                        log.error("fieldId:{}",fieldId);
                        log.error("value:{}",value);
                        mainData.add(new EBDataReqDetailDto(fieldId, value));
                    }
                    ebDataReqDto.setMainDatas(mainData);
                    addDatas.add(ebDataReqDto);
                }
            }
            log.error("addDatas:{}",addDatas.size());
            // Form id and app id come from ebdf_obj for the same table and identify where the
            // batch is inserted.
            Map<String, Object> recordMap = hrmFormFieldDao.queryTableFormId(Constants.assessment360Table);
            String formId = recordMap.get("id").toString();
            String appId = recordMap.get("app_id").toString();
            log.error("formId:{}",formId);
            log.error("appId:{}",appId);

            boolean isTrue;
            // The batch is sent only when there is something to insert and both ids are non-blank;
            // otherwise the method falls through to success with ebList 0.
            if (StringUtils.isNotBlank(formId) && StringUtils.isNotBlank(appId) && addDatas.size() > 0) {
                EBDataChangeResult addEbDataChangeResult =ebuilderOperateUtils.bacthInsertDbForm(addDatas,formId,appId);
                isTrue = addEbDataChangeResult.getStatus();
                log.error("message:{}",addEbDataChangeResult.getMessage());
                log.error("isTrue1:{}",isTrue);
                // A false status ends the call with a 500 failure; ids are collected only from a
                // successful batch.
                if (isTrue){
                    ebList.addAll(addEbDataChangeResult.getDataIds());
                } else {
                    return WeaResult.fail(500, "同步失败");
                }
            }
        }


        Map<String, Object> actionMap = new HashMap<>();
        actionMap.put("code", 200);
        actionMap.put("msg", "同步成功");
        // Reports the count of inserted records, not the ids themselves.
        actionMap.put("ebList", ebList.size());
        return WeaResult.success(actionMap);
    }
}
