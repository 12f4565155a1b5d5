/*
 * Wraps a single overCtrl string, the same String-typed flag EmployeeStaff carries, as one element
 * of FormDatasDetail's overCtrl list.
 */
package com.zalmevel.seconddev.portal.entity.po.cfg;

/**
 * @Description 是否超编控编
 */
public class OverCtrlWrapper {

    private String overCtrl;

    public String getOverCtrl() {
        return overCtrl;
    }

    public void setOverCtrl(String overCtrl) {
        this.overCtrl = overCtrl;
    }
}
