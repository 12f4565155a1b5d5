/*
 * Holds the module name passed to form browser and upload items.
 */
package com.zalmevel.seconddev.page.constant;

public class Constant {

    /**
     * 模块名称
     */
    public static final String MODULE = "pageDemo";
}
