/*
 * Maps each custom task field name to the numeric field id and form id it is stored under, and
 * tags every entry with the module name "task". Callers resolve a name with getByName, which
 * throws on an unknown name, or test it first with isFormFields, which returns false instead. Both
 * scan values() in order and compare only against fieldName. Each constant's fieldName string
 * equals its constant name, so looking it up by name() would give the same result. The name
 * priority is also a constant of TaskMainFieldEnum, so both enums accept it.
 */
package com.zalmevel.seconddev.cm.constants;

import java.util.Arrays;
import java.util.Optional;

/**
 * Description: 自定义任务查询字段
 **/
public enum TaskCustomFieldEnum {

    /**
     * Constant arguments are, in order, field name, field id, form id and module name. The form id
     * groups fields, and more than one form id appears in the list: for example dev_difficult uses
     * 841464765696729130L while dev_actual_finish_date uses 841071879487258624L.
     */
    dev_actual_finish_date("dev_actual_finish_date", 841431922208940036L, 841071879487258624L, "task"),
    istesting("istesting", 841432343107346434L, 841071879487258624L, "task"),
    rel_version("rel_version", 841433708865003524L, 841071879487258624L, "task"),
    test_plan_finish_date("test_plan_finish_date", 841431922208940033L, 841071879487258624L, "task"),
    dev_plan_finish_date("dev_plan_finish_date", 841431922208940032L, 841071879487258624L, "task"),
    sys_module("sys_module", 841418766581506048L, 841071879487258624L, "task"),
    discover_type("discover_type", 841432343107346433L, 841071879487258624L, "task"),
    dev_property("dev_property", 841074580936884224L, 841071879487258624L, "task"),
    test_actual_finish_date("test_actual_finish_date", 841432343107346432L, 841071879487258624L, "task"),
    rel_customer_manager_id("rel_customer_manager_id", 841434387595665410L, 841071879487258624L, "task"),
    rel_customer("rel_customer", 841434387595665409L, 841071879487258624L, "task"),
    rel_process("rel_process", 841934978835030018L, 841071879487258624L, "task"),
    rel_doc("rel_doc", 841934978835030017L, 841071879487258624L, "task"),
    rel_task("rel_task", 841852944808681482L, 841071879487258624L, "task"),
    rel_back_task("rel_back_task", 841852944808681481L, 841071879487258624L, "task"),
    dev_difficult("dev_difficult", 841465049291694081L, 841464765696729130L, "task"),
    dev_standard("dev_standard", 841465049291694082L, 841464765696729130L, "task"),
    dev_delay_times("dev_delay_times", 841465989872754689L, 841464765696729130L, "task"),
    dev_quality("dev_quality", 841465049291694083L, 841464765696729130L, "task"),
    test_hours("test_hours", 842213958435381250L, 841464765696729130L, "task"),
    test_delay_times("test_delay_times", 841483689307152396L, 841464765696729130L, "task"),
    test_score("test_score", 841483689307152397L, 841464765696729130L, "task"),
    test_score_coefficient("test_score_coefficient", 841483689307152398L, 841464765696729130L, "task"),
    dev_latest_finish_date("dev_latest_finish_date", 841465989872754690L, 841071879487258624L, "task"),
    dev_process_result_type("dev_process_result_type", 841465989872754691L, 841464765696729130L, "task"),
    dev_is_check_hours("dev_is_check_hours", 841465989872754692L, 841464765696729130L, "task"),
    dev_process_change_date("dev_process_change_date", 841483689307152394L, 841464765696729130L, "task"),
    dev_is_solve("dev_is_solve", 842213958435381251L, 841464765696729130L, "task"),
    realse_version("realse_version", 841849994275201029L, 841071879487258624L, "task"),
    third_system("third_system", 842212489455902721L, 841071879487258624L, "task"),
    adjust_hours("adjust_hours", 841074580936884226L, 841071879487258624L, "task"),
    adjust_reason("adjust_reason", 842217583438110733L, 841071879487258624L, "task"),
    confirm_solved_time("confirm_solved_time", 842213958435381252L, 841464765696729130L, "task"),
    new_function_description_doc("new_function_description_doc", 841487288598798337L, 841486949333614592L, "task"),
    kb_version("kb_version", 841433708865003523L, 841071879487258624L, "task"),
    note("note", 842212489455902722L, 841071879487258624L, "task"),
    modify_version("modify_version", 841849994275201030L, 841071879487258624L, "task"),
    rel_demand("rel_demand", 841934978835030020L, 841071879487258624L, "task"),
    is_upgrade_standard("is_upgrade_standard", 842217583438110734L, 841071879487258624L, "task"),
    /**
     * task_label has the same field id and form id as rel_branch_commit_stts. The name lookups
     * below are unaffected because they match on fieldName only, but anything keyed by fieldId
     * would find two entries.
     */
    task_label("task_label",  4602304608074746584L, 8852089549305337572L, "task"),
    mod_sub_function("mod_sub_function", 847843445026775041L, 841071879487258624L, "task"),
    custom_dev_publish_stts("custom_dev_publish_stts", 842217583438110735L, 841071879487258624L, "task"),
    mark_kb_version("mark_kb_version", 842229403070668800L, 841071879487258624L, "task"),
    //开发分支提交状态
    dev_branch_commit_stts("dev_branch_commit_stts", 841445863639228418L, 841445593113714689L, "task"),
    //发布分支提交状态
    rel_branch_commit_stts("rel_branch_commit_stts", 4602304608074746584L, 8852089549305337572L, "task"),
    //开发分支测试结果
    dev_branch_test_result("dev_branch_test_result", 841445863639228419L, 841445593113714689L, "task"),
    //发布分支测试结果
    rel_branch_test_result("rel_branch_test_result", 841461600407789573L, 841445593113714689L, "task"),
    //测试BUG数量
    test_bug_num("test_bug_num", 841445863639228420L, 841445593113714689L, "task"),
    //发布BUG数量
    release_bug_num("release_bug_num", 841461926900801536L, 841445593113714689L, "task"),

