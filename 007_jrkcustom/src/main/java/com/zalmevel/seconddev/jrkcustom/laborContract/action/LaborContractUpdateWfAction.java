/*
 * Updates selected fields on the form of an existing workflow request through an RPC call. execute
 * checks userId and requestId, resolves the caller as an employee, and fetches the request to find
 * its first form's data id. It then loads and clones that form's full data. Field ids and new
 * values arrive in parameter pairs such as cfrq_f and cfrq_v; getFormDataDetail supplies an
 * editable detail for each field, using the field-id index built by tranFormDataDetailMap. Only
 * changed details are saved, and api_status reports 1 on success or 0 on failure.
 */
package com.zalmevel.seconddev.jrkcustom.laborContract.action;

import com.alibaba.fastjson.JSON;
import com.zalmevel.common.form.data.FormData;
import com.zalmevel.common.form.data.FormDataService;
import com.zalmevel.common.form.data.detail.FormDataDetail;
import com.zalmevel.common.form.data.option.FormDataOption;
import com.zalmevel.common.form.metadata.ModuleSource;
import com.zalmevel.common.form.metadata.field.FormField;
import com.zalmevel.esb.api.rpc.EsbRpcRemoteInterface;
import com.zalmevel.framework.rpc.annotation.RpcReference;
import com.zalmevel.seconddev.cm.component.ImUtilComponent;
import com.zalmevel.seconddev.cm.util.JrkUtil;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.workflow.common.entity.formdef.RequestFormInfoEntity;
import com.zalmevel.workflow.common.entity.rpc.WfcRequestRpcEntity;
import com.zalmevel.workflow.core.api.rest.publicapi.WfcGetRequestDataRest;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * RPC二开接口-定制接口-修改流程某个表单信息action
 */
@Service("jrkCustom_laborContractUpdateWfAction")
public class LaborContractUpdateWfAction implements EsbRpcRemoteInterface {

    private final Logger log = LoggerFactory.getLogger(this.getClass());

    /**
     * Loads a form's full data and saves field changes; execute calls it once to read and at most
     * once to write.
     */
    @Autowired
    FormDataService formDataService;

    /**
     * Remote workflow service, used only to fetch the request entity that links requestId to its
     * form data.
     */
    @RpcReference
    private WfcGetRequestDataRest wfcGetRequestDataRest;

    /**
     * Resolves userId into the employee passed as the acting user to every read and save.
     */
    @Autowired
    private ImUtilComponent jrkComUtil;

