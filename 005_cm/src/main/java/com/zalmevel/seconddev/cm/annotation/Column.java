package com.zalmevel.seconddev.cm.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 资产列表配置的列信息
 *
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Column {
    /**
     * 字段名称,不配置可以用类属性名称
     */
    String fieldName() default "";

    /**
     * 转换的自定义方法
     */
    String transMethod()default"";

    /**
     * 字段描述
     */
    String des() default "";


    /**
     * 字段显示排序
     */
    int sort() default 999;

}
