package com.zalmevel.seconddev.page.annotation;

import com.zalmevel.common.component.search.item.WeaSearchConditionItemType;
import com.zalmevel.seconddev.page.enums.BaseEnum;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Nested only inside SearchCondition.items; items left at the default groupId all land in
 * "commonGroup".
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.ANNOTATION_TYPE})
public @interface SearchConditionItem {
    /**
     * 表单项类型
     */
    WeaSearchConditionItemType itemType();

    /**
     * 表单项参数名称
     */
    String name() default "";

    /**
     * 分组名称，不适用<0 WeaAdvancedSearchForm#options中有配列表，对应其中分组的名称，表单项不关联分组，则同第0组成一组
     */
    String groupId() default "commonGroup";

    /**
     * type: BROWSER, MULTIPLE_BROWSER可用
     * 接入外部简单多级浏览按钮添加type到type枚举类中
     * 若使用平台注册的浏览按钮指定接入的应用模块名称
     */
    String browserModule() default "";

    /**
     * type: BROWSER, MULTIPLE_BROWSER可用
     * 浏览按钮类型，多个类型使用逗号分隔
     */
    String browserType() default "";

    /**
     * 浏览按钮是否多选，1-多选，0-单选
     */
    boolean browserMultiple() default false;

    /**
     * type: CHECKBOX, RADIO, SELECT, MULTIPLE_SELECT可用
     * 手动配置下拉框选项 [{"name":"全部","value":""},...]
     */
    String options() default "";

    /**
     * type: CHECKBOX, RADIO, SELECT, MULTIPLE_SELECT可用
     * @see BaseEnum
     * 枚举类中的所有枚举对象作为搜索下拉框的选项
     * 该配置根据枚举类的定义自动获取可用选项列表
     */
    Class<? extends BaseEnum>[] optionsEnum() default {};

    /**
     * type: BROWSER，联动使用，当浏览模式为单选时生效
     * 是否作为范围搜索，「开始、结束」参数
     */
    boolean isRange() default false;
}
