/*
 * Describes one operation button held in Table#value. It gives the button text and label id, the
 * menu and permission-set codes for external buttons, a sort index that defaults to -1 and an
 * outer flag that defaults to true.
 */
package com.zalmevel.seconddev.page.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.ANNOTATION_TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface TableOperate {
    /**
     * 按钮文本
     */
    String text();

    /**
     * 按钮文本多语言标签id
     */
    long labelId() default -1;

    /**
     * 接入应用模块，需要在模块注册中已注册的模块编码
     * 接入菜单编码，接入外部操作按钮需提供
     */
    String menuCode() default "";

    /**
     * 接入外部应用下的权限集合编码，接入外部操作按钮需提供
     */
    String permissionSetCode() default "";

    /**
     * 顺序，从0开始，如果>=0，按照设置的顺序排序
     */
    int index() default -1;

    /**
     * 是否外置可见
     */
    boolean outer() default true;
}
