package com.zalmevel.seconddev.cm.constants.tool;

/**
 * SKELETON
 */
public class CustomerSqlFileTypeConstant {
}
