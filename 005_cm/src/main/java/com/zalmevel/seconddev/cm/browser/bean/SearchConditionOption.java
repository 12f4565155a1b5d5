/*
 * Pairs a key with its showname; @Data adds no no-arg constructor, since this one is declared.
 */
package com.zalmevel.seconddev.cm.browser.bean;

import lombok.Data;

/**
 * 下拉条件的一个选项
 */
@Data
public class SearchConditionOption {

    private String key;

    private String showname;

    public SearchConditionOption(String key, String showname) {
        this.key = key;
        this.showname = showname;
    }
}
