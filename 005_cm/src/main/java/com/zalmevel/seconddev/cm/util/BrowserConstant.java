/*
 * Holds shared key names and limits for browser field results and modelling settings. All of them
 * are strings except the auto-complete cap of 30.
 */
package com.zalmevel.seconddev.cm.util;

/**
 * @description 建模及表单相关的Constant
 * */
public class BrowserConstant {
	/**
	 * The list starts and ends with a comma. A type wrapped in commas, such as ",17,", therefore
	 * matches only a whole entry and never part of ",170,".
	 */
	public final static String MULT_BROWSER_TYPE = ",17,18,27,37,57,65,135,141,142,152,160,162,170,171,166,168,184,194,257,270,278,268,269,workflowShowType,msgType,appInfo,multiMsgType,msgState,314,315,317,multiMsgBizMobileConfig,293,321,322,";
	/**
	 * These are non-final statics, so any code can reassign them at runtime.
	 */
	public static String BROWSER_RESULT_TYPE = "type";
	public static String BROWSER_RESULT_DATA = "datas";
	public static String BROWSER_RESULT_COLUMN = "columns";
	public static String BROWSER_RESULT_CONDITIONS = "conditions";
	public static String BROWSER_RESULT_TOTAL = "total";
	public static String BROWSER_RESULT_CURRENT_PAGE = "current";
	public static String BROWSER_RESULT_PAGESIZE = "pageSize";
	public static String BROWSER_AUTO_COMPLETE_PRIMARY_KEY = "id";
	public static String BROWSER_AUTO_COMPLETE_SHOW_NAME = "name";
	public static int BROWSER_AUTO_COMPLETE_MAX_DATA_COUNT = 30;
	
	public static String BROWSER_MULT_DEST_SELECTIDS = "selectids";
	public static String BROWSER_LIST_CHECKBOX_FIELDNAME = "randomFieldId";
	
	public static String BROWSER_SPILIT = ",";
	public static String BROWSER_RESULT_IS_ALL = "isLoadAll";

	public final static String SPELL_SQL_WHERE = "spellSqlWhere";
	
	//建模相关的映射
	public static String BROWSER_PC_URL = "pcurl";
	public static String BROWSER_MOBILE_TEMPLATE = "mobileshowtemplate";
	
}
