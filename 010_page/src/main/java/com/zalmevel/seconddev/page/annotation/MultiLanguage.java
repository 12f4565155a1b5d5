/*
 * Runtime field annotation that marks fields needing multi-language resources. It carries a table
 * field name and a form item type that defaults to LOCALE.
 */
package com.zalmevel.seconddev.page.annotation;

import com.zalmevel.common.component.form.item.WeaFormItemType;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 类字段注解，使用来标记需要使用多语言资源的字段（如：tab名称，表头）
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface MultiLanguage {

    String tablefield() default "";

    WeaFormItemType itemType() default WeaFormItemType.LOCALE;
}
