/*
 * Contract for enums that expose a typed value, an internationalization label id and a default
 * label text.
 */
package com.zalmevel.seconddev.page.enums;

public interface BaseEnum<T> {

    /**
     * enum name
     */
    String name();

    /**
     * 枚举的值
     */
    T getValue();

    /**
     * 国际化id
     */
    Integer getLabelId();

    /**
     * 默认label
     */
    String getDefaultLabel();
}
