/*
 * Turns one submitted performance-target form into one new workflow request per responsible
 * leader, and returns each creation result. Both public entry points first resolve form field ids
 * through the DAO, then find the creators. The top-leader path takes leaders from a
 * department-level query and gives each one the same detail rows; the middle-leader path takes one
 * manager per department in the stored detail table, with only that department's kt values. For
 * each creator, getFormDataDetailDtosList builds the main-table field values, the entry point
 * appends the detail-row values, and createWorkflow submits them as that employee.
 */
package com.zalmevel.seconddev.meishi.esb.util;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.form.dto.data.FormDataDetailDto;
import com.zalmevel.common.form.dto.data.FormDataDto;
import com.zalmevel.common.hrm.util.HrmCommonUtil;
import com.zalmevel.framework.rpc.annotation.RpcReference;
import com.zalmevel.seconddev.meishi.constant.Constants;
import com.zalmevel.seconddev.meishi.esb.dao.PerformanceSubmitDao;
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
 * Spring bean whose three collaborators are injected, so it must be obtained from the container;
 * an instance built with new has null references and fails on first use.
 */
@Component
public class PerformanceSubmitUtil {
    private static final Logger log = LoggerFactory.getLogger(PerformanceSubmitUtil.class);

    /**
     * Remote workflow service, used only by createWorkflow to start a request on behalf of a given
     * employee.
     */
    @RpcReference
    WfcRequestOperateRest wfcRequestOperateRest;

    /**
     * Supplies the field-name-to-field-id maps and the leader and detail-row queries that drive
     * both entry points.
     */
    @Autowired
    PerformanceSubmitDao performanceSubmitDao;

    /**
     * Resolves a numeric user id into the SimpleEmployee that becomes the request creator.
     */
    @Autowired
    private HrmCommonUtil hrmCommonUtil;

