/*
 * Binds the BaseEntityService save contract to HtmlLabelInfo entities and adds nothing.
 */
package com.zalmevel.seconddev.cm.service;

import com.zalmevel.seconddev.cm.entity.tool.HtmlLabelInfo;

public interface HtmlLabelInfoService extends BaseEntityService<HtmlLabelInfo>{
}
