/*
 * Builds and submits a workflow request from a submitter's profile data.
 * doCreateWorkflowByUserData reads the submitter's values from userCenterData and mainData and
 * asks CreatePerformanceDao for the form's main-table field ids and the submitter's department
 * level. It turns that level into a title and a flag, then has getFormDataDetailDtosList pair each
 * known field id with its value. createWorkflow names the request, sends those pairs through the
 * workflow RPC service as the submitter, and packs the code, message and request id into a map.
 * doCreateWorkflowByUserData and createWorkflow catch their own exceptions and return a map
 * instead.
 */
package com.zalmevel.seconddev.meishi.esb.util;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.form.dto.data.FormDataDetailDto;
import com.zalmevel.common.form.dto.data.FormDataDto;
import com.zalmevel.common.hrm.util.HrmCommonUtil;
import com.zalmevel.framework.rpc.annotation.RpcReference;
import com.zalmevel.seconddev.meishi.esb.dao.CreatePerformanceDao;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.workflow.core.api.rest.flow.entity.operate.WfcRequestOperateParamDataEntity;
import com.zalmevel.workflow.core.api.rest.flow.entity.operate.WfcRequestOperationResultDto;
import com.zalmevel.workflow.core.api.rest.publicapi.WfcRequestOperateRest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Spring component, so the three dependencies below are injected by the container rather than
 * created here.
 */
@Component
public class CreatePerformanceUtil {
    private static final Logger log = LoggerFactory.getLogger(CreatePerformanceUtil.class);

    /**
     * Remote workflow service that createWorkflow uses to create the request and submit it
     * automatically.
     */
    @RpcReference
    WfcRequestOperateRest wfcRequestOperateRest;

    /**
     * Supplies the form's main-table field ids keyed by field name, and the submitter's department
     * level.
     */
    @Autowired
    CreatePerformanceDao createPerformanceDao;

    /**
     * Turns the numeric submitter id into the SimpleEmployee that the request is created as.
     */
    @Autowired
    private HrmCommonUtil hrmCommonUtil;


    /**
     * 生成一条流程
     * @param tenant_key
     * @param form_id
     * @param mainData
     * @param userCenterData
     * @param form_data_id
     * @param workflowId
     * @param userId
     * @return
     */
    public Map<String, Object> doCreateWorkflowByUserData(String tenant_key, Long form_id, Map<String, Object> mainData,
                                                          Map<String, Object> userCenterData, String form_data_id, Long workflowId, Long userId) {
        // Stays empty if any step before createWorkflow throws, because the catch below only logs.
        Map<String, Object> reslutMap = new HashMap<>();
        try {
            // Maps field name to field id for the form's main table; getFormDataDetailDtosList
            // looks up keys such as tjr, bm, zq, zlc and bgdd in it.
            Map<String, Object> mainTableFieldMap = createPerformanceDao.queryMainTableField(tenant_key, form_id);


            //获取提交人信息
            Long tjr = Long.valueOf(String.valueOf(userCenterData.get("xm")));
            // The submitter id parsed from xm above must be numeric, or Long.valueOf throws and an
            // empty map is returned; the other values here are converted with String.valueOf, so a
            // missing key becomes the text "null".
            String  tjrbm= String.valueOf(userCenterData.get("bm"));
            String  tjrbmmc= String.valueOf(userCenterData.get("deptname"));
            String  tjrxm= String.valueOf(userCenterData.get("username"));

            // bmcj is handed on as the value of the field named bmlx.
            String  bmcj= String.valueOf(userCenterData.get("bmcj"));

            String  bmfzr= String.valueOf(userCenterData.get("bmfzr"));
            String  sjbm= String.valueOf(userCenterData.get("sjbm"));
            String  sjbmfzr= String.valueOf(userCenterData.get("sjbmfzr"));

            String location= String.valueOf(userCenterData.get("location"));

            // zq and rq_urvy from mainData become the values of the zq and yjtbnf fields.
            String zq= String.valueOf(mainData.get("zq"));
            String tbnf= String.valueOf(mainData.get("rq_urvy"));

            log.error("tjr:"+tjr);
            log.error("tjrbm:"+tjrbm);
            log.error("tjrxm:"+tjrxm);

            // The raw string result is written unchanged to the zc field; here it also decides the
            // title and the sfbmfzr flag.
            String zc = createPerformanceDao.queryDepartmentLevel(tenant_key, tjr, tjrbm);
            log.error("zc:"+zc);
            String bmcjmc ="";
            String sfbmfzr ="";

            // A non-blank zc sets sfbmfzr to "0" and maps "0" to "4" onto a title; for example "3"
            // gives "高级经理", and any other non-blank value leaves the title empty. A blank zc sets
            // sfbmfzr to "1" and also leaves the title empty, so the request name will omit it.
            if(StringUtils.isNotBlank(zc)){
                sfbmfzr = "0";
                if ("0".equals(zc)) {
                    bmcjmc = "总裁";
                } else if("1".equals(zc)) {
                    bmcjmc = "本部长";
                } else if("2".equals(zc)) {
                    bmcjmc = "部长";
                } else if("3".equals(zc)){
                    bmcjmc = "高级经理";
                }else if("4".equals(zc)){
                    bmcjmc = "经理";
                }
            }else{
                sfbmfzr = "1";
            }
            // Arguments must stay in the parameter order of getFormDataDetailDtosList, where bmcj
            // lands in bmlx; every value is passed as a string, including the submitter id.
            List<FormDataDetailDto> formDataDetailDtos = getFormDataDetailDtosList(mainTableFieldMap, tbnf, zq, bmcj,
            String.valueOf(tjr), tjrbm, sjbm, sjbmfzr, form_data_id, zc, sfbmfzr, bmfzr, location);
            log.error("doCreateWorkflowByTopLeader:formDataDetailDtos:" + formDataDetailDtos.size());

            //创建流程所需
            SimpleEmployee tjrEmployee = hrmCommonUtil.getSimpleEmployee(tjr);
            // createWorkflow catches its own exceptions, so failures from this call come back as a
            // map with code 500 instead of reaching the catch below.
            reslutMap = createWorkflow(tenant_key, form_id, workflowId, tjrEmployee, bmcjmc, tjrbmmc, formDataDetailDtos, tjrxm);
        } catch (Exception e) {
            log.error("doCreateWorkflowByTopLeader:e:" + e);
        }
        return reslutMap;
    }

