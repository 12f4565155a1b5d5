/*
 * Runtime field annotation that groups FormItem entries into one form group with a label, grid
 * span, hidden flag, layout, group name and tip. Only items has no default; labelId and tipLabel
 * default to -1 and labelSpan to 6.
 */
package com.zalmevel.seconddev.page.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Form {

    /**
     * 标签id
     */
    int labelId() default -1;

    /**
     * 标签
     */
    String label() default "";

    /**
     * 栅格规模
     */
    int labelSpan() default 6;

    /**
     * 隐藏
     */
    boolean hide() default false;

    /**
     * 分组显示布局样式
     */
    String layout() default "";

    /**
     * 分组名称
     */
    String group() default "";

    /**
     * 提示信息
     */
    String tip() default "";

    /**
     * 提示信息标签
     */
    int tipLabel() default -1;

    /**
     * 表单项配置
     */
    FormItem[] items();
}
