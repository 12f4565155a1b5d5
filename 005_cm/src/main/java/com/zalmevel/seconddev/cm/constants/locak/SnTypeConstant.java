package com.zalmevel.seconddev.cm.constants.locak;

/**
 * Description: sn类型的常量
 **/
public class SnTypeConstant {
    /**
     * 标签的SN
     */
    public static final String SN_LABEL = "SN_LABEL";
    /**
     * 标签SN（E10）
     */
    public static final String SN_LABEL_E10 = "SN_LABEL_E10";
    /**
     * 左侧菜单SN
     */
    public static final String SN_LEFTMENU = "SN_LEFTMENU";
    /**
     * 主流程菜单5.0的SN
     */
    public static final String SN_MAINMENU = "SN_MAINMENU";
    /**
     * 主流程菜单7.0的SN
     */
    public static final String SN_MAINMENU_7 = "SN_MAINMENU_7";
    /**
     * WIKI的SN
     */
    public static final String SN_NOTE = "SN_NOTE";
    /**
     * 用于申请错误日志处理流程的SN号
     */
    public static final String SN_ERRORMSG = "SN_ERRORMSG";

}
