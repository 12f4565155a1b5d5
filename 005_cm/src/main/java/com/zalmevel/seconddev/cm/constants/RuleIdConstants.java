/*
 * Holds three fixed role ids as boxed Long constants; compare them with equals, not ==.
 */
package com.zalmevel.seconddev.cm.constants;

/**
 * 角色 id：技术人员、待办模块负责人、待办测试负责人
 */
public class RuleIdConstants {

    public static final Long roleId_technical = 1001L;

    public static final Long roleId_todo_moduleLeader = 1002L;

    public static final Long roleId_todo_testLeader = 1003L;
}