    @Override
    public Map<String, Object> execute(Map<String, Object> params) {
        log.info("{}: 执行 params =》 {}", this.getClass(), JSON.toJSONString(params));
        Map<String, Object> apidatas = new HashMap<String, Object>();
        // Starts as failure, and only the end of the try block sets it to 1, so every early return
        // and caught exception reports 0. A null params map also returns just this status.
        apidatas.put("api_status",0);
        if(params != null){
            long userId = JrkUtil.getLongValue(params.get("userId"));
            long requestId = JrkUtil.getLongValue(params.get("requestId"));
            // Values below 1 are rejected with an err_msg naming this class.
            if(userId < 1){
                log.error("{}:  执行  error =》未获取到当前操作人员userId：{}", this.getClass(), userId);
                apidatas.put("err_msg",this.getClass() + "：未获取到参数userId");
                return apidatas;
            }
            SimpleEmployee employee = jrkComUtil.getSimpleEmployeeById(userId);
            if(requestId < 1){
                log.error("{}:  执行  error =》 未获取到提醒流程requestId：{}", this.getClass(), requestId);
                apidatas.put("err_msg",this.getClass() + "：未获取到参数requestId");
                return apidatas;
            }
            try {
                WfcRequestRpcEntity reqEntity = wfcGetRequestDataRest.getRequestEntity(requestId,employee);

                Long formDataId = 0L;
                if(reqEntity != null){
                    List<RequestFormInfoEntity> formInfos = reqEntity.getFormInfos();
                    // Only the first form attached to the request is edited. With no request or no
                    // forms, the id stays 0 and the check below ends the call.
                    if(formInfos != null && formInfos.size() > 0){
                        RequestFormInfoEntity formInfoEntity = formInfos.get(0);
                        formDataId = formInfoEntity.getDataId();
                    }
                }
                if(formDataId < 1){
                    log.error("{}:  执行  error =》 未获取到表单数据Id   requestId：{}", this.getClass(), requestId);
                    apidatas.put("err_msg",this.getClass() + "：未获取到表单数据Id");
                    return apidatas;
                }

                //根据formDataId 获取表单详细数据对象
                FormData fomData = formDataService.getFullFormData(formDataId, employee);
                // Edits go to this copy, whose detail list is replaced before saving.
                fomData = fomData.clone();

                List<FormDataDetail> formDataDetails = fomData.getDataDetails();
                // Indexes the current details by field id; each parameter pair below looks up its
                // field here.
                Map<Long,List<FormDataDetail>> formDataDetailMap = tranFormDataDetailMap(formDataDetails);
                List<FormDataDetail> newDetails = new ArrayList<>();

                long sfycfxqlc_f = JrkUtil.getLongValue(params.get("sfycfxqlc_f"));
                String sfycfxqlc_v = JrkUtil.null2String(params.get("sfycfxqlc_v"));
                // Each simple field is written only when its id is positive, a non-empty value is
                // given, and the value differs from the stored content. For example, a sfycfxqlc_v
                // of "1" over a stored "1" adds nothing.
                if(sfycfxqlc_f > 0 && !"".equals(sfycfxqlc_v)){
                   FormDataDetail detail = getFormDataDetail(sfycfxqlc_f,fomData,employee,formDataDetailMap);
                    if(!sfycfxqlc_v.equals(JrkUtil.null2String(detail.getContent()))){
                        detail.setContent(sfycfxqlc_v);
                        newDetails.add(detail);
                    }
                }

                long cfrq_f = JrkUtil.getLongValue(params.get("cfrq_f"));
                String cfrq_v = JrkUtil.null2String(params.get("cfrq_v"));
                if(cfrq_f > 0 && !"".equals(cfrq_v)){
                    FormDataDetail detail = getFormDataDetail(cfrq_f,fomData,employee,formDataDetailMap);
                    if(!cfrq_v.equals(JrkUtil.null2String(detail.getContent()))){
                        detail.setContent(cfrq_v);
                        newDetails.add(detail);
                    }
                }

                long cfsj_f = JrkUtil.getLongValue(params.get("cfsj_f"));
                String cfsj_v = JrkUtil.null2String(params.get("cfsj_v"));
                if(cfsj_f > 0 && !"".equals(cfsj_v)){
                    FormDataDetail detail = getFormDataDetail(cfsj_f,fomData,employee,formDataDetailMap);
                    if(!cfsj_v.equals(JrkUtil.null2String(detail.getContent()))){
                        detail.setContent(cfsj_v);
                        newDetails.add(detail);
                    }
                }

                long sfzdcf_f = JrkUtil.getLongValue(params.get("sfzdcf_f"));
                String sfzdcf_v = JrkUtil.null2String(params.get("sfzdcf_v"));
                if(sfzdcf_f > 0 && !"".equals(sfzdcf_v)){
                    FormDataDetail detail = getFormDataDetail(sfzdcf_f,fomData,employee,formDataDetailMap);
                    if(!sfzdcf_v.equals(JrkUtil.null2String(detail.getContent()))){
                        detail.setContent(sfzdcf_v);
                        newDetails.add(detail);
                    }
                }


                long xqlc_f = JrkUtil.getLongValue(params.get("xqlc_f"));
                String xqlc_v = JrkUtil.null2String(params.get("xqlc_v"));
                String xqlc_n = JrkUtil.null2String(params.get("xqlc_n"));
                // The linked-request field stores a single workflow option, with its id from
                // xqlc_v and its label from xqlc_n, replacing any earlier options. Unlike the
                // fields above, it is added without comparing to the stored value.
                if(xqlc_f > 0 && !"".equals(xqlc_v)){
                    FormDataDetail detail = getFormDataDetail(xqlc_f,fomData,employee,formDataDetailMap);
                    List<FormDataOption> dataOptions = new ArrayList<FormDataOption>();
                    FormDataOption option = new FormDataOption();
                    option.setOptionId(xqlc_v);
                    option.setContent(xqlc_n);
                    option.setType(ModuleSource.workflow);
                    dataOptions.add(option);
                    detail.setDataOptions(dataOptions);
                    newDetails.add(detail);
                }

                // The form's details are swapped for only the changed ones, so the save call
                // receives just those fields. With nothing changed, no save happens.
                if(newDetails.size()>0){
                    fomData.setDataDetails(newDetails);
                    String reqJson = JSON.toJSONString(fomData);
                    log.info("fomData  reqJson = " + reqJson);
                    formDataService.saveFieldData(fomData,employee);
                }

                  // Reached even when nothing was saved, so status 1 means no error rather than a
                  // write.
                  apidatas.put("api_status",1);
            }catch (Exception e){
                // Failures from the request lookup, form load or save are only logged; the
                // response keeps api_status 0 and carries no err_msg.
                log.error("{}:  执行  error =》 {}", this.getClass(), e.getMessage());
                log.error(e.getMessage(),e);
            }
        }
        log.info("{}:  执行  result =》 {}", this.getClass(), JSON.toJSONString(apidatas));
        return apidatas;
    }


