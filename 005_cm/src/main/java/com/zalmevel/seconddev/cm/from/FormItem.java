/*
 * Describes one advanced search condition; the constructor sets the basic values, while
 * browserConditionParam and options stay null until their setters are called.
 */
package com.zalmevel.seconddev.cm.from;

import com.zalmevel.seconddev.cm.browser.bean.BrowserBean;
import com.zalmevel.seconddev.cm.browser.bean.SearchConditionOption;

import java.util.List;

import lombok.Data;

/**
 * 高级查询的一个条件项：类型（INPUT、SELECT、BROWSER、DATE）、字段、标签、值与所占列数
 */
@Data
public class FormItem {

    private String conditionType;

    /**
     * This is an array, so one condition can name more than one key.
     */
    private String[] domkey;

    private String label;

    private String value;

    private int colSpan;

    private BrowserBean browserConditionParam;

    private List<SearchConditionOption> options;

    public FormItem(String conditionType, String[] domkey, String label, String value, int colSpan) {
        this.conditionType = conditionType;
        this.domkey = domkey;
        this.label = label;
        this.value = value;
        this.colSpan = colSpan;
    }
}
