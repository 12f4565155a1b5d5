/*
 * Holds one browse condition's settings, built from a type and a title.
 */
package com.zalmevel.seconddev.cm.browser.bean;

import java.util.List;
import java.util.Map;

import lombok.Data;

/**
 * 浏览框条件：浏览类型、标题、是否单选及默认选中的数据
 */
@Data
public class BrowserBean {

    private String type;

    private String title;

    /**
     * A new bean is single-select until setIsSingle(false) is called.
     */
    private boolean isSingle = true;

    private List<Map<String, Object>> replaceDatas;

    public BrowserBean(String type, String title) {
        this.type = type;
        this.title = title;
    }

    /**
     * Lombok names the setter of a boolean field isSingle setSingle; this adds a setter under the
     * setIsSingle name.
     */
    public void setIsSingle(boolean isSingle) {
        this.isSingle = isSingle;
    }
}
