/*
 * Sends batches of form rows to a remote form-data service. Each method builds a change request
 * whose header carries the given formId together with the system user and tenant from Constants.
 * It then calls an RPC service built for the given appId. When formId or appId is blank, no remote
 * call is made and an empty EBDataChangeResult is returned, so a skipped call cannot be told apart
 * by nullness. Inserts go through saveFormData and edits through updateFormData with rows matched
 * by id.
 */
package com.zalmevel.seconddev.chapanda.beisen.util;

import com.zalmevel.ebuilder.form.client.entity.data.EBDataChangeReqDto;
import com.zalmevel.ebuilder.form.client.entity.data.EBDataChangeResult;
import com.zalmevel.ebuilder.form.client.entity.data.EBDataReqDto;
import com.zalmevel.ebuilder.form.client.entity.data.EBDataReqHeader;
import com.zalmevel.ebuilder.form.client.entity.data.EBDataReqOperation;
import com.zalmevel.ebuilder.form.client.entity.data.EBDataReqOperationInfo;
import com.zalmevel.ebuilder.form.client.entity.data.EBDataUpdateType;
import com.zalmevel.ebuilder.form.client.service.data.RemoteSimpleDataService;
import com.zalmevel.framework.rpc.annotation.RpcReference;
import com.zalmevel.publishkit.api.util.PublishKitRuntimeUtil;
import com.zalmevel.seconddev.chapanda.beisen.constant.Constants;
import com.zalmevel.seconddev.chapanda.beisen.dao.HrmFormFieldDao;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class EbuilderOperateUtils {
    private static final Logger log = LoggerFactory.getLogger(EbuilderOperateUtils.class);


    @Autowired
    HrmFormFieldDao formFieldDao;

    @Autowired
    private PublishKitRuntimeUtil publishKitRuntimeUtil;

    @RpcReference(group = "ebuilderform")
    private RemoteSimpleDataService remoteSimpleDataService;

    /**
     * 批量新增表单数据
     */
    public EBDataChangeResult bacthInsertDbForm(List<EBDataReqDto> datas, String formId, String appId) {
        log.error("bacthInsertDbForm");
        EBDataChangeResult ebDataChangeResult = new EBDataChangeResult();
        if (StringUtils.isNotBlank(formId) && StringUtils.isNotBlank(appId)) {
            // The service is built on each call for appId under the ebuilderform group, so each
            // batch can target a different application.
            RemoteSimpleDataService remoteSimpleDataService = publishKitRuntimeUtil.buildRpcService(RemoteSimpleDataService.class, "ebuilderform", appId);
            EBDataChangeReqDto ebDataChangeReqDto = new EBDataChangeReqDto();
            ebDataChangeReqDto.setHeader(new EBDataReqHeader(formId, Constants.SysUserId, Constants.TENANT_KEY));
            EBDataReqOperation operation = new EBDataReqOperation();
            // Asynchronous post-processing is switched off for this request, as it is in
            // bacthEditEbForm.
            operation.setAsyncPostProcess(false);
            ebDataChangeReqDto.setOperation(operation);
            ebDataChangeReqDto.setDatas(datas);
            ebDataChangeResult = remoteSimpleDataService.saveFormData(ebDataChangeReqDto);
        }
        return ebDataChangeResult;
    }


    /**
     * 批量新增表单数据及其明细数据（明细在各条数据的detailDatas中）
     */
    public EBDataChangeResult bacthInsertEbDetailForm(List<EBDataReqDto> datas, String formId, String appId) {
        // Builds the same request as bacthInsertDbForm. Detail rows travel inside each
        // EBDataReqDto, so no extra handling is needed here.
        return bacthInsertDbForm(datas, formId, appId);
    }

    /**
     * 按id批量更新表单数据，不存在时新增
     */
    public EBDataChangeResult bacthEditEbForm(List<EBDataReqDto> datas, String formId, String appId) {
        EBDataChangeResult ebDataChangeResult = new EBDataChangeResult();
        if (StringUtils.isNotBlank(formId) && StringUtils.isNotBlank(appId)) {
            RemoteSimpleDataService remoteSimpleDataService = publishKitRuntimeUtil.buildRpcService(RemoteSimpleDataService.class, "ebuilderform", appId);
            EBDataChangeReqDto ebDataChangeReqDto = new EBDataChangeReqDto();
            ebDataChangeReqDto.setHeader(new EBDataReqHeader(formId, Constants.SysUserId, Constants.TENANT_KEY));
            EBDataReqOperation ebDataReqOperation = new EBDataReqOperation();
            // EBDataUpdateType.ids selects rows by id. The needAdd flag on the main-data info set
            // below lets rows with no match be inserted.
            ebDataReqOperation.setUpdateType(EBDataUpdateType.ids);
            ebDataReqOperation.setAsyncPostProcess(false);
            ebDataChangeReqDto.setOperation(ebDataReqOperation);

            EBDataReqOperationInfo ebDataReqOperationInfo = new EBDataReqOperationInfo();
            ebDataReqOperationInfo.setNeedAdd(true);
            ebDataReqOperation.setMainData(ebDataReqOperationInfo);
            ebDataChangeReqDto.setOperation(ebDataReqOperation);
            ebDataChangeReqDto.setDatas(datas);
            ebDataChangeResult = remoteSimpleDataService.updateFormData(ebDataChangeReqDto);
        }
        return ebDataChangeResult;
    }
}