    /**
     * Creates one request for each leader that performanceSubmitDao returns for the department
     * level bmcj and the applicant's department. Any exception ends the loop, and the list then
     * holds only the results already collected. Failures inside createWorkflow do not end the
     * loop, because that method catches its own exceptions.
     */
    public List<Map<String, Object>> doCreateWorkflowByTopLeader(String tenant_key, Long form_id, Map<String, Object> mainData, String form_data_id,
                                                                 Long workflowid, String dt2_form_id, Long userid,
                                                                 String bmcj, String sfzdcf) {
        List<Map<String, Object>> list = new ArrayList<>();
        try {
            // Both maps go from a logical field name such as "tjr" or "kt" to that form's field
            // id. Later code reads them through String.valueOf, so a missing key becomes the text
            // "null".
            Map<String, Object> mainFieldMap = performanceSubmitDao.queryMainTableField(tenant_key, form_id);
            Map<String, Object> dt2FieldMap = performanceSubmitDao.queryDetailTableField(tenant_key, form_id, dt2_form_id);

            // The applicant department is taken from the submitted main data under "bm". If the
            // key is absent, the query receives the text "null".
            String sqrbm = String.valueOf(mainData.get("bm"));
            List<Map<String, Object>> deptLeaderList = performanceSubmitDao.queryCreateUserByFormDataId(tenant_key, bmcj, sqrbm);
            log.error("doCreateWorkflowByTopLeader:deptLeaderList:"+deptLeaderList.size());
            for (int i = 0; i < deptLeaderList.size(); i++) {
                Map<String, Object> deptLeaderMap = deptLeaderList.get(i);
                // The leader id must parse as a long. A non-numeric or missing id throws
                // NumberFormatException, which jumps to the catch below and skips every remaining
                // leader.
                Long tjr = Long.valueOf(String.valueOf(deptLeaderMap.get("id")));
                String tjrbm = String.valueOf(deptLeaderMap.get("department"));
                String sjbm = String.valueOf(deptLeaderMap.get("sjbm"));
                String sjbmfzr = String.valueOf(deptLeaderMap.get("sjbmfzr"));
                // A fresh list is built per leader, so detail rows appended below never leak into
                // another leader's request.
                List<FormDataDetailDto> formDataDetailDtos = getFormDataDetailDtosList(mainFieldMap, mainData, bmcj, sfzdcf, String.valueOf(tjr), tjrbm, sjbm, sjbmfzr);
                log.error("doCreateWorkflowByTopLeader:formDataDetailDtos:"+formDataDetailDtos.size());
                /**
                 * 处理表格字段
                 */
                List<Map<String, Object>> ktList = performanceSubmitDao.queryFormtableDt2ByTopLeader(Constants.TENANT_KEY, form_data_id);
                log.error("doCreateWorkflowByTopLeader:ktList:"+ktList.size());
                // The detail rows are queried inside the leader loop with the same arguments each
                // time, so every leader's request receives an identical set of kt and qz rows.
                for (int n = 0; n < ktList.size(); n++) {
                    Map<String, Object> ktMap = ktList.get(n);
                    /**
                     * kt
                     */
                    String kt = String.valueOf(ktMap.get("kt"));
                    String ktFieldid= String.valueOf(dt2FieldMap.get("kt"));
                    log.error("doCreateWorkflowByTopLeader:ktFieldid:"+ktFieldid);
                    // isNotBlank does not filter a missing mapping: String.valueOf(null) gives
                    // "null", which is not blank, so Long.valueOf then throws and aborts the whole
                    // batch.
                    if (StringUtils.isNotBlank(ktFieldid)) {
                        Long kt_FieldId = Long.valueOf(ktFieldid);
                        if (kt_FieldId > 0L) {
                            FormDataDetailDto filed = new FormDataDetailDto();
                            filed.setFieldId(kt_FieldId);
                            filed.setContent(kt);
                            // Rows are numbered from 1. The kt and qz values of the same source
                            // row share that index, which places them in the same detail row; for
                            // example, three source rows give indices 1, 2 and 3.
                            filed.setDataIndex((long) n + 1);
                            formDataDetailDtos.add(filed);
                        }
                    }
                    /**
                     * qz
                     */
                    String qz = String.valueOf(ktMap.get("qz"));
                    // The qz value is handled exactly like kt, under its own field id and with the
                    // same dataIndex as the kt of this row.
                    String qzFieldid= String.valueOf(dt2FieldMap.get("qz"));
                    log.error("doCreateWorkflowByTopLeader:qzFieldid:"+qzFieldid);
                    if (StringUtils.isNotBlank(qzFieldid)) {
                        Long qz_FieldId = Long.valueOf(qzFieldid);
                        if (qz_FieldId > 0L) {
                            FormDataDetailDto filed = new FormDataDetailDto();
                            filed.setFieldId(qz_FieldId);
                            filed.setContent(qz);
                            filed.setDataIndex((long) n + 1);
                            formDataDetailDtos.add(filed);
                        }
                    }
                }
                // The leader, not the caller, becomes the creator, so the request name and
                // ownership follow that leader.
                SimpleEmployee cjrEmploye = hrmCommonUtil.getSimpleEmployee(tjr);
                // 创建流程
                Map<String, Object> reslutMap=createWorkflow(form_id, workflowid, cjrEmploye, formDataDetailDtos);
                // Results keep the order of the leader query, one map per leader, including 500/-1
                // maps for creations that failed.
                list.add(reslutMap);
            }
        } catch (Exception e) {
            log.error("doCreateWorkflowByTopLeader:e:"+e);
        }
        return list;
    }

