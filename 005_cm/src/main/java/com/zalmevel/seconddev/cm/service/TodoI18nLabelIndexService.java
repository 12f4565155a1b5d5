/*
 * Binds the BaseEntityService save contract to I18nLabelIndex entities and adds nothing.
 */
package com.zalmevel.seconddev.cm.service;

import com.zalmevel.seconddev.cm.entity.tool.I18nLabelIndex;

public interface TodoI18nLabelIndexService extends BaseEntityService<I18nLabelIndex> {
}
