/*
 * Runtime class-level annotation describing a table: its TableOperate buttons, its
 * WeaTableTypeEnum type, and the module and page code used for the CHECKBOX type.
 */
package com.zalmevel.seconddev.page.annotation;

import com.zalmevel.common.component.table.type.WeaTableTypeEnum;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface Table {
    // Defaults to an empty array, so a table declares no buttons unless they are listed here.
    TableOperate[] value() default {};

    /**
     * @see WeaTableTypeEnum
     */
    WeaTableTypeEnum tableType() default WeaTableTypeEnum.NONE;

    /**
     * 接入应用模块，需要在模块注册中已注册的模块编码
     * 表格类型tableType为CHECKBOX(多选框)时生效
     */
    String module() default "pageDemo";

    /**
     * 接入应用模块中对应的页面编码
     * 表格类型tableType为CHECKBOX(多选框)时生效
     */
    String pageUid() default "";
}