    /**
     * Creates one request per department found in the stored detail table. The creator is that
     * department's manager, and only that department's kt values are added as detail rows, so
     * unlike the top-leader path there are no qz values. The userid parameter is not read.
     */
    public List<Map<String, Object>> doCreateWorkflowByMiddleLeader(String tenant_key, Long form_id, Map<String, Object> mainData, String form_data_id,
                                                                    Long workflowid, String dt2_form_id, Long userid,
                                                                    String bmcj, String sfzdcf) {
        List<Map<String, Object>> list = new ArrayList<>();
        try {
            /**
             * 主表字段转为键值对
             */
            Map<String, Object> mainFieldMap = performanceSubmitDao.queryMainTableField(tenant_key, form_id);
            /**
             * 明细表2字段转为键值对
             */
            Map<String, Object> dt2FieldMap = performanceSubmitDao.queryDetailTableField(tenant_key, form_id, dt2_form_id);
            /**
             * 查询前端保存表格
             */
            Map<String, List<String>> workflowCreatorMap = performanceSubmitDao.queryFormtableDt2(tenant_key, form_data_id);
            // The map is keyed by department id, with the kt values of that department as the
            // value. An empty map yields an empty result list and no requests.
            log.error("doCreateWorkflowByMiddleLeader:workflowCreatorMap:"+workflowCreatorMap.size());
            for (Map.Entry<String, List<String>> entry : workflowCreatorMap.entrySet()) {
                /**
                 * 部门ID
                 */
                String tjrbm = entry.getKey();
                /**
                 * 该部门对应的kt集合
                 */
                List<String> ktList = entry.getValue();
                log.error("doCreateWorkflowByMiddleLeader:bmid:"+tjrbm);
                log.error("doCreateWorkflowByMiddleLeader:ktList:"+ktList.size());
                // Looks up the manager ("bmfzr"), the parent department ("sjbm") and the parent's
                // manager ("sjbmfzr") for this department id.
                Map<String, Object> tjrData = performanceSubmitDao.queryDeptManagerByDeptid(tenant_key, tjrbm);
                /**
                 * 主表处理字段
                 */
                String tjr = String.valueOf(tjrData.get("bmfzr"));
                String sjbm = String.valueOf(tjrData.get("sjbm"));
                String sjbmfzr = String.valueOf(tjrData.get("sjbmfzr"));
                // tjrbm here is the map key itself, so the submitter-department field gets the
                // department id taken from the detail table.
                List<FormDataDetailDto> formDataDetailDtos = getFormDataDetailDtosList(mainFieldMap, mainData, bmcj, sfzdcf, tjr, tjrbm, sjbm, sjbmfzr);
                log.error("doCreateWorkflowByMiddleLeader:formDataDetailDtos:"+formDataDetailDtos.size());
                /**
                 * 处理表格字段
                 */
                for (int n = 0; n < ktList.size(); n++) {
                    /**
                     * kt
                     */
                    String kt = ktList.get(n);
                    // The kt field id is the same for every value. A missing mapping again yields
                    // "null" and throws in Long.valueOf, ending the loop.
                    String ktFieldid= String.valueOf(dt2FieldMap.get("kt"));
                    if (StringUtils.isNotBlank(ktFieldid)) {
                        Long kt_FieldId = Long.valueOf(ktFieldid);
                        if (kt_FieldId > 0L) {
                            FormDataDetailDto filed = new FormDataDetailDto();
                            filed.setFieldId(kt_FieldId);
                            filed.setContent(kt);
                            // kt values are numbered 1, 2, … in list order, one detail row each;
                            // with two values for a department the rows get index 1 and 2.
                            filed.setDataIndex((long) n + 1);
                            formDataDetailDtos.add(filed);
                        }
                    }
                }
                // The manager id is parsed here, so a missing or non-numeric "bmfzr" throws and
                // skips this and all later departments.
                SimpleEmployee cjrEmploye = hrmCommonUtil.getSimpleEmployee(Long.valueOf(tjr));
                // 创建流程
                Map<String, Object> reslutMap = createWorkflow(form_id, workflowid, cjrEmploye, formDataDetailDtos);
                list.add(reslutMap);
            }

        } catch (Exception e) {
            log.error("doCreateWorkflowByMiddleLeader:e:"+e);
        }
        return list;
    }

