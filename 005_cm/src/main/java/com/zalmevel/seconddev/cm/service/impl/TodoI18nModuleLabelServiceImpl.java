package com.zalmevel.seconddev.cm.service.impl;

import com.zalmevel.seconddev.cm.entity.tool.I18nModuleLabel;
import com.zalmevel.seconddev.cm.service.TodoI18nModuleLabelService;

import org.springframework.stereotype.Service;

/**
 * CRUD service for I18nModuleLabel entities; all behavior is inherited from
 * BaseEntityServiceAbstract.
 */
@Service
public  class TodoI18nModuleLabelServiceImpl extends BaseEntityServiceAbstract<I18nModuleLabel> implements TodoI18nModuleLabelService {

}
