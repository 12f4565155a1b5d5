package com.zalmevel.seconddev.cm.service;

import com.zalmevel.seconddev.cm.entity.tool.HtmlLabelIndex;

/**
 * 自定义标签索引 新增  保存 获取 相关接口
 */
public interface HtmlLabelIndexService extends BaseEntityService<HtmlLabelIndex> {

}