    /**
     * Submits one workflow request as cjrEmployee and reports the outcome as a map with keys
     * "code", "msg" and "requestid". The method never throws: any exception is replaced by code
     * 500 and requestid -1.
     */
    public Map<String, Object> createWorkflow(Long formId, Long workflowId, SimpleEmployee cjrEmployee, List<FormDataDetailDto> formDataDetailDtos) {
        Map<String, Object> requestMap = new HashMap<>();
        try {
            // A null employee throws here and falls into the 500 result.
            String username = cjrEmployee.getUsername();
            // A new formatter is created per call, since SimpleDateFormat keeps mutable state.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            String currentDate = sdf.format(new Date());

            WfcRequestOperateParamDataEntity  wfcRequestOperateParamDataEntity=new WfcRequestOperateParamDataEntity();
            wfcRequestOperateParamDataEntity.setWorkflowId(workflowId);
            wfcRequestOperateParamDataEntity.setIsNextFlow(1);
            // The request name joins a fixed prefix, the creator's username and the current date
            // in yyyy-MM-dd form, separated by hyphens.
            wfcRequestOperateParamDataEntity.setRequestName("业绩目标填报-"+username+"-"+currentDate);

            FormDataDto formDataDto=new FormDataDto();
            formDataDto.setFormId(formId);
            // Main-table entries have no dataIndex and detail entries carry one; both go in this
            // one list.
            formDataDto.setDataDetails(formDataDetailDtos);
            // The employee passed here is the one the service creates the request for.
            WeaResult<WfcRequestOperationResultDto> flow = wfcRequestOperateRest.createFlow(wfcRequestOperateParamDataEntity, cjrEmployee, formDataDto);
            int code = flow.getCode();
            String msg = flow.getMsg();
            // A failed call can return no data, so getRequestId throws, and the catch below
            // reports code 500 and requestid -1 instead of the service's own code and message.
            Long reuestid = flow.getData().getRequestId();
            requestMap.put("code",code);
            requestMap.put("msg",msg);
            requestMap.put("requestid",reuestid);
        } catch (Exception e) {
            // The fixed message replaces the exception details, which are neither logged nor
            // returned.
            requestMap.put("code",500);
            requestMap.put("msg","创建流程接口异常");
            requestMap.put("requestid",-1);
        }
        return requestMap;
    }

