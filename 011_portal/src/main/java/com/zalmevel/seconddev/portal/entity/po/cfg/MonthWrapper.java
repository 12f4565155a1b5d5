/*
 * Holds one month as a string with a plain getter and setter; no format is enforced.
 */
package com.zalmevel.seconddev.portal.entity.po.cfg;

/**
 * @Description 月份
 */
public class MonthWrapper {

    private String month;

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }
}
