package com.zalmevel.seconddev.cm.service;

import com.zalmevel.common.component.table.page.Page;
import com.zalmevel.ebuilder.form.client.entity.data.EBDataChangeResult;
import com.zalmevel.seconddev.cm.entity.cus.CusOperateRecLogEntity;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.Map;

/**
 * 操作记录列表 接口
 */
public interface CusSysRecordService {

    /**
     * 表单键
     */
    String formTableName="uf_CE_CustomerSystemRecord";

    /**
     * 保存数据信息
     *
     * @param params
     * @param simpleEmployee
     * @return
     */
    EBDataChangeResult save(Map<String, String> params, SimpleEmployee simpleEmployee);

    /**
     * 更新数据信息
     *
     * @param params
     * @return
     */
    boolean update(Map<String, Object> params);

    /**
     * 获取数据信息
     *
     * @param Id
     * @return
     */
    Map<String, Object> get(Long Id);

    /**
     * 获取文件信息列表日志
     * @param records
     * @param params
     * @param customerId
     * @param simpleEmployee
     * @return
     */
    Page<Map<String,Object>> getFileInfolistRecords(Page<CusOperateRecLogEntity> records, Map params, String customerId, SimpleEmployee simpleEmployee);

    /**
     * 获取功能模块信息数据信息
     * @param records
     * @param params
     * @param customerId
     * @param simpleEmployee
     * @return
     */
    Page<Map<String,Object>> getFuncInfolistRecords(Page<CusOperateRecLogEntity> records, Map params, String customerId, SimpleEmployee simpleEmployee);


    /**
     * 获取上线信息数据信息
     * @param records
     * @param params
     * @param customerId
     * @param simpleEmployee
     * @return
     */
    Page<Map<String,Object>> getUpInfolistRecords(Page<CusOperateRecLogEntity> records, Map params, String customerId, SimpleEmployee simpleEmployee);
}
