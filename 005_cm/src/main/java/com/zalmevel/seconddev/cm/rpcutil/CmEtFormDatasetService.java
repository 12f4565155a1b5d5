package com.zalmevel.seconddev.cm.rpcutil;

import com.zalmevel.ebuilder.form.client.entity.field.ModuleField;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.client.service.emobile.IEtFormDatasetService;
import com.zalmevel.framework.rpc.annotation.RpcReference;
import com.zalmevel.seconddev.customerservice.util.BeanMapTool;
import com.zalmevel.seconddev.customerservice.util.CmDataQueryUtil;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 建模应用的表与字段
 */
@Component
public class CmEtFormDatasetService {

    @RpcReference(group = "ebuilderform")
    private IEtFormDatasetService iEtFormDatasetService;

    @Autowired
    private CmDataQueryUtil cmDataQueryUtil;

    /** 应用下的表单对象（ebdf_obj） */
    public List<Obj> getTables(String appId, String tenantKey) {
        return BeanMapTool.mapsToObjects(cmDataQueryUtil.ebQueryList(
                "select id, app_id appId, table_name tableName, tenant_key tenantKey from ebdf_obj where app_id = ? and delete_type = 0",
                appId), Obj.class);
    }

    /** 表单主表的字段 */
    public List<ModuleField> getFields(Long formId) {
        return iEtFormDatasetService.getFields("ebuilderform", formId, "main");
    }
}
