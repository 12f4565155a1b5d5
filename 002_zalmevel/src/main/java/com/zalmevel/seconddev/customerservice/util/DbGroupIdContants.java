/*
 * Holds the data-source group ids that CmDataQueryUtil passes as groupId to DataSetService.
 * cmFormGroupId and zjbgroupId hold the same value, so queries using either reach the same group.
 */
package com.zalmevel.seconddev.customerservice.util;

public class DbGroupIdContants {
    public static final String workflowGroupId = "weaver-workflow-report-serviceworkflowreport";

    public static final String cmFormGroupId = "weaver-ebuilder-form-service";

    public static final String zjbgroupId  = "weaver-ebuilder-form-service";

    public static final String rlgroupId = "weaver-hr-service";

    public static final String crmgroupId = "weaver-crm-service";
    public static final String csgroupId = "csgroupId";

    public static final String docgroupId = "weaver-doc-service";

    public static final String tpgroupId = "tpgroupId";

    public static final String taskgroupId = "weaver-project-service";
}
