package com.zalmevel.seconddev.page.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 类字段注解，使用来配置高级搜索表单的每一「组」表单项
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface SearchCondition {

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
     * 模块名称/模块编码
     */
    String module() default "";

    /**
     * 自定义快搜参数名称，默认值"keywords"。传递模糊搜索值为数组时，该项生效
     */
    String quickSearchKey() default "";

    /**
     * 默认false，使用开发者使用'keywords'做模糊搜索，true：则使用开发者自定义在{@link SearchConditionItem#name()}中定义的参数名称'keywords'
     */
    boolean needQuickSearch() default false;

    /**
     * @see Form#hide()  隐藏
     */
    boolean ignore() default false;

    /**
     * 表单项配置
     */
    SearchConditionItem[] items();
}