    /**
     * Builds the main-table values for one request, in a fixed order: submitter, submitter
     * department, year, cycle, department type, sfzdcf, parent department, parent-department
     * manager. Year and cycle come from mainData; all other values come from the parameters as
     * given. Callers pass their bmcj as bmlx. An entry is added only when its field id parses to a
     * positive long, and a non-numeric id throws to the caller.
     */
    public List<FormDataDetailDto> getFormDataDetailDtosList(Map<String, Object> fieldMap, Map<String, Object> mainData, String bmlx, String sfzdcf, String tjr, String tjrbm, String sjbm, String sjbmfzr) {
        /**
         * 主表赋值
         */
        List<FormDataDetailDto> formDataDetailDtos = new ArrayList<>();
        /**
         * 提交人
         */
        String tjrFieldid= String.valueOf(fieldMap.get("tjr"));
        log.error("getFormDataDetailDtosList:tjrFieldid:"+tjrFieldid);
        log.error("getFormDataDetailDtosList:tjr:"+tjr);
        // A field id of zero or below quietly omits that field. A key missing from fieldMap is not
        // omitted: it becomes "null" and makes Long.valueOf throw.
        if (StringUtils.isNotBlank(tjrFieldid)) {
            Long tjr_FieldId = Long.valueOf(tjrFieldid);
            if (tjr_FieldId > 0L) {
                FormDataDetailDto filed = new FormDataDetailDto();
                filed.setFieldId(tjr_FieldId);
                // The content is stored as text. The top-leader caller converts its Long id, and
                // the middle-leader caller passes the raw "bmfzr" text.
                filed.setContent(String.valueOf(tjr));
                formDataDetailDtos.add(filed);
            }
        }
        /**
         * 提交人部门
         */
        String tjrbmFieldid= String.valueOf(fieldMap.get("bm"));
        log.error("getFormDataDetailDtosList:tjrbmFieldid:"+tjrbmFieldid);
        log.error("getFormDataDetailDtosList:tjrbm:"+tjrbm);
        if (StringUtils.isNotBlank(tjrbmFieldid)) {
            Long tjrbm_FieldId = Long.valueOf(tjrbmFieldid);
            if (tjrbm_FieldId > 0L) {
                FormDataDetailDto filed = new FormDataDetailDto();
                filed.setFieldId(tjrbm_FieldId);
                filed.setContent(tjrbm);
                formDataDetailDtos.add(filed);
            }
        }
        /**
         * 业绩填报年份
         */
        String tbnfFieldid= String.valueOf(fieldMap.get("yjtbnf"));
        // Read from the submitted data, so every request created from one submission carries the
        // same year; a missing key gives the text "null" as content.
        String tbnf = String.valueOf(mainData.get("yjtbnf"));
        log.error("getFormDataDetailDtosList:tbnfFieldid:"+tbnfFieldid);
        log.error("getFormDataDetailDtosList:tbnf:"+tbnf);
        if (StringUtils.isNotBlank(tbnfFieldid)) {
            Long tbnf_FieldId = Long.valueOf(tbnfFieldid);
            if (tbnf_FieldId > 0L) {
                FormDataDetailDto filed = new FormDataDetailDto();
                filed.setFieldId(tbnf_FieldId);
                filed.setContent(tbnf);
                formDataDetailDtos.add(filed);
            }
        }
        /**
         * 业绩填报周期
         */
        String zqFieldid= String.valueOf(fieldMap.get("zq"));
        // Like the year, the cycle is copied unchanged into every request built from the
        // submission.
        String zq = String.valueOf(mainData.get("zq"));
        log.error("getFormDataDetailDtosList:zqFieldid:"+zqFieldid);
        log.error("getFormDataDetailDtosList:zq:"+zq);
        if (StringUtils.isNotBlank(zqFieldid)) {
            Long zq_FieldId = Long.valueOf(zqFieldid);
            if (zq_FieldId > 0L) {
                FormDataDetailDto filed = new FormDataDetailDto();
                filed.setFieldId(zq_FieldId);
                filed.setContent(zq);
                formDataDetailDtos.add(filed);
            }
        }
        /**
         * 业绩填报部门类型
         */
        String bmlxFieldid= String.valueOf(fieldMap.get("bmlx"));
        log.error("getFormDataDetailDtosList:bmlxFieldid:"+bmlxFieldid);
        log.error("getFormDataDetailDtosList:bmlx:"+bmlx);
        if (StringUtils.isNotBlank(bmlxFieldid)) {
            Long bmlx_FieldId = Long.valueOf(bmlxFieldid);
            if (bmlx_FieldId > 0L) {
                FormDataDetailDto filed = new FormDataDetailDto();
                filed.setFieldId(bmlx_FieldId);
                // Holds the department level the caller queried with, not a value read from the
                // form.
                filed.setContent(bmlx);
                formDataDetailDtos.add(filed);
            }
        }
        /**
         * sfzdcf
         */
        String sfzdcfFieldid= String.valueOf(fieldMap.get("sfzdcf"));
        log.error("getFormDataDetailDtosList:sfzdcfFieldid:"+sfzdcfFieldid);
        log.error("getFormDataDetailDtosList:sfzdcf:"+sfzdcf);
        if (StringUtils.isNotBlank(sfzdcfFieldid)) {
            Long sfzdcf_FieldId = Long.valueOf(sfzdcfFieldid);
            if (sfzdcf_FieldId > 0L) {
                FormDataDetailDto filed = new FormDataDetailDto();
                filed.setFieldId(sfzdcf_FieldId);
                filed.setContent(sfzdcf);
                formDataDetailDtos.add(filed);
            }
        }
        /**
         * 部门上级部门
         */
        String sjbmFieldid= String.valueOf(fieldMap.get("sjbm"));
        log.error("getFormDataDetailDtosList:sjbmFieldid:"+sjbmFieldid);
        log.error("getFormDataDetailDtosList:sjbm:"+sjbm);
        if (StringUtils.isNotBlank(sjbmFieldid)) {
            Long sjbm_FieldId = Long.valueOf(sjbmFieldid);
            if (sjbm_FieldId > 0L) {
                FormDataDetailDto filed = new FormDataDetailDto();
                filed.setFieldId(sjbm_FieldId);
                // The parent department and its manager come from the caller's leader or
                // department lookup, so each request can carry a different pair.
                filed.setContent(sjbm);
                formDataDetailDtos.add(filed);
            }
        }
        /**
         * 部门上级部门负责人
         */
        String sjbmfzrFieldid= String.valueOf(fieldMap.get("sjbmfzr"));
        log.error("getFormDataDetailDtosList:sjbmfzrFieldid:"+sjbmfzrFieldid);
        log.error("getFormDataDetailDtosList:sjbmfzr:"+sjbmfzr);
        if (StringUtils.isNotBlank(sjbmfzrFieldid)) {
            Long sjbmfzr_FieldId = Long.valueOf(sjbmfzrFieldid);
            if (sjbmfzr_FieldId > 0L) {
                FormDataDetailDto filed = new FormDataDetailDto();
                filed.setFieldId(sjbmfzr_FieldId);
                filed.setContent(sjbmfzr);
                formDataDetailDtos.add(filed);
            }
        }
        // Callers append detail entries to this list, so it must stay mutable.
        return formDataDetailDtos;
    }
}
