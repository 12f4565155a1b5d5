/*
 * Binds the BaseEntityService save contract to I18nModuleLabel entities and adds nothing.
 */
package com.zalmevel.seconddev.cm.service;

import com.zalmevel.seconddev.cm.entity.tool.I18nModuleLabel;

public interface TodoI18nModuleLabelService extends BaseEntityService<I18nModuleLabel> {

}
