package com.zalmevel.seconddev.cm.constants.locak;

/**
 * Description: 分布式锁常量
 **/
public class LockTypeConstant {
    /**
     * 更新todo_sql_manage表生成流水号的锁
     */
    public static final String LOCK_TODO_SQL_MANAGE_SERIAL_NUMBER = "TODO_SQL_MANAGE_SERIAL_NUMBER";


    /**
     * 更新todo_e10_sql表生成流水号的锁
     */
    public static final String LOCK_TODO_E10_SQL_SERIAL_NUMBER = "TODO_E10_SQL_SERIAL_NUMBER";
    /**
     * 更新todo_customer_sql表生成流水号的锁
     */
    public static final String LOCK_TODO_CUSTOMER_SQL_SERIAL_NUMBER = "TODO_CUSTOMER_SQL_SERIAL_NUMBER";
    /**
     * 所有生成SN的锁
     */
    public static final String LOCK_TODO_SN = "TODO_SN";


    /**
     * 流程7.0测试用例版本的锁
     */
    public static final String LOCK_TODO_TEST_CASE_VERSION = "LOCK_TODO_TEST_CASE_VERSION";
}
