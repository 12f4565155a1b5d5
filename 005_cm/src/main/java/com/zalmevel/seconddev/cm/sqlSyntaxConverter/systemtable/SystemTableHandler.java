package com.zalmevel.seconddev.cm.sqlSyntaxConverter.systemtable;

/**
 * 查询系统表（表、字段等元数据）的 SQL 按库改写；各库一个实现，无需改写时返回 null
 */
public abstract class SystemTableHandler {

    /**
     * Returns the rewritten SQL for this database, or null when the query needs no rewrite.
     */
    public abstract String getSystemTableSqlInner(String sql, String sql_orignal);
}
