package com.zalmevel.seconddev.cm.service;

import com.zalmevel.ebuilder.form.client.entity.data.EBDataChangeResult;
import com.zalmevel.seconddev.cm.ln.ln.LicenseParamEntity;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.HashMap;
import java.util.Map;

/**
 * license参数 新增  保存 获取 相关接口
 */
public interface LicenseParamService {

    /**
     * Form table holding license parameters.
     */
    static String tableName = "uf_cm_ln_param";

    /**
     * Maps entity property names to table column names. Only the properties listed here get a
     * different column name. "from" maps to from2, and errorUrl maps to errorurl.
     */
    public static Map<String, String> propToFieldMap = new HashMap<String, String>() {
        {
            put("tenantType", "tenant_type");
            put("tenantCount", "tenant_count");
            put("availableModule", "available_module");
            put("startDate", "start_date");
            put("scCount", "sc_count");
            put("scType", "sc_type");
            put("from", "from2");
            put("errorUrl", "errorurl");
        }
    };
    /**
     * 根据id获取license参数
     *
     * @param id 参数id
     * @return 返回实体对象
     */
    LicenseParamEntity getOne(Long id);

    /**
     * 根据使用的模块保存相关信息
     *
     * @param availableModule 使用模块
     * @param user 用户信息
     * @return 返回id
     */
    Long save(LicenseParamEntity availableModule, SimpleEmployee user);

    /**
     * 根据约束条件保存license相关信息
     *
     * @param licenseParamEntity
     * @param user
     * @return
     */
    EBDataChangeResult saveLicenseParam(LicenseParamEntity licenseParamEntity, SimpleEmployee user);

}
