/*
 * Integer codes for a field's view mode: read-only, editable or required.
 */
package com.zalmevel.seconddev.cm.constants.tool;

/**
 * 查看类型
 */
public class ViewAttrConstant {

    public static final int READ_ONLY = 1;// 只读

    public static final int EDITABLE = 2;// 可编辑

    public static final int REQUIRED = 3;// 必填
}
