package com.zalmevel.seconddev.cm.service;

import com.zalmevel.common.component.table.page.Page;
import com.zalmevel.seconddev.cm.entity.cus.CusOperateRecLogEntity;

import java.util.Map;

/**
 * 操作记录日志 接口
 */
public interface CusOperateRecLogService{

	/**
	 * 获取日志记录集合
	 *
	 * @param pages  分页信息
	 * @param params 参数集合
	 * @return 结果分页信息
	 */
	Page<Map<String,Object>> listRecords(Page<CusOperateRecLogEntity> pages, Object params, Map countRule,String id);

}
