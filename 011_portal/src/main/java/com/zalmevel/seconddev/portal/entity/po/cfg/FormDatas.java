/*
 * Pairs the form content with its quick-search content. Both fields start null and are set
 * separately through plain setters that do no checks.
 */
package com.zalmevel.seconddev.portal.entity.po.cfg;

/**
 * @Description 表单数据及快速搜索数据
 */
public class FormDatas {

    private FormDatasDetail formDatas;

    private QuickSearchDatas quickSearchDatas;

    /**
     * Returns the stored reference itself, so changes made to the returned object show up here.
     */
    public FormDatasDetail getFormDatas() {
        return formDatas;
    }

    public void setFormDatas(FormDatasDetail formDatas) {
        this.formDatas = formDatas;
    }

    public QuickSearchDatas getQuickSearchDatas() {
        return quickSearchDatas;
    }

    public void setQuickSearchDatas(QuickSearchDatas quickSearchDatas) {
        this.quickSearchDatas = quickSearchDatas;
    }
}