    /**
     * Returns an editable detail for fieldId. If the field already has a stored detail, this is a
     * clone of the first one. If the field has no value yet, it is a new detail bound to this
     * form, the field id, the operator, the tenant and the layout, so it can be saved as a new
     * entry.
     */
    private FormDataDetail getFormDataDetail(Long fieldId,FormData formData,SimpleEmployee employee,Map<Long,List<FormDataDetail>> formDataDetailMap){
        List<FormDataDetail> details = formDataDetailMap.get(fieldId);
        FormDataDetail detail = null;
        if(details != null && details.size() > 0){
            detail =  details.get(0).clone();
        }
        if(detail == null){
            detail = new FormDataDetail();
            detail.setCreateTime(new Date());
            detail.setFormData(formData);
            detail.setFormField(new FormField(fieldId));
            detail.setOperator(employee);  //操作人
            detail.setTenantKey(employee.getTenantKey());  //租户
            detail.setFormLayout(formData.getFormLayout());
        }else{
            detail = detail.clone();
        }
        return detail;
    }

    /**
     * Compares two option lists by their option ids, ignoring order and blank or null ids. Lists
     * whose id counts differ are unequal; otherwise each new id must appear in the old list, so
     * ["1","2"] and ["2","1"] are equal.
     */
    private boolean equalsDataOptions(List<FormDataOption> dataOptions, List<FormDataOption> oldDataOptions){
        List<String> optionIdList = new ArrayList<>();
        if(dataOptions != null){
            for(FormDataOption option:dataOptions){
                String optionId = option.getOptionId();
                if(optionId != null && !"".equals(optionId)){
                    optionIdList.add(optionId);
                }
            }
        }
        List<String> oldOptionIdList = new ArrayList<>();
        if(oldDataOptions != null){
            for(FormDataOption option:oldDataOptions){
                String optionId = option.getOptionId();
                if(optionId != null && !"".equals(optionId)){
                    oldOptionIdList.add(optionId);
                }
            }
        }
        if(optionIdList.size() != oldOptionIdList.size()){
            return false;
        }
        for(String optionId:optionIdList){
            if(!oldOptionIdList.contains(optionId)){
                return false;
            }
        }
        return true;
    }

    /**
     * Groups details by the id of their form field, keeping input order within each list so that
     * getFormDataDetail's first entry is the first stored one. A null list gives an empty map.
     */
    private Map<Long,List<FormDataDetail>> tranFormDataDetailMap(List<FormDataDetail> details){
        Map<Long,List<FormDataDetail>> map = new HashMap<>();
        if(details != null){
            for(FormDataDetail detail:details){
                Long fieldId = detail.getFormField().getId();
                List<FormDataDetail> fieldList = map.get(fieldId);
                if(fieldList == null){
                    fieldList = new ArrayList<FormDataDetail>();
                    map.put(fieldId,fieldList);
                }
                fieldList.add(detail);
            }
        }
        return map;
    }

}
