/*
 * Holds the pieces of a select statement as separate strings and joins them into SQL text in
 * getSql; the two constructors differ only in whether sqlgroupby is given, and each piece can be
 * replaced through its setter before getSql is called.
 */
package com.zalmevel.seconddev.cm.entity;

import com.zalmevel.seconddev.cm.util.StringUtils;

//拼SQL工具类
public class Sql {

    private String backfields;
    private String sqlwhere;
    private String sqlform;
    private String sqlorderby;
    private String sqlprimarykey;
    private String sqlsortway;
    private String sqldistinct;
    private String sqlgroupby;

    /**
     * Sets sqlgroupby to "" rather than leaving it null.
     */
    public Sql(String backfields, String sqlwhere, String sqlform, String sqlorderby, String sqlprimarykey, String sqlsortway, String sqldistinct) {
        this.backfields = backfields;
        this.sqlwhere = sqlwhere;
        this.sqlform = sqlform;
        this.sqlorderby = sqlorderby;
        this.sqlprimarykey = sqlprimarykey;
        this.sqlsortway = sqlsortway;
        this.sqldistinct = sqldistinct;
        this.sqlgroupby="";
    }

    public Sql(String backfields, String sqlwhere, String sqlform, String sqlorderby, String sqlprimarykey, String sqlsortway, String sqldistinct,String sqlgroupby) {
        this.backfields = backfields;
        this.sqlwhere = sqlwhere;
        this.sqlform = sqlform;
        this.sqlorderby = sqlorderby;
        this.sqlprimarykey = sqlprimarykey;
        this.sqlsortway = sqlsortway;
        this.sqldistinct = sqldistinct;
        this.sqlgroupby=sqlgroupby;
    }

    public String getBackfields() {
        return backfields;
    }

    public void setBackfields(String backfields) {
        this.backfields = backfields;
    }

    public String getSqlwhere() {
        return sqlwhere;
    }

    public void setSqlwhere(String sqlwhere) {
        this.sqlwhere = sqlwhere;
    }

    public String getSqlform() {
        return sqlform;
    }

    public void setSqlform(String sqlform) {
        this.sqlform = sqlform;
    }

    public String getSqlorderby() {
        return sqlorderby;
    }

    public void setSqlorderby(String sqlorderby) {
        this.sqlorderby = sqlorderby;
    }

    public String getSqlprimarykey() {
        return sqlprimarykey;
    }

    public void setSqlprimarykey(String sqlprimarykey) {
        this.sqlprimarykey = sqlprimarykey;
    }

    public String getSqlsortway() {
        return sqlsortway;
    }

    public void setSqlsortway(String sqlsortway) {
        this.sqlsortway = sqlsortway;
    }

    public String getSqldistinct() {
        return sqldistinct;
    }

    public void setSqldistinct(String sqldistinct) {
        this.sqldistinct = sqldistinct;
    }

    public String getSqlgroupby() {
        return sqlgroupby;
    }

    public void setSqlgroupby(String sqlgroupby) {
        this.sqlgroupby = sqlgroupby;
    }

    /**
     * Each piece is inserted verbatim, so each must already be valid SQL text. Example: backfields
     * "a,b", sqlform "t", sqlwhere "x=1", sqlorderby "a" and sqlsortway "desc" give "select a,b
     * from t where x=1 order by a desc"; when StringUtils.isNotBlank reports sqlwhere or
     * sqlorderby blank, its clause is left out.
     */
    public String getSql() {
        String sql = "select " + backfields + " from " + sqlform;
        if (StringUtils.isNotBlank(sqlwhere)) {
            sql = sql + " where " + sqlwhere;
        }
        if (StringUtils.isNotBlank(sqlorderby)) {
            sql = sql + " order by " + sqlorderby;
            // The sort direction is added only with an order by clause, and Java string
            // concatenation turns a null sqlsortway into the text "null".
            sql = sql + " " + sqlsortway;
        }
        return sql;
    }
}
