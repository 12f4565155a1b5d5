/*
 * Groups three lists of wrapper objects, for organizations, overCtrl flags and months, which
 * together make up the form content held by FormDatas.
 */
package com.zalmevel.seconddev.portal.entity.po.cfg;

import java.util.List;

/**
 * @Description 内容详情
 */
public class FormDatasDetail {

    /**
     * Each list is stored and returned by reference without copying, and stays null until its
     * setter is called.
     */
    private List<OrgWrapper> org;

    private List<OverCtrlWrapper> overCtrl;

    private List<MonthWrapper> month;

    public List<OrgWrapper> getOrg() {
        return org;
    }

    public void setOrg(List<OrgWrapper> org) {
        this.org = org;
    }

    public List<OverCtrlWrapper> getOverCtrl() {
        return overCtrl;
    }

    public void setOverCtrl(List<OverCtrlWrapper> overCtrl) {
        this.overCtrl = overCtrl;
    }

    public List<MonthWrapper> getMonth() {
        return month;
    }

    public void setMonth(List<MonthWrapper> month) {
        this.month = month;
    }
}
