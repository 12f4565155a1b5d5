package com.zalmevel.seconddev.portal.entity.po.cfg;

/**
 * @Description 表单中的搜索框内容
 */
public class QuickSearchDatas {

}
