/*
 * Spring service for HtmlLabelIndex entities, with every operation inherited from
 * BaseEntityServiceAbstract and declared by HtmlLabelIndexService.
 */
package com.zalmevel.seconddev.cm.service.impl;

import com.zalmevel.seconddev.cm.entity.tool.HtmlLabelIndex;
import com.zalmevel.seconddev.cm.service.HtmlLabelIndexService;

import org.springframework.stereotype.Service;

@Service
public  class TodoHtmlLableIndexServiceImpl extends BaseEntityServiceAbstract<HtmlLabelIndex> implements HtmlLabelIndexService {

}
