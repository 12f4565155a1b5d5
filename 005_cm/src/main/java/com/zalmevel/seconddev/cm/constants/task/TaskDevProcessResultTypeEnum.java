/*
 * Lists the categories for how a development task was resolved, each with a short letter code, a
 * long numeric string identifier and a label. getE10Val converts a letter code to the identifier
 * by way of the private get, which scans values() in declaration order and stops at the first
 * equal code. The codes are unique, so order does not change any result. If a constant were added
 * with an existing code, the later one could no longer be reached by lookup.
 */
package com.zalmevel.seconddev.cm.constants.task;

import java.util.Arrays;
import java.util.Optional;

/**
 * @Description 任务-二开类型处理结果分类
 */
public enum TaskDevProcessResultTypeEnum {
    /**
     * 二开类型处理结果分类
     */
    DEV_PROCESS_RESULT_TYPE_A("a", "841484449520041984", "参考标准产品给客户修改"),
    DEV_PROCESS_RESULT_TYPE_B("b", "841484449520041985", "单独给客户修改，无需整理到标准产品"),
    DEV_PROCESS_RESULT_TYPE_C("c", "841484449520041986", "单独给客户修改，暂不整理到标准产品"),
    DEV_PROCESS_RESULT_TYPE_D("d", "841484449520041987", "二次开发遗留问题"),
    DEV_PROCESS_RESULT_TYPE_E("e", "841484449520041988", "修改标准产品"),
    DEV_PROCESS_RESULT_TYPE_F("f", "841484449520041989", "升级包制作问题"),
    DEV_PROCESS_RESULT_TYPE_G("g", "841484449520041990", "升级包跳包升级"),
    DEV_PROCESS_RESULT_TYPE_H("h", "841484449520041991", "升级包未升级"),
    DEV_PROCESS_RESULT_TYPE_I("i", "841484449520041992", "客户自行修改导致问题"),
    DEV_PROCESS_RESULT_TYPE_J("j", "841484449520041993", "调整数据"),
    DEV_PROCESS_RESULT_TYPE_K("k", "841484449520041994", "提供批处理脚本"),
    DEV_PROCESS_RESULT_TYPE_L("l", "844850694733643777", "第三方供应商集成支持"),
    DEV_PROCESS_RESULT_TYPE_M("m", "844850694733643778", "系统功能理解偏差"),
    DEV_PROCESS_RESULT_TYPE_N("n", "844850694733643779", "前台设置问题"),
    DEV_PROCESS_RESULT_TYPE_O("o", "844850694733643780", "前台设置问题"),
    DEV_PROCESS_RESULT_TYPE_P("p", "844850694733643781", "前台配置代码"),
    DEV_PROCESS_RESULT_TYPE_Q("q", "844850694733643782", "客户环境问题（包含数据库问题 ie等）"),
    DEV_PROCESS_RESULT_TYPE_R("r", "844850694733643783", "需提交二次开发处理"),
    DEV_PROCESS_RESULT_TYPE_S("s", "844850694733643784", "客户已自行处理"),
    DEV_PROCESS_RESULT_TYPE_T("t", "844850694733643785", "原因未知"),
    DEV_PROCESS_RESULT_TYPE_U("u", "844850694733643786", "升级解决"),
    DEV_PROCESS_RESULT_TYPE_V("v", "844850694733643787", "技术咨询"),
    DEV_PROCESS_RESULT_TYPE_W("w", "844850694733643788", "控件升级"),
    /**
     * The performance categories use two-character codes, so lookup needs the full string: "x"
     * alone matches nothing, and because matching is case-sensitive, "X1" fails too.
     */
    DEV_PROCESS_RESULT_TYPE_X1("x1", "844850694733643789", "性能-宕机-客户方原因"),
    DEV_PROCESS_RESULT_TYPE_X2("x2", "844850694733643790", "性能-宕机-我方原因"),
    DEV_PROCESS_RESULT_TYPE_X3("x3", "844850694733643791", "性能-宕机-维护过程问题"),
    DEV_PROCESS_RESULT_TYPE_X4("x4", "844850694733643792", "性能-严重性能问题"),
    DEV_PROCESS_RESULT_TYPE_X5("x5", "844850694733643793", "性能-其他"),
    /**
     * The catch-all uses "99", not a letter, and an unknown code is not redirected here: getE10Val
     * returns null for it.
     */
    DEV_PROCESS_RESULT_TYPE_DEFAULT("99", "844850694733643794", "其他");

    private String e9Val;
    private String e10Val;
    private String desc;

    TaskDevProcessResultTypeEnum(String e9Val, String e10Val, String desc) {
        this.e9Val = e9Val;
        this.e10Val = e10Val;
        this.desc = desc;
    }

    public String getE9Val() {
        return e9Val;
    }

    public String getE10Val() {
        return e10Val;
    }

    public String getDesc() {
        return desc;
    }

    /**
     * Each call scans all 29 constants in turn. It returns null rather than an empty Optional when
     * nothing matches, including when type is null.
     */
    private static TaskDevProcessResultTypeEnum get(String type) {
        Optional<TaskDevProcessResultTypeEnum> first = Arrays.stream(TaskDevProcessResultTypeEnum.values()).filter(item -> item.getE9Val().equals(type)).findFirst();
        if (first.isPresent()) {
            return first.get();
        } else {
            return null;
        }
    }

    /**
     * For example, "k" finds DEV_PROCESS_RESULT_TYPE_K and returns "841484449520041994", while "z"
     * finds nothing and the method returns null.
     */
    public static String getE10Val(String type) {
        TaskDevProcessResultTypeEnum tasktypeEnum = get(type);
        if (tasktypeEnum == null) {
            return null;
        } else {
            return tasktypeEnum.getE10Val();
        }
    }
}
