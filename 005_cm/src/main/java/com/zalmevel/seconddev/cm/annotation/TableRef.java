package com.zalmevel.seconddev.cm.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * @description: 模块和建模表的关系对应
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface TableRef {
    /**
     * e8和e9的表名称
     */
    String e9() default "";

    /**
     * e10的表名称
     */
    String e10() default "";
}
