/*
 * Spring service for HtmlLabelInfo entities, with every operation inherited from
 * BaseEntityServiceAbstract and declared by HtmlLabelInfoService.
 */
package com.zalmevel.seconddev.cm.service.impl;

import com.zalmevel.seconddev.cm.entity.tool.HtmlLabelInfo;
import com.zalmevel.seconddev.cm.service.HtmlLabelInfoService;

import org.springframework.stereotype.Service;

@Service
public  class TodoHtmlLableInfoServiceImpl extends BaseEntityServiceAbstract<HtmlLabelInfo> implements HtmlLabelInfoService {

}
