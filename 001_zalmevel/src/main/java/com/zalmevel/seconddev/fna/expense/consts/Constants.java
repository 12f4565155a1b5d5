/*
 * Holds the shared constant values of the expense module: int result codes with their message
 * strings, service group names, table names, string codes for activity types and record
 * operations, and numeric ids of forms, workflows, PDF layouts and departments. The class has no
 * behaviour of its own, so changing a value changes every place that reads it.
 */
package com.zalmevel.seconddev.fna.expense.consts;

public class Constants {
    //0代表成功
    public static final int CODE_SUCCESS = 0;

    //-1代表失败
    public static final int CODE_FAIL = -1;

    /**
     * These are Strings, unlike the int codes CODE_SUCCESS and CODE_FAIL above.
     */
    public static final String SUCCESS_MSG = "success";
    public static final String OK = "OK";
    public static final String FAIL = "FAIL";
    /**
     * FNA_GROUP_ID and FNA_TEMP_GROUP_ID hold the same string, so any comparison by value cannot
     * tell them apart.
     */
    public static final String FNA_GROUP_ID = "weaver-fna-expense-service";

    public static final String FNA_TEMP_GROUP_ID = "weaver-fna-expense-service";

    public static final String FLOW_GROUP_ID = "weaver-workflow-core-service";

    public static final String EB_GROUP_ID = "weaver-ebuilder-form-service";
    public static final String EMP_GROUP_ID = "weaver-hrm-service";
    public static final String FNA_EXPENSE_MAIN_TABLE = "bill_hrmfinance";

    public static final String FNA_EXPENSE_DETAIL_TABLE = "bill_expenseDetail";

    /**
     * The activity-type, setting-type and operation codes are Strings, so compare them with equals
     * rather than with == or against numbers.
     */
    public static final String ACTIVITY_TYPE_0 = "0";

    public static final String ACTIVITY_TYPE_1 = "1";

    public static final String SETTING_ACTIVITY_TYPE_0 = "0";
    public static final String SETTING_ACTIVITY_TYPE_1 = "1";

    public static final String ACTIVITY_RECORDE_OPERATE_0 = "0";
    public static final String ACTIVITY_RECORDE_OPERATE_1 = "1";

    public static final String ACTIVITY_RECORDE_OPERATE_2 = "2";

    //189巡展活动表
    public static final String EB_ACTIVITY_APP_ID = "100002780000000626";
    /**
     * These ids are boxed Long values, so compare them with equals, because == on Long objects
     * compares references outside the small-value cache.
     */
    public static final Long EB_ACTIVITY_OBJ_ID_0 = 100002760000002254L;
    public static final Long EB_ACTIVITY_OBJ_ID_1 = 100002760000002253L;
    public static final Long EB_ACTIVITY_OBJ_ID_2 = 100002760000002256L;

    /**
     * From here on the fields are not final, so they are static state shared by every class that
     * reads them, and an assignment anywhere changes it for all.
     */
    public static Long EB_EXPENSE_VOUCHER_LOG_OBJ_ID = 842613781197488131L;
    public static Long EB_MAKE_INVOICE_LOG_OBJ_ID = 842620653078052864L;
    public static Long DEPARTMENT_ID_9000 = 4969965897436818597L;
    //桂阳
    public static Long GY_WORKFLOW_ID = 100003460000001221L;

    //郴州
    public static Long FZ_WORKFLOW_ID = 100003460000000884L;

    //总部
    public static Long ZB_PDF_LAYOUT_ID = 100566630181669765L;
    //桂阳
    public static Long GY_PDF_LAYOUT_ID = 100566632423695658L;
    //郴州
    public static Long FZ_PDF_LAYOUT_ID = 100566631864065703L;

    //CN编号
    public static Long CN_NODE_ID = 100004140000000274L;

    public static Long GY_CUFUB_ID = 732734258550808580L;
    public static Long ZB_CUFUB_ID = 9081414083098595629L;


    /**
     * Each CDGS_ field name contains its own value, so changing a value without renaming the field
     * leaves the two out of step.
     */
    public static Long CDGS_100542710000000002 = 100542710000000002L;
    public static Long CDGS_100542710000000003 = 100542710000000003L;
    public static Long CDGS_100542710000000044 = 100542710000000044L;
    public static Long CDGS_100542710000000047 = 100542710000000047L;

    //报销打印
    public static Long EB_BXDY_OBJ_ID = 887154421688918024L;

    //总部固定资产报账申请单
    public static Long ZB_ARC_PDF_LAYOUT_ID = 854830635353202698L;
    //桂阳固定资产报账申请单
    public static Long GY_ARC_PDF_LAYOUT_ID = 100004992773002845L;
    //郴州固定资产报账申请单
    public static Long FZ_ARC_PDF_LAYOUT_ID = 100004993713629853L;

    public static String FNA_ARCHIVERS_SECRET_KEY = "YOUR_FNA_ARCHIVES_SECRET_KEY";


    public static Long QYS_DEPARTMENT_ID = 9081413488803384317L;
    public static String ACTIVITY_TABLE_NAME = "formtable_main_106";
    public static String ACTIVITY_TABLE_NAME_QYS = "ft_883338399043241287";




}
