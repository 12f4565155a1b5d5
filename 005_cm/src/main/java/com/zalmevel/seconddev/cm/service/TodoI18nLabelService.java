package com.zalmevel.seconddev.cm.service;

import com.zalmevel.seconddev.cm.entity.tool.I18nLabel;

/**
 * 标签相关的服务类
 */
public interface TodoI18nLabelService extends BaseEntityService<I18nLabel> {

}
