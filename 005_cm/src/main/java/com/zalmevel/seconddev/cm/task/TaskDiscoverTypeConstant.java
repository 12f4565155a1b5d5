/*
 * Integer codes for how a task's issue was discovered, with getName returning a fixed Chinese
 * label for each code.
 */
package com.zalmevel.seconddev.cm.task;

public class TaskDiscoverTypeConstant {
    public static final int CUSTOMER = 10;
    public static final int OTHER_MODULE = 20;
    public static final int BEFOREHAND = 30;
    public static final int NEW_FUN_CAUSE = 40;

    /**
     * The language parameter is not read. Because there is no default branch, any code other than
     * 10, 20, 30 or 40 returns "".
     */
    public static String getName (int type,int language){
        String name="";
        switch (type){
            case CUSTOMER:
                name="客户发现";
                break;
            case OTHER_MODULE:
                name="其他模块引起";
                break;
            case BEFOREHAND:
                name="事先发现";
                break;
            case NEW_FUN_CAUSE:
                name="新功能引起";
                break;
        }

        return  name;
    }

}
