package com.zalmevel.seconddev.page.annotation;

import com.zalmevel.common.component.form.item.WeaFormItemType;
import com.zalmevel.seconddev.page.enums.BaseEnum;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Only usable nested inside another annotation such as Form, never directly on a field or class.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.ANNOTATION_TYPE)
public @interface FormItem {

    /**
     * 表单项类型
     */
    WeaFormItemType itemType();

    /**
     * 栅格布局 data-xxx
     */
    String name() default "";

    /**
     * type: CHECKBOX, RADIO, SELECT, MULTIPLE_SELECT, AUTO_COMPLETE可用
     * 手动配置下拉框选项
     */
    String options() default "";

    /**
     * type: CHECKBOX, RADIO, SELECT, MULTIPLE_SELECT, AUTO_COMPLETE可用
     * @see BaseEnum
     * 根据枚举配置下拉框选项
     */
    Class<? extends BaseEnum>[] optionsEnum() default {};

    /**
     * type: CHECKBOX, RADIO, SELECT, MULTIPLE_SELECT, AUTO_COMPLETE可用
     * 枚举下拉框显示文本字段
     */
    String optionsEnumMethod() default "name";

    /**
     * type: BROWSER, MULTIPLE_BROWSER可用
     * 浏览按钮类型，多个类型使用逗号分隔
     */
    String browserType() default "";

    /**
     * type: BROWSER, MULTIPLE_BROWSER可用
     * 接入外部简单多级浏览按钮添加type到type枚举类中
     * 若使用平台注册的浏览按钮指定接入的应用模块名称
     */
    String browserModule() default "";

    /**
     * type: INPUT可用
     * 最大长度，不大于0最大值2147483647
     */
    String maxLength() default "";

    /**
     * type: INPUT可用
     * 只读
     */
    boolean readOnly() default false;

    /**
     * 必填
     */
    boolean required() default false;

    /**
     * 浏览按钮是否多选，1-多选，0-单选
     */
    boolean browserMultiple() default false;

    /**
     * 是否使用多语言资源，如果启用，则表单项的标签、索引、占位符为标签id
     */
    boolean langLine() default false;

    /**
     * type：NUMBER可用 最大值
     */
    long max() default 2147483647L;

    /**
     * type：NUMBER可用 最小值
     */
    long min() default -2147483648;

    /**
     * type：NUMBER可用 小数点后精确位数
     */
    int precision() default 5;

    /**
     * type: NUMBER, TEXT_NUMBER, DECIMAL_NUMBER可用
     * 输入过滤设置
     */
    boolean needNumberSetting() default false;
}