    /**
     * 创建流程
     *
     * @param tenant_key
     * @param formId
     * @param workflowId
     * @param creater
     * @param zc
     * @param tjrbmdzmc
     * @param formDataDetailDtos
     * @param tjrxm
     * @return
     */
    public Map<String, Object> createWorkflow(String tenant_key, Long formId, Long workflowId,
                                              SimpleEmployee creater, String zc, String tjrbmdzmc,
                                              List<FormDataDetailDto> formDataDetailDtos, String tjrxm) {
        // code and msg are set on every path. requestid is set on success (positive) and to -1
        // after an exception, but it is absent when the service returns a non-positive id.
        Map<String, Object> requestMap = new HashMap<>();
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            String currentDate = sdf.format(new Date());
            // For example, department name "Sales" and title "经理" give "目标分解-Sales-经理-" followed
            // by today's date as yyyy-MM-dd; with a blank title the middle part is dropped.
            String requestName = "目标分解-"+tjrbmdzmc+"-"+currentDate;
            if(StringUtils.isNotBlank(zc)){
                requestName = "目标分解-"+tjrbmdzmc+"-"+zc+"-"+currentDate;
            }
            log.error("requestName:"+requestName);
            //创建流程
            WfcRequestOperateParamDataEntity wfcRequestOperateParamDataEntity = new WfcRequestOperateParamDataEntity();
            wfcRequestOperateParamDataEntity.setWorkflowId(workflowId);  //流程id
            wfcRequestOperateParamDataEntity.setIsNextFlow(1);    //自动提交，0：不自动提交，1：自动提交
            wfcRequestOperateParamDataEntity.setRequestName(requestName);
            // Carries only the form id and the field-value pairs built by
            // getFormDataDetailDtosList.
            FormDataDto formDataDto = new FormDataDto();
            formDataDto.setFormId(formId);

            formDataDto.setDataDetails(formDataDetailDtos);

            //根据SimpleEmployee 创建人 发起流程
            log.error("tjrEmployee:"+creater.getEmployeeId());
            // The request is created in the name of creater; a null creater already fails at
            // getEmployeeId above and lands in the catch.
            WeaResult<WfcRequestOperationResultDto> flow = wfcRequestOperateRest.createFlow(
                    wfcRequestOperateParamDataEntity, creater, formDataDto);

            int code = flow.getCode();
            String msg = flow.getMsg();
            log.error("createWorkflow:code:" + code);
            log.error("createWorkflow:msg:" + msg);
            //流程id
            Long requestid = flow.getData().getRequestId();
            log.error("createWorkflow:requestid:" + requestid);
            // The service's own code is passed through on both branches; only a positive id counts
            // as success and is returned.
            if (requestid > 0L) {
                requestMap.put("code", code);
                requestMap.put("msg", msg);
                requestMap.put("requestid", requestid);
            } else {
                requestMap.put("code", code);
                requestMap.put("msg", "requestid小于等于0");
            }
        } catch (Exception e) {
            // Fixed failure shape: code 500, a generic message and requestid -1.
            requestMap.put("code", 500);
            requestMap.put("msg", "创建流程接口异常");
            requestMap.put("requestid", -1);
            log.error("e:" + e);
        }
        return requestMap;
    }


    /**
     * Builds the field-value list for the request from field ids looked up by name in fildMainMap.
     * Each block below follows one pattern: read the id, skip it when it is blank or not positive,
     * otherwise add a detail carrying the given value. The list order therefore follows the
     * blocks, with at most twelve entries. A field id that is not numeric makes Long.valueOf throw
     * NumberFormatException out of this method.
     */
    public List<FormDataDetailDto> getFormDataDetailDtosList(Map<String, Object> fildMainMap,
                                                             String tbnf, String zq, String bmlx, String tjr, String tjrbm, String sjbm, String sjbmfzr, String form_data_id, String zc, String sfbmfzr, String bmfzr, String location) {
        List<FormDataDetailDto> formDataDetailDtos = new ArrayList<>();

        //1、获取字段ID
        String tjrFieldid = String.valueOf(fildMainMap.get("tjr"));
        log.error("getFormDataDetailDtosList:tjrFieldid:" + tjrFieldid);
        log.error("getFormDataDetailDtosList:tjr:" + tjr);
        if (StringUtils.isNotBlank(tjrFieldid)) {
            Long tjr_FieldId = Long.valueOf(tjrFieldid);
            if (tjr_FieldId > 0L) {
                FormDataDetailDto filed = new FormDataDetailDto();
                filed.setFieldId(tjr_FieldId);
                filed.setContent(String.valueOf(tjr));
                formDataDetailDtos.add(filed);
            }
        }

        //2.提交人部门
        String tjrbmFieldid = String.valueOf(fildMainMap.get("bm"));
        log.error("getFormDataDetailDtosList:tjrbmFieldid:" + tjrbmFieldid);
        log.error("getFormDataDetailDtosList:tjrbm:" + tjrbm);
        if (StringUtils.isNotBlank(tjrbmFieldid)) {
            Long tjrbm_FieldId = Long.valueOf(tjrbmFieldid);
            if (tjrbm_FieldId > 0L) {
                FormDataDetailDto filed = new FormDataDetailDto();
                filed.setFieldId(tjrbm_FieldId);
                filed.setContent(tjrbm);
                formDataDetailDtos.add(filed);
            }
        }

        //4.填报年份
        String tbnfFieldid = String.valueOf(fildMainMap.get("yjtbnf"));
        // The year value that the caller took from rq_urvy goes into the field named yjtbnf.
        log.error("getFormDataDetailDtosList:tbnfFieldid:" + tbnfFieldid);
        log.error("getFormDataDetailDtosList:tbnf:" + tbnf);
        if (StringUtils.isNotBlank(tbnfFieldid)) {
            Long tbnf_FieldId = Long.valueOf(tbnfFieldid);
            if (tbnf_FieldId > 0L) {
                FormDataDetailDto filed = new FormDataDetailDto();
                filed.setFieldId(tbnf_FieldId);
                filed.setContent(tbnf);
                formDataDetailDtos.add(filed);
            }
        }

        //5.周期
        String zqFieldid = String.valueOf(fildMainMap.get("zq"));
        log.error("getFormDataDetailDtosList:zqFieldid:" + zqFieldid);
        log.error("getFormDataDetailDtosList:zq:" + zq);
        if (StringUtils.isNotBlank(zqFieldid)) {
            Long zq_FieldId = Long.valueOf(zqFieldid);
            if (zq_FieldId > 0L) {
                FormDataDetailDto filed = new FormDataDetailDto();
                filed.setFieldId(zq_FieldId);
                filed.setContent(zq);
                formDataDetailDtos.add(filed);
            }
        }


        //6.部门类型
        String bmlxFieldid = String.valueOf(fildMainMap.get("bmlx"));
        log.error("getFormDataDetailDtosList:bmlxFieldid:" + bmlxFieldid);
        log.error("getFormDataDetailDtosList:bmlx:" + bmlx);
        if (StringUtils.isNotBlank(bmlxFieldid)) {
            Long bmlx_FieldId = Long.valueOf(bmlxFieldid);
            if (bmlx_FieldId > 0L) {
                FormDataDetailDto filed = new FormDataDetailDto();
                filed.setFieldId(bmlx_FieldId);
                filed.setContent(bmlx);
                formDataDetailDtos.add(filed);
            }
        }

        //7.上级部门
        String sjbmFieldid = String.valueOf(fildMainMap.get("sjbm"));
        log.error("getFormDataDetailDtosList:sjbmFieldid:" + sjbmFieldid);
        log.error("getFormDataDetailDtosList:sjbm:" + sjbm);
        if (StringUtils.isNotBlank(sjbmFieldid)) {
            Long sjbm_FieldId = Long.valueOf(sjbmFieldid);
            if (sjbm_FieldId > 0L) {
                FormDataDetailDto filed = new FormDataDetailDto();
                filed.setFieldId(sjbm_FieldId);
                filed.setContent(sjbm);
                formDataDetailDtos.add(filed);
            }
        }

        //8.上级部门负责人
        String sjbmfzrFieldid = String.valueOf(fildMainMap.get("sjbmfzr"));
        log.error("getFormDataDetailDtosList:sjbmfzrFieldid:" + sjbmfzrFieldid);
        log.error("getFormDataDetailDtosList:sjbmfzr:" + sjbmfzr);
        if (StringUtils.isNotBlank(sjbmfzrFieldid)) {
            Long sjbmfzr_FieldId = Long.valueOf(sjbmfzrFieldid);
            if (sjbmfzr_FieldId > 0L) {
                FormDataDetailDto filed = new FormDataDetailDto();
                filed.setFieldId(sjbmfzr_FieldId);
                filed.setContent(sjbmfzr);
                formDataDetailDtos.add(filed);
            }
        }

        //9.表单数据id
        String zlcFieldid = String.valueOf(fildMainMap.get("zlc"));
        // The field named zlc receives the caller's form_data_id unchanged.
        log.error("getFormDataDetailDtosList:zlcFieldid:" + zlcFieldid);
        log.error("getFormDataDetailDtosList:zlc:" + form_data_id);
        if (StringUtils.isNotBlank(zlcFieldid)) {
            Long zlc_FieldId = Long.valueOf(zlcFieldid);
            if (zlc_FieldId > 0L) {
                FormDataDetailDto filed = new FormDataDetailDto();
                filed.setFieldId(zlc_FieldId);
                filed.setContent(form_data_id);
                formDataDetailDtos.add(filed);
            }
        }

        //10.职级
        String zcFieldid = String.valueOf(fildMainMap.get("zc"));
        // Holds the raw level code returned by queryDepartmentLevel, not the title; it is blank
        // when no level was found.
        log.error("getFormDataDetailDtosList:zcFieldid:" + zcFieldid);
        log.error("getFormDataDetailDtosList:zc:" + zc);
        if (StringUtils.isNotBlank(zcFieldid)) {
            Long zc_FieldId = Long.valueOf(zcFieldid);
            if (zc_FieldId > 0L) {
                FormDataDetailDto filed = new FormDataDetailDto();
                filed.setFieldId(zc_FieldId);
                filed.setContent(zc);
                formDataDetailDtos.add(filed);
            }
        }

        //10.是否部门负责人
        String sfbmfzrFieldid = String.valueOf(fildMainMap.get("sfbmfzr"));
        log.error("getFormDataDetailDtosList:sfbmfzrFieldid:" + sfbmfzrFieldid);
        log.error("getFormDataDetailDtosList:sfbmfzr:" + sfbmfzr);
        if (StringUtils.isNotBlank(sfbmfzrFieldid)) {
            Long sfbmfzr_FieldId = Long.valueOf(sfbmfzrFieldid);
            if (sfbmfzr_FieldId > 0L) {
                FormDataDetailDto filed = new FormDataDetailDto();
                filed.setFieldId(sfbmfzr_FieldId);
                filed.setContent(sfbmfzr);
                formDataDetailDtos.add(filed);
            }
        }

        //10.部门负责人
        String bmfzrFieldid = String.valueOf(fildMainMap.get("ryxz_3ezm"));
        // The department head value is stored under the field named ryxz_3ezm, not under bmfzr.
        log.error("getFormDataDetailDtosList:bmfzrFieldid:" + bmfzrFieldid);
        log.error("getFormDataDetailDtosList:bmfzr:" + bmfzr);
        if (StringUtils.isNotBlank(bmfzrFieldid)) {
            Long bmfzr_FieldId = Long.valueOf(bmfzrFieldid);
            if (bmfzr_FieldId > 0L) {
                FormDataDetailDto filed = new FormDataDetailDto();
                filed.setFieldId(bmfzr_FieldId);
                filed.setContent(bmfzr);
                formDataDetailDtos.add(filed);
            }
        }

        //10.位置
        String bgddFieldid = String.valueOf(fildMainMap.get("bgdd"));
        // The location from userCenterData goes into the field named bgdd.
        log.error("getFormDataDetailDtosList:bgddFieldid:" + bgddFieldid);
        log.error("getFormDataDetailDtosList:location:" + location);
        if (StringUtils.isNotBlank(bgddFieldid)) {
            Long bgdd_FieldId = Long.valueOf(bgddFieldid);
            if (bgdd_FieldId > 0L) {
                FormDataDetailDto filed = new FormDataDetailDto();
                filed.setFieldId(bgdd_FieldId);
                filed.setContent(location);
                formDataDetailDtos.add(filed);
            }
        }
        // Can be empty when no field id resolves; createWorkflow still submits the request with no
        // field values.
        return formDataDetailDtos;
    }
}
