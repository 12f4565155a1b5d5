/*
 * Writes rows into an ebuilder form that is located by its table name. Each method looks up the
 * form's id and app_id through FormFieldDao, then builds an RPC client bound to that app. It sends
 * a change request whose header carries the form id, a fixed system user and the tenant key.
 * Insert calls saveFormData. Edit calls updateFormData with update-by-ids, plus add-when-missing
 * for main data. When either id is blank, both methods return an empty EBDataChangeResult without
 * any remote call.
 */
package com.zalmevel.seconddev.chapanda.sap.util;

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
import com.zalmevel.seconddev.chapanda.sap.constant.Constants;
import com.zalmevel.seconddev.chapanda.sap.dao.FormFieldDao;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 表单数据操作
 */
@Component
public class EbuilderOperateUtils {

    private static final Logger log = LoggerFactory.getLogger(EbuilderOperateUtils.class);

    /**
     * Resolves a form table name to a row holding the form "id" and its "app_id".
     */
    @Autowired
    FormFieldDao formFieldDao;
    /**
     * Builds the per-app RPC client used by both methods.
     */
    @Autowired
    private PublishKitRuntimeUtil publishKitRuntimeUtil;
    /**
     * Both methods declare a local client with this same name, built per app, so the calls go to
     * that local client and not to this injected field.
     */
    @RpcReference(group = "ebuilderform")
    private RemoteSimpleDataService remoteSimpleDataService;


    /**
     * 批量保存表单数据
     * @param formTable
     * @param datas
     * @return
     */
    public EBDataChangeResult bacthInsertEbForm(String formTable,List<EBDataReqDto> datas){
        log.error("bacthInsertDbForm");
        EBDataChangeResult ebDataChangeResult = new EBDataChangeResult();
        Map<String, Object> recordMap = formFieldDao.queryTableFormId(formTable);
        String formId = recordMap.get("id").toString();
        String appId = recordMap.get("app_id").toString();
        log.error("formId:{}",formId);
        log.error("appId:{}",appId);
        // When either value is blank, the freshly constructed, empty result is returned and
        // nothing is saved.
        if (StringUtils.isNotBlank(formId) && StringUtils.isNotBlank(appId)) {
            RemoteSimpleDataService remoteSimpleDataService = publishKitRuntimeUtil.buildRpcService(RemoteSimpleDataService.class, "ebuilderform", appId);
            EBDataChangeReqDto ebDataChangeReqDto = new EBDataChangeReqDto();
            ebDataChangeReqDto.setHeader(new EBDataReqHeader(formId, Constants.SysUserId, Constants.TENANT_KEY));
            EBDataReqOperation operation = new EBDataReqOperation();
            operation.setAsyncPostProcess(false);
            ebDataChangeReqDto.setOperation(operation);
            ebDataChangeReqDto.setDatas(datas);
            ebDataChangeResult = remoteSimpleDataService.saveFormData(ebDataChangeReqDto);

        }
        return ebDataChangeResult;
    }

    /**
     * 批量编辑表单数据
     * @param formTable
     * @param datas
     * @return
     */
    public EBDataChangeResult bacthEditEbForm(String formTable,List<EBDataReqDto> datas){
        EBDataChangeResult ebDataChangeResult = new EBDataChangeResult();
        Map<String, Object> recordMap = formFieldDao.queryTableFormId(formTable);
        String formId = recordMap.get("id").toString();
        String appId = recordMap.get("app_id").toString();
        log.error("formId:{}",formId);
        log.error("appId:{}",appId);
        if (StringUtils.isNotBlank(formId) && StringUtils.isNotBlank(appId)) {
            RemoteSimpleDataService remoteSimpleDataService = publishKitRuntimeUtil.buildRpcService(RemoteSimpleDataService.class, "ebuilderform", appId);
            EBDataChangeReqDto ebDataChangeReqDto = new EBDataChangeReqDto();
            ebDataChangeReqDto.setHeader(new EBDataReqHeader(formId, Constants.SysUserId, Constants.TENANT_KEY));
            // 创建请求参数对象
            EBDataReqOperation ebDataReqOperation = new EBDataReqOperation();
            // 更新方式按ids
            ebDataReqOperation.setUpdateType(EBDataUpdateType.ids);
            ebDataReqOperation.setAsyncPostProcess(false);
            ebDataChangeReqDto.setOperation(ebDataReqOperation);

            // 主表数据不存在时新增
            EBDataReqOperationInfo ebDataReqOperationInfo = new EBDataReqOperationInfo();
            ebDataReqOperationInfo.setNeedAdd(true);
            ebDataReqOperation.setMainData(ebDataReqOperationInfo);

            ebDataChangeReqDto.setOperation(ebDataReqOperation);
            ebDataChangeReqDto.setDatas(datas);
            // The remote result is returned directly; an empty result from the blank-id guard
            // looks the same to callers as a call that changed nothing.
            ebDataChangeResult = remoteSimpleDataService.updateFormData(ebDataChangeReqDto);
        }
        return ebDataChangeResult;
    }

}