    plan_publish_date("plan_publish_date", 841076475051016192L, 841071879487258624L, "task"),
    //实际发布日期
    actual_publish_date("actual_publish_date", 841076475051016193L, 841071879487258624L, "task"),
    dev_estimate_hours("dev_estimate_hours", 841074580936884225L, 841071879487258624L, "task"),//预估开发工时(小时)

    priority("priority", 865578949907374080L, 841071879487258624L, "task");// 优先级


    /**
     * These fields are set once in the constructor and never reassigned in this enum. The
     * constructor takes primitive long ids and boxes them into Long, so the getters never return a
     * null id.
     */
    private String fieldName;
    private Long fieldId;
    private Long formId;
    private String moduleName;

    TaskCustomFieldEnum(String fieldName, long fieldId, long formId, String moduleName) {
        this.fieldName = fieldName;
        this.fieldId = fieldId;
        this.formId = formId;
        this.moduleName = moduleName;
    }

    public Long getFieldId() {
        return fieldId;
    }

    public Long getFormId() {
        return formId;
    }

    public String getModuleName() {
        return moduleName;
    }

    public String getFieldName() {
        return fieldName;
    }

    /**
     * Returns the first constant whose fieldName equals the argument, and since the names are
     * distinct there is at most one match. An unknown name throws a RuntimeException carrying that
     * name. Null also throws, because equals(null) is false for every entry. For example,
     * getByName("rel_doc") returns rel_doc, whose field id is 841934978835030017L.
     */
    public static TaskCustomFieldEnum getByName(String fieldName) {
        Optional<TaskCustomFieldEnum> first = Arrays.stream(TaskCustomFieldEnum.values())
                .filter(item -> item.getFieldName().equals(fieldName))
                .findFirst();
        if (first.isPresent()) {
            return first.get();
        } else {
            throw new RuntimeException("枚举类【TaskCustomFieldEnum】中未配置的自定义字段！" + fieldName);
        }
    }

    /**
     * Uses the same name test as getByName but returns a boolean, so callers can check membership
     * without catching the exception; null or an unknown name gives false.
     */
    public static boolean isFormFields(String fieldName) {
        return Arrays.stream(TaskCustomFieldEnum.values()).filter(item -> item.getFieldName().equals(fieldName)).findFirst().isPresent();
    }

    public static void main(String[] args) {
        System.out.println("hello");
    }
}
