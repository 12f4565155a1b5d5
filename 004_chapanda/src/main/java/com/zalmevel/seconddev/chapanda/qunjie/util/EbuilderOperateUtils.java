/*
 * Saves rows into an ebuilder form that is identified only by its database table name. Both
 * methods look up the form id and app id for the table through formFieldDao and build an RPC
 * client for the ebuilderform group bound to that app. Each sends a request whose header carries
 * the form id together with the fixed system user and tenant from Constants. bacthInsertEbForm
 * calls saveFormData, while bacthEditEbForm calls updateFormData with an ids update type and
 * needAdd set on the main data. Both request synchronous post processing, and when either id is
 * blank they skip the call and return an empty result.
 */
package com.zalmevel.seconddev.chapanda.qunjie.util;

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
import com.zalmevel.seconddev.chapanda.qunjie.constant.Constants;
import com.zalmevel.seconddev.chapanda.esign.dao.FormFieldDao;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 通过表名查找表单后批量新增/更新表单数据
 */
@Component
public class EbuilderOperateUtils {

    private static final Logger log = LoggerFactory.getLogger(EbuilderOperateUtils.class);

    @Autowired
    FormFieldDao formFieldDao;

    @Autowired
    private PublishKitRuntimeUtil publishKitRuntimeUtil;
    @RpcReference(group = "ebuilderform")
    private RemoteSimpleDataService remoteSimpleDataService;

    public EBDataChangeResult bacthInsertEbForm(String formTable,List<EBDataReqDto> datas) {
        log.error("bacthInsertDbForm");
        EBDataChangeResult ebDataChangeResult = new EBDataChangeResult();
        // The lookup row must contain both id and app_id; calling toString() on a missing entry
        // throws before the blank check below is reached.
        Map<String, Object> recordMap  = formFieldDao.queryTableFormId(formTable);
        String formId = recordMap.get("id").toString();
        String appId = recordMap.get("app_id").toString();
        log.error("formId:{}",formId);
        log.error("appId:{}",appId);
        // If either value is blank, no remote call is made and the caller gets the empty result
        // created above.
        if (StringUtils.isNotBlank(formId) && StringUtils.isNotBlank(appId)) {
            // A client is built on every call, bound to the app id from the lookup.
            RemoteSimpleDataService remoteSimpleDataService = publishKitRuntimeUtil.buildRpcService(RemoteSimpleDataService.class, "ebuilderform", appId);
            EBDataChangeReqDto ebDataChangeReqDto = new EBDataChangeReqDto();
            ebDataChangeReqDto.setHeader(new EBDataReqHeader(formId, Constants.SysUserId, Constants.TENANT_KEY));
            EBDataReqOperation operation = new EBDataReqOperation();
            // Setting this to false asks for post processing to finish within the save call rather
            // than asynchronously.
            operation.setAsyncPostProcess(false);
            ebDataChangeReqDto.setOperation(operation);
            ebDataChangeReqDto.setDatas(datas);
            ebDataChangeResult = remoteSimpleDataService.saveFormData(ebDataChangeReqDto);
        }
        return ebDataChangeResult;
    }

    public EBDataChangeResult bacthEditEbForm(String formTable, List<EBDataReqDto> datas) {
        EBDataChangeResult ebDataChangeResult = new EBDataChangeResult();
        Map<String, Object> recordMap  = formFieldDao.queryTableFormId(formTable);
        String formId = recordMap.get("id").toString();
        String appId = recordMap.get("app_id").toString();
        log.error("formId:{}",formId);
        log.error("appId:{}",appId);
        if (StringUtils.isNotBlank(formId) && StringUtils.isNotBlank(appId)) {
            RemoteSimpleDataService remoteSimpleDataService = publishKitRuntimeUtil.buildRpcService(RemoteSimpleDataService.class, "ebuilderform", appId);
            EBDataChangeReqDto ebDataChangeReqDto = new EBDataChangeReqDto();
            ebDataChangeReqDto.setHeader(new EBDataReqHeader(formId, Constants.SysUserId, Constants.TENANT_KEY));
            EBDataReqOperation ebDataReqOperation = new EBDataReqOperation();
            // The ids update type, together with needAdd set to true on the main data info below,
            // is what sets this request apart from the insert path.
            ebDataReqOperation.setUpdateType(EBDataUpdateType.ids);
            ebDataReqOperation.setAsyncPostProcess(false);
            ebDataChangeReqDto.setOperation(ebDataReqOperation);
            EBDataReqOperationInfo ebDataReqOperationInfo = new EBDataReqOperationInfo();
            ebDataReqOperationInfo.setNeedAdd(true);
            ebDataReqOperation.setMainData(ebDataReqOperationInfo);
            ebDataChangeReqDto.setOperation(ebDataReqOperation);
            ebDataChangeReqDto.setDatas(datas);
            // The result of updateFormData is returned as is; it is not checked here for failed
            // rows.
            ebDataChangeResult = remoteSimpleDataService.updateFormData(ebDataChangeReqDto);
        }
        return ebDataChangeResult;
    }



}
