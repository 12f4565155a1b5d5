// Stands in for the host platform.
package com.zalmevel.common.component.browser.constant;

/**
 * Stand-in for the host platform: the keys of a browser's data answer.
 */
public class WeaBrowserConstant {

    public static final String BROWSER_RESULT_DATA = "data";

    public static final String BROWSER_RESULT_TOTAL = "total";

    public static final String BROWSER_RESULT_DATA_TYPE = "dataType";

    public static final String BROWSER_RESULT_PAGE_SIZE = "pageSize";

    public static final String BROWSER_RESULT_CURRENT_PAGE = "current";
}
