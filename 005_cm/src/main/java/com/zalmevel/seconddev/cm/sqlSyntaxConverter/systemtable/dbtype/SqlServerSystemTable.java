/*
 * SQL Server subclass of SystemTableHandler whose getSystemTableSqlInner returns null for every
 * input.
 */
package com.zalmevel.seconddev.cm.sqlSyntaxConverter.systemtable.dbtype;

import com.zalmevel.seconddev.cm.sqlSyntaxConverter.systemtable.SystemTableHandler;

public class SqlServerSystemTable extends SystemTableHandler {

  @Override
  public String getSystemTableSqlInner(String sql, String sql_orignal) {
    return null;
  }

}
