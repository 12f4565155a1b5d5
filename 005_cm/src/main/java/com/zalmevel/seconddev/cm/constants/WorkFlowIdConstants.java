/*
 * Holds workflow ids as constants, most of them 18-digit long values. jdk8RemindworkflowId is the
 * exception: it is kept as the String "1366" and needs conversion before it can be compared with
 * the others.
 */
package com.zalmevel.seconddev.cm.constants;

/**
 * 〈流程ID〉<br>
 */
public class WorkFlowIdConstants {

    public static final long upgradeRecord_workflowid = 100003460000001366L;
    //代码审批流程id
    public static final long code_approval_workflowid = 100003460000002414L;
    //jdk8站点到期流程
    public static final String jdk8RemindworkflowId = "1366";

    //到期提醒
    public static final long remindWorkdflowid = 100003460000001464L;

    //公共配置表id
    public static final long common_config_table_workflowid = 100003460000002550L;
}
