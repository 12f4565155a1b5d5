/*
 * Runtime field annotation for one table column, giving its width, hidden flag, header text and a
 * header label id that defaults to -1.
 */
package com.zalmevel.seconddev.page.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface TableColumn {
    /**
     * 列宽
     */
    String width() default "";

    /**
     * 隐藏
     */
    boolean hide() default false;

    /**
     * 表头
     */
    String label() default "";

    /**
     * 表头多语言标签id
     */
    long labelId() default -1;

}
